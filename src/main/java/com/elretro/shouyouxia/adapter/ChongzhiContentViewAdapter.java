/*
 * List adapter for the chosen top-up items that keeps no data of its own. The count, each item and
 * each item's quantity come from the hosting activity, so the Context passed in must be a
 * ChongzhiAbstractActivity or those calls throw ClassCastException. Each row shows a description,
 * the quantity and a remove control, whose tap forwards the item's id to the registered removal
 * listener.
 */
package com.elretro.shouyouxia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.activity.ChongzhiAbstractActivity;
import com.elretro.shouyouxia.lib.Format;
import com.elretro.shouyouxia.model.Chongzhi;

public class ChongzhiContentViewAdapter extends BaseAdapter {

    private Context context;
    private OnChongzhiContentRemovedListener removedListener;

    /**
     * Receives the chongzhi id of a row whose remove control was tapped. The adapter removes
     * nothing itself, so the list changes only if the listener changes the activity's data.
     */
    public interface OnChongzhiContentRemovedListener {
        public void onChongzhiContentRemoved(String orderId);
    }

    public ChongzhiContentViewAdapter(Context context) {
        super();
        this.context = context;
    }

    public void setRemovedListener(OnChongzhiContentRemovedListener removedListener) {
        this.removedListener = removedListener;
    }

    @Override
    public int getCount() {
        return ((ChongzhiAbstractActivity) context).getCount();
    }

    @Override
    public Chongzhi getItem(int position) {
        return ((ChongzhiAbstractActivity) context).getChongzhi(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final Chongzhi chongzhi = getItem(position);
        int num = ((ChongzhiAbstractActivity) context).getNum(position);
        final ContentViewHolder contentViewHolder;

        LayoutInflater layoutInflater;
        // Rows are recycled through the holder kept in the tag, so every field below is rebound on
        // each call.
        if (convertView == null) {
            layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.chongzhi_content, viewGroup, false);
            contentViewHolder = new ContentViewHolder();
            contentViewHolder.tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
            contentViewHolder.tvRemoved = (TextView) convertView.findViewById(R.id.tvRemoved);
            contentViewHolder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
            convertView.setTag(contentViewHolder);
        } else {
            contentViewHolder = (ContentViewHolder) convertView.getTag();
        }

        // An item with no description shows its original price formatted with the money unit
        // instead.
        if (chongzhi.getDescription() == null) {
            contentViewHolder.tvDescription.setText(Format.formatToFloatPriceTag(chongzhi.getOrigPrice(),
                    context.getString(R.string.money_unit), false));
        } else {
            contentViewHolder.tvDescription.setText(chongzhi.getDescription());
        }

        contentViewHolder.tvNum.setText(String.valueOf(num));

        // The click listener is replaced on every bind, so a recycled row reports the id of the
        // item it now shows. With no listener set, taps do nothing.
        contentViewHolder.tvRemoved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (removedListener != null) {
                    removedListener.onChongzhiContentRemoved(chongzhi.getChongzhiId());
                }
            }
        });

        return convertView;
    }

    private final static class ContentViewHolder {
        TextView tvDescription;
        TextView tvRemoved;
        TextView tvNum;
    }
}
