/*
 * Posts a system notification from a background thread, taking the text as the first parameter and
 * a type string as the second. The type string is first mapped to a small integer, and the integer
 * then picks the screen that a tap on the notification opens. Some targets carry an extra that
 * names the fragment to show. The Intent is wrapped in a PendingIntent and posted under
 * notification id 0, so each new notification replaces the one still shown.
 */
package com.elretro.shouyouxia.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.activity.DailianActivity;
import com.elretro.shouyouxia.activity.KaijuActivity;
import com.elretro.shouyouxia.activity.MainActivity;
import com.elretro.shouyouxia.activity.MyChongzhiOrderActivity;
import com.elretro.shouyouxia.activity.MyDailianOrderReceiveActivity;
import com.elretro.shouyouxia.activity.MyDailianOrderSubmitActivity;
import com.elretro.shouyouxia.activity.MyKaijuOrderSellActivity;

public class NotificationTask extends AsyncTask<String, Void, Boolean> {
    private NotificationManager mManager;
    private Context context;

    /**
     * The NotificationManager is looked up once here and reused for the single notify call in
     * doInBackground.
     */
    public NotificationTask(Context context) {
        this.context = context;
        mManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Needs at least two parameters, text first and then type; with fewer, the array read
        // throws.
        String mContent = params[0];
        String mType = params[1];

        // DEFAULT_ALL turns on the system default sound, vibration and lights, and the ticker
        // repeats the content text.
        NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(mContent)
                .setTicker(mContent)
                .setDefaults(Notification.DEFAULT_ALL);

        int choose = -1;
        // A switch on a null String throws NullPointerException, so mType must not be null. Any
        // unlisted type leaves choose at -1, which ends in the default branch below.
        switch (mType) {
            case "orderbedl":
                choose = 0;
                break;
            case "doneDlorder":
                choose = 1;
                break;
            case "sellKj":
                choose = 2;
                break;
            case "donezc":
                choose = 3;
                break;
            case "addsup":
                choose = 4;
                break;
            case "rmsup":
                choose = 5;
                break;
            case "idcardpass":
                choose = 6;
                break;
            case "idcardnotpass":
                choose = 7;
                break;
            case "baddonedl":
                choose = 8;
                break;
            case "begindl":
                choose = 9;
                break;
            case "remaindl":
                choose = 10;
                break;
            case "fbdl":
                choose = 11;
                break;
            case "fbkj":
                choose = 12;
                break;
            default:
                break;

        }

        Intent intent;
        // Several types share a target, for example "addsup" gives 4 and "idcardnotpass" gives 7,
        // and both open MainActivity on MyBoxFragment. As another example, "fbdl" gives 11 and
        // opens DailianActivity on DailianOrderReceiveFragment.
        switch (choose) {
            case 0:
            case 1:
                intent = new Intent(context, MyDailianOrderSubmitActivity.class);
                break;
            case 2:
                intent = new Intent(context, MyKaijuOrderSellActivity.class);
                break;
            case 3:
                intent = new Intent(context, MyChongzhiOrderActivity.class);
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                intent = new Intent(context, MainActivity.class);
                // The receiving activity reads "shouyouxia.fragment" as the simple name of the
                // fragment to show.
                intent.putExtra("shouyouxia.fragment", "MyBoxFragment");
                break;
            case 8:
            case 9:
            case 10:
                intent = new Intent(context, MyDailianOrderReceiveActivity.class);
                break;
            case 11:
                intent = new Intent(context, DailianActivity.class);
                intent.putExtra("shouyouxia.fragment", "DailianOrderReceiveFragment");
                break;
            case 12:
                intent = new Intent(context, KaijuActivity.class);
                intent.putExtra("shouyouxia.fragment", "KaijuBuyFragment");
                break;
            default:
                // Unknown types open MainActivity with no fragment extra.
                intent = new Intent(context, MainActivity.class);
                break;
        }

        // With request code 0, Android returns any existing PendingIntent for an equal Intent.
        // Extras are not part of that equality, so FLAG_UPDATE_CURRENT puts this intent's in.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotificationBuilder.setContentIntent(pendingIntent);
        // Id 0 is fixed, so only the latest notification from this task stays in the shade.
        mManager.notify(0, mNotificationBuilder.build());
        return true;
    }
}
