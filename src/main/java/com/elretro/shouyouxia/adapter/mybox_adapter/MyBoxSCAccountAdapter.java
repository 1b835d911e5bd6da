/*
 * Shows seller-account orders (ScAccount) in the shared MyBox list, replacing an updated entry in
 * place and filling each row's text, game icon and action buttons. Row binding first hides every
 * action button, then shows only those that fit the order's appeal status and state string. Each
 * button it shows gets a listener from getActionListener with an ActionType. Both methods work on
 * the inherited orders list, and a replacement becomes visible through the notifyDataSetChanged
 * call that follows it.
 */
package com.elretro.shouyouxia.adapter.mybox_adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.lib.Format;
import com.elretro.shouyouxia.lib.Log;
import com.elretro.shouyouxia.model.ScAccount;

public class MyBoxSCAccountAdapter extends  MyBoxAdapter<ScAccount> {

    public MyBoxSCAccountAdapter(final Context context){
        super(context);
    }

    @Override
    public void updateMyBox(ScAccount scAccount) {
        // Orders are matched by account id through equals on the incoming id, so that id must be
        // non-null. Only the first match is replaced and refreshed. If nothing matches, the list
        // stays as it was and no redraw is requested.
        for (int i = 0;i<orders.size();i++) {
            if (scAccount.getScAccountId().equals(orders.get(i).getScAccountId())) {
                orders.set(i,scAccount);
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void initLayout(final ScAccount order, MyboxViewHolder holder) {
        holder.tvOrderContent.setText(order.getDescription(context.getResources()));
        // The CHN string resource is passed as the tag Format puts with the price, together with
        // the boolean flag Format defines.
        holder.tvOrderPrice.setText(Format.formatToFloatPriceTag(order.getPrice(),context.getString(R.string.CHN),true));
        holder.tvLastModifyDate.setText(order.getUpdateTime());

        // A default drawable stands in both while loading and on failure. Icons are cached in
        // memory only, and RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.advertisement_default)
                .showImageOnFail(R.drawable.advertisement_default)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // The icon value is appended to the image server prefix, so it is expected to be a path
        // relative to that prefix.
        ImageLoader.getInstance().displayImage(ShouYouXiaApplication.imageServer+order.getGame().getIcon(),holder.ivOrderIcon,options);

        //clear all action buttons and add buttons based on state
        holder.tvOrderRevoke.setVisibility(View.GONE);
        // All eight buttons are hidden first so that, if a holder is bound again for another
        // order, buttons from the earlier order do not stay visible.
        holder.tvOrderPay.setVisibility(View.GONE);
        holder.tvOrderDone.setVisibility(View.GONE);
        holder.tvOrderAppeal.setVisibility(View.GONE);
        holder.tvOrderShare.setVisibility(View.GONE);
        holder.tvUpdateAccount.setVisibility(View.GONE);
        holder.tvContactService.setVisibility(View.GONE);
        holder.tvGoToTop.setVisibility(View.GONE);

        // The appeal button depends only on whether an appeal exists, not on state. It can
        // therefore appear next to any state's buttons, even for an unknown state.
        if (order.getAppeal() == null) {
            holder.tvOrderAppeal.setVisibility(View.VISIBLE);
            holder.tvOrderAppeal.setOnClickListener(getActionListener(ActionType.APPEAL,order));
        }

        // A String switch compares with equals, so a null state throws NullPointerException here.
        // A state that matches no case goes to default.
        switch (order.getState()){
            case "wait":
            {
                holder.tvUpdateAccount.setText(context.getString(R.string.mybox_account_updated));
                holder.tvUpdateAccount.setVisibility(View.VISIBLE);
                holder.tvUpdateAccount.setOnClickListener(
                    getActionListener(ActionType.CHECK, order)
                );
                holder.tvContactService.setVisibility(View.VISIBLE);
                holder.tvContactService.setText(context.getString(R.string.mybox_contact_service));
                holder.tvContactService.setOnClickListener(getActionListener(ActionType.ChangeBindings,order));
            }
            break;
            case "paydone":
            {
                // In "paydone" the button reads as an upload prompt but is wired to the same CHECK
                // action as the other states.
                holder.tvUpdateAccount.setText(context.getString(R.string.mybox_upload_account));
                holder.tvUpdateAccount.setVisibility(View.VISIBLE);
                holder.tvUpdateAccount.setOnClickListener(getActionListener(ActionType.CHECK,order));

                holder.tvContactService.setVisibility(View.VISIBLE);
                holder.tvContactService.setText(context.getString(R.string.mybox_contact_service));
                holder.tvContactService.setOnClickListener(getActionListener(ActionType.ChangeBindings,order));
            }
            break;
            case "confirmed"://已完成
            {
                // "confirmed" differs from "wait" only by the added share button.
                holder.tvOrderShare.setVisibility(View.VISIBLE);
                holder.tvOrderShare.setOnClickListener(getActionListener(ActionType.SHARE,order));
                holder.tvUpdateAccount.setText(context.getString(R.string.mybox_account_updated));
                holder.tvUpdateAccount.setVisibility(View.VISIBLE);
                holder.tvUpdateAccount.setOnClickListener(
                    getActionListener(ActionType.CHECK, order)
                );
                holder.tvContactService.setText(context.getString(R.string.mybox_contact_service));
                holder.tvContactService.setVisibility(View.VISIBLE);
                holder.tvContactService.setOnClickListener(getActionListener(ActionType.ChangeBindings,order));
            }
            break;
            case "done"://已完成
            {
                // "done" adds the done button, and its click sends the COMMENT action.
                holder.tvOrderDone.setVisibility(View.VISIBLE);
                holder.tvOrderDone.setOnClickListener(getActionListener(ActionType.COMMENT,order));
                holder.tvUpdateAccount.setText(context.getString(R.string.mybox_account_updated));
                holder.tvUpdateAccount.setVisibility(View.VISIBLE);
                holder.tvUpdateAccount.setOnClickListener(
                    getActionListener(ActionType.CHECK, order)
                );
                holder.tvContactService.setVisibility(View.VISIBLE);
                holder.tvContactService.setText(context.getString(R.string.mybox_contact_service));
                holder.tvContactService.setOnClickListener(getActionListener(ActionType.ChangeBindings,order));
            }
            break;

            default:
                // An unknown state is only logged, so the row shows no state buttons and at most
                // the appeal button.
                Log.info(getClass(),"unknown scaccount comes " + order.getState());
                break;
        }

    }


}
