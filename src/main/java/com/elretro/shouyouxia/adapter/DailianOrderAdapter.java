/*
 * Backs an order list. Callers append or replace orders, and each batch first has its expired new
 * orders marked revoked. getView inflates a row or reuses a recycled one, then formatContent fills
 * it. Each row shows the platform, title, a time range, the order type, a price tag and a game
 * icon loaded by the image loader. The time range drops the date when the order ends by the end of
 * today. Handling, finished and revoked orders get a badge and a mask, and the mask height is
 * computed once and then cached across every instance.
 */
package com.elretro.shouyouxia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.lib.Format;
import com.elretro.shouyouxia.model.DailianOrder;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 代练订单适配器
 */

public class DailianOrderAdapter extends BaseAdapter {
    /**
     * Rows in display order. Positions passed to getItem and getView index this list.
     */
    private List<DailianOrder> dailianOrders;
    private LayoutInflater inflater;
    private Context context;
    /**
     * This is static, so the first computed height is shared by every adapter instance in the
     * process. A value of 0 means it is not yet computed.
     */
    private static float maskHeight = 0;

    public DailianOrderAdapter(Context context) {
        dailianOrders = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Appends a batch after marking expired new orders revoked. The orders in the caller's list
     * are changed in place before they are added.
     */
    public void addDailianOrders(List<DailianOrder> dailianOrders) {
        checkShoudBeRevoke(dailianOrders);
        this.dailianOrders.addAll(dailianOrders);

        notifyDataSetChanged();
    }


    /**
     * Replaces all rows with a copy of the given list, so later adds or removals on the caller's
     * list don't alter this one. The order objects themselves are shared.
     */
    public void refreshDailianOrders(List<DailianOrder> dailianOrders) {
        checkShoudBeRevoke(dailianOrders);
        this.dailianOrders = new ArrayList<>(dailianOrders);
        notifyDataSetChanged();
    }

    /**
     * Changes state from "new" to "revoke" when the end time has already passed, so the revoked
     * badge can show. Timestamp.valueOf needs the end time in yyyy-[m]m-[d]d hh:mm:ss[.f] form and
     * throws IllegalArgumentException otherwise. That aborts the add or refresh before the
     * adapter's list changes.
     */
    private void checkShoudBeRevoke(List<DailianOrder> dailianOrders) {
        if (dailianOrders.size() == 0) return;
        for (DailianOrder order : dailianOrders) {
            Timestamp endTime = Timestamp.valueOf(order.getEndTime());
            if (order.getState().equals("new")
                    && endTime.before(new Timestamp(System.currentTimeMillis()))) {
                order.setState("revoke");
            }
        }
    }

    @Override
    public int getCount() {
        return dailianOrders.size();
    }

    @Override
    public DailianOrder getItem(int i) {
        return dailianOrders.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not follow an order across refreshes.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        DailianOrderViewHolder dailianOrderViewHolder;
        // A row is inflated only when no recycled view is offered. The holder caches the child
        // lookups in the view's tag, so reuse skips findViewById.
        if (convertView == null) {
            dailianOrderViewHolder = new DailianOrderViewHolder();

            convertView = inflater.inflate(R.layout.dailian_order_item, viewGroup, false);
            dailianOrderViewHolder.tvPlatform = (TextView) convertView.findViewById(R.id.tvPlatform);
            dailianOrderViewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
            dailianOrderViewHolder.tvDailianOrderTitle = (TextView) convertView.findViewById(R.id.tvDailianOrderTitle);
            dailianOrderViewHolder.tvDailianOrderFinishTime = (TextView) convertView.findViewById(R.id.tvDailianOrderFinishTime);
            dailianOrderViewHolder.tvDailianOrderDailianType = (TextView) convertView.findViewById(R.id.tvDailianOrderDailianType);
            dailianOrderViewHolder.tvDailianOrderPrice = (TextView) convertView.findViewById(R.id.tvDailianOrderPrice);
            dailianOrderViewHolder.tvDailianOrderTransaction = (TextView) convertView.findViewById(R.id.tvDailianOrderTransaction);
            dailianOrderViewHolder.viewExpiredMask = convertView.findViewById(R.id.viewExpiredMask);
            dailianOrderViewHolder.rlContent = (RelativeLayout) convertView.findViewById(R.id.rlContent);

            convertView.setTag(dailianOrderViewHolder);
        } else {
            dailianOrderViewHolder = (DailianOrderViewHolder) convertView.getTag();
        }

        // Every shown field is rewritten on each bind, so a recycled row keeps nothing from its
        // previous order.
        DailianOrder dailianOrder = dailianOrders.get(i);
        formatContent(dailianOrderViewHolder, dailianOrder);

        return convertView;
    }

    private void formatContent(DailianOrderViewHolder dailianOrderViewHolder, DailianOrder dailianOrder) {
        dailianOrderViewHolder.tvPlatform.setText(dailianOrder.getGame().getPlatform().getDevice());

        dailianOrderViewHolder.tvDailianOrderTitle.setText(dailianOrder.getDailianTitle());
        dailianOrderViewHolder.tvDailianOrderFinishTime.setText(getTimeRangeString(dailianOrder.getStartTime(), dailianOrder.getEndTime()));
        // Orders with an extraction code show the private request text. All others show the type
        // text from mapDianlianType.
        dailianOrderViewHolder.tvDailianOrderDailianType.setText(
                dailianOrder.getExtractionCode() == null ?
                        dailianOrder.mapDianlianType() :
                        context.getResources().getString(R.string.dailian_request_dailian_private));
        dailianOrderViewHolder.tvDailianOrderPrice.setText(Format.formatToFloatPriceTag(dailianOrder.getDailianPrice(), context.getString(R.string.CHN), true));
        // The mask height is derived from the finish-time text size; see getMaskHeight for how it
        // is cached.
        ViewGroup.LayoutParams params = dailianOrderViewHolder.viewExpiredMask.getLayoutParams();
        params.height = (int) getMaskHeight(dailianOrderViewHolder.tvDailianOrderFinishTime.getTextSize());
        dailianOrderViewHolder.viewExpiredMask.setLayoutParams(params);

        // Caches in memory only, and RGB_565 uses two bytes per pixel. The default drawable covers
        // both loading and failure.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.advertisement_default)
                .showImageOnFail(R.drawable.advertisement_default)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        ImageLoader.getInstance().displayImage("https://images.sample.example:8443/ImageApp/" + dailianOrder.getGame().getIcon(),
                dailianOrderViewHolder.ivIcon, options);

        // The first matching branch wins, in the order handling, then finished, then revoked. Each
        // of these sets its badge and shows the mask. The else branch hides both, which clears
        // them on a recycled row that last showed such an order.
        if (dailianOrder.getState().equals(DailianOrder.State.HANDLE.toString())) {
            dailianOrderViewHolder.tvDailianOrderTransaction.setBackgroundResource(R.drawable.handling);
            dailianOrderViewHolder.tvDailianOrderTransaction.setVisibility(View.VISIBLE);
            dailianOrderViewHolder.viewExpiredMask.setVisibility(View.VISIBLE);
        } else if (dailianOrder.isOrderFinished()) { //完成订单
            dailianOrderViewHolder.tvDailianOrderTransaction.setBackgroundResource(R.drawable.transaction_done);
            dailianOrderViewHolder.tvDailianOrderTransaction.setVisibility(View.VISIBLE);
            dailianOrderViewHolder.viewExpiredMask.setVisibility(View.VISIBLE);
        } else if (dailianOrder.getState().equals(DailianOrder.State.REVOKE.toString())) {
            dailianOrderViewHolder.tvDailianOrderTransaction.setBackgroundResource(R.drawable.expired);
            dailianOrderViewHolder.tvDailianOrderTransaction.setVisibility(View.VISIBLE);
            dailianOrderViewHolder.viewExpiredMask.setVisibility(View.VISIBLE);
        } else {
            dailianOrderViewHolder.tvDailianOrderTransaction.setVisibility(View.GONE);
            dailianOrderViewHolder.viewExpiredMask.setVisibility(View.GONE);

        }
    }

    /**
     * Both times are parsed. If the end is at or before the last millisecond of today, only hours
     * are shown: a start at 09:00 and an end at 18:30 today give "09:00 - 18:30". An end tomorrow
     * or later adds month and day to both sides as "MM-dd HH:mm". An end already past also takes
     * the short form. On a parse failure the stack trace is printed and an empty string is
     * returned.
     */
    private String getTimeRangeString(String startTime, String endTime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:sss", Locale.CHINA);
        SimpleDateFormat formatToday = new SimpleDateFormat("HH:mm", Locale.CHINA);
        SimpleDateFormat fullFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        String result = "";
        long todayEndTime = getEndofToday().getTime();
        try {
            Date start = simpleDateFormat.parse(startTime);
            Date end = simpleDateFormat.parse(endTime);
            if (end.getTime() <= todayEndTime) {
                result = formatToday.format(start) + " - " + formatToday.format(end);
            } else {
                result = fullFormat.format(start) + " - " + fullFormat.format(end);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The height is the row height dimen, plus twice the top/bottom padding dimen, plus the text
     * line height rounded up. For example, 60 + 2 × 8 + ceil(19.2) = 96 px. Only the first call
     * computes it; later calls return the static value whatever textSize they pass.
     */
    private float getMaskHeight(float textSize) {
        if (maskHeight == 0) {
            Paint paint = new Paint();
            paint.setTextSize(textSize);
            Paint.FontMetrics fm = paint.getFontMetrics();
            maskHeight = (float) (context.getResources().getDimension(R.dimen.dailian_request_lv_row_height) + 2 * context.getResources().getDimension(R.dimen.dailian_request_content_padding_top_bottom)
                    + Math.ceil(fm.descent - fm.ascent));
        }
        return maskHeight;
    }

    /**
     * Uses the default time zone and the current clock, so the cutoff moves forward each day.
     */
    private Date getEndofToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);

        return calendar.getTime();
    }

    /**
     * Holds the child views looked up once per inflated row.
     */
    private static final class DailianOrderViewHolder {
        TextView tvPlatform;
        ImageView ivIcon;
        TextView tvDailianOrderTitle;
        TextView tvDailianOrderFinishTime;
        TextView tvDailianOrderDailianType;
        TextView tvDailianOrderPrice;
        TextView tvDailianOrderTransaction;
        RelativeLayout rlContent;
        View viewExpiredMask;
    }
}
