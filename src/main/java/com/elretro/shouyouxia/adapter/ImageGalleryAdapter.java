/*
 * Shows images from the device in a grid of fixed-height cells, loading each file through
 * Universal Image Loader with memory caching only. Each CustomGallery item carries a file path and
 * a selected flag. Items are only ever appended by addAll; changeSelection flips an item's flag,
 * and getSelected gathers the selected items by scanning the whole list. setMaxImages should come
 * before the grid draws, because getView reads it to decide whether selection markers appear.
 */
package com.elretro.shouyouxia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.model.CustomGallery;

import java.util.ArrayList;

/**
 * Grid of device images. With more than one image allowed, a selected image is shaded and ticked.
 */
public class ImageGalleryAdapter extends BaseAdapter {
    /**
     * Cell height in dp; getView multiplies it by screen density, so at density 3.0 a cell is 330
     * px tall.
     */
    private static final int ITEM_HEIGHT_DP = 110;
    private Context context;
    private ArrayList<CustomGallery> data = new ArrayList<CustomGallery>();
    /**
     * Stays 0 until setMaxImages is called, and while it is 0 getView shows no markers.
     */
    private int maxImages;
    private DisplayImageOptions displayImageOptions;

    public ImageGalleryAdapter(Context context) {
        this.context = context;
        // The files are already on the device, so only memory caching is on; RGB_565 uses 2 bytes
        // per pixel instead of 4, which lowers memory use across many thumbnails.
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.advertisement_default)
                .showImageOnFail(R.drawable.advertisement_default).cacheInMemory(true)
                .cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public void setMaxImages(int maxImages) {
        this.maxImages = maxImages;
    }

    /**
     * Appends rather than replaces, so passing the same files twice lists them twice.
     */
    public void addAll(ArrayList<CustomGallery> files) {
        data.addAll(files);
        notifyDataSetChanged();
    }

    public boolean isSelected(int position) {
        return data.get(position).isSelected;
    }

    /**
     * Rescans every item on each call, so the cost grows with the number of images.
     */
    public int getNumSelected() {
        return getSelected().size();
    }

    public ArrayList<CustomGallery> getSelected() {
        ArrayList<CustomGallery> selected = new ArrayList<CustomGallery>();
        for (CustomGallery item : data) {
            if (item.isSelected) {
                selected.add(item);
            }
        }
        return selected;
    }

    /**
     * Toggles the image at position, redraws its marker in itemView and returns how many images
     * are now selected.
     */
    public int changeSelection(View itemView, int position) {
        CustomGallery item = data.get(position);
        // The marker is set directly on the holder of itemView, so the tapped cell updates at once
        // without a redraw of the grid. itemView must be a cell made by getView, because its tag
        // holds the ViewHolder.
        item.isSelected = !item.isSelected;
        ((ViewHolder) itemView.getTag()).tvSelected.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
        return getNumSelected();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CustomGallery getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            FrameLayout frame = new FrameLayout(context);
            frame.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    (int) (ITEM_HEIGHT_DP * context.getResources().getDisplayMetrics().density)));
            viewHolder = new ViewHolder();
            viewHolder.ivImage = new ImageView(context);
            viewHolder.ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            frame.addView(viewHolder.ivImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            // The tick fills the whole cell over a half-transparent black background, so a
            // selected image looks darkened with a mark in its top right corner.
            viewHolder.tvSelected = new TextView(context);
            viewHolder.tvSelected.setText("✓");
            viewHolder.tvSelected.setTextColor(Color.WHITE);
            viewHolder.tvSelected.setTextSize(24);
            viewHolder.tvSelected.setGravity(Gravity.TOP | Gravity.RIGHT);
            viewHolder.tvSelected.setPadding(0, 0, 12, 0);
            viewHolder.tvSelected.setBackgroundColor(0x80000000);
            frame.addView(viewHolder.tvSelected, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            frame.setTag(viewHolder);
            convertView = frame;
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CustomGallery item = data.get(position);
        // The path gets a file scheme because the loader takes URIs rather than bare paths.
        ImageLoader.getInstance().displayImage("file://" + item.sdcardPath, viewHolder.ivImage, displayImageOptions);
        // Markers only appear when several images may be picked.
        viewHolder.tvSelected.setVisibility(maxImages > 1 && item.isSelected ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private static class ViewHolder {
        ImageView ivImage;
        TextView tvSelected;
    }
}
