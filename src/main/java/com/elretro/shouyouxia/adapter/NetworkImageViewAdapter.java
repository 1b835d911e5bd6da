/*
 * Fills a grid with images fetched from the given URLs, each shown center-cropped at a fixed pixel
 * height inside a PhotoView, with memory and disk caching through Universal Image Loader. The
 * adapter keeps the URL list it was given and never edits it, so the grid changes only when the
 * caller edits that list and notifies the adapter.
 */
package com.elretro.shouyouxia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.customview.PhotoView.PhotoView;

import java.util.List;

/**
 * Grid of network images of one height. Each item view is a PhotoView (zoom not enabled), so a
 * click handler can take its drawable and screen place.
 */
public class NetworkImageViewAdapter extends BaseAdapter {
    private Context context;
    private List<String> imageUrls;
    /**
     * In pixels, used as given with no density scaling.
     */
    private int itemHeight;
    private DisplayImageOptions displayImageOptions;

    /**
     * @param itemHeight height of each image in px
     */
    public NetworkImageViewAdapter(Context context, List<String> imageUrls, int itemHeight) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.itemHeight = itemHeight;
        // Disk caching is on here, unlike the local gallery, so an image downloaded once can be
        // shown again without another fetch.
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.advertisement_default)
                .showImageOnFail(R.drawable.advertisement_default).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return imageUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoView photoView = (PhotoView) convertView;
        // Only a new view gets layout params and scale type; a recycled PhotoView keeps both and
        // just has its image replaced.
        if (photoView == null) {
            photoView = new PhotoView(context);
            photoView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        ImageLoader.getInstance().displayImage(imageUrls.get(position), photoView, displayImageOptions);
        return photoView;
    }
}
