/*
 * Receives broadcasts from the push SDK and branches on the integer "action" extra. In the payload
 * branch it first sends a feedback receipt for the task and message ids through PushManager. It
 * then decodes the payload bytes as a string, parses them into a PushEveryDayBean, and posts a
 * notification that opens WebViewActivity at the bean's URL. The client-id branch only logs the
 * id.
 */
package com.pelderia;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pelderia.bean.PushEveryDayBean;
import com.pelderia.network.JsonParser;
import com.pelderia.tool.RandomIDUtil;
import com.igexin.sdk.PushManager;

public class PushDemoReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d("dz", "onReceive() action=" + bundle.getInt("action"));
		// Action values other than the two cases fall to the default branch and are ignored.
		switch (bundle.getInt("action")) {

		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");

			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");

			// 第三方回执调用接口
			boolean result = PushManager.getInstance().sendFeedbackMessage(
					context, taskid, messageid, 90001);
			System.out.println("第三方回执接口调用"
					+ (result ? "成功" : "失败"));

			if (payload != null) {
				// Decoded with the platform default charset, which is UTF-8 on Android.
				String data = new String(payload);
				Log.d("dz", "Got 透传数据 Payload:" + data);

				JsonParser jp = new JsonParser();
				PushEveryDayBean psb = jp.getPushEveryDayBean(data);
				// A notification is posted only when the parser returns a bean.
				if (psb != null) {
					onPushAddNotify(context, psb);
				}
			}

			break;
		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			Log.d("dz", "PushConsts.GET_CLIENTID:" + cid);
			break;
		default:
			break;
		}
	}

	private void onPushAddNotify(final Context context,
			PushEveryDayBean pushBean) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int iconId = R.drawable.ic_launcher;
		String title = pushBean.getTitle();

		Notification n = new Notification(iconId, title,
				System.currentTimeMillis());
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.defaults |= Notification.DEFAULT_SOUND;
		n.defaults |= Notification.DEFAULT_VIBRATE;

		Intent intent; // 打开链接
		intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url",pushBean.getUrl());
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver
		// context, not from an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// The request code comes from RandomIDUtil.getRandom(). When two calls return different
		// values, their PendingIntents stay separate, so FLAG_UPDATE_CURRENT does not overwrite an
		// earlier notification's url.
		PendingIntent pi = PendingIntent.getActivity(context,
				RandomIDUtil.getRandom(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// The bean's title is used both as the notification title and as its text.
		n.setLatestEventInfo(context, title, pushBean.getTitle(), pi);

		// The notification id comes from a second getRandom call. Different ids make notifications
		// stack instead of replacing one another.
		nm.notify(RandomIDUtil.getRandom(), n);
	}
}
