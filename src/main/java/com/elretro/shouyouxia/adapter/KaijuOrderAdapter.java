/*
 * Lists KaijuOrder entries in a ListView, binding each row's description, whole-yuan price,
 * creation time, game icon and state markers. Callers either append a page with addKaijuOrders or
 * swap the whole list with refreshKaijuOrders, and both notify the view. setIsFiltered decides
 * whether descriptions carry a bracketed game-name prefix, and the rows rebind when the flag
 * changes.
 */
package com.elretro.shouyouxia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.model.KaijuOrder;

import java.util.ArrayList;
import java.util.List;

public class KaijuOrderAdapter extends BaseAdapter {

    private static final class KaijuOrderViewHolder {
        View viewExpiredMask;
        TextView tvKaijuDescription;
        TextView tvKaijuPrice;
        TextView tvKaijuBuyTransaction;
        ImageView ivIcon;
        TextView tvLastModifyDate;
    }
    private LayoutInflater layoutInflater;
    /**
     * The adapter owns this list: refreshKaijuOrders copies its input and addKaijuOrders copies
     * elements in, so callers can reuse their own lists.
     */
    private List<KaijuOrder> kaijuOrders;
    /**
     * When true, descriptions are shown without the bracketed game name.
     */
    private boolean isFiltered = false;
    public KaijuOrderAdapter(Context context) {
        super();
        this.layoutInflater = LayoutInflater.from(context);
        kaijuOrders = new ArrayList<KaijuOrder>();
    }

    public void addKaijuOrders(List<KaijuOrder> kaijuOrders) {
        this.kaijuOrders.addAll(kaijuOrders);
        notifyDataSetChanged();
    }

    public void refreshKaijuOrders(List<KaijuOrder> kaijuOrders) {
        this.kaijuOrders = new ArrayList<KaijuOrder>(kaijuOrders);
        notifyDataSetChanged();
    }

    public void setIsFiltered(boolean isFiltered) {
        // Returns early when the flag is unchanged, so repeated calls do not rebind every row.
        if (this.isFiltered == isFiltered) {
            return;
        }
        this.isFiltered = isFiltered;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return kaijuOrders.size();
    }

    @Override
    public KaijuOrder getItem(int position) {
        return kaijuOrders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so the same order gets a different id after refreshKaijuOrders
        // reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KaijuOrderViewHolder kaijuOrderViewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.kaiju_order_item, parent, false);
            kaijuOrderViewHolder = new KaijuOrderViewHolder();
            kaijuOrderViewHolder.tvKaijuDescription = (TextView) convertView.findViewById(R.id.tvKaijuDescription);
            kaijuOrderViewHolder.tvKaijuPrice = (TextView) convertView.findViewById(R.id.tvKaijuPrice);
            kaijuOrderViewHolder.tvKaijuBuyTransaction = (TextView) convertView.findViewById(R.id.tvKaijuBuyTransaction);
            kaijuOrderViewHolder.viewExpiredMask = convertView.findViewById(R.id.viewExpiredMask);
            kaijuOrderViewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
            kaijuOrderViewHolder.tvLastModifyDate = (TextView) convertView.findViewById(R.id.tvLastModifyDate);
            convertView.setTag(kaijuOrderViewHolder);
        } else {
            kaijuOrderViewHolder = (KaijuOrderViewHolder) convertView.getTag();
        }
        KaijuOrder kaijuOrder = kaijuOrders.get(position);
        kaijuOrderViewHolder.tvKaijuDescription.setText(getDescription(kaijuOrder));
        // The price is truncated to whole yuan before formatting, so 12.9 shows as ¥12.
        kaijuOrderViewHolder.tvKaijuPrice.setText(String.format("¥%s", (int) kaijuOrder.getPrice()));
        //TODO: get last modify date from server.
        kaijuOrderViewHolder.tvLastModifyDate.setText(kaijuOrder.getCreateTime());
        // Icons are cached in memory only, decoded as RGB_565, and replaced by the default
        // drawable while loading or on failure.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.advertisement_default)
                .showImageOnFail(R.drawable.advertisement_default).cacheInMemory(true)
                .cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoader.getInstance().displayImage("https://www.images.example:8443/ImageApp/" + kaijuOrder.getGame().getIcon(),
                kaijuOrderViewHolder.ivIcon, options);
        // Only orders in state new hide the transaction label and the expired mask, and any other
        // state shows both. Both are set on every bind so a recycled row never keeps a previous
        // order's markers.
        kaijuOrderViewHolder.tvKaijuBuyTransaction.setVisibility(kaijuOrder.getState().equals("new") ? View.INVISIBLE : View.VISIBLE);
        kaijuOrderViewHolder.viewExpiredMask.setVisibility(kaijuOrder.getState().equals("new") ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }

    private String getDescription(KaijuOrder kaijuOrder) {
        // With game name X and description Y, this gives [X]Y when unfiltered and just Y when
        // filtered.
        return isFiltered ? kaijuOrder.getDescription() :
            String.format("[%s]%s", kaijuOrder.getGame().getGameName(), kaijuOrder.getDescription());
    }
}
