/*
 * Maps a page, given as its class or as a live activity, to a From code for where a flow was
 * started. Both map methods hold the same table. The two Dailian submit pages share DLSUBMIT, six
 * order-list pages share MYORDER, and anything unlisted falls back to KJ. The Activity form
 * returns the code's text, which is the enum's name field rather than its constant name.
 */
package com.elretro.shouyouxia.lib;

import android.app.Activity;

import com.elretro.shouyouxia.activity.ChongzhiActivity;
import com.elretro.shouyouxia.activity.DailianActivity;
import com.elretro.shouyouxia.activity.DailianContentActivity;
import com.elretro.shouyouxia.activity.DailianOrderDetailActivity;
import com.elretro.shouyouxia.activity.MainActivity;
import com.elretro.shouyouxia.activity.MyChongzhiOrderActivity;
import com.elretro.shouyouxia.activity.MyDailianOrderReceiveActivity;
import com.elretro.shouyouxia.activity.MyDailianOrderSubmitActivity;
import com.elretro.shouyouxia.activity.MyKaijuOrderBuyActivity;
import com.elretro.shouyouxia.activity.MyKaijuOrderSellActivity;
import com.elretro.shouyouxia.activity.MyScOrderActivity;
import com.elretro.shouyouxia.activity.ShouChongActivity;
import com.elretro.shouyouxia.activity.WalletChongzhiActivity;

public class PageFrom {
    /**
     * Compares with ==, so only the exact classes listed match. A subclass of MainActivity, or a
     * null argument, ends up as KJ.
     */
    public static From map(Class pageClazz) {
        if (pageClazz == MainActivity.class) {
            return From.MP;
        } else if (pageClazz == ChongzhiActivity.class) {
            return From.CZ;
        } else if (pageClazz == DailianActivity.class) {
            return From.DLSUBMIT;
        } else if (pageClazz == DailianContentActivity.class) {
            return From.DLSUBMIT;
        } else if (pageClazz == DailianOrderDetailActivity.class) {
            return From.DLRECEIVE;
        } else if (pageClazz == WalletChongzhiActivity.class) {
            return From.WALLETCHONGZHI;
        } else if (pageClazz == MyDailianOrderReceiveActivity.class
                || pageClazz == MyDailianOrderSubmitActivity.class
                || pageClazz == MyChongzhiOrderActivity.class
                || pageClazz == MyKaijuOrderBuyActivity.class
                || pageClazz == MyKaijuOrderSellActivity.class
                || pageClazz == MyScOrderActivity.class) {
            return From.MYORDER;
        } else if (pageClazz == ShouChongActivity.class) {
            return From.SC;
        }

        // Default for every class not listed above, so a new page must be added here or it reports
        // KJ.
        return From.KJ;
    }

    /**
     * Uses instanceof, so subclasses match too and the first matching branch wins. A null activity
     * fails every test and yields "KJ".
     */
    public static String map(Activity activity) {
        if (activity instanceof MainActivity) {
            return From.MP.toString();
        } else if (activity instanceof ChongzhiActivity) {
            return From.CZ.toString();
        } else if (activity instanceof DailianActivity) {
            return From.DLSUBMIT.toString();
        } else if (activity instanceof DailianContentActivity) {
            return From.DLSUBMIT.toString();
        } else if (activity instanceof DailianOrderDetailActivity) {
            return From.DLRECEIVE.toString();
        } else if (activity instanceof WalletChongzhiActivity) {
            return From.WALLETCHONGZHI.toString();
        } else if (activity instanceof MyDailianOrderReceiveActivity
                || activity instanceof MyDailianOrderSubmitActivity
                || activity instanceof MyChongzhiOrderActivity
                || activity instanceof MyKaijuOrderBuyActivity
                || activity instanceof MyKaijuOrderSellActivity
                || activity instanceof MyScOrderActivity) {
            return From.MYORDER.toString();
        } else if (activity instanceof ShouChongActivity) {
            return From.SC.toString();
        }

        return From.KJ.toString();
    }

    public enum From {

        MP("MP"),

        CZ("CZ"),

        KJ("KJ"),

        SC("SC"),

        /**
         * toString returns this label, so DLSUBMIT prints as "DL", while valueOf still expects
         * "DLSUBMIT".
         */
        DLSUBMIT("DL"),

        DLRECEIVE("DLRECEIVE"),

        WALLETCHONGZHI("WALLETCHONGZHI"),

        MYORDER("MYORDER");

        /**
         * Stores the text toString returns. Only DLSUBMIT's label differs from its constant name.
         */
        private From(String name) {
            this.name = name;
        }

        public String toString() {
            return this.name;
        }

        private String name;
    }
}
