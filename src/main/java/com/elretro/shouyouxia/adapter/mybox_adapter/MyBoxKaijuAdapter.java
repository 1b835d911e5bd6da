/*
 * Fills a row for a KaijuOrder with description, price, creation time and game icon, then picks
 * the seller's or buyer's action set from isSubmitbyme. Each branch switches on the state string
 * to decide which buttons appear and whether the row content reports SHOW. The reset before the
 * switch means a state with no case body leaves a bare row. updateMyBox replaces the row that has
 * the same order id.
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
import com.elretro.shouyouxia.model.KaijuOrder;

public class MyBoxKaijuAdapter extends MyBoxAdapter<KaijuOrder> {

    public MyBoxKaijuAdapter(Context context) {
        super(context);
    }

    /**
     * Replaces the first entry whose order id equals the given one and redraws; with no match
     * nothing changes.
     */
    @Override
    public void updateMyBox(KaijuOrder order) {
        for (int i = 0; i < orders.size(); i++) {
            if (order.getOrderId().equals(orders.get(i).getOrderId())) {
                orders.set(i, order);
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void initLayout(KaijuOrder order, MyboxViewHolder viewHolder) {

        viewHolder.tvOrderContent.setText(order.getDescription());
        // The price goes through Format.formatToFloatPriceTag with the currency string resource.
        viewHolder.tvOrderPrice.setText(Format.formatToFloatPriceTag(order.getPrice(), context.getString(R.string.CHN), true));
        // This adapter always shows the creation time and never swaps in a later timestamp.
        viewHolder.tvLastModifyDate.setText(order.getCreateTime());

        // Reset all actions and the content click, because the view may be recycled from another
        // order.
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

        // true selects the seller's actions, false the buyer's.
        if (order.isSubmitbyme()) {
            initKaijuViewHolderSell(order, viewHolder);
        } else {
            initKaijuViewHolderBuy(order, viewHolder);
        }
    }

    /**
     * Seller side: no pay, comment or appeal buttons appear in any state.
     */
    private void initKaijuViewHolderSell(KaijuOrder order, MyboxViewHolder viewHolder) {
        switch (order.getState()) {
            // Unpaid: the row shows no actions and its content is not clickable.
            case "unpay":
                break;
            // New: the seller may revoke or use GoTop, and the content opens the details.
            case "new":
                viewHolder.tvOrderRevoke.setVisibility(View.VISIBLE);
                viewHolder.tvOrderRevoke.setOnClickListener(getActionListener(ActionType.REVOKE, order));
                viewHolder.tvGoToTop.setVisibility(View.VISIBLE);
                viewHolder.tvGoToTop.setOnClickListener(getActionListener(ActionType.GoTop, order));
                viewHolder.llContent.setOnClickListener(getActionListener(ActionType.SHOW, order));
                break;
            // Done and confirmed: details plus contact, labelled with mybox_contact_service.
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
                Log.error(getClass(), "unknown state " + order.getState() + " initKaijuViewHolderSell");
        }
    }

    /**
     * Buyer side: the contact button here is labelled mybox_change_bindings and still reports
     * ChangeBindings.
     */
    private void initKaijuViewHolderBuy(KaijuOrder order, MyboxViewHolder viewHolder) {
        switch (order.getState()) {
            // Unpaid: pay and revoke; the content listener is cleared again, matching the reset in
            // initLayout, so the row itself is not clickable.
            case "unpay":
                viewHolder.tvOrderPay.setVisibility(View.VISIBLE);
                viewHolder.tvOrderPay.setOnClickListener(getActionListener(ActionType.PAY, order));
                viewHolder.tvOrderRevoke.setVisibility(View.VISIBLE);
                viewHolder.tvOrderRevoke.setOnClickListener(getActionListener(ActionType.REVOKE, order));
                viewHolder.llContent.setOnClickListener(null);

                break;
            // New: no actions and no content click for the buyer.
            case "new":
                break;
            // Done: COMMENT, contact, appeal while none exists, and content SHOW.
            case "done":
                viewHolder.tvOrderDone.setVisibility(View.VISIBLE);
                viewHolder.tvOrderDone.setOnClickListener(getActionListener(ActionType.COMMENT, order));
                viewHolder.tvContactService.setText(context.getString(R.string.mybox_change_bindings));
                viewHolder.tvContactService.setVisibility(View.VISIBLE);
                viewHolder.tvContactService.setOnClickListener(getActionListener(ActionType.ChangeBindings, order));
                if (order.getAppeal() == null) {
                    viewHolder.tvOrderAppeal.setVisibility(View.VISIBLE);
                    viewHolder.tvOrderAppeal.setOnClickListener(getActionListener(ActionType.APPEAL, order));
                }
                viewHolder.llContent.setOnClickListener(getActionListener(ActionType.SHOW, order));
                break;
            // Confirmed: like done but without the COMMENT button.
            case "confirmed":
                if (order.getAppeal() == null) {
                    viewHolder.tvOrderAppeal.setVisibility(View.VISIBLE);
                    viewHolder.tvOrderAppeal.setOnClickListener(getActionListener(ActionType.APPEAL, order));
                }
                viewHolder.llContent.setOnClickListener(getActionListener(ActionType.SHOW, order));
                viewHolder.tvContactService.setText(context.getString(R.string.mybox_change_bindings));
                viewHolder.tvContactService.setVisibility(View.VISIBLE);
                viewHolder.tvContactService.setOnClickListener(getActionListener(ActionType.ChangeBindings, order));
                break;
            default:
                // An unknown state is logged and leaves the row with every action hidden and no
                // content click.
                Log.error(getClass(), "unknown state " + order.getState() + " initKaijuViewHolderBuy");
        }
    }
}
