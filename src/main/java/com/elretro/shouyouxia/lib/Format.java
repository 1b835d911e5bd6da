package com.elretro.shouyouxia.lib;

import android.content.Context;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.model.DailianOrder;
import com.elretro.shouyouxia.model.Game;
import com.elretro.shouyouxia.model.GameAccount;
import com.elretro.shouyouxia.model.KaijuOrder;
import com.elretro.shouyouxia.model.ScAccount;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Text formatting shared by the screens, and the maps from the labels of the transaction and
 * orderby spinners to the values the server takes.
 */
public class Format {

    private static final String RED_FONT = "<font color=\"#dc525b\">";

    /**
     * Label of R.array.transaction -> server value: item 1 "new", item 2 "other", item 0 (all)
     * null. Built from resources when the class loads, so the application instance must exist by
     * then.
     */
    public static HashMap<String, String> stringTransactionStateFilterMap = labelMap(R.array.transaction, "new", "other");

    /**
     * Label of R.array.orderby -> server value: item 1 "asc", item 2 "desc", item 0 (no order)
     * null.
     */
    public static HashMap<String, String> stringPriceDirectionMap = labelMap(R.array.orderby, "asc", "desc");

    private static HashMap<String, String> labelMap(int arrayId, String value1, String value2) {
        String[] labels = ShouYouXiaApplication.getInstance().getResources().getStringArray(arrayId);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(labels[0], null);
        map.put(labels[1], value1);
        map.put(labels[2], value2);
        return map;
    }

    /**
     * Two decimals with the unit before or after: (12.5f, "¥", true) gives "¥12.50", (12.5f, "元",
     * false) gives "12.50元".
     */
    public static String formatToFloatPriceTag(float value, String unit, boolean unitFirst) {
        String number = format2Float(value);
        return unitFirst ? unit + number : number + unit;
    }

    /**
     * Two decimals, no unit: 31f gives "31.00".
     */
    public static String format2Float(float value) {
        return String.format(Locale.CHINA, "%.2f", value);
    }

    /**
     * Formats epoch milliseconds with the pattern.
     */
    public static String formatDate(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * Game name and platform name, e.g. "GameA-Android". The game's platform must be set.
     */
    public static String formatGamePlatform(Game game) {
        return game.getGameName() + "-" + game.getPlatform().getPlatformName();
    }

    /**
     * Hides the middle four digits: "13812345678" gives "138****5678".
     */
    public static String formatPhoneNumShort(String phone) {
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * Joins the names with the separator; an empty list gives "".
     */
    public static String formatImagesStoreInDB(List<String> names, String separator) {
        StringBuilder joined = new StringBuilder();
        for (int i = 0; names != null && i < names.size(); i++) {
            if (i > 0) {
                joined.append(separator);
            }
            joined.append(names.get(i));
        }
        return joined.toString();
    }

    /**
     * Splits what formatImagesStoreInDB joined.
     */
    public static String[] deformatImagesStoreInDB(String joined, String separator) {
        return joined.split(Pattern.quote(separator));
    }

    /**
     * Order information of a top-up, as HTML for the order submit screen.
     */
    public static String formatOrderInfo(GameAccount gameAccount, String warning) {
        return html("<p>游戏充值：</p>\n" +
                "<p>游戏账号：" + gameAccount.getGameAccount() + "</p>\n" +
                "<p>游戏区服：" + gameAccount.getGameServer() + " " + gameAccount.getServerName() + "</p>\n" +
                "<p>角色名：" + gameAccount.getGameRoleName() + "</p>\n", warning);
    }

    /**
     * Order information of a first-charge account, as HTML.
     */
    public static String formatOrderInfo(ScAccount scAccount, String warning) {
        return html("<p>首充号：</p>\n" +
                "<p>游戏：" + formatGamePlatform(scAccount.getGame()) + "</p>\n", warning);
    }

    /**
     * Order information of a dailian order, as HTML; with isYajin the deposit is shown as well.
     */
    public static String formatOrderInfo(Context context, DailianOrder dailianOrder, String warning, boolean isYajin) {
        String chn = context.getString(R.string.CHN);
        return html("<p>代练订单：</p>\n" +
                "<p>" + dailianOrder.getDailianTitle() + "</p>\n" +
                "<p>代练费用：" + formatToFloatPriceTag(dailianOrder.getDailianPrice(), chn, true) + "</p>\n" +
                (isYajin ? "<p>押金：" + formatToFloatPriceTag(dailianOrder.getGuranteeFee(), chn, true) + "</p>\n" : ""),
                warning);
    }

    /**
     * Order information of an account purchase, as HTML.
     */
    public static String formatOrderInfo(Context context, KaijuOrder kaijuOrder) {
        return html("<p>账号交易：</p>\n" +
                "<p>【" + formatGamePlatform(kaijuOrder.getGame()) + "】" + kaijuOrder.getDescription() + "</p>\n" +
                "<p>价格：" + formatToFloatPriceTag(kaijuOrder.getPrice(), context.getString(R.string.CHN), true) + "</p>\n",
                null);
    }

    private static String html(String content, String warning) {
        return "<html>\n<body>\n<p>&nbsp;</p>\n" + content +
                (warning == null ? "" : "<p>" + RED_FONT + warning + "</font></p>\n") +
                "</body>\n</html>";
    }
}
