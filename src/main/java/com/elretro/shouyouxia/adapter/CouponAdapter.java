/*
 * Adapter for a coupon list that fills a recycled coupon layout with each MyCoupon's amount, kind,
 * usage rule and validity period, and greys out coupons that cannot be used. updateCoupons copies
 * the given list, so later changes to the caller's list appear only after another call. Used and
 * expired coupons are always marked; locked ones are marked only when the constructor flag allows
 * it.
 */
package com.elretro.shouyouxia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.model.MyCoupon;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends BaseAdapter{
    private LayoutInflater layoutInflater;
    private List<MyCoupon> myCoupons = new ArrayList<MyCoupon>();
    private Context context;
    /**
     * When false, the locked state is ignored, and a locked coupon renders as valid unless it is
     * used or expired.
     */
    private boolean canCouponLocked;

    public CouponAdapter(Context context,boolean canCouponLocked) {
        this.canCouponLocked = canCouponLocked;
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void updateCoupons(List<MyCoupon> myCoupons) {
        // Copying into a new ArrayList separates the adapter from the caller's list, but the
        // coupon objects themselves are shared.
        this.myCoupons = new ArrayList<MyCoupon>(myCoupons);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return myCoupons.size();
    }

    @Override
    public MyCoupon getItem(int position) {
        return myCoupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CouponViewHolder couponViewHolder;
        // The holder keeps the eight looked-up views, so recycled rows skip findViewById.
        if (convertView == null) {
            couponViewHolder = new CouponViewHolder();
            convertView = layoutInflater.inflate(R.layout.coupon, parent, false);
            couponViewHolder.ivCouponTop = (ImageView) convertView.findViewById(R.id.ivCouponTop);
            couponViewHolder.tvCouponTip = (TextView) convertView.findViewById(R.id.tvCouponTip);
            couponViewHolder.tvCHN = (TextView) convertView.findViewById(R.id.tvCHN);
            couponViewHolder.tvCouponMoneyInt = (TextView) convertView.findViewById(R.id.tvCouponMoneyInt);
            couponViewHolder.tvCouponMoneyFloat = (TextView) convertView.findViewById(R.id.tvCouponMoneyFloat);
            couponViewHolder.tvCouponType = (TextView) convertView.findViewById(R.id.tvCouponType);
            couponViewHolder.tvCouponDescription = (TextView) convertView.findViewById(R.id.tvCouponDescription);
            couponViewHolder.tvCouponExpiredDate = (TextView) convertView.findViewById(R.id.tvCouponExpiredDate);
            convertView.setTag(couponViewHolder);
        } else {
            couponViewHolder = (CouponViewHolder) convertView.getTag();
        }

        MyCoupon coupon  = myCoupons.get(position);

        // The cast truncates, so 9.5 shows 9 here and its .5 comes from the fraction view below.
        couponViewHolder.tvCouponMoneyInt.setText(String.valueOf((int)coupon.getPrice()));

        String couponTail = ".0";
        // The substring keeps the point plus one digit: 9.5 gives .5 and 5.0 gives .0. When no
        // point is found, the .0 default is kept.
        int point = String.valueOf(coupon.getPrice()).indexOf(".");
        if (point != -1) {
            couponTail = String.valueOf(coupon.getPrice()).substring(point, point + 2);
        }
        // Only amounts of 10 or less show the one-digit fraction, so 12.5 is shown as 12 alone.
        if (coupon.getPrice() > 10) {
            couponViewHolder.tvCouponMoneyFloat.setVisibility(View.GONE);
        } else {
            couponViewHolder.tvCouponMoneyFloat.setVisibility(View.VISIBLE);
            couponViewHolder.tvCouponMoneyFloat.setText(couponTail);
        }
        couponViewHolder.tvCouponType.setText(coupon.isSpecialCoupon() ? context.getString(R.string.special_coupon) : context.getString(R.string.common_coupon));


        // The template's literal words price and type are placeholders. price becomes the
        // whole-number minimum spend. type becomes the localized name for the cz, dl or kj coupon
        // type, or nothing for any other type.
        String couponDes = context.getString(R.string.coupons_description);
        couponDes = couponDes.replace("price", String.valueOf((int)coupon.getMinPay()));
        String type = "";
        if(coupon.getType().equals(MyCoupon.CouponType.cz.toString())){
            type = context.getString(R.string.chongzhi_title);
        }else if(coupon.getType().equals(MyCoupon.CouponType.dl.toString())){
            type = context.getString(R.string.dailian_title);
        }else if(coupon.getType().equals(MyCoupon.CouponType.kj.toString())){
            type = context.getString(R.string.kaiju_title);
        }
        couponDes = couponDes.replace("type",type);
        couponViewHolder.tvCouponDescription.setText(couponDes);

        String couponDate = context.getString(R.string.coupon_start_end);
        // Keeps the text before the first space of each time, so each time must contain a space or
        // substring throws.
        couponDate = couponDate.replace("start",coupon.getStartTime().substring(0,coupon.getStartTime().indexOf(" ")));
        couponDate = couponDate.replace("end",coupon.getEndTime().substring(0, coupon.getEndTime().indexOf(" ")));
        couponViewHolder.tvCouponExpiredDate.setText(couponDate);

        // States are checked in the order used, expired, locked, so a used coupon that has also
        // expired is labelled used.
        if(coupon.isused()){
            couponInvalid(couponViewHolder,context.getString(R.string.used));
        }else if (coupon.isExpired()) {
            couponInvalid(couponViewHolder,context.getString(R.string.expired));
        }else if(coupon.isLocked() && canCouponLocked){
            couponInvalid(couponViewHolder,context.getString(R.string.locked));
        }else{
            // Both branches set the image, the tip visibility and all three colours, which a
            // recycled row needs so that it loses the look of the coupon it showed before.
            couponValid(couponViewHolder);
        }
        return convertView;
    }

    // 优惠券有效时显示
    private void couponValid(CouponViewHolder couponViewHolder) {
        couponViewHolder.ivCouponTop.setImageResource(R.drawable.coupon_header);
        couponViewHolder.tvCouponTip.setVisibility(View.GONE);
        couponViewHolder.tvCHN.setTextColor(context.getResources().getColor(R.color.background));
        couponViewHolder.tvCouponMoneyInt.setTextColor(context.getResources().getColor(R.color.background));
        couponViewHolder.tvCouponMoneyFloat.setTextColor(context.getResources().getColor(R.color.background));
    }

    // 优惠券已使用、过期或被锁住时显示
    private void couponInvalid(CouponViewHolder couponViewHolder,String type) {
        couponViewHolder.ivCouponTop.setImageResource(R.drawable.coupon_header_expired);
        couponViewHolder.tvCouponTip.setVisibility(View.VISIBLE);
        couponViewHolder.tvCouponTip.setText(type);
        couponViewHolder.tvCHN.setTextColor(context.getResources().getColor(R.color.expired));
        couponViewHolder.tvCouponMoneyInt.setTextColor(context.getResources().getColor(R.color.expired));
        couponViewHolder.tvCouponMoneyFloat.setTextColor(context.getResources().getColor(R.color.expired));
    }

    private final static class CouponViewHolder {
        ImageView ivCouponTop;
        TextView tvCouponTip;
        TextView tvCHN;
        TextView tvCouponMoneyInt;
        TextView tvCouponMoneyFloat;
        TextView tvCouponType;
        TextView tvCouponDescription;
        TextView tvCouponExpiredDate;
    }
}
