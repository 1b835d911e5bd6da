/*
 * Shows the current user's coupons and, when opened for a specific coupon type, lets the user pick
 * one and returns it to the caller. onCreate reads the order type, price, lock flag and order id
 * from the launching intent, builds the list and the description popup trigger, then calls
 * listMyCoupons. listMyCoupons shows a progress dialog and sends one request with those values.
 * onResponse closes the dialog and reports any error status; on success it splits the parsed
 * coupons into valid, used and expired groups, gives them to the adapter in that order and shows
 * how many valid coupons expire soon.
 */
package com.elretro.shouyouxia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.adapter.CouponAdapter;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.customview.CustomProgress;
import com.elretro.shouyouxia.customview.FloatingScrollTextView;
import com.elretro.shouyouxia.http.ErrorCodeMapping;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.Status;
import com.elretro.shouyouxia.http.service.coupon.CouponService;
import com.elretro.shouyouxia.lib.Log;
import com.elretro.shouyouxia.lib.RequestCode;
import com.elretro.shouyouxia.model.MyCoupon;

import java.util.ArrayList;
import java.util.List;

public class MyCouponsActivity extends Activity implements ServiceListener {
    private CouponService couponService;
    private CouponAdapter couponAdapter;
    private TextView tvExpiredCoupons;
    /**
     * Defaults to all and stays that way when the intent carries no type, which also leaves coupon
     * picking switched off.
     */
    private MyCoupon.CouponType couponType = MyCoupon.CouponType.all;
    private CustomProgress customProgress;
    private FloatingScrollTextView floatingScrollTextView;
    /**
     * Order price sent to the service with the request; it is 0 when the intent lacks the extra.
     */
    private float minPrice = 0;
    /**
     * Null when no order id extra is given; passed to the service unchanged.
     */
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupons);

        //获取传入的type
        MyCoupon.CouponType couponTypeIntent = (MyCoupon.CouponType) getIntent().getSerializableExtra("shouyouxia.order.type");
        //获取传入的订单价格price
        minPrice = getIntent().getFloatExtra("shouyouxia.order.price", 0);
        //获取是否需要锁定优惠券的CanLocked
        boolean canCouponLocked = getIntent().getBooleanExtra("shouyouxia.coupon.canLocked", false);
        //获取传入的订单ID orderId
        orderId = getIntent().getStringExtra("shouyouxia.coupon.orderid");

        if(couponTypeIntent != null) {
            couponType = couponTypeIntent;
        }


        customProgress = new CustomProgress(this);
        ListView lvCouponList = (ListView) findViewById(R.id.lvCouponList);
        tvExpiredCoupons = (TextView) findViewById(R.id.tvExpiredCoupons);
        // Hidden until a response reports at least one valid coupon that expires soon; INVISIBLE
        // keeps its layout space.
        tvExpiredCoupons.setVisibility(View.INVISIBLE);

        // canCouponLocked is false unless the caller set the extra.
        couponAdapter = new CouponAdapter(this, canCouponLocked);
        lvCouponList.setAdapter(couponAdapter);

        // A tap returns a coupon only when the caller asked for a specific type; in the all view
        // the list cannot be picked from.
        if (couponType != MyCoupon.CouponType.all) {
            lvCouponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The adapter item at the tapped position goes back to the caller under
                    // "shouyouxia.coupon" with RESULT_OK.
                    bundle.putSerializable("shouyouxia.coupon", couponAdapter.getItem(position));
                    intent.putExtras(bundle);

                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        View tvCouponDescription = findViewById(R.id.tvCouponDescription);
        tvCouponDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on every tap; the field holds only the latest one.
                floatingScrollTextView = new FloatingScrollTextView(MyCouponsActivity.this,
                        R.string.coupon_header,
                        R.string.coupon_description,
                        R.string.coupon_footer);
                floatingScrollTextView.showAtLocation(v, Gravity.CENTER,
                        0, 0);
            }
        });

        // Runs after the adapter is set, because the response fills couponAdapter.
        listMyCoupons();
    }

    @Override
    public void onResponse(int requestCode, Status status, String message) {
        // Dismissed before the status check, so the dialog closes on errors as well as on success.
        if (customProgress.isShowing()) {
            customProgress.dismiss();
        }
        // Any non-zero state counts as failure and goes to ErrorCodeMapping; the list is then left
        // as it was.
        if (status.getState() != 0) {
            ErrorCodeMapping.map(this, status);
        } else {
            if (requestCode == RequestCode.HTTP_MYCOUPONSLIST) {
                List<MyCoupon> myCoupons = MyCoupon.parseMyCouponObjects(message);
                int numSoonExpired = 0;

                List<MyCoupon> validCoupons = new ArrayList<>();
                List<MyCoupon> usedCoupons = new ArrayList<>();
                List<MyCoupon> expiredCoupons = new ArrayList<>();
                // Used wins over expired, so a coupon that is both goes to the used group, and
                // only unused, unexpired coupons count toward numSoonExpired. Example: 5 coupons
                // with 1 used, 1 expired and 3 valid, 2 of them soon expiring, give numSoonExpired
                // = 2.
                for (int i = 0; i < myCoupons.size(); i++) {
                    if (myCoupons.get(i).isused()) {
                        usedCoupons.add(myCoupons.get(i));
                    } else if (myCoupons.get(i).isExpired()) {
                        expiredCoupons.add(myCoupons.get(i));
                    } else {
                        validCoupons.add(myCoupons.get(i));

                        if (myCoupons.get(i).isSoonExpired()) {
                            numSoonExpired++;
                        }
                    }
                }

                // Each group keeps the order of the response; valid coupons come first, then used,
                // then expired.
                List<MyCoupon> sortedCoupons = new ArrayList<>(validCoupons);
                sortedCoupons.addAll(usedCoupons);
                sortedCoupons.addAll(expiredCoupons);
                couponAdapter.updateCoupons(sortedCoupons);
                // When the count is zero the banner is left alone, so it stays hidden from
                // onCreate.
                if (numSoonExpired != 0) {
                    tvExpiredCoupons.setVisibility(View.VISIBLE);
                    // The word "num" in the string resource is replaced by the count, for example
                    // 2.
                    tvExpiredCoupons.setText(getString(R.string.coupons_expired).replace("num", String.valueOf(numSoonExpired)));
                }
            } else {
                Log.info(getClass(), "onResponse unknown message comes " + requestCode);
            }
        }
    }

    /**
     * 查询个人优惠劵列表
     */
    private void listMyCoupons() {
        // The service is created on first use and then reused.
        if (couponService == null) {
            couponService = CouponService.getInstance(this);
        }
        // Shown before the request; onResponse dismisses it.
        customProgress.show(false);

        // couponType.toString() sends the enum name, for example "all"; a current user must be set
        // for getId() to be called.
        couponService.list_myCoupons(RequestCode.HTTP_MYCOUPONSLIST, ShouYouXiaApplication.getCurrentUser().getId(), couponType.toString(), minPrice, orderId);
    }
}
