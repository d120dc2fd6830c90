/*
 * Both public methods start from the current session, fail at once with code 290105 when there is
 * none, and then ask that session for a web SSO token. showPanel builds the verification URL from
 * the token, IGG id and game id and shows it in a WebView dialog. requestState hands the same
 * values to the service, which answers the listener. The panel field holds the single open dialog:
 * showPanel closes any earlier one first, and every dismissal ends in onPanelClosed.
 */
package com.syvitia.sdk.realname;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.R;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.realname.service.IGGRealNameVerificationService;
import com.syvitia.sdk.utils.common.IGGURLHelper;

/**
 * IGG 实名认证 for the current session: its state, and the panel where the player submits it.
 */
public class IGGRealNameVerification {

	/**
	 * The dialog now shown, or null. Only one panel is kept, and a new one replaces it.
	 */
	private Dialog panel;

	/**
	 * 290105 is reported when no one has signed in: without a session there is no web token.
	 */
	private static final String NO_SESSION_CODE = "290105";

	/**
	 * Shows the verification page of the real-name server in a panel. The listener hears when
	 * the player closes it, or why it could not open.
	 */
	public void showPanel(final Context context, final IGGVerificationPanelListener listener) {
		// Read once into a final local, so the callback uses this session even if currentSession
		// changes meanwhile.
		final IGGSession session = IGGSession.currentSession;
		if (session == null) {
			listener.onError(IGGException.exception(NO_SESSION_CODE, "20"));
			return;
		}
		session.requestSSOTokenForWeb(new IGGSession.IGGRequestSSOTokenForWebListener() {
			@Override
			public void onComplete(IGGException exception, String ssoToken) {
				// On a token failure the listener gets that exception and no panel is shown.
				if (exception.isOccurred()) {
					listener.onError(exception);
					return;
				}
				// The page lives beside the state API, with the same parameters.
				String url = Uri.parse(IGGURLHelper.getRealNameVerificationURL(ssoToken, session.getIGGId(),
						IGGSDKFundamental.sharedInstance().getGameId())).buildUpon().path("/realname/verify").toString();
				// Dismissing an open panel fires its dismiss listener, so the earlier caller hears
				// onPanelClosed before the new panel opens.
				closePanel();
				panel = new Dialog(context, R.style.NoTitleDialog);
				panel.setContentView(R.layout.real_name_verification_panel);
				// The loading view stays visible until the WebView reports its first finished
				// page.
				final View loading = panel.findViewById(R.id.rl_loading);
				WebView webView = new WebView(context);
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						// Runs for every finished page, so later navigations only hide a view that
						// is already hidden.
						loading.setVisibility(View.GONE);
					}
				});
				((ViewGroup) panel.findViewById(R.id.rl_content)).addView(webView, 0);
				// The close button goes through closePanel, so the field is cleared as well as the
				// dialog dismissed.
				panel.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						closePanel();
					}
				});
				// Fires for any dismissal, by the close button, by closePanel or by the system, so
				// onPanelClosed is the single close signal.
				panel.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						listener.onPanelClosed();
					}
				});
				// The page starts loading before the dialog is shown, behind the loading view.
				webView.loadUrl(url);
				panel.show();
			}
		});
	}

	/**
	 * Does nothing when no panel is open. Otherwise it dismisses the panel, which triggers
	 * onPanelClosed, and forgets it.
	 */
	public void closePanel() {
		if (panel != null) {
			panel.dismiss();
			panel = null;
		}
	}

	/**
	 * The current session's state, asked with a web token for it.
	 */
	public void requestState(final IGGVerificationStateListener listener) {
		// Same session capture and 290105 failure as showPanel, with a null result.
		final IGGSession session = IGGSession.currentSession;
		if (session == null) {
			listener.onResult(IGGException.exception(NO_SESSION_CODE, "20"), null);
			return;
		}
		session.requestSSOTokenForWeb(new IGGSession.IGGRequestSSOTokenForWebListener() {
			@Override
			public void onComplete(IGGException exception, String ssoToken) {
				if (exception.isOccurred()) {
					listener.onResult(exception, null);
					return;
				}
				// A new service object per request; the listener is passed through, so the service
				// delivers the state or its error.
				new IGGRealNameVerificationService().requestState(ssoToken, session.getIGGId(),
						IGGSDKFundamental.sharedInstance().getGameId(), listener);
			}
		});
	}
}
