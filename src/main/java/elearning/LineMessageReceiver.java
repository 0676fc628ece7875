/*
 * Turns an "elearning.PUSH_MESSAGE_RECEIVER" broadcast into a system notification. It looks up the
 * stored message by the broadcast's "id" extra and shows that record's title and content. Tapping
 * the notification opens NotificationActivity with the broadcast's own extras. A random number
 * picks both the PendingIntent request code and the notification id.
 */
package elearning;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.feifanuniv.elearningmain.R;

import elearning.constants.Constant.LineMessageConstant;
import elearning.db.push.LineMessageDBUtil;
import elearning.entity.LineMessage;

import java.util.Random;

public class LineMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null
                && intent.getAction().equals("elearning.PUSH_MESSAGE_RECEIVER")) {
            // An absent id becomes 0; no notification is posted unless the database returns a
            // record with a non-zero type.
            int id = intent.getIntExtra("id", 0);
            LineMessage lineMessage = new LineMessageDBUtil(context)
                    .getLineMessagesById(id);
            if (lineMessage != null && lineMessage.type != 0) {
                Random random = new Random();
                // rand lies in 0..999. Using it in the request code gives each notification its
                // own PendingIntent, so FLAG_UPDATE_CURRENT does not overwrite the extras of an
                // earlier one. Two messages that draw the same rand share an id, and the later one
                // replaces the earlier.
                int rand = random.nextInt(1000);
                PendingIntent pIntent = PendingIntent.getActivity(context,
                        R.string.app_name + rand, getOpenIntent(context, intent),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                Notification notification = getNotify(context, lineMessage.title,
                        lineMessage.content, pIntent);

                notifyAction(context, notification, rand);
            }
        }
    }

    /**
     * Copies the broadcast's extras into an explicit intent for NotificationActivity, which has
     * MainActivity show the message detail.
     */
    protected Intent getOpenIntent(Context context, Intent intent) {
        Intent i = new Intent();
        i.setClassName(context, NotificationActivity.class.getName());
        // Each value is read from the broadcast, not from the database record, so a missing extra
        // arrives as 0, null or false.
        i.putExtra(LineMessageConstant.ID, intent.getIntExtra(LineMessageConstant.ID, 0));
        i.putExtra(LineMessageConstant.CONTENT, intent.getStringExtra(LineMessageConstant.CONTENT));
        i.putExtra(LineMessageConstant.TITLE, intent.getStringExtra(LineMessageConstant.TITLE));
        i.putExtra(LineMessageConstant.HAS_READ, intent.getBooleanExtra(LineMessageConstant.HAS_READ, false));
        i.putExtra(LineMessageConstant.PUBLISH_TIME, intent.getLongExtra(LineMessageConstant.PUBLISH_TIME, 0));
        i.setAction(NotificationActivity.PUSH_MESSAGE_DETAIL);
        i.addCategory("android.intent.category.DEFAULT");
        return i;
    }

    protected Notification getNotify(Context context, String title,
            String content, PendingIntent pIntent) {
        Notification n;
        // Below API 16 the compat builder is used, because Notification.Builder.build() only
        // exists from 16; from API 26 a notification is shown only through a channel.
        if (Build.VERSION.SDK_INT < 16) {
            n = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher).setTicker(title)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(pIntent)
                    .build();
        } else if (Build.VERSION.SDK_INT >= 26) {
            // A channel is required from API 26. Creating it again with the same id on each
            // message does not add a second channel.
            NotificationChannel channel = new NotificationChannel("push_message", "通知",
                    NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(channel);
            n = new Notification.Builder(context, channel.getId())
                    .setSmallIcon(R.drawable.ic_launcher).setTicker(title)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(pIntent)
                    .build();
        } else {
            n = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher).setTicker(title)
                    .setContentTitle(title)
                    .setContentText(content).setContentIntent(pIntent).build();
        }
        return n;
    }

    protected void notifyAction(Context context, Notification n, int rand) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // 点击后自动清除
        n.flags = Notification.FLAG_AUTO_CANCEL;
        // Cancelling first drops any notification already posted under the same id before the new
        // one is shown.
        notificationManager.cancel(rand);
        notificationManager.notify(rand, n);
    }

}
