/*
 * Turns a received broadcast into a system notification whose title, ticker and body come from the
 * intent's string extras. Tapping the notification opens the order detail screen, carrying over
 * the order id and page-origin extras when the broadcast has them. The same request code is used
 * as the PendingIntent request code and as the notification id, so each new notification replaces
 * the one before it instead of stacking.
 */
package com.elretro.shouyouxia.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.activity.DailianOrderDetailActivity;
import com.elretro.shouyouxia.lib.Log;
import com.elretro.shouyouxia.lib.RequestCode;

public class DailianOrderLocalNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {


        Log.debug(getClass(), "notification received");
        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder mBuilder = new Notification.Builder(context);

        // Missing extras come back as null, and the builder then shows that field empty rather
        // than failing.
        String title = intent.getStringExtra("shouyouxia.notification.title");
        String ticker = intent.getStringExtra("shouyouxia.notification.ticker");
        String text = intent.getStringExtra("shouyouxia.notification.content");
        Log.debug(getClass(), title);
        Log.debug(getClass(), ticker);
        Log.debug(getClass(), text);

        mBuilder.setContentTitle(title);
        mBuilder.setContentText(text);
        mBuilder.setTicker(ticker);
        // A notification without a small icon is not displayed, so this call is required even
        // though the other fields are optional.
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        // Auto-cancel removes the notification from the shade as soon as the user taps it.
        mBuilder.setAutoCancel(true);
        // DEFAULT_ALL turns on the system default sound, vibration and lights for this
        // notification.
        mBuilder.setDefaults(Notification.DEFAULT_ALL);


        Intent dailianIntent = new Intent(context,DailianOrderDetailActivity.class);

        // Each extra is copied only when the broadcast carries it, so the detail screen sees the
        // key as absent rather than receiving an explicit null.
        if(intent.getStringExtra("shouyouxia.DailianOrder.id") !=null)
        {
            dailianIntent.putExtra("shouyouxia.DailianOrder.id", intent.getStringExtra("shouyouxia.DailianOrder.id"));
        }

        if (intent.getStringExtra("shouyouxia.PageFrom") !=null)
        {
            dailianIntent.putExtra("shouyouxia.PageFrom", intent.getStringExtra("shouyouxia.PageFrom"));
        }
        int id = RequestCode.LOCAL_NOTIFICATION;
        // The activity is started from a receiver context that has no task of its own, so NEW_TASK
        // is needed for the launch to work.
        dailianIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_CANCEL_CURRENT drops any pending intent already registered under this request code.
        // Without it, an earlier pending intent could be reused, and a tap would open the previous
        // order's extras.
        PendingIntent pi = PendingIntent.getActivity(context, id,
                dailianIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(pi);

        Notification notification;
        notification = mBuilder.build();

        // The fixed id means that, for example, two order broadcasts in a row leave only the
        // second notification visible.
        mNM.notify(id, notification);
    }


}
