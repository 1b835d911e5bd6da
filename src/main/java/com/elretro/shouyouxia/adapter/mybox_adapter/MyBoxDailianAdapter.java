/*
 * Fills a row for a DailianOrder with title, price, game icon and a date, then picks one of two
 * action sets depending on whether the current user submitted the order. Each branch switches on
 * the state string to show buttons and set a SHOW click on the row content. Both deleteMyBox and
 * updateMyBox find their row by comparing order ids rather than object equality.
 */
package com.elretro.shouyouxia.adapter.mybox_adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.lib.Format;
import com.elretro.shouyouxia.lib.Log;
import com.elretro.shouyouxia.model.DailianOrder;

public class MyBoxDailianAdapter extends MyBoxAdapter<DailianOrder> {


    public MyBoxDailianAdapter(Context context) {
        super(context);
    }


    /**
     * Matches by order id, so a different object with the same id still removes the row; only the
     * first match goes, and with no match nothing is redrawn.
     */
    @Override
    public void deleteMyBox(DailianOrder order) {
        for (int i = 0; i < orders.size(); i++) {
            if (order.getOrderId().equals(orders.get(i).getOrderId())) {
                orders.remove(i);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Replaces the first entry with the same order id and redraws; with no match the list and view
     * stay as they are.
     */
    @Override
    public void updateMyBox(DailianOrder order) {
        for (int i = 0; i < orders.size(); i++) {
            if (order.getOrderId().equals(orders.get(i).getOrderId())) {
                orders.set(i, order);
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void initLayout(DailianOrder order, MyboxViewHolder viewHolder) {

        viewHolder.tvOrderContent.setText(order.getDailianTitle());
        // The price goes through Format.formatToFloatPriceTag with the currency string resource.
        viewHolder.tvOrderPrice.setText(Format.formatToFloatPriceTag(order.getDailianPrice(), context.getString(R.string.CHN), true));

        // Hide every action and drop the content click first, because a recycled view keeps the
        // previous order's buttons and listeners.
        viewHolder.llContent.setOnClickListener(null);
        viewHolder.tvOrderRevoke.setVisibility(View.GONE);
        viewHolder.tvOrderPay.setVisibility(View.GONE);
        viewHolder.tvOrderDone.setVisibility(View.GONE);
        viewHolder.tvOrderAppeal.setVisibility(View.GONE);
        viewHolder.tvOrderShare.setVisibility(View.GONE);
        viewHolder.tvUpdateAccount.setVisibility(View.GONE);
        viewHolder.tvContactService.setVisibility(View.GONE);
        viewHolder.tvGoToTop.setVisibility(View.GONE);

        // Same image setup as the other row adapters: default drawable while loading and on
        // failure, memory cache only, 2 bytes per pixel.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.advertisement_default)
                .showImageOnFail(R.drawable.advertisement_default)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().displayImage("https://www.shop.example:8443/ImageApp/" + order.getGame().getIcon(), viewHolder.ivOrderIcon, options);

        // The accept time is shown once set, otherwise the creation time.
        if (order.getAcceptTime() == null) {
            viewHolder.tvLastModifyDate.setText(order.getCreateTime());
        } else {
            viewHolder.tvLastModifyDate.setText(order.getAcceptTime());
        }

        // isSubmitbyme picks the submitter's or the receiver's action set; the reset above applies
        // to both.
        if (order.isSubmitbyme()) {
            initDailianViewHolderSubmit(order, viewHolder);
        } else {
            initDailianViewHolderReceive(order, viewHolder);
        }

    }

    /**
     * Every known state here makes the row content report SHOW; the contact label is set each time
     * so the button always shows this text.
     */
    private void initDailianViewHolderSubmit(DailianOrder order, MyboxViewHolder viewHolder) {
        switch (order.getState()) {
            // Unpaid: the submitter may revoke or pay.
            case "unpay":
                viewHolder.tvOrderRevoke.setVisibility(View.VISIBLE);
                viewHolder.tvOrderRevoke.setOnClickListener(getActionListener(ActionType.REVOKE, order));
                viewHolder.tvOrderPay.setVisibility(View.VISIBLE);
                viewHolder.tvOrderPay.setOnClickListener(getActionListener(ActionType.PAY, order));
                viewHolder.llContent.setOnClickListener(getActionListener(ActionType.SHOW, order));
                break;
            // New: revoke is still offered, pay is not.
            case "new":
                viewHolder.tvOrderRevoke.setVisibility(View.VISIBLE);
                viewHolder.tvOrderRevoke.setOnClickListener(getActionListener(ActionType.REVOKE, order));
                viewHolder.llContent.setOnClickListener(getActionListener(ActionType.SHOW, order));
                break;
            // In progress: appeal only while none exists, plus contact, which reports
            // ChangeBindings.
            case "handling":
                if (order.getAppeal() == null) {
                    viewHolder.tvOrderAppeal.setVisibility(View.VISIBLE);
                    viewHolder.tvOrderAppeal.setOnClickListener(getActionListener(ActionType.APPEAL, order));
                }
                viewHolder.llContent.setOnClickListener(getActionListener(ActionType.SHOW, order));
                viewHolder.tvContactService.setVisibility(View.VISIBLE);
                viewHolder.tvContactService.setText(context.getString(R.string.mybox_contact_service));
                viewHolder.tvContactService.setOnClickListener(getActionListener(ActionType.ChangeBindings, order));
                break;
            // Done: COMMENT on tvOrderDone, appeal if none exists yet, and contact.
            case "done":
                viewHolder.tvOrderDone.setVisibility(View.VISIBLE);
                viewHolder.tvOrderDone.setOnClickListener(getActionListener(ActionType.COMMENT, order));
                viewHolder.llContent.setOnClickListener(getActionListener(ActionType.SHOW, order));
                if (order.getAppeal() == null) {
                    viewHolder.tvOrderAppeal.setVisibility(View.VISIBLE);
                    viewHolder.tvOrderAppeal.setOnClickListener(getActionListener(ActionType.APPEAL, order));
                }
                viewHolder.tvContactService.setVisibility(View.VISIBLE);
                viewHolder.tvContactService.setText(context.getString(R.string.mybox_contact_service));
                viewHolder.tvContactService.setOnClickListener(getActionListener(ActionType.ChangeBindings, order));
                break;
            // Confirmed: the same as done minus the COMMENT button.
            case "confirmed":
                if (order.getAppeal() == null) {
                    viewHolder.tvOrderAppeal.setVisibility(View.VISIBLE);
                    viewHolder.tvOrderAppeal.setOnClickListener(getActionListener(ActionType.APPEAL, order));
                }
                viewHolder.llContent.setOnClickListener(getActionListener(ActionType.SHOW, order));
                viewHolder.tvContactService.setVisibility(View.VISIBLE);
                viewHolder.tvContactService.setText(context.getString(R.string.mybox_contact_service));
                viewHolder.tvContactService.setOnClickListener(getActionListener(ActionType.ChangeBindings, order));
                break;
            default:
                // An unknown state is logged and leaves the row with every action hidden and no
                // content click.
                Log.error(getClass(), "unknown state " + order.getState() + " initDailianViewHolderSubmit");
        }

    }

    /**
     * The receiver never gets pay, revoke or appeal buttons, whatever the state.
     */
    private void initDailianViewHolderReceive(DailianOrder order, MyboxViewHolder viewHolder) {
        switch (order.getState()) {
            // The row content stays unclickable in these states, since initLayout cleared its
            // listener.
            case "unpay":
            case "new":
                // no actions for these states
                break;
            // In progress: tvOrderDone reports COMMENT, plus content SHOW and contact.
            case "handling":
                viewHolder.tvOrderDone.setVisibility(View.VISIBLE);
                viewHolder.tvOrderDone.setOnClickListener(getActionListener(ActionType.COMMENT, order));
                viewHolder.llContent.setOnClickListener(getActionListener(ActionType.SHOW, order));
                viewHolder.tvContactService.setText(context.getString(R.string.mybox_contact_service));
                viewHolder.tvContactService.setVisibility(View.VISIBLE);
                viewHolder.tvContactService.setOnClickListener(getActionListener(ActionType.ChangeBindings, order));
                break;
            // Done and confirmed only open the details and offer contact.
            case "done":
            case "confirmed":
                viewHolder.llContent.setOnClickListener(getActionListener(ActionType.SHOW, order));
                viewHolder.tvContactService.setText(context.getString(R.string.mybox_contact_service));
                viewHolder.tvContactService.setVisibility(View.VISIBLE);
                viewHolder.tvContactService.setOnClickListener(getActionListener(ActionType.ChangeBindings, order));
                break;
            default:
                // An unknown state is logged and leaves the row with every action hidden and no
                // content click.
                Log.error(getClass(), "unknown state " + order.getState() + " initDailianViewHolderReceive");
        }

    }
}
