/*
 * Loads and caches the signed-in user's account profile and serves localized guideline text for
 * the account management screens. loadUser returns the stored IGGUserProfile when it belongs to
 * the current session's IGG ID and already holds bindings. Otherwise loadUserFromNetwork builds a
 * fresh profile and asks AccountService for the accounts bound under the login types the proxy
 * supports. In mainland China it then gets an SSO token and the real-name verification state
 * before the listener is called. The profile, proxy and scene objects live on one lazily created
 * shared instance, so a custom proxy should be set before loading. localStringByKey picks a
 * language from the game ID, reads that language's asset JSON once into a static cache, and
 * returns the value stored under the requested key.
 */
package com.syvitia.sdk.accountmanagementguideline;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGLoginDelegate;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.service.AccountService;
import com.syvitia.sdk.account.service.CheckBoundResultListener;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserBindingProfile;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserProfile;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.realname.IGGVerificationStateListener;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState;
import com.syvitia.sdk.realname.service.IGGRealNameVerificationService;
import com.syvitia.util.LogUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGAccountManagementGuideline {
	private static IGGAccountManagementGuideline instance;
	private AccountService service;
	private IGGAccountManagementGuidelineDelegate accountManagementGuidelineDelegate;
	/**
	 * Replaced only through setCompatProxy. It supplies the login types sent with the binding
	 * request and the session that issues the SSO token for the real-name check.
	 */
	private IGGAccountManagerGuidelineCompatProxy proxy = new IGGAccountManagerGuidelineDefaultCompatProxy();
	/**
	 * Static, so it is shared by every caller of localStringByKey. It maps a language name to the
	 * raw JSON text of that language's tips file, and an entry is added only after a read
	 * finishes.
	 */
	private static HashMap<String,String> tipsCache = new HashMap<>();
	/**
	 * Replaced on each network load and filled in by the asynchronous callbacks. loadUser treats
	 * it as a cache, which holds only while its bindings are non-null.
	 */
	private IGGUserProfile userProfile;
	private IGGAccountLoginScene accountLoginScene;
	private IGGAccountBindScene accountBindScene;
	private IGGEmailPasswordResetScene emailPasswordResetScene;

	public static final String TAG = "Guideline";

	private IGGAccountManagementGuideline() {
		service = new AccountService();
	}
	/**
	 * 获取 IGGAccountManagementGuideline 的单例对象
	 * @return 单例对象
	 */
	public static IGGAccountManagementGuideline sharedInstance() {
		if (instance == null) {
			instance = new IGGAccountManagementGuideline();
		}

		return instance;
	}

	/**
	 * 设置 账号管理代理方法
	 * 
	 * @param accountManagementGuidelineDelegate 代理方法
	 */
	public synchronized void setAccountManagementGuidelineDelegate(IGGAccountManagementGuidelineDelegate accountManagementGuidelineDelegate) {
		this.accountManagementGuidelineDelegate = accountManagementGuidelineDelegate;
		// Setting a delegate also replaces IGGLogin's login delegate, so session expiry reported
		// by login goes through notifySessionExpired to the delegate set here.
		IGGLogin.sharedInstance().setLoginDelegate(new IGGLoginDelegate() {
			@Override
			public void onSessionExpired(IGGSession previousSession) {
				notifySessionExpired(previousSession);
			}
		});
	}

	void reset(){
	}

	public synchronized void notifySessionExpired(IGGSession previousSession){
		if(accountManagementGuidelineDelegate != null){
			accountManagementGuidelineDelegate.onSessionExpired(previousSession);
		}
	}

	/**
	 * 设置（重载）第三方登录最新功能时，账号管理相关方法
	 *
	 * @param proxy proxy代理
	 */
	public void setCompatProxy(IGGAccountManagerGuidelineCompatProxy proxy) {
		// A null argument is ignored, so the previous or default proxy stays in place.
		if (proxy == null) {
			return;
		}
		this.proxy = proxy;
	}

	/**
	 * 获取当前代理
	 */
	public IGGAccountManagerGuidelineCompatProxy getProxy() {
		return proxy;
	}
	/**
	 * 加载 userProfile的信息
	 * 该方法会异步执行，当加载成功后 通过Listener回调通知，当账号没有绑定的其他方式也同样会加载成功
	 * 最终结果由 Listener#onComplete(IGGException exception, IGGUserProfile result) 获得
	 *
	 * @param listener 约束代码块
	 */
	public void loadUser(IGGAccountManagementGuidelineListener listener){
		IGGUserProfile iggUserProfile = sharedInstance().getUserProfile();
		// For a cache hit, bindings must be non-null and the stored ID must be non-empty and equal
		// to the session's ID. For example, after a switch to another account the IDs differ and
		// the profile is fetched again. The failure paths below set bindings to null to force that
		// refetch.
		if (iggUserProfile != null && iggUserProfile.getBindingProfiles() != null && !TextUtils.isEmpty(iggUserProfile.getIGGID())
				&& iggUserProfile.getIGGID().equals(IGGSession.currentSession.getIGGId())){
			listener.onComplete(IGGException.noneException(), iggUserProfile);
			return;
		}
		loadUserFromNetwork(listener);
	}

	public void loadUserFromNetwork(final IGGAccountManagementGuidelineListener listener){
		// The previous profile is dropped before the request starts, so getUserProfile during a
		// load returns this partly filled object.
		userProfile = new IGGUserProfile();
		final String iGGID = IGGSession.currentSession.getIGGId();
		userProfile.setIGGID(iGGID);
		IGGSDKConstant.IGGLoginType loginType = IGGSDKConstant.IGGLoginType.getLoginTypeValue(IGGSession.currentSession.getLoginType());
		userProfile.setLoginType(loginType);
		requestBindingProfileAndRealNameVerification(iGGID, listener);
	}

	private void requestBindingProfileAndRealNameVerification(final String iGGID, final IGGAccountManagementGuidelineListener listener){

		// The binding request receives the supported login types as one comma-separated string.
		String types = getLoginTypes(proxy.getSupportedLoginTypes());
		final CheckBoundResultListener loadBindListener = new CheckBoundResultListener() {
			@Override
			public void onComplete(IGGException exception, List<String> bindProfilesInfo) {
				// On a request error the new profile keeps only its ID and login type, and the
				// listener gets a null result.
				if (exception.isOccurred()) {
					listener.onComplete(exception, null);
				} else {
					List<IGGUserBindingProfile> bindProfiles = new ArrayList<>();
					// With no bindings, the list is empty; in mainland China the real-name state is
					// still requested.
					if (bindProfilesInfo == null || bindProfilesInfo.size() == 0) {
						userProfile.setBindingProfiles(bindProfiles);
						if (IGGSDKFundamental.sharedInstance().isChinaMainland()) {
							requestRealNameVerificationService(iGGID, listener);
						} else {
							listener.onComplete(exception, userProfile);
						}
						return;
					}
					try {
						for (int i = 0; i < bindProfilesInfo.size(); i++) {
							// Each entry is JSON text with "type", "key" and "label". getString
							// throws when a field is missing, and that malformed entry fails the
							// whole load through the catch below. An empty label leaves the
							// display name unset.
							JSONObject info = new JSONObject(bindProfilesInfo.get(i));
							IGGUserBindingProfile bindingProfile = new IGGUserBindingProfile();
							bindingProfile.setType(info.getString("type"));
							bindingProfile.setHasBound(true);
							bindingProfile.setKey(info.getString("key"));

							String label = info.getString("label");
							if (!TextUtils.isEmpty(label)) {
								bindingProfile.setDisplayName(label);
							}
							bindProfiles.add(bindingProfile);
						}

						userProfile.setBindingProfiles(bindProfiles);
					} catch (JSONException e) {
						LogUtils.e(TAG, "", e);
						// Returning here skips setBindingProfiles, so no partial list is stored.
						listener.onComplete(IGGException.exception("111505", "10").underlyingException(IGGException.exception("5001")), null);
						return;
					}

					// In mainland China, completion waits for the real-name state. If that step
					// fails, the stored bindings are cleared, so a later loadUser loads again.
					if (IGGSDKFundamental.sharedInstance().isChinaMainland()) {
						requestRealNameVerificationService(iGGID, listener);
					} else {
						listener.onComplete(exception, userProfile);
					}
				}
			}
		};
		service.requestBindingProfile(IGGSession.currentSession.getAccesskey(), types, loadBindListener);
	}


	private void requestRealNameVerificationService(final String iGGID, final IGGAccountManagementGuidelineListener listener){
		// The real-name state request needs an SSO token, so that token is fetched first from the
		// proxy's session.
		proxy.getIGGSession().requestSSOTokenForWeb(new IGGSession.IGGRequestSSOTokenForWebListener() {
			@Override
			public void onComplete(IGGException e, String SSOToken) {
				if(e.isOccurred()){
					LogUtils.e(TAG,"request SSOToken error.");
					userProfile.setBindingProfiles(null);
					// The token error is kept as the underlying exception of the reported error.
					listener.onComplete(IGGException.exception("111504", null, "20", e) , null);
					return;
				}

				IGGRealNameVerificationService service = new IGGRealNameVerificationService();
				service.requestState(SSOToken, iGGID, IGGSDKFundamental.sharedInstance().getGameId(), new IGGVerificationStateListener() {
					@Override
					public void onResult(IGGException exception, IGGRealNameVerificationResult result) {
						if(exception.isOccurred()){
							userProfile.setBindingProfiles(null);
							listener.onComplete(exception, null);
							return;
						}
						// On success the listener gets the profile with both the bindings and the
						// verification state set.
						IGGRealNameVerificationState state = result.getState();
						userProfile.setRealNameVerificationState(state);
						listener.onComplete(exception, userProfile);
					}
				});
			}
		});
	}

	/**
	 * Joins the types with commas and then trims the trailing one. For example, "a" and "b" build
	 * "a,b," and become "a,b"; an empty list stays "" because the trim is skipped.
	 */
	private String getLoginTypes(List<String> allLoginTypes) {
		String types = "";
		for (int i = 0; i < allLoginTypes.size(); i++) {
			types += (allLoginTypes.get(i) + ",");
		}
		if (!types.equals("")) {
			types = types.substring(0, types.length() - 1);
		}

		return types;
	}

	/**
	 *获取userProfile对象
	 * @return 如果当前IGGUserProfile未被初始化，将会构建一个空对象进行返回
	 */
	public IGGUserProfile getUserProfile() {
		// Created lazily, so callers never get null. An empty profile still fails loadUser's cache
		// test.
		if(userProfile == null){
			userProfile = new IGGUserProfile();
		}
		return userProfile;
	}

	/**
	 * Appends with no duplicate check. Nothing is added while no profile exists.
	 */
	public void addUserBindingProfile(IGGUserBindingProfile profile){
		if(userProfile != null && profile != null){
			if(userProfile.getBindingProfiles() == null){
				userProfile.setBindingProfiles(new ArrayList<IGGUserBindingProfile>());
			}
			userProfile.getBindingProfiles().add(profile);
		}
	}

	public IGGAccountLoginScene getAccountLoginScene(Context context) {
		// Each scene is built once with the first Context passed in; later contexts are ignored.
		if (accountLoginScene == null) {
			accountLoginScene = new IGGAccountLoginScene(context);
		}
		return accountLoginScene;
	}

	public IGGAccountBindScene getAccountBindScene(Context context){
		if(accountBindScene == null){
			accountBindScene = new IGGAccountBindScene(context);
		}
		return accountBindScene;
	}

	public IGGEmailPasswordResetScene getEmailPasswordResetScene(Context context) {
		if(emailPasswordResetScene == null){
			emailPasswordResetScene = new IGGEmailPasswordResetScene(context);
		}
		return emailPasswordResetScene;
	}

	/**
	 * 校验GameID正确性
	 */
	private static boolean isCorrectGameId() {
		String gameId = IGGSDKFundamental.sharedInstance().getGameId();
		// The length check guards getLanguageName's substring(4, 6), which needs at least six
		// characters.
		return !TextUtils.isEmpty(gameId) && (gameId.length() == 10 || gameId.length() == 11);
	}


	private static String getTipsFromCache(Context context, String filePath,String language) {
		// A missing or empty entry triggers a read from the assets.
		String tips = tipsCache.get(language);

		if(TextUtils.isEmpty(tips)) {
			StringBuilder sb = new StringBuilder("");
			try {
				InputStream stream = context.getAssets().open(filePath);
				BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
				String line = null;
				// Lines are joined without separators, which still leaves valid JSON text.
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				reader.close();
				tips = sb.toString();
				// Only a completed read is cached. After a failure nothing is stored, so the next
				// call tries again.
				tipsCache.put(language,tips);
			} catch (Exception e) {
				LogUtils.e(TAG, "", e);
			}
		}
		return tips;
	}

	private static String getTipFromAssets(String content, String key) {
		String tip = "";
		try {
			JSONObject json = new JSONObject(content);
			// A missing key or unparsable content is caught, and the tip stays at its initial
			// value.
			tip = json.getString(key);
		} catch (Exception e) {
			LogUtils.e(TAG, "", e);
		}

		return tip;
	}

	private static String getLanguageName() {
		String gameId = IGGSDKFundamental.sharedInstance().getGameId();
		// The two characters at index 4 and 5 of the game ID select the language. For example,
		// "19" there gives "zh-Hans", and getFileName turns that into the tips-zh-rCN asset
		// folder.
		String languageCode = gameId.substring(4, 6);
		LogUtils.i(TAG, "languageCode:" + languageCode);
		if (TextUtils.equals(languageCode, "01")) {
			return "en";
		} else if (TextUtils.equals(languageCode, "02")) {
			return "zh-Hant";
		}else if (TextUtils.equals(languageCode, "05")) {
			return "de";
		} else if (TextUtils.equals(languageCode, "06")) {
			return "fr";
		} else if (TextUtils.equals(languageCode, "07")) {
			return "ru";
		} else if (TextUtils.equals(languageCode, "08")) {
			return "ja";
		} else if (TextUtils.equals(languageCode, "09")) {
			return "es";
		} else if (TextUtils.equals(languageCode, "10")) {
			return "th";
		} else if (TextUtils.equals(languageCode, "11")) {
			return "id";
		} else if (TextUtils.equals(languageCode, "12")) {
			return "it";
		} else if (TextUtils.equals(languageCode, "13")) {
			return "kr";
		} else if (TextUtils.equals(languageCode, "14")) {
			return "my";
		} else if (TextUtils.equals(languageCode, "15")) {
			return "vi";
		} else if (TextUtils.equals(languageCode, "16")) {
			return "tr";
		} else if (TextUtils.equals(languageCode, "18")) {
			return "ar";
		} else if (TextUtils.equals(languageCode, "19")) {
			return "zh-Hans";
		} else if (TextUtils.equals(languageCode, "22")) {
			return "pt";
		} else if (TextUtils.equals(languageCode, "24")) {
			return "uk";
		} else {
			return "en";
		}
	}

	private static String getFileName(String language){
		// Each language name maps to its asset folder, for example "kr" to tips-ko and "my" to
		// tips-ms-rMY. Names not listed use the default tips folder.
		if (TextUtils.equals(language, "en")) {
			return "guideline-localization/tips/strings.json";
		} else if (TextUtils.equals(language, "zh-Hant")) {
			return "guideline-localization/tips-zh-rTW/strings.json";
		}else if (TextUtils.equals(language, "de")) {
			return "guideline-localization/tips-de/strings.json";
		} else if (TextUtils.equals(language, "fr")) {
			return "guideline-localization/tips-fr/strings.json";
		} else if (TextUtils.equals(language, "ru")) {
			return "guideline-localization/tips-ru/strings.json";
		} else if (TextUtils.equals(language, "ja")) {
			return "guideline-localization/tips-ja/strings.json";
		} else if (TextUtils.equals(language, "es")) {
			return "guideline-localization/tips-es/strings.json";
		} else if (TextUtils.equals(language, "th")) {
			return "guideline-localization/tips-th/strings.json";
		} else if (TextUtils.equals(language, "id")) {
			return "guideline-localization/tips-in-rID/strings.json";
		} else if (TextUtils.equals(language, "it")) {
			return "guideline-localization/tips-it/strings.json";
		} else if (TextUtils.equals(language, "kr")) {
			return "guideline-localization/tips-ko/strings.json";
		} else if (TextUtils.equals(language, "my")) {
			return "guideline-localization/tips-ms-rMY/strings.json";
		} else if (TextUtils.equals(language, "vi")) {
			return "guideline-localization/tips-vi/strings.json";
		} else if (TextUtils.equals(language, "tr")) {
			return "guideline-localization/tips-tr-rTR/strings.json";
		} else if (TextUtils.equals(language, "ar")) {
			return "guideline-localization/tips-ar/strings.json";
		} else if (TextUtils.equals(language, "zh-Hans")) {
			return "guideline-localization/tips-zh-rCN/strings.json";
		} else if (TextUtils.equals(language, "pt")) {
			return "guideline-localization/tips-pt/strings.json";
		} else if (TextUtils.equals(language, "uk")) {
			return "guideline-localization/tips-uk-rUA/strings.json";
		} else {
			return "guideline-localization/tips/strings.json";
		}
	}

	public static String localStringByKey(Context context,String key) {
		// A game ID that is not 10 or 11 characters long skips language detection and uses the
		// English tips.
		if (isCorrectGameId()) {
			return getTipFromAssets(getTipsFromCache(context,getFileName(getLanguageName()),getLanguageName()), key);
		} else {
			return getTipFromAssets(getTipsFromCache(context,getFileName("en"),"en"), key);
		}
	}

	/**
	 * 账号管理 用户信息加载回调
	 */
	public interface IGGAccountManagementGuidelineListener {
		/**
		 * 加载完成回调 通过 exception.isOccurred() 判断是否出现错误
		 *
		 * @param exception 异常
		 * @param result 最终的结果，如果有异常发生，则对象为null
		 */
        void onComplete(IGGException exception, IGGUserProfile result);
    }
}
