/*
 * Models one coupon the user owns as received from the server, plus time checks the UI can ask
 * for. parseMyCouponObjects binds the "myCouponsList" array into coupons; the @JsonIgnore checks
 * parse endTime or lockTime in the pattern yyyy-MM-dd HH:mm:ss and compare with the device clock
 * on every call, so their answers change as time passes. getCouponDescription formats the price
 * with string resources taken from a Context.
 */
package com.elretro.shouyouxia.model;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.lib.Format;

import java.io.IOException;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyCoupon implements Serializable {

    /**
     * Key of the coupon array in the list response.
     */
    private static final String JsonTag = "myCouponsList";

    /**
     * Holds a CouponType name as text; isSpecialCoupon compares it with "all".
     */
    private String type;
    private String myCouponId;
    private boolean isused;
    private String startTime;
    private String endTime;
    private float price;
    private float minPay;
    private String lockTime;

    public String getMyCouponId() {
        return myCouponId;
    }

    public void setMyCouponId(String myCouponId) {
        this.myCouponId = myCouponId;
    }

    public boolean isused() {
        return isused;
    }

    public void setIsused(boolean isused) {
        this.isused = isused;
    }

    public boolean getIsused() {
        return isused;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getMinPay() {
        return minPay;
    }

    public void setMinPay(float minPay) {
        this.minPay = minPay;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLockTime() {
        return lockTime;
    }

    public void setLockTime(String lockTime) {
        this.lockTime = lockTime;
    }

    @JsonIgnore
    public boolean isSpecialCoupon() {
        return !type.equals(CouponType.all.toString());
    }

    //是否即将过期
    @JsonIgnore
    public boolean isSoonExpired() {

        // SimpleDateFormat parses in the device's default time zone, and a new instance is made on
        // each call.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            Date end = format.parse(endTime);
            long diff = end.getTime() - (new Date()).getTime();
            // The divisor is 1000*60*60*72 = 259,200,000 ms, a 72-hour span, so days counts whole
            // 72-hour spans left, and only more than one (144 hours or more) gives false. Example:
            // 150 hours left gives 540,000,000 / 259,200,000 = 2, so false; 100 hours left gives
            // 1, so true, as does any end time already passed.
            long days = diff / (1000 * 60 * 60 * 72);
            if (days > 1) {
                return false;
            }
        } catch (ParseException e) {
            // An endTime that fails to parse falls through to true, so it reads as about to
            // expire.
            e.printStackTrace();
        }
        return true;
    }

    //锁定后十分钟内视为锁定
    @JsonIgnore
    public boolean isLocked() {

        // No lock time means not locked; returning here also keeps format.parse from being handed
        // null.
        if (lockTime == null) {
            return false;
        }

        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

        try {
            // Locked while no more than 600,000 ms (10 minutes) have passed since lockTime; a lock
            // time in the future gives a negative difference and also counts as locked. Example:
            // locked 4 minutes ago gives 240,000, so true; 11 minutes ago gives 660,000, so false.
            return (System.currentTimeMillis() - format.parse(lockTime).getTime()) <= 600000L;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Reached only when lockTime does not parse, which is treated as unlocked.
        return false;
    }

    //是否已经过期
    @JsonIgnore
    public boolean isExpired() { //未过期返回false

        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            Date end = format.parse(endTime);
            long diff = end.getTime() - (new Date()).getTime();
            // Any time left, even one millisecond, means not expired; an end time at or before
            // now, or one that fails to parse, falls through to true.
            if (diff > 0) {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return true;
    }


    @Override
    public String toString() {
        return "MyCoupon{" +
                "myCouponId='" + myCouponId + '\'' +
                ", isused=" + isused +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", price=" + price +
                ", minPay=" + minPay +
                ", type='" + type + '\'' +
                '}';
    }

    /**
     * Reads the array under "myCouponsList" into an ArrayList; when reading throws an IOException
     * it is printed and the empty list created above is returned.
     */
    public static List<MyCoupon> parseMyCouponObjects(String jsonStr) {
        ObjectMapper mapper = new ObjectMapper();

        List<MyCoupon> couponList = new ArrayList<>();
        try {

            JsonNode jsonNode = mapper.readTree(jsonStr);
            JsonNode jsonNodeCouponList = jsonNode.get(JsonTag);
            JavaType jsonType = mapper.getTypeFactory()
                    .constructCollectionType(ArrayList.class, MyCoupon.class);

            couponList = mapper.readValue(jsonNodeCouponList.toString(), jsonType);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return couponList;
    }

    /**
     * Values whose names are stored in the type field; isSpecialCoupon singles out all from the
     * other three.
     */
    public static enum CouponType {
        kj, dl, cz, all
    }

    @JsonIgnore
    public String getCouponDescription(Context context) {

        // Price formatted with the money unit resource and false as the third argument, followed
        // directly by the coupon word resource.
        return Format.formatToFloatPriceTag(this.price, context.getString(R.string.money_unit),false) +
                context.getString(R.string.coupon);
    }
}
