/*
 * Runs the SDK's account login flows as one shared instance. At start-up it restores a stored
 * session, and it can log in or create an account by device, by third-party profile or by email,
 * or check whether a device or third-party account is already bound. Each server flow builds a
 * request for a UMS path, sends it through IGGServiceCall, and in its callback maps a transport
 * failure, a non-zero error code in the JSON reply or a JSON parse failure to an IGGException.
 * Successful logins turn the reply into an IGGSession through createSessionFromJson and store it
 * in IGGSession.currentSession before the listener is told. Expired sessions go to the login
 * delegate rather than to the caller's listener, either from start or from a
 * "session_has_been_expired" notification, so setLoginDelegate has to run before start. Email and
 * mobile-number requests are handed on to separate authentication classes.
 */
package com.syvitia.sdk.account;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.account.emailauthentication.IGGAccountEmailAuthentication;
import com.syvitia.sdk.account.mobilephonenumberauthentication.IGGMobilePhoneNumberAuthentication;
import com.syvitia.sdk.account.service.AccountService;
import com.syvitia.sdk.account.service.VerifyAccessKeyListener;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagementGuideline;
import com.syvitia.sdk.error.IGGErrorCodeMaps;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.sdk.service.request.cgi.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.prefixe.IGGServiceCall;
import com.syvitia.sdk.utils.common.IGGRuleType;
import com.syvitia.sdk.utils.common.IGGServiceURLBuilderManager;
import com.syvitia.util.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides management account login services, mainly used to manage IGG ID
 * login.
 *
 */

public class IGGLogin implements IGGNotificationCenter.Observer{
    /**
     * Created lazily by sharedInstance, so every caller shares one delegate and one
     * AccountService.
     */
    private static IGGLogin instance;

    private static final String TAG = "IGGLogin";



    /**
     * Receives expired sessions from both notifySessionExpired and onNotification. While it is
     * null, notifySessionExpired does nothing and start throws.
     */
    private IGGLoginDelegate loginDelegate;

    public static int ACCESS_KEY_EXPIRED_IN = 2592000;

    /**
     * Read only by verifyIfNeed, to ask the server whether a stored access key is still accepted.
     */
    private AccountService service = new AccountService();

    /**
     * On success aiggid is the account ID as a decimal string and hasBinding is true when that ID
     * is non-zero. On any failure aiggid is null and both flags are false. The two check methods
     * in this class pass locked as false in every case.
     */
    public interface IGGCheckAccountBindStateListener {
        void onComplete(IGGException anigException, String aiggid, boolean hasBinding, boolean locked);
    }

    /**
     * Result of verifyIfNeed. currentSession is a rebuilt session only after a successful key
     * check and is the passed-in session otherwise. expired is true only when the stored verify
     * time has been reached.
     */
    public interface IGGSessionListener {
         void onSessionExpired(IGGException loginException, boolean expired, boolean neeedUpdateServerTime, IGGSession currentSession);
    }

    /**
     * Callback type handed to the mobile-number authentication class by
     * checkAllowChangeMobilePhoneNumberBind, which fills in its values.
     */
    public interface IGGCheckAllowChangeMobilePhoneNumberListener {
        void onComplete(IGGException loginException, long successfullyChangedAt, boolean allowChangeBinding, long nextModifyBindingTimestamp);
    }

    private IGGLogin() {
        // Registering in the constructor ties the observer to the singleton: once sharedInstance
        // has run, each "session_has_been_expired" notification is routed to onNotification.
        IGGNotificationCenter.sharedInstance().addObserver("session_has_been_expired", this);
    }

    /**
     * Synchronized so that concurrent first calls create one instance, and therefore register one
     * observer.
     */
    public static synchronized IGGLogin sharedInstance() {
        if (instance == null) {
            instance = new IGGLogin();
        }

        return instance;
    }

    /**
     * Set the correlation delegate.
     *
     * @param aDelegate
     *            callback interface
     */
    public synchronized void setLoginDelegate(IGGLoginDelegate aDelegate) {
        // Replaces any earlier delegate. Passing null makes a later start throw before it does
        // anything.
        this.loginDelegate = aDelegate;
    }

    /**
     * Triggered when the session expires, notifies and processes events.
     *
     * @param aExpiredSession
     *            Session that has expired
     */
    public synchronized void notifySessionExpired(IGGSession aExpiredSession) {
        // Read under the same lock as setLoginDelegate. Without a delegate the expired session is
        // simply ignored here.
        if (this.loginDelegate != null) {
            this.loginDelegate.onSessionExpired(aExpiredSession);
        }
    }

    @Override
    public void onNotification(IGGNotification anotification) {
        // The delegate is told only when the notification carries an IGGSession. The re-post below
        // runs whether or not a delegate is set and whatever the object is.
        if (this.loginDelegate != null) {
            if (anotification.getObject() instanceof IGGSession) {
                this.loginDelegate.onSessionExpired((IGGSession) anotification.getObject());
            } else {
                LogUtils.e(TAG, "notification object is not a IGGSession!!");
            }
        }
        // The expired session is dropped: what was kept for it (the push registration) is told.
        IGGNotificationCenter.sharedInstance().postNotification(new IGGNotification("session_has_been_invalid", anotification.getObject()));
    }

    /**
     * Start sequence. A sequence including restore session, re-login or guest
     * login
     *
     * @param aLoginListener
     *            The callback interface
     * @throws Exception
     *            if no login delegate has been set
     */
    public void start(final IGGLoginListener aLoginListener) throws Exception {
        // The expired-session path below reports only through the delegate and never through
        // aLoginListener, so without a delegate an expired restore would reach nobody.
        if (this.loginDelegate == null) {
            throw new Exception("loginDelegate is null");
        }

        LogUtils.i(TAG, "Attempt to restore session from local storage");
        // Both branches below depend on whether this restored session reports itself valid.
        final IGGSession sessionFromLocal = IGGSession.restoreAsCurrent();

        if (sessionFromLocal.isValid()) {
            LogUtils.i(TAG, "Session fetched from local storage is valid:");

            sessionFromLocal.dumpToLogCat();

            // verifyIfNeed may answer later from a network callback. Expired results go to the
            // delegate, and aLoginListener is not called for them. Any other result reaches
            // aLoginListener with the given exception and session. This includes a failed key
            // check, which hands back the old session.
            verifyIfNeed(sessionFromLocal, new IGGLogin.IGGSessionListener() {
                public void onSessionExpired(final IGGException anigException, final boolean expired, boolean neeedUpdateTimestamp, final IGGSession currentSession) {
                    // Every call verifyIfNeed makes in this class passes false for
                    // neeedUpdateTimestamp, so in practice only expired selects the delegate
                    // branch.
                    if (expired || neeedUpdateTimestamp) {
                        notifySessionExpired(currentSession);
                    } else {
                        aLoginListener.onLoginFinished(anigException, currentSession);
                    }

                }
            });

        } else {

            LogUtils.i(TAG, "Session fetched from local storage is valid. Trying to start as guest with device identifier");
            // Without a valid stored session, the device's binding decides the route: a bound
            // device asks for a guest token for its existing account, and an unbound one creates a
            // new account.
            try {
                checkDeviceHasBind(new IGGCheckAccountBindStateListener() {
                    public void onComplete(IGGException anigException, String aiggid, boolean hasBinding, boolean locked) {
                        // A failed bind check arrives with hasBinding false, so an error in the
                        // check also leads to createAndLoginWithDevice. Neither the exception nor
                        // aiggid is read here.
                        if (hasBinding) {
                            loginAsGuest(aLoginListener);
                        } else {
                            createAndLoginWithDevice(aLoginListener);
                        }
                    }
                });
            } catch (Exception e) {
                // Catches only exceptions thrown while checkDeviceHasBind itself runs. In that
                // case the caller gets a fixed error and a null session.
                LogUtils.e(TAG,"",e);
                aLoginListener.onLoginFinished(IGGExceptionUtils.instantiatedIGGException("110101", "10", 1001), null);

            }
        }
    }

    /**
     * Validate token and return the current session with the IGG ID.
     *
     * @param aLoginListener
     *            The callback interface
     */
    public void loginAsGuest(final IGGLoginListener aLoginListener) {
        // POST to the guest access-token path. No headers or parameters are set here, so the
        // request carries only what the request and service-call layers add.
        IGGServiceRequest.Builder sessionCreateRequest = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/access_token/guest"))
                .heads(null)
                .parameters(null)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    public void onFinished(IGGException anexcption, String aresponse) {
                        LogUtils.i(TAG, "(access_token/guest)rawResponse:" + aresponse);

                        // The request is sent even when no listener was given. The reply is then
                        // only logged and the session is not stored.
                        if (aLoginListener == null) {
                            LogUtils.w(TAG, "unset IGGLoginListener!");
                            return;
                        }

                        // Each request method in this class uses three failure codes with a shared
                        // prefix. The one ending in 01 is passed to createException with a
                        // method-specific code map when the request itself fails. The one ending
                        // in 04 carries the server's error code as its underlying exception. The
                        // one ending in 05, with underlying 5001, is used when the reply is not
                        // the expected JSON.
                        if (anexcption.isOccurred()) {
                            //if igg create Request not success or
                            aLoginListener.onLoginFinished(IGGException.createException(anexcption, IGGErrorCodeMaps.GUEST_LOGIN_CODE_MAP, "110201"), null);
                        } else {
                            try {
                                JSONObject root = new JSONObject(aresponse);
                                // The reply is expected to hold an error object with an integer
                                // code, and on code 0 a data object that createSessionFromJson
                                // reads. A missing key throws JSONException and lands in the
                                // parse-failure branch below.
                                JSONObject error = root.getJSONObject("error");

                                int errcode = error.getInt("code");
                                if (errcode == 0) {
                                    // Stored before the listener runs, so the listener already
                                    // sees this session as current.
                                    IGGSession.currentSession = createSessionFromJson(root);
                                    aLoginListener.onLoginFinished(IGGException.noneException(), IGGSession.currentSession);
                                } else {
                                    //get request error not igg def error code,ums error code ,igg create error
                                    aLoginListener.onLoginFinished(IGGException.exception("110204", "20").
                                            underlyingException(IGGException.exception(""+errcode)), null);
                                }

                            } catch (JSONException aexception) {
                                LogUtils.e(TAG, "", aexception);
                                //json parser exception
                                aLoginListener.onLoginFinished(IGGException.exception("110205",
                                                "10").
                                                underlyingException(IGGException.exception("5001")),
                                        null);
                            }
                        }
                    }
                });

        // A new service call is built for each request from the SDK's application, game ID and
        // secret key. The finish listener above runs when that call completes.
        new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey())
                .call(sessionCreateRequest.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * Log in to IGG ID with 3rd party account, such as facebook、google、steam
     *
     * @param aPlatformAuthProfile
     *            3rd party account authorization information
     * @param aLoginListener
     *            The callback interface
     */
    public void loginWithThirdPartyAccount(final IGGThirdPartyAuthorizationProfile aPlatformAuthProfile, final IGGLoginListener aLoginListener) {

        HashMap<String, String> parameters = new HashMap<String, String>();
        // getPlatform and toJson are called on the profile right away, so a null profile throws
        // here before any request is built.
        parameters.put("type", aPlatformAuthProfile.getPlatform());
        // The whole profile goes as JSON in platform_token, with its platform name in type.
        parameters.put("platform_token", aPlatformAuthProfile.toJson());

        IGGServiceRequest.Builder sessionCreateRequest = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/access_token/platform"))
                .heads(null)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    public void onFinished(IGGException anexcption, String aresponse) {
                        LogUtils.i(TAG, "(access_token/platform)rawResponse:" + aresponse);

                        if (aLoginListener == null) {
                            LogUtils.w(TAG, "unset IGGLoginListener!");
                            return;
                        }

                        // Same three-way handling as loginAsGuest, here with the third-party login
                        // code map and codes 110401, 110404 and 110405.
                        if (anexcption.isOccurred()) {
                            //if igg create Request not success or
                            aLoginListener.onLoginFinished(IGGException.createException(anexcption, IGGErrorCodeMaps.THIRD_PARTY_ACCOUNT_LOGIN_CODE_MAP, "110401"), null);
                        } else {
                            try {
                                JSONObject root = new JSONObject(aresponse);
                                JSONObject error = root.getJSONObject("error");

                                int errcode = error.getInt("code");
                                if (errcode == 0) {
                                    // As with the guest login, currentSession is replaced before
                                    // the listener is called. createSessionFromJson also clears
                                    // the cached profile first.
                                    IGGSession.currentSession = createSessionFromJson(root);
                                    aLoginListener.onLoginFinished(IGGException.noneException(), IGGSession.currentSession);
                                } else {
                                    //get request error not igg def error code,ums error code ,igg create error
                                    aLoginListener.onLoginFinished(IGGException.exception("110404", "20").
                                            underlyingException(IGGException.exception(""+errcode)), null);
                                }


                            } catch (JSONException aexception) {
                                LogUtils.e(TAG, "", aexception);
                                //json parser exception
                                aLoginListener.onLoginFinished(IGGException.exception("110405",
                                                "10").
                                                underlyingException(IGGException.exception("5001")),
                                        null);
                            }
                        }
                    }
                });
        // Sent the same way as the guest login. The platform parameters travel in the request
        // built above.
        new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey())
                .call(sessionCreateRequest.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * Log in to IGG ID with mobile phone number.
     *
     * @param aPhoneNumber
     *            mobile phone
     * @param aPassword
     *            Password
     * @param aLoginListener
     *            The callback interface
     */
    private void loginWithMobilePhoneNumber(String aPhoneNumber, String aPassword, IGGLoginListener aLoginListener) {
        (new IGGMobilePhoneNumberAuthentication()).loginWithMobilePhoneNumber(aPhoneNumber, aPassword, aLoginListener);
    }

    /**
     * To create and bind a new IGG ID with this mobile phone number
     *
     * @param aPhoneNumber
     *            mobile phone
     * @param aPassword
     *            Password
     * @param aLoginListener
     *            The callback interface
     */
    private void createAndLoginWithMobilePhoneNumber(String aPhoneNumber, String aPassword, IGGLoginListener aLoginListener) {
        (new IGGMobilePhoneNumberAuthentication()).createAndLoginWithMobilePhoneNumber(aPhoneNumber, aPassword, aLoginListener);
    }

    /**
     * Log in to IGG ID with email.
     *
     * @param aemail
     *            email
     * @param aPassword
     *            Password
     * @param aLoginListener
     *            The callback interface
     */
    public void loginWithEmail(String aemail, String aPassword, IGGLoginListener aLoginListener) {
        (new IGGAccountEmailAuthentication(IGGSDKFundamental.sharedInstance().getApplication())).loginWithEmail(aemail, aPassword, aLoginListener);
    }

    /**
     * Posts to the guest member path with no parameters. On success it stores and returns a
     * session built from the reply. start uses it when the device has no binding, and also when
     * the bind check failed. Replies are handled as in loginAsGuest, with the create-with-device
     * code map and codes 110901, 110904 and 110905.
     */
    public void createAndLoginWithDevice(final IGGLoginListener aLoginListener) {
        IGGServiceRequest.Builder sessionCreateRequest = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/member/guest"))
                .heads(null)
                .parameters(null)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    public void onFinished(IGGException anexcption, String aresponse) {
                        LogUtils.i(TAG, "(member/guest)rawResponse:" + aresponse);

                        if (aLoginListener == null) {
                            LogUtils.w(TAG, "unset IGGLoginListener!");
                            return;
                        }

                        // The request failed before a usable reply arrived, so no session is built
                        // and the current session is left as it was.
                        if (anexcption.isOccurred()) {
                            //if igg create Request not success or
                            aLoginListener.onLoginFinished(IGGException.createException(anexcption, IGGErrorCodeMaps.CREATE_AND_LOGIN_WITH_DEVICE_CODE_MAP, "110901"), null);
                        } else {
                            try {
                                JSONObject root = new JSONObject(aresponse);
                                JSONObject error = root.getJSONObject("error");

                                int errcode = error.getInt("code");
                                if (errcode == 0) {
                                    // Creating an account also replaces IGGSession.currentSession
                                    // and, through createSessionFromJson, clears the cached
                                    // profile ID and bindings.
                                    IGGSession.currentSession = createSessionFromJson(root);
                                    aLoginListener.onLoginFinished(IGGException.noneException(), IGGSession.currentSession);
                                } else {
                                    //get request error not igg def error code,ums error code ,igg create error
                                    aLoginListener.onLoginFinished(IGGException.exception("110904", "20").
                                            underlyingException(IGGException.exception(""+errcode)), null);
                                }


                            } catch (JSONException aexception) {
                                LogUtils.e(TAG, "", aexception);
                                //json parser exception
                                aLoginListener.onLoginFinished(IGGException.exception("110905",
                                                "10").
                                                underlyingException(IGGException.exception("5001")),
                                        null);
                            }
                        }
                    }
                });

        new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey())
                .call(sessionCreateRequest.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * Create and log in to IGG ID with third party account.
     *
     * @param aPlatformAuthProfile
     *            3rd party account authorization information
     * @param aLoginListener
     *            The callback interface
     */
    public void createAndLoginWithThirdPartyAuthorization(final IGGThirdPartyAuthorizationProfile aPlatformAuthProfile, final IGGLoginListener aLoginListener) {
        // Takes the same type and platform_token parameters as loginWithThirdPartyAccount. Only
        // the path (member instead of access_token), the code map and the error codes differ.
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("type", aPlatformAuthProfile.getPlatform());
        parameters.put("platform_token", aPlatformAuthProfile.toJson());

        IGGServiceRequest.Builder sessionCreateRequest = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/member/platform"))
                .heads(null)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    public void onFinished(IGGException anexcption, String aresponse) {
                        LogUtils.i(TAG, "(member/platform)rawResponse:" + aresponse);

                        if (aLoginListener == null) {
                            LogUtils.w(TAG, "unset IGGLoginListener!");
                            return;
                        }

                        // Uses codes 111201, 111204 and 111205 with the create-with-third-party
                        // code map. Otherwise it follows loginWithThirdPartyAccount step for step.
                        if (anexcption.isOccurred()) {
                            //if igg create Request not success or
                            aLoginListener.onLoginFinished(IGGException.createException(anexcption, IGGErrorCodeMaps.CREATE_AND_LOGIN_WITH_THIRDPARTY_CODE_MAP, "111201"), null);
                        } else {
                            try {
                                JSONObject root = new JSONObject(aresponse);
                                JSONObject error = root.getJSONObject("error");

                                int errcode = error.getInt("code");
                                if (errcode == 0) {
                                    // A successful reply must have the same data layout as the
                                    // login replies, because the same createSessionFromJson parses
                                    // it.
                                    IGGSession.currentSession = createSessionFromJson(root);
                                    aLoginListener.onLoginFinished(IGGException.noneException(), IGGSession.currentSession);
                                } else {
                                    //get request error not igg def error code,ums error code ,igg create error
                                    aLoginListener.onLoginFinished(IGGException.exception("111204", "20").
                                            underlyingException(IGGException.exception(""+errcode)), null);
                                }


                            } catch (JSONException aexception) {
                                LogUtils.e(TAG, "", aexception);
                                //json parser exception
                                aLoginListener.onLoginFinished(IGGException.exception("111205",
                                                "10").
                                                underlyingException(IGGException.exception("5001")),
                                        null);
                            }
                        }
                    }
                });
        new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey())
                .call(sessionCreateRequest.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * Create and log in to IGG ID with email.
     *
     * @param aemail
     *            email
     * @param aPassword
     *            Password
     * @param aLoginListener
     *            The callback interface
     */
    public void createAndLoginWithEmail(String aemail, String aPassword, IGGLoginListener aLoginListener) {
        (new IGGAccountEmailAuthentication(IGGSDKFundamental.sharedInstance().getApplication())).createAndLoginWithEmail(aemail, aPassword, aLoginListener);
    }

    /**
     * To bind this IGG ID as new email and associate the equipment in
     * combination.
     *
     * @param aemail
     *            email
     * @param aPassword
     *            Password
     * @param aDeviceIdentifier
     *            Device iid to be associated
     * @param aLoginListener
     *            The callback interface
     */
    public void createAndLoginWithNewEmail(String aemail, String aPassword, String aDeviceIdentifier, final IGGLoginListener aLoginListener) {
        (new IGGAccountEmailAuthentication(IGGSDKFundamental.sharedInstance().getApplication())).createAndLoginWithNewEmail(aemail, aPassword, aDeviceIdentifier, aLoginListener);
    }

    /**
     * To check whether the current equipment has been bound.
     *
     * @param aCheckAccountBindStateListener
     *            The callback interface
     */
    public void checkDeviceHasBind(final IGGCheckAccountBindStateListener aCheckAccountBindStateListener) {
        // GET to the guest binding path. The reply's data.iggid tells whether this device is
        // already tied to an account.
        IGGServiceRequest.Builder bindStateRequest = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/binding/guest"))
                .heads(null)
                .parameters(null)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    public void onFinished(IGGException anexcption, String aresponse) {
                        LogUtils.i(TAG, "(binding/guest)rawResponse:" + aresponse);

                        if (aCheckAccountBindStateListener == null) {
                            LogUtils.w(TAG, "unset IGGCheckAccountBindStateListener!");
                            return;
                        }

                        if (anexcption.isOccurred()) {
                            //if igg create Request not success or
                            aCheckAccountBindStateListener.onComplete(IGGException.createException(anexcption, IGGErrorCodeMaps.CHECK_DEVICE_BIND_STATE_CODE_MAP, "110601"), null, false, false);
                        } else {
                            try {
                                JSONObject root = new JSONObject(aresponse);
                                JSONObject error = root.getJSONObject("error");

                                int errcode = error.getInt("code");
                                if (errcode == 0) {
                                    //get iggid
                                    JSONObject data = root.getJSONObject("data");
                                    // A zero ID means no binding. For example, iggid 0 gives
                                    // aiggid "0" with hasBinding false, while 1234 gives "1234"
                                    // with hasBinding true.
                                    long iggid = data.getLong("iggid");
                                    aCheckAccountBindStateListener.onComplete(IGGException.noneException(), ""+iggid, iggid == 0 ? false : true, false);
                                } else {
                                    //get request error not igg def error code,ums error code ,igg create error
                                    aCheckAccountBindStateListener.onComplete(IGGException.exception("110604", "20").
                                            underlyingException(IGGException.exception(""+errcode)), null, false, false);
                                }


                            } catch (JSONException aexception) {
                                // A reply without error.code, data or data.iggid ends here with
                                // code 110605, a null ID and both flags false.
                                LogUtils.e(TAG, "", aexception);
                                //json parser exception
                                aCheckAccountBindStateListener.onComplete(IGGException.exception("110605",
                                                "10").
                                                underlyingException(IGGException.exception("5001")),
                                        null, false, false);
                            }
                        }
                    }
                });
        new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey())
                .call(bindStateRequest.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * To check whether the IGG ID of the 3rd party account is bound.
     *
     * @param aThirdPartyAuthorizationProfile
     *            3rd party account
     * @param aCheckAccountBindStateListener
     *            The callback interface
     */
    public void checkThirdPartyAccountHasBind(IGGThirdPartyAuthorizationProfile aThirdPartyAuthorizationProfile, final IGGCheckAccountBindStateListener aCheckAccountBindStateListener) {
        // A GET with the same type and platform_token parameters as the third-party login, so a
        // null profile throws here as well.
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("type", aThirdPartyAuthorizationProfile.getPlatform());
        parameters.put("platform_token", aThirdPartyAuthorizationProfile.toJson());

        IGGServiceRequest.Builder bindStateRequest = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/binding/platform"))
                .heads(null)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    public void onFinished(IGGException anexcption, String aresponse) {
                        LogUtils.i(TAG, "(binding/platform)rawResponse:" + aresponse);

                        if (aCheckAccountBindStateListener == null) {
                            LogUtils.w(TAG, "unset IGGCheckAccountBindStateListener!");
                            return;
                        }

                        if (anexcption.isOccurred()) {
                            //if igg create Request not success or
                            aCheckAccountBindStateListener.onComplete(IGGException.createException(anexcption, IGGErrorCodeMaps.CHECK_THIRDPARTY_ACCOUNT_BIND_STATE_CODE_MAP, "110501"), null, false, false);
                        } else {
                            try {
                                JSONObject root = new JSONObject(aresponse);
                                JSONObject error = root.getJSONObject("error");

                                int errcode = error.getInt("code");
                                if (errcode == 0) {
                                    // make request success
                                    //get iggid
                                    JSONObject data = root.getJSONObject("data");
                                    long iggid = data.getLong("iggid");
                                    // Same zero test as checkDeviceHasBind: only a non-zero iggid
                                    // counts as bound.
                                    aCheckAccountBindStateListener.onComplete(IGGException.noneException(), ""+iggid, iggid == 0 ? false : true, false);
                                } else {
                                    //get request error not igg def error code,ums error code ,igg create error
                                    aCheckAccountBindStateListener.onComplete(IGGException.exception("110504", "20").
                                            underlyingException(IGGException.exception(""+errcode)), null, false, false);
                                }


                            } catch (JSONException aexception) {
                                LogUtils.e(TAG, "", aexception);
                                //json parser exception
                                aCheckAccountBindStateListener.onComplete(IGGException.exception("110505",
                                                "10").
                                                underlyingException(IGGException.exception("5001")),
                                        null, false, false);
                            }
                        }
                    }
                });
        new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey())
                .call(bindStateRequest.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * To check whether the IGG ID of the email is bound.
     *
     * @param aEmail
     *            Email address
     * @param aCheckAccountBindStateListener
     *            The callback interface
     */
    public void checkEmailHasBind(String aEmail, IGGCheckAccountBindStateListener aCheckAccountBindStateListener) {
        (new IGGAccountEmailAuthentication(IGGSDKFundamental.sharedInstance().getApplication())).checkEmailHasBind(aEmail, aCheckAccountBindStateListener);
    }

    /**
     * To check whether the IGG ID of the mobile phone number is bound.
     *
     * @param aPhoneNumber
     *            mobile phone
     * @param aCheckAccountBindStateListener
     *            The callback interface
     */
    private void checkMobilePhoneNumberHasBind(String aPhoneNumber, IGGCheckAccountBindStateListener aCheckAccountBindStateListener) {
        (new IGGMobilePhoneNumberAuthentication()).checkMobilePhoneNumberHasBind(aPhoneNumber, aCheckAccountBindStateListener);
    }

    /**
     * To check whether bound mobile phone number of the IGG ID can be changed.
     *
     * @param aCheckAllowChangeMobilePhoneNumberListener
     *            The callback interface
     */
    private void checkAllowChangeMobilePhoneNumberBind(final IGGCheckAllowChangeMobilePhoneNumberListener aCheckAllowChangeMobilePhoneNumberListener) {
        (new IGGMobilePhoneNumberAuthentication()).checkAllowChangeMobilePhoneNumberBind(aCheckAllowChangeMobilePhoneNumberListener);
    }

    /**
     * Reads data.iggid, data.access_token and data.token_info (type, lifecycle and key) from a
     * success reply. Any missing field throws JSONException before the cached profile is cleared,
     * so a malformed reply leaves that profile and the current session untouched, and the caller
     * reports its 05 parse error.
     */
    private IGGSession createSessionFromJson(JSONObject aJSONObject) throws JSONException{
        JSONObject data = aJSONObject.getJSONObject("data");
        String iggId = data.getString("iggid");
        String accessToken = data.getString("access_token");

        JSONObject tokenInfoJSONObject = data.getJSONObject("token_info");
        String loginTypeName = tokenInfoJSONObject.getString("type");
        long lifecycle = tokenInfoJSONObject.getLong("lifecycle");
        String accessKey = tokenInfoJSONObject.getString("key");

        // lifecycle arrives in seconds and becomes an absolute expiry in epoch milliseconds. For
        // example, a lifecycle of 3600 read when the clock shows 1000000 ms gives 1000000 + 3600 *
        // 1000 = 4600000, which is passed to quickCreate as the string "4600000".
        lifecycle = System.currentTimeMillis() + lifecycle * 1000L;

        // Clear the cached profile of the previous account
        IGGAccountManagementGuideline.sharedInstance().getUserProfile().setIGGID(null);
        // Done on every successful login or creation, so profile data cached for one account is
        // not shown under the next.
        IGGAccountManagementGuideline.sharedInstance().getUserProfile().setBindingProfiles(null);

        // The login type is looked up from the type name the server returned. The fourth argument
        // is true here, where the verify path passes the old session's isHasBind, and the sixth
        // argument is null.
        return IGGSession.quickCreate(IGGSDKConstant.IGGLoginType.getInstanceFromTypeName(loginTypeName), iggId, accessToken, true,
                ""+lifecycle, null, accessKey);
    }

    /**
     * Decides from the session's stored verify time whether to report it as usable, report it as
     * expired, or first check its access key with the server. Usable, expired and failed results
     * keep the passed session. Only a successful key check supplies a rebuilt one.
     */
    @SuppressWarnings("SimpleDateFormat")
    private void verifyIfNeed(final IGGSession aIGGSession, final IGGSessionListener aIGGSessionListener) {
        // An invalid session is handed back unchanged, with no error and not flagged expired.
        if (aIGGSession.isValid()) {
            LogUtils.i(TAG, "Session fetched from local storage is valid:");
            aIGGSession.dumpToLogCat();

            String sessionValidTime = aIGGSession.getTimeToVerify();

            // Captured before the timestamp refresh below. The rebuilt session reuses this key and
            // takes nothing for it from the verify reply.
            final String accessKey = aIGGSession.getAccesskey();
            boolean isVerify = false;
            try {
                // An empty verify time with a key present forces a server check. With no key
                // either, there is nothing to check, and the session is reported as it is.
                if ("".equals(sessionValidTime)) {
                    if (!"".equals(accessKey)) {
                        LogUtils.i(TAG, "Local effective time is empty, Session accessKey is not empty");
                        isVerify = true;
                    } else {
                        LogUtils.i(TAG, "No Local seesion");
                        aIGGSessionListener.onSessionExpired(IGGException.noneException(), false, false, aIGGSession);
                        return;
                    }
                } else {

                    long currentTime = (new Date()).getTime();
                    // SimpleDateFormat reads the stored time as wall-clock time in the device's
                    // default time zone. A value that does not match the pattern throws
                    // ParseException, which is caught at the end of this method.
                    long serverTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(sessionValidTime).getTime();

                    LogUtils.i(TAG, String.valueOf(currentTime) + "=>" + serverTime);
                    LogUtils.i(TAG, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(currentTime) + "=>" + sessionValidTime);


                    // Reaching the stored time counts as expired, equality included. For example,
                    // currentTime 5000 against serverTime 5000 reports expired with 111906 and
                    // underlying 7000, and no server call is made.
                    if (currentTime >= serverTime) {
                        LogUtils.i(TAG, "The current time is greater than the period of time");
                        aIGGSessionListener.onSessionExpired(IGGException.exception("111906", "10").
                                underlyingException(IGGException.exception("7000")), true, false, aIGGSession);
                        return;
                    } else if (aIGGSession.shouldRefreshSession(new Date(currentTime))) {
                        isVerify = true;
                    } else {
                        LogUtils.i(TAG, "Local seesion normal, not expired");
                        aIGGSessionListener.onSessionExpired(IGGException.noneException(), false, false, aIGGSession);
                        return;
                    }
                }

                if (isVerify) {
                    // The timestamp is refreshed before the request is sent, so it changes even
                    // when the check then fails.
                    aIGGSession.refreshSessionTimestamp(new Date());
                    service.requestVerifyAccessKey(aIGGSession.getAccesskey(), new VerifyAccessKeyListener() {
                        public void onComplete(IGGException anigException, boolean aisAccessKeyValid, String aresponse) {
                            // A network error and a key the server rejects are handled alike. The
                            // old session is reported, not flagged expired, so start passes it to
                            // the login listener with the exception received here.
                            if (anigException.isOccurred() || !aisAccessKeyValid) {
                                LogUtils.e(TAG, " Because the network can not connect, accesskey could not be verified");
                                aIGGSessionListener.onSessionExpired(anigException, false, false, aIGGSession);
                                return;
                            }
                            try {
                                // The verify reply carries iggid and lifecycle in seconds.
                                // lifecycle becomes an epoch-millisecond expiry as in
                                // createSessionFromJson: for example, 60 with the clock at 2000 ms
                                // gives 2000 + 60 * 1000 = 62000.
                                JSONObject data = new JSONObject(aresponse);
                                String iggid = data.getString("iggid");
                                long acccessKeyExpiredIn = data.getLong("lifecycle");
                                acccessKeyExpiredIn = System.currentTimeMillis()
                                        + acccessKeyExpiredIn * 1000L;
                                // The new session keeps the old access key, login type, binding
                                // flag and third-party values, and takes only the IGG ID and
                                // expiry from the verify response. It becomes the current session
                                // (quickCreate stores it).
                                IGGSession newSession = IGGSession.currentSession = IGGSession.quickCreate(aIGGSession.getLoginType(), iggid, accessKey, aIGGSession.isHasBind(), ""
                                        + acccessKeyExpiredIn, aIGGSession.getThirdPlatformAccessKey(), aIGGSession.getThirdPlatformId());
                                LogUtils.i(TAG, "after  accesskey expirtion time have updated,Session fetched from local storage is valid:");
                                aIGGSession.dumpToLogCat();
                                // Success ends here. A JSON failure below is reported as a data
                                // format error with the old session.
                                aIGGSessionListener.onSessionExpired(IGGException.noneException(), false, false, newSession);
                                return;

                            } catch (JSONException aexception) {
                                // A reply without iggid or lifecycle leaves the current session as
                                // it was and reports the old session with 111905 and underlying
                                // 5001.
                                LogUtils.e(TAG, "", aexception);
                                aIGGSessionListener.onSessionExpired(IGGException.exception("111905", "10")
                                        .underlyingException(IGGException.exception("5001")), false, false, aIGGSession);
                            }
                        }
                    });
                }

            } catch (ParseException anexception) {
                LogUtils.e(TAG, "", anexception);
            }
        } else {
            // Reached only for a session that is not valid. start never takes this path, because
            // it calls this method only after isValid has returned true.
            aIGGSessionListener.onSessionExpired(IGGException.noneException(), false, false, aIGGSession);
        }
    }
}
