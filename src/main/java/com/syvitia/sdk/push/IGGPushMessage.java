/*
 * Holds one push payload (text, CRM info, queue id, display value), built from a Bundle or a JSON
 * object, and delivers it. notify first broadcasts the payload and the current app state to this
 * app's message-center receiver. It then posts a system notification only when there is text, no
 * CRM info and the caller is not handling the message itself. That notification opens the launch
 * activity with the message id and app state as extras, and IGGMessageMarker is given the same
 * intent at once to record the arrival. Notification ids are random, and from Android 8 on a
 * single fixed channel is used.
 */
package com.syvitia.sdk.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.syvitia.util.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;

import org.json.JSONObject;

public class IGGPushMessage {

	private static final String TAG = "IGGPushMessage";

	private String msg;
	private String crmInfo;
	private String messageId;
	private String display;

	public IGGPushMessage(String msg, String crmInfo, String messageId, String display) {
		this.msg = msg;
		this.crmInfo = crmInfo;
		this.messageId = messageId;
		this.display = display;
	}

	public static IGGPushMessage create(Bundle extras) {
		// Only a null bundle gives null; missing keys just leave null fields.
		if (extras == null) {
			return null;
		}

		String msg = extras.getString("msg");
		String crmInfo = extras.getString("m_crm");
		String messageId = extras.getString("m_qid");
		String display = extras.getString("m_display");

		LogUtils.d(TAG, "msg:" + msg + ",crm:" + crmInfo + ",qid:" + messageId + ",display:" + display);

		return new IGGPushMessage(msg, crmInfo, messageId, display);
	}

	public static IGGPushMessage create(JSONObject json) {
		try {
			// msg and m_qid are required: getString throws if either is absent, and the catch
			// turns that into a null result.
			String msg = json.getString("msg");
			String m_qid = json.getString("m_qid");

			// An absent or null m_crm stays empty, which lets isShowNotification allow a system
			// notification.
			String m_crm = "";
			if (!json.isNull("m_crm")) {
				m_crm = json.getString("m_crm");
			}

			if (!json.isNull("m_display")) {
				json.getString("m_display");
			}

			LogUtils.d(TAG, "msg:" + msg + ",crm:" + m_crm + ",qid:" + m_qid + ",display:");

			return new IGGPushMessage(msg, m_crm, m_qid, "");

		} catch (Exception e) {
			LogUtils.e(TAG, "", e);
		}

		return null;
	}

	public void notify(Context context, boolean isHandle, int icon, String title) {
		sendToMessageCenter(context);
		showNotificationIfNeed(context, isHandle, icon, title);
	}

	public void sendToMessageCenter(Context context) {
		Intent intent = new Intent();
		intent.setAction("action.IGGNotification_message_rceiver");
		// Restricting the broadcast to this package means only this app's receivers for the action
		// get the bundle.
		intent.setPackage(context.getPackageName());
		intent.putExtras(getBundle(context));
		context.sendBroadcast(intent);
	}

	private void showNotificationIfNeed(Context context, boolean isHandle, int icon, String title) {
		if (isShowNotification(isHandle)) {
			showNotification(context, icon, title);
		}
	}

	private boolean isShowNotification(boolean isHandle) {
		// Example: crmInfo "", msg "hi" and isHandle false give true; any CRM info, empty text or
		// a handling caller gives false.
		boolean isShow = TextUtils.isEmpty(crmInfo) && !TextUtils.isEmpty(msg) && !isHandle;
		if (!isShow) {
			LogUtils.w(TAG, "!TextUtils.isEmpty(crmInfo) || TextUtils.isEmpty(msg) || isCustom");
		}
		return isShow;
	}

	/**随机int值生成*/
	private int randomIntValue() {
		Random random = new Random();
		// Values run from 0 to 49999 and serve as both PendingIntent request codes and
		// notification ids; equal values would share one PendingIntent under FLAG_UPDATE_CURRENT
		// and replace one notification.
		int result = random.nextInt(50000);
		LogUtils.i(TAG, "randomIntValue:" + result);
		return result;
	}

	private void showNotification(Context context, int icon, String title) {
		Class<?> launchActivity = getLaunchActivity(context);
		// With no launch activity nothing is posted, though notify has already sent the broadcast.
		if (launchActivity == null) {
			return;
		}

		Intent intent = new Intent(context, launchActivity);
		Bundle bundle = new Bundle();
		bundle.putString("messageId", messageId);
		// The state is captured when the notification is posted, not when it is tapped.
		bundle.putString("messageState", IGGMessageMarker.getAPPState(context));
		intent.putExtras(bundle);
		// CLEAR_TOP with SINGLE_TOP reuses an existing launch activity and delivers the intent to
		// it instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, randomIntValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Marks the arrival now with the state just stored; the same extras travel with the tap to
		// the launch activity.
		IGGMessageMarker.onMessage(intent);

		notifyCompactForApi25(context, icon, title, pendingIntent);
	}

	private Notification getNotification(Context context, int icon, String title, PendingIntent pendingIntent) {
		@SuppressWarnings("deprecation")
		Notification notification = new Notification();
		notification.icon = icon;

		try {
			Method notificationMethod = notification.getClass().getMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);
			notificationMethod.invoke(notification, context, title, msg, pendingIntent);
		} catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			LogUtils.w(TAG, "Method not found", e);
		}
		return notification;
	}

	@SuppressWarnings("deprecation")
	private Notification getNotificationCompactForApi19(Context context, int icon, String title, PendingIntent pendingIntent) {
		// The small-icon resource is also decoded as the large-icon bitmap.
		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), icon);
		return new Notification.Builder(context)
				.setWhen(System.currentTimeMillis())
				.setContentTitle(title)
				.setContentText(msg)
				.setSmallIcon(icon)
				.setLargeIcon(largeIcon)
				.setContentIntent(pendingIntent)
				.build();

	}

	private void notifyCompactForApi25(Context context, int icon, String title, PendingIntent pendingIntent) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification channels and the channel-aware builder exist from API 26 on.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			manager.notify(randomIntValue(), getNotificationCompactForApi19(context, icon, title, pendingIntent));
			return;
		}

		// Channel id "1" is fixed, and creating an existing channel updates it, so calling this
		// for every message keeps a single channel.
		NotificationChannel chan = new NotificationChannel("1", "Channel1", NotificationManager.IMPORTANCE_DEFAULT);
		chan.enableLights(true);
		chan.setLightColor(Color.GREEN);
		//设置是否应在长按桌面图标时显示此渠道的通知
		chan.setShowBadge(true);
		//创建一个新的或更新现有的通知通道给定的包创造。
		manager.createNotificationChannel(chan);

		Notification.Builder builder = new Notification.Builder(context,"1");
		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), icon);
		builder.setSmallIcon(icon)
				.setLargeIcon(largeIcon)
				.setContentIntent(pendingIntent)
				.setContentTitle(title)
				.setAutoCancel(true)
				.setContentText(msg)
				.setNumber(3);

		manager.notify(randomIntValue(), builder.build());
	}

	/**
	 * Uses the keys that create(Bundle) reads, plus m_state, so a receiver can rebuild the message
	 * with create.
	 */
	private Bundle getBundle(Context context) {
		Bundle bundle = new Bundle();
		bundle.putString("msg", msg);
		bundle.putString("m_qid", messageId);
		bundle.putString("m_display", display);
		bundle.putString("m_crm", crmInfo);
		bundle.putString("m_state", IGGMessageMarker.getAPPState(context));
		return bundle;
	}

	public String getMsg() {
		return msg;
	}

	public String getCrmInfo() {
		return crmInfo;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getDisplay() {
		return display;
	}

	public Class<?> getLaunchActivity(Context context) {
		// The package must have a launcher entry, because the launch intent is used without a null
		// check; a failed class lookup is logged and returns null.
		String packageName = context.getApplicationContext().getPackageName();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		String className = intent.getComponent().getClassName();
		try {
			return Class.forName(className);
		} catch (Exception e) {
			LogUtils.e(TAG, "", e);
		}
		return null;
	}
}
