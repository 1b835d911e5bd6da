/*
 * Fills a row for a ChongzhiOrder: a title made from game name, platform name and a string
 * resource, the price, game icon and a date, then shows the action buttons the order's state
 * string allows. Rows are hidden first and only the state's buttons come back. updateMyBox finds
 * the row to replace by order id.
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
import com.elretro.shouyouxia.model.ChongzhiOrder;

public class MyBoxChongzhiAdapter extends MyBoxAdapter<ChongzhiOrder> {

    public MyBoxChongzhiAdapter(Context context) {
        super(context);
    }

    /**
     * Linear search comparing order ids with equals; replaces the first match and redraws, and
     * does nothing, not even a redraw, when no id matches.
     */
    @Override
    public void updateMyBox(ChongzhiOrder order) {
        for (int i = 0; i < orders.size(); i++) {
            if (order.getOrderId().equals(orders.get(i).getOrderId())) {
                orders.set(i, order);
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void initLayout(ChongzhiOrder order, MyBoxAdapter.MyboxViewHolder viewHolder) {
        // The format joins the three parts with no separator, for example "GameA" + "PlatformB" +
        // the resource text.
        viewHolder.tvOrderContent.setText(String.format("%s%s%s", order.getGame().getGameName(), order.getGame().getPlatform().getPlatformName(), context.getString(R.string.chongzhi)));
        // The price goes through Format.formatToFloatPriceTag with the currency string resource.
        viewHolder.tvOrderPrice.setText(Format.formatToFloatPriceTag(order.getPrice(), context.getString(R.string.CHN), true));

        // Every action is hidden first so a reused row keeps no buttons from the order it showed
        // before; only the switch below makes some visible again.
        viewHolder.tvOrderRevoke.setVisibility(View.GONE);
        viewHolder.tvOrderPay.setVisibility(View.GONE);
        viewHolder.tvOrderDone.setVisibility(View.GONE);
        viewHolder.tvOrderAppeal.setVisibility(View.GONE);
        viewHolder.tvOrderShare.setVisibility(View.GONE);
        viewHolder.tvUpdateAccount.setVisibility(View.GONE);
        viewHolder.tvContactService.setVisibility(View.GONE);
        viewHolder.tvGoToTop.setVisibility(View.GONE);

        // The default drawable shows while loading and on failure; images are cached in memory
        // only, and RGB_565 uses 2 bytes per pixel instead of 4.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.advertisement_default)
                .showImageOnFail(R.drawable.advertisement_default)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The image address is a fixed prefix followed by the game's icon value.
        ImageLoader.getInstance().displayImage("https://www.shop.example:8443/ImageApp/" + order.getGame().getIcon(), viewHolder.ivOrderIcon, options);

        // The completion time is shown once set; until then the creation time is shown.
        if (order.getDoneTime() != null)
            viewHolder.tvLastModifyDate.setText(order.getDoneTime());
        else
            viewHolder.tvLastModifyDate.setText(order.getCreateTime());

        // Switching on a String throws if getState returns null; an unknown state is logged and
        // the row keeps every action hidden.
        switch (order.getState()) {
            // An unpaid order offers pay and revoke.
            case "unpay":
                viewHolder.tvOrderPay.setVisibility(View.VISIBLE);
                viewHolder.tvOrderPay.setOnClickListener(getActionListener(ActionType.PAY, order));
                viewHolder.tvOrderRevoke.setVisibility(View.VISIBLE);
                viewHolder.tvOrderRevoke.setOnClickListener(getActionListener(ActionType.REVOKE, order));
                break;

            // New and in-progress orders share one action set; appeal shows only while no appeal
            // exists, and the contact button reports ChangeBindings.
            case "new":
            case "handling":
                if (order.getAppeal() == null) {
                    viewHolder.tvOrderAppeal.setVisibility(View.VISIBLE);
                    viewHolder.tvOrderAppeal.setOnClickListener(getActionListener(ActionType.APPEAL, order));
                }
                viewHolder.tvContactService.setVisibility(View.VISIBLE);
                viewHolder.tvContactService.setOnClickListener(getActionListener(ActionType.ChangeBindings, order));
                break;

            // Done adds a COMMENT button on tvOrderDone to the appeal and contact actions.
            case "done":
                if (order.getAppeal() == null) {
                    viewHolder.tvOrderAppeal.setVisibility(View.VISIBLE);
                    viewHolder.tvOrderAppeal.setOnClickListener(getActionListener(ActionType.APPEAL, order));
                }
                viewHolder.tvOrderDone.setVisibility(View.VISIBLE);
                viewHolder.tvOrderDone.setOnClickListener(getActionListener(ActionType.COMMENT, order));
                viewHolder.tvContactService.setVisibility(View.VISIBLE);
                viewHolder.tvContactService.setOnClickListener(getActionListener(ActionType.ChangeBindings, order));
                break;

            // Confirmed offers SHARE in place of COMMENT, along with appeal and contact.
            case "confirmed":
                if (order.getAppeal() == null) {
                    viewHolder.tvOrderAppeal.setVisibility(View.VISIBLE);
                    viewHolder.tvOrderAppeal.setOnClickListener(getActionListener(ActionType.APPEAL, order));
                }
                viewHolder.tvOrderShare.setVisibility(View.VISIBLE);
                viewHolder.tvOrderShare.setOnClickListener(getActionListener(ActionType.SHARE, order));
                viewHolder.tvContactService.setVisibility(View.VISIBLE);
                viewHolder.tvContactService.setOnClickListener(getActionListener(ActionType.ChangeBindings, order));
                break;

            default:
                Log.error(getClass(), "unknown state " + order.getState() + " initChongzhiViewHolder");
        }
    }
}
