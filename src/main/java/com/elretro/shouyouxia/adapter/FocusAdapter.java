/*
 * Backs a list of followed games. Each row is a title bar with name and icon, plus a collapsible
 * panel of three check boxes. Check box changes and long clicks are forwarded to an
 * OnFocusStateChangedListener, and expanding or collapsing the last row reports its position.
 * Expansion state lives in the recycled view holder, keyed by focus id, not in the data. It
 * survives rebinding the same focus and resets when the holder is reused for a different one.
 * Icons load asynchronously and are applied only if the holder still shows the focus that
 * requested them.
 */
package com.elretro.shouyouxia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.lib.Format;
import com.elretro.shouyouxia.model.Focus;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注列表适配器
 */

public class FocusAdapter extends BaseAdapter {
    private List<Focus> focuses;
    private LayoutInflater layoutInflater;
    private OnFocusStateChangedListener onFocusStateChangedListener;
    private Context context;

    public FocusAdapter(Context context) {
        focuses = new ArrayList<>();
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Merges by focus id. Every stored entry with the same id is updated from focus, and focus
     * itself is appended only when none matched.
     */
    public void addFocus(Focus focus) {
        boolean isSameFound = false;

        for (int i = 0; i < focuses.size(); i++) {
            if(focuses.get(i).getFocusId() == focus.getFocusId()) {
                focuses.get(i).update(focus);
                isSameFound = true;
            }
        }

        if(!isSameFound) {
            focuses.add(focus);
        }

        notifyDataSetChanged();
    }

    /**
     * Removes the first entry equal to focus by its equals method. Nothing changes if none is
     * equal.
     */
    public void removeFocus(Focus focus) {
        focuses.remove(focus);
        notifyDataSetChanged();
    }

    /**
     * Returns true as soon as any stored focus refers to a game with this id, and false on an
     * empty list.
     */
    public boolean isFocused(int gameId) {
        boolean founded = false;
        for (Focus focusStored : focuses) {
            if (focusStored.getFocusGame().getGameId() == gameId) {
                founded = true;
                break;
            }
        }

        return founded;
    }

    /**
     * Keeps the given list itself as the backing list, so changes the caller later makes to it
     * appear after the next notify.
     */
    public void setFocuses(List<Focus> focuses) {
        this.focuses = focuses;
        notifyDataSetChanged();
    }

    public void setOnFocusStateChangedListener(OnFocusStateChangedListener onFocusStateChangedListener) {
        this.onFocusStateChangedListener = onFocusStateChangedListener;
    }

    @Override
    public int getCount() {
        return focuses.size();
    }

    @Override
    public Focus getItem(int i) {
        return focuses.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        final Focus focus = focuses.get(i);
        FocusViewHolder focusViewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.focus_item, parent, false);
            focusViewHolder = new FocusViewHolder();
            focusViewHolder.llFocusTitle = (LinearLayout) convertView.findViewById(R.id.llFocusTitle);
            // This final alias lets the click handler, created once per inflated row, toggle that
            // row's holder whatever focus it later shows.
            final FocusViewHolder holder = focusViewHolder;
            focusViewHolder.llFocusTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.isExpend = !holder.isExpend;
                    holder.llFocusContent.setVisibility(holder.isExpend ? View.VISIBLE : View.GONE);
                    // The position is read from the title's tag, which is set on every bind. It is
                    // therefore the row's current position, not its position at inflation.
                    int currentPos = (int) view.getTag();

                    // Reported on both expand and collapse of the last row, and only when a
                    // listener is set.
                    if(onFocusStateChangedListener != null && currentPos == focuses.size() - 1) {
                        onFocusStateChangedListener.onLastItemShown(currentPos);
                    }
                }
            });
            focusViewHolder.ivFocusGameIcon = (ImageView) convertView.findViewById(R.id.ivFocusGameIcon);
            focusViewHolder.tvFocusGameName = (TextView) convertView.findViewById(R.id.tvFocusGameName);
            focusViewHolder.llFocusContent = (LinearLayout) convertView.findViewById(R.id.llFocusContent);
            focusViewHolder.cbFocusCZ = (CheckBox) convertView.findViewById(R.id.cbFocusCZ);
            focusViewHolder.cbFocusDL = (CheckBox) convertView.findViewById(R.id.cbFocusDL);
            focusViewHolder.cbFocusKJ = (CheckBox) convertView.findViewById(R.id.cbFocusKJ);
            convertView.setTag(focusViewHolder);
        } else {
            focusViewHolder = (FocusViewHolder) convertView.getTag();
            // Expansion is kept only when the holder is rebound to the same focus.
            if (focus.getFocusId() != focusViewHolder.focusId) {
                focusViewHolder.isExpend = false;
            }
            focusViewHolder.llFocusContent.setVisibility(View.GONE);
            // Old listeners are detached before setChecked below. Otherwise restoring the boxes
            // would fire them and change the focus previously bound to this holder.
            focusViewHolder.cbFocusCZ.setOnCheckedChangeListener(null);
            focusViewHolder.cbFocusDL.setOnCheckedChangeListener(null);
            focusViewHolder.cbFocusKJ.setOnCheckedChangeListener(null);
        }

        focusViewHolder.tvFocusGameName.setText(Format.formatGamePlatform(focus.getFocusGame()));
        focusViewHolder.llFocusTitle.setTag(i);
        focusViewHolder.cbFocusCZ.setChecked(focus.isFocus_cz());
        focusViewHolder.cbFocusDL.setChecked(focus.isFocus_dl());
        focusViewHolder.cbFocusKJ.setChecked(focus.isFocus_kj());
        // Stored before the icon load starts, because the load callback compares against it.
        focusViewHolder.focusId = focus.getFocusId();
        // Cleared first, so a recycled row shows no other game's icon while this one loads or
        // when this game has none.
        focusViewHolder.ivFocusGameIcon.setImageDrawable(null);

        if(focus.getFocusGame().getIcon() != null) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.advertisement_default)
                    .showImageOnFail(R.drawable.advertisement_default)
                    .cacheInMemory(true)
                    .cacheOnDisk(false)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            final FocusViewHolder holder = focusViewHolder;

            // Loads asynchronously and sets the icon when loading ends, only while this holder
            // still shows the same focus.
            ImageLoader.getInstance().loadImage("https://images.sample.example:8443/ImageApp/" + focus.getFocusGame().getIcon(), options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    if (holder.focusId == focus.getFocusId()) {
                        holder.ivFocusGameIcon.setImageDrawable(new BitmapDrawable(context.getResources(), loadedImage));
                    }
                }
            });
        }
        // On reuse this overrides the GONE set earlier, so an expanded row stays open when the
        // same focus is rebound.
        if(focusViewHolder.isExpend) {
            focusViewHolder.llFocusContent.setVisibility(View.VISIBLE);
        } else {
            focusViewHolder.llFocusContent.setVisibility(View.GONE);
        }

        // The flag on focus is updated only when a listener is set. The listener then gets the
        // whole focus and the new value, but not which box changed.
        focusViewHolder.cbFocusCZ.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(onFocusStateChangedListener != null) {
                    focus.setFocus_cz(isChecked);
                    onFocusStateChangedListener.onStateChanged(focus, isChecked);
                }
            }
        });

        focusViewHolder.cbFocusDL.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(onFocusStateChangedListener != null) {
                    focus.setFocus_dl(isChecked);
                    onFocusStateChangedListener.onStateChanged(focus, isChecked);
                }
            }
        });

        focusViewHolder.cbFocusKJ.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(onFocusStateChangedListener != null) {
                    focus.setFocus_kj(isChecked);
                    onFocusStateChangedListener.onStateChanged(focus, isChecked);
                }
            }
        });

        // Consumes the long click only when a listener takes the delete request. The row itself is
        // not removed here.
        focusViewHolder.llFocusTitle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(onFocusStateChangedListener != null) {
                   onFocusStateChangedListener.onFocusDeleted(focus);
                   return true;
                }
                return false;
            }
        });
        return convertView;
    }

    /**
     * Besides the views, carries the bound focus id and the expanded flag, both tied to the row
     * view rather than to the data.
     */
    private static final class FocusViewHolder {
        ImageView ivFocusGameIcon;
        TextView tvFocusGameName;
        LinearLayout llFocusTitle;
        LinearLayout llFocusContent;
        CheckBox cbFocusCZ;
        CheckBox cbFocusDL;
        CheckBox cbFocusKJ;
        /**
         * Stays 0 until the first bind, when it is set to the bound focus id.
         */
        int focusId = 0;
        boolean isExpend = false;
    }

    /**
     * Callbacks for box changes, delete requests from a long click, and toggling of the last row.
     */
    public interface OnFocusStateChangedListener {
        void onStateChanged(Focus focus, boolean state);
        void onFocusDeleted(Focus focus);
        void onLastItemShown(int position);
    }
}
