package com.lorveto;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Receives the shop's push messages (extras "text", "description", "type" and "weblink", an image
 * URL), stores each for NotificationList and shows it in the status bar with the member's tone.
 */
public class PushReceiver extends BroadcastReceiver {
	private static final String CHANNEL_ID = "notifications";
	/** By the tone chosen in Settings: default ringtone, vibrate, ringtone with vibrate, silent. */
	private static final int[] TONE_DEFAULTS = { Notification.DEFAULT_SOUND, Notification.DEFAULT_VIBRATE,
			Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, 0 };

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		String text = extras.getString("text", "");
		String description = extras.getString("description", "");
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());

		localDb db = new localDb(context);
		long id = db.InsertNotification(text, description, extras.getString("type", ""),
				extras.getString("weblink", ""), date);
		String[] member = db.SelectData("3");
		int tone = member == null ? 0 : Integer.parseInt(member[6]);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// from Android 8 a channel, one per tone, decides how a notification alerts
		String channelId = CHANNEL_ID + tone;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(channelId, "Notifications",
					NotificationManager.IMPORTANCE_DEFAULT);
			if ((TONE_DEFAULTS[tone] & Notification.DEFAULT_SOUND) == 0) {
				channel.setSound(null, null);
			}
			channel.enableVibration((TONE_DEFAULTS[tone] & Notification.DEFAULT_VIBRATE) != 0);
			manager.createNotificationChannel(channel);
		}
		Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		PendingIntent pending = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(text)
				.setContentText(description)
				.setContentIntent(pending)
				.setAutoCancel(true)
				.setDefaults(TONE_DEFAULTS[tone]);
		manager.notify((int) id, builder.build());
	}
}
