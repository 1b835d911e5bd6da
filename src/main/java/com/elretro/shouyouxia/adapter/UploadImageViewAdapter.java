/*
 * Backs a grid of images picked for upload, holding up to MAXUPLOADIMAGES file paths plus a
 * trailing placeholder entry that shows the add button. addImages inserts before the placeholder,
 * while deleteImage and clear put the placeholder back. getImagePaths and getRestCount report the
 * real paths and the free slots, leaving the placeholder out.
 */
package com.elretro.shouyouxia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elretro.shouyouxia.R;

import java.util.ArrayList;
import java.util.List;

public class UploadImageViewAdapter extends BaseAdapter {
    /**
     * Marker entry kept last in images while there is room for more; rows holding it show the add
     * button and are the only clickable ones.
     */
    private static final String DEFAULT_IMAGE = "default";
    private static final int MAXUPLOADIMAGES = 5;
    private LayoutInflater inflater;
    private List<String> images;
    private DisplayImageOptions displayImageOptions;

    public UploadImageViewAdapter(Context context){
        images = new ArrayList<String>(MAXUPLOADIMAGES);
        inflater = LayoutInflater.from(context);
        addDefaultImage();
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.advertisement_default)
                .showImageOnFail(R.drawable.advertisement_default).cacheInMemory(true)
                .cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public void addImages(List<String> imagePaths){
        // Inserts the new paths before the placeholder so it stays last, and drops the placeholder
        // once the list passes five entries. For example, three paths plus the placeholder, with
        // two paths added, make six entries, so the placeholder goes and five paths remain.
        int defaultPosition = images.indexOf(DEFAULT_IMAGE);
        images.addAll(defaultPosition, imagePaths);
        if (images.size() > MAXUPLOADIMAGES) {
            images.remove(DEFAULT_IMAGE);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        images = new ArrayList<String>(MAXUPLOADIMAGES);
        addDefaultImage();
        notifyDataSetChanged();
    }

    public List<String> getImagePaths(){
        // Leaves out the last entry when the placeholder is present, relying on it being last; the
        // returned sublist is a view backed by images.
        return images.contains(DEFAULT_IMAGE) ? images.subList(0, images.size() - 1) : images;
    }

    public int getRestCount() {
        // With the placeholder present, count minus one entries are real paths. So two paths plus
        // the placeholder give 5 - 3 + 1 = 3 free slots.
        return images.contains(DEFAULT_IMAGE) ? MAXUPLOADIMAGES - getCount() + 1 : 0;
    }

    public boolean isPossibleToClick(int position){
        return images.get(position).equals(DEFAULT_IMAGE);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the path stored there.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({ "ViewHolder", "InflateParams" })
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call and ignores convertView, so each delete button captures
        // the position of its own row.
        View view = inflater.inflate(R.layout.upload_image, null);
        FrameLayout uploadDelete = (FrameLayout) view.findViewById(R.id.flUploadImageDelete);
        ImageView uploadImage = (ImageView) view.findViewById(R.id.ivUploadImage);
        uploadDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteImage(position);
            }
        });
        if (images.get(position).equals(DEFAULT_IMAGE)){
            uploadImage.setImageResource(R.drawable.upload);
            uploadDelete.setVisibility(View.INVISIBLE);
        } else {
            ImageLoader.getInstance().displayImage("file://" + images.get(position), uploadImage,
                    displayImageOptions);
            uploadDelete.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private void addDefaultImage(){
        images.add(DEFAULT_IMAGE);
    }

    private void deleteImage(int position){
        images.remove(position);
        // Restores the placeholder when it was dropped at the limit, appending it so it is last
        // again and the add button reappears.
        if (!images.contains(DEFAULT_IMAGE)) {
            addDefaultImage();
        }
        notifyDataSetChanged();
    }

}
