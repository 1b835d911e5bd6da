/*
 * Lists the device's images from MediaStore in a grid and returns the user's choice to the caller
 * under "shouyouxia.image_path". The "shouyouxia.max.images" extra picks the mode. Above 1, taps
 * toggle selection up to the limit and a done button returns all chosen paths as one string;
 * otherwise a single tap returns that image's path and finishes. The photo list is filled through
 * a Handler post, after which checkImageStatus shows or hides the no-media image.
 */
package com.elretro.shouyouxia.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.adapter.ImageGalleryAdapter;
import com.elretro.shouyouxia.lib.Format;
import com.elretro.shouyouxia.model.CustomGallery;

import java.util.ArrayList;
import java.util.Collections;

public class ImageGalleryActivity extends Activity {

    private Handler handler;
    private ImageGalleryAdapter adapter;

    private ImageView imgNoMedia;
    private TextView tvSelectDone;

    /**
     * Stays 0 when the extra is missing, which selects the single-tap mode.
     */
    private int maxImages = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery);

        maxImages = getIntent().getIntExtra("shouyouxia.max.images", 0);

        final TextView tvImageGalleryTitle = (TextView) findViewById(R.id.tvImageGalleryTitle);
        tvImageGalleryTitle.setText(getIntent().getStringExtra("shouyouxia.image_title"));
        handler = new Handler();
        final GridView gridGallery = (GridView) findViewById(R.id.gridGallery);
        gridGallery.setFastScrollEnabled(true);
        adapter = new ImageGalleryAdapter(this);
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
        gridGallery.setOnScrollListener(listener);

        tvSelectDone = (TextView) findViewById(R.id.tvSelectDone);

        if (maxImages > 1) {
            tvSelectDone.setVisibility(View.VISIBLE);
            gridGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap goes through if it deselects or if there is room. With maxImages 3 and
                    // three picked, taps on unselected images are ignored until one is cleared.
                    if (adapter.isSelected(position) || adapter.getNumSelected() < maxImages) {
                        int numSelect = adapter.changeSelection(view, position);
                        if (numSelect == 0) {
                            tvSelectDone.setText(getString(R.string.finish));
                        } else {
                            // For example, two of three selected shows the finish text followed by
                            // "(2/3)".
                            tvSelectDone.setText(String.format("%s(%s/%s)", getString(R.string.finish), numSelect, maxImages));
                        }
                    }
                }
            });
        } else {
            tvSelectDone.setVisibility(View.GONE);
            gridGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CustomGallery item = adapter.getItem(position);
                    Intent data = new Intent().putExtra("shouyouxia.image_path", item.sdcardPath);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            });
        }

        adapter.setMaxImages(maxImages);
        gridGallery.setAdapter(adapter);
        imgNoMedia = (ImageView) findViewById(R.id.imgNoMedia);

        tvSelectDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ArrayList<CustomGallery> selected = adapter.getSelected();
                // Pressing done with nothing selected finishes with RESULT_CANCELED and no path
                // extra.
                if (selected.size() == 0) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                    return;
                }

                ArrayList<String> selectImagePath = new ArrayList<String>(selected.size());
                for (int i = 0; i < selected.size(); i++) {
                    selectImagePath.add(selected.get(i).sdcardPath);
                }

                // The paths are combined with "<d>" given to Format.formatImagesStoreInDB, so the
                // caller gets a single string under the same key as in single mode.
                final String imagePaths = Format.formatImagesStoreInDB(selectImagePath, "<d>");
                Intent data = new Intent().putExtra("shouyouxia.image_path", imagePaths);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });

        // The Handler was created on the main thread in onCreate, so the posted Runnable, the
        // MediaStore query and the adapter update all run on the main thread.
        new Thread() {

            @Override
            public void run() {
                Looper.prepare();
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        adapter.addAll(getGalleryPhotos());
                        checkImageStatus();
                    }
                });
            }
        }.start();
    }

    private void checkImageStatus() {
        if (adapter.isEmpty()) {
            imgNoMedia.setVisibility(View.VISIBLE);
        } else {
            imgNoMedia.setVisibility(View.GONE);
        }
    }

    private ArrayList<CustomGallery> getGalleryPhotos() {
        ArrayList<CustomGallery> galleryList = new ArrayList<CustomGallery>();
        try {
            // DATA holds each image's file path, which is what the activity returns; _ID is used
            // only for ordering.
            final String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
            final String orderBy = MediaStore.Images.Media._ID;
            Cursor imagecursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, orderBy);

            // A null or empty cursor leaves the list empty, which makes checkImageStatus show the
            // no-media image.
            if (imagecursor != null && imagecursor.getCount() > 0) {

                while (imagecursor.moveToNext()) {
                    CustomGallery item = new CustomGallery();
                    int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    item.sdcardPath = imagecursor.getString(dataColumnIndex);
                    galleryList.add(item);
                }

                // Released from the activity first, which would otherwise requery it on restart.
                stopManagingCursor(imagecursor);
                imagecursor.close();
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, so whatever was collected before the failure
            // is still returned.
            e.printStackTrace();
        }

        // The query sorts by ascending _ID; reversing puts the highest IDs at the top of the grid.
        Collections.reverse(galleryList);
        return galleryList;
    }
}
