/*
 * Abstract list adapter that keeps a typed list of orders and shows each one in the same inflated
 * row layout, caching the row's child views in a view holder stored as the view's tag. Subclasses
 * fill a row in initLayout and wire its buttons through getActionListener, which passes each click
 * to one registered OnActionListener along with an ActionType and that row's order. refreshMyBox
 * swaps in a copy of a new list, loadMoreMyBox appends, and deleteMyBox removes; each then calls
 * notifyDataSetChanged so the list redraws. Subclasses decide how updateMyBox finds the entry to
 * replace.
 */
package com.elretro.shouyouxia.adapter.mybox_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elretro.shouyouxia.R;

import java.util.ArrayList;
import java.util.List;

public abstract class MyBoxAdapter<T> extends BaseAdapter {

    /**
     * Kinds of click a row can report; which ones a row offers depends on each subclass's switch
     * over the order state.
     */
    public enum ActionType {
        PAY, REVOKE, CHECK, COMMENT, APPEAL, SHARE, SHOW, ChangeBindings, GoTop
    }

    protected Context context;

    /**
     * Package-private so subclasses can search and replace entries by index; it starts empty, so
     * getCount returns 0 until data arrives.
     */
    List<T> orders;

    /**
     * May stay null; getActionListener checks it when a click happens, so clicks before
     * registration are dropped.
     */
    private OnActionListener<T> onActionListener;

    public MyBoxAdapter(Context context) {
        this.context = context;
        this.orders = new ArrayList<T>();
    }

    public void setOnActionListener(OnActionListener<T> actionListener) {
        this.onActionListener = actionListener;
    }

    /**
     * Copies into a new ArrayList, so later appends through loadMoreMyBox do not change the
     * caller's list.
     */
    public void refreshMyBox(List<T> orders) {
        this.orders = new ArrayList<T>(orders);
        notifyDataSetChanged();
    }

    public void loadMoreMyBox(List<T> orders) {
        this.orders.addAll(orders);
        notifyDataSetChanged();
    }

    /**
     * List.remove(Object) matches with T's equals and removes only the first match; with no match
     * the list is unchanged but still redrawn.
     */
    public void deleteMyBox(T order) {
        orders.remove(order);
        notifyDataSetChanged();
    }

    /**
     * Replaces the stored entry that stands for the same order with the given one and redraws.
     */
    public abstract void updateMyBox(T order);

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyboxViewHolder viewHolder;
        // A new view is inflated and its children looked up only when the list offers no view to
        // reuse; later calls get the holder back from the tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.mybox_item, parent, false);
            viewHolder = new MyboxViewHolder();

            viewHolder.llContent = convertView.findViewById(R.id.llContent);
            viewHolder.ivOrderIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
            viewHolder.tvOrderContent = (TextView) convertView.findViewById(R.id.tvOrderContent);
            viewHolder.tvOrderPrice = (TextView) convertView.findViewById(R.id.tvOrderPrice);
            viewHolder.tvLastModifyDate = (TextView) convertView.findViewById(R.id.tvLastModifyDate);
            viewHolder.tvOrderRevoke = convertView.findViewById(R.id.tvOrderRevoke);
            viewHolder.tvOrderPay = convertView.findViewById(R.id.tvOrderPay);
            viewHolder.tvOrderDone = convertView.findViewById(R.id.tvOrderDone);
            viewHolder.tvOrderAppeal = convertView.findViewById(R.id.tvOrderAppeal);
            viewHolder.tvOrderShare = convertView.findViewById(R.id.tvOrderShare);
            viewHolder.tvGoToTop = convertView.findViewById(R.id.tvGoToTop);
            viewHolder.tvContactService = (TextView) convertView.findViewById(R.id.tvContactService);
            viewHolder.tvUpdateAccount = (TextView) convertView.findViewById(R.id.tvUpdateAccount);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyboxViewHolder) convertView.getTag();
        }
        // The view may still show another order, so initLayout must reset everything it can change
        // before applying this order's state.
        initLayout(orders.get(position), viewHolder);
        return convertView;
    }

    public abstract void initLayout(T order, MyboxViewHolder viewHolder);


    /**
     * Builds a new listener that holds this action and order; the listener field is read at click
     * time, so a listener set after binding still gets the click.
     */
    View.OnClickListener getActionListener(final ActionType actionType, final T order) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onActionListener != null) {
                    onActionListener.onAction(actionType, order);
                }
            }
        };
    }


    public static interface OnActionListener<T> {
        public void onAction(ActionType action, T order);
    }


    /**
     * Holds child views of one inflated row so getView looks them up once per row view, not once
     * per bind.
     */
    static final class MyboxViewHolder {
        View llContent;
        TextView tvOrderContent;
        TextView tvOrderPrice;
        TextView tvLastModifyDate;
        ImageView ivOrderIcon;
        View tvOrderRevoke;
        View tvOrderPay;
        View tvOrderDone;
        View tvOrderAppeal;
        View tvOrderShare;
        View tvGoToTop;
        TextView tvUpdateAccount;

        TextView tvContactService;
    }

}
