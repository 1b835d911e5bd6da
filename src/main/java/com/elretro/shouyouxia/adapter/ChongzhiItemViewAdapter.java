/*
 * Adapter that shows each top-up option as a NumIncreaseDecrease control and tracks how many of
 * each have been picked, in a map keyed by chongzhi id. setChongzhis must run first: it installs
 * the list, resets every count to zero and refreshes the view. Quantity changes from the row
 * controls arrive in onPriceChanged, which updates the map and passes the same arguments on to the
 * listener given at construction. addIntoInvalid reuses that path to cancel an item's whole
 * quantity.
 */
package com.elretro.shouyouxia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elretro.shouyouxia.customview.NumIncreaseDecrease;
import com.elretro.shouyouxia.customview.NumIncreaseDecrease.OnNumOfPieceChangedListener;
import com.elretro.shouyouxia.model.Chongzhi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 充值详细的数据加载，使用NumIncreaseDecrease
 */
public class ChongzhiItemViewAdapter extends BaseAdapter implements OnNumOfPieceChangedListener {

    private Context context;
    private List<Chongzhi> chongzhis;
    private OnNumOfPieceChangedListener numOfPieceChangedListener;
    /**
     * Chosen quantity per chongzhi id. Items that share an id share one entry.
     */
    private Map<String, Integer> chongzhiNum;

    public ChongzhiItemViewAdapter(Context context, OnNumOfPieceChangedListener numOfPieceChangedListener) {
        super();
        this.context = context;
        this.numOfPieceChangedListener = numOfPieceChangedListener;
    }

    /**
     * Counts start over at zero each time a list is set. The list must not be null, because the
     * loop reads it.
     */
    public void setChongzhis(List<Chongzhi> chongzhis) {
        this.chongzhis = chongzhis;

        this.chongzhiNum = new HashMap<String, Integer>();
        for (Chongzhi chongzhi : chongzhis) {
            this.chongzhiNum.put(chongzhi.getChongzhiId(), 0);
        }
        notifyDataSetChanged();
    }

    /**
     * Finds the first item whose id matches and sends a change equal to minus its current count. A
     * count of 3 yields an increase of -3, which brings the map entry to 0 and tells the outer
     * listener to subtract three. An unknown id changes nothing.
     */
    public void addIntoInvalid(String orderId) {
        Chongzhi invalidChongzhi = null;
        for (Chongzhi chongzhi : this.chongzhis) {
            if (chongzhi.getChongzhiId().equals(orderId)) {
                invalidChongzhi = chongzhi;
                break;
            }
        }

        if (invalidChongzhi != null) {
            // The location argument is null here because no on-screen control started this change.
            this.onPriceChanged(-this.chongzhiNum.get(orderId), invalidChongzhi.getOrigPrice(),
                    invalidChongzhi.getCurPrice(), invalidChongzhi.getChongzhiId(), null);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return this.chongzhis == null ? 0 : chongzhis.size();
    }

    @Override
    public Chongzhi getItem(int position) {
        return this.chongzhis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Chongzhi chongzhi = this.chongzhis.get(position);
        // The count from the map is unboxed, so every listed id needs an entry, which setChongzhis
        // provides.
        int num = this.chongzhiNum.get(chongzhi.getChongzhiId());

        ItemViewHolder itemViewHolder;
        if (convertView == null) {
            itemViewHolder = new ItemViewHolder();
            convertView = itemViewHolder.numIncreaseDecrease = new NumIncreaseDecrease(this.context);
            convertView.setTag(itemViewHolder);
        } else {
            itemViewHolder = (ItemViewHolder) convertView.getTag();
            // The old listener is detached before the control is rebound, so it stops reporting
            // for the item shown before. This adapter is attached again just before setData
            // applies the stored count.
            itemViewHolder.numIncreaseDecrease.setOnNumOfPieceChangedListener(null);
        }

        itemViewHolder.numIncreaseDecrease.setPrice(chongzhi.getOrigPrice());
        itemViewHolder.numIncreaseDecrease.setOrderId(chongzhi.getChongzhiId());
        itemViewHolder.numIncreaseDecrease.setCurPrice(chongzhi.getCurPrice());
        itemViewHolder.numIncreaseDecrease.setDescription(chongzhi.getDescription());
        itemViewHolder.numIncreaseDecrease.setOnNumOfPieceChangedListener(this);
        itemViewHolder.numIncreaseDecrease.setData(num);

        return convertView;
    }

    @Override
    public void onPriceChanged(int increase, float origPrice, float curPrice, String orderId, int[] location) {
        // The map is updated before forwarding, so the count is already current when the outer
        // listener reacts.
        this.chongzhiNum.put(orderId, this.chongzhiNum.get(orderId) + increase);
        this.numOfPieceChangedListener.onPriceChanged(increase, origPrice, curPrice, orderId, location);
    }

    private final static class ItemViewHolder {
        NumIncreaseDecrease numIncreaseDecrease;
    }
}
