package com.syvitia.sdk.push;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.syvitia.util.LogUtils;

import java.util.Map;

/**
 * For FCM push, Overriding this class to implements firebase message handle.
 */
public abstract class IGGFCMMessagingService extends FirebaseMessagingService {

	private static final String TAG = "FirebaseMsgService";

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		LogUtils.d(TAG, "From: " + remoteMessage.getFrom());

		// Check if message contains a data payload.
		if (remoteMessage.getData().size() > 0) {
			LogUtils.d(TAG, "Message data payload: " + remoteMessage.getData());
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			Map<String, String> map = remoteMessage.getData();
			// Only msg, m_qid, m_display and m_crm are copied into the extras, so the handler gets
			// the same Intent form as the other services. Missing keys are stored as null.
			String msg = map.get("msg");
			bundle.putString("msg", msg);
			String m_qid = map.get("m_qid");
			bundle.putString("m_qid", m_qid);

			String m_display = map.get("m_display");
			bundle.putString("m_display", m_display);
			String m_crm = map.get("m_crm");
			bundle.putString("m_crm", m_crm);
			intent.putExtras(bundle);

			IGGPushMessageHandler pushMsgHandler = getIGGPushMessageHandler();
			// A null handler drops the message.
			if (null != pushMsgHandler) {
				pushMsgHandler.handle(intent);
			}
		}
	}

	/**
	 * @return handler of incoming push messages, or null to ignore them
	 */
	protected abstract IGGPushMessageHandler getIGGPushMessageHandler();

}
