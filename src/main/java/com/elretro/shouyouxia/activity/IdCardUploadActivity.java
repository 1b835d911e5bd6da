package com.elretro.shouyouxia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.customview.CustomProgress;
import com.elretro.shouyouxia.customview.PhotoView.Info;
import com.elretro.shouyouxia.customview.PhotoView.PhotoView;
import com.elretro.shouyouxia.http.ErrorCodeMapping;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.Status;
import com.elretro.shouyouxia.http.service.userinfo.UserInfoService;
import com.elretro.shouyouxia.lib.Log;
import com.elretro.shouyouxia.lib.RequestCode;
import com.elretro.shouyouxia.lib.Toast;
import com.elretro.shouyouxia.model.User;
import com.elretro.shouyouxia.popupwindow.ImageSelectionPopupWindow;
import com.elretro.shouyouxia.task.CompressImageFileTask;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class IdCardUploadActivity extends Activity implements ServiceListener, CompressImageFileTask.OnCompressImageListener{

    /**
     * Fetched in onCompressFinished and reused by onResponse for the second request; cancelRequest
     * cancels through it and resets it to null.
     */
    private UserInfoService userInfoService;
    private String imagePath;
    ImageView ivIDImage;

    CustomProgress customProgress;

    private AlphaAnimation in = new AlphaAnimation(0, 1);
    private AlphaAnimation out = new AlphaAnimation(1, 0);

    private View pvParent;
    private View pvBackground;
    private PhotoView pvImg;
    /**
     * The PhotoView's geometry captured just before the sample is shown; the close tap animates
     * back to it.
     */
    private Info info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_card_upload);

        customProgress = new CustomProgress(this);

        ivIDImage = (ImageView) findViewById(R.id.ivIDImage);
        ivIDImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final ImageSelectionPopupWindow imageSelectionPopupWindow = new ImageSelectionPopupWindow(IdCardUploadActivity.this, getString(R.string.upload_id));
                imageSelectionPopupWindow.setOnItemSelectListener(new ImageSelectionPopupWindow.OnItemSelectListener() {

                    @Override
                    public void onItemSelected(ImageSelectionPopupWindow.From from) {
                        // Any other source just dismisses the popup without starting a picker.
                        if (from == ImageSelectionPopupWindow.From.PHOTO) {
                            getImageFromCamera();
                        } else if (from == ImageSelectionPopupWindow.From.GALLERY) {
                            getImageFromAlbum();
                        }
                        imageSelectionPopupWindow.dismiss();
                    }
                });
                imageSelectionPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            }
        });

        final TextView tvUpload = (TextView) findViewById(R.id.tvUpload);
        tvUpload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (imagePath == null) {
                    Toast.show(IdCardUploadActivity.this, getString(R.string.select_photo));
                } else {
                    uploadIdCard();
                }
            }
        });

        final View showExample = findViewById(R.id.showExample);

        pvParent = findViewById(R.id.pvParent);

        pvBackground = findViewById(R.id.pvBackground);

        pvImg = (PhotoView) findViewById(R.id.pvImg);

        showExample.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Captured before the image is swapped so the closing animation returns to this
                // same starting state.
                info = pvImg.getInfo();
                pvImg.setImageResource(R.drawable.id_example);

                pvBackground.setAnimation(in);

                pvParent.setVisibility(View.VISIBLE);
                pvImg.animaFrom(info);
            }
        });

        // 放大效果
        pvImg.enable();

        // 点击关闭
        pvImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                pvBackground.startAnimation(out);
                // The overlay is hidden only in the completion Runnable, so it stays visible until
                // the shrink animation has finished.
                pvImg.animaTo(info, new Runnable() {

                    @Override
                    public void run() {
                        pvParent.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    private void getImageFromAlbum() {
        final Intent intent = new Intent(IdCardUploadActivity.this, ImageGalleryActivity.class);
        // A limit of 1 puts ImageGalleryActivity in single-select mode, where one tap returns a
        // bare file path under "shouyouxia.image_path".
        intent.putExtra("shouyouxia.max.images", 1);
        intent.putExtra("shouyouxia.image_title", getString(R.string.upload_id));
        // Cancels pending requests through the service and drops it, so the next upload fetches a
        // fresh instance in onCompressFinished.
        cancelRequest();
        startActivityForResult(intent, RequestCode.IMAGE_ALBUM);
    }

    /**
     * start the camera to take photo for loading
     */
    private void getImageFromCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no camera app to handle the intent, or if the temp file can't be created, nothing
        // is launched and the failure is only logged.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                Log.info(getClass(), "Failed to create the temp photo file");
            }
            if (photoFile != null) {
                // The camera writes the full photo into this file. createImageFile has already set
                // imagePath, so the camera result needs no data from the returned intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, RequestCode.IMAGE_CAMERA);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, such as a cancelled camera or gallery, clears imagePath, so an
        // earlier pick is forgotten even though its preview stays on screen.
        if (resultCode != Activity.RESULT_OK) {
            imagePath = null;
        } else {
            if (requestCode == RequestCode.IMAGE_ALBUM) {
                imagePath = "file://" + data.getStringExtra("shouyouxia.image_path");
            }

            // The preview is cached in memory only and decoded as RGB_565, using two bytes per
            // pixel instead of ARGB_8888's four; a placeholder shows while loading and on failure.
            final DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.advertisement_default)
                    .showImageOnFail(R.drawable.advertisement_default)
                    .cacheInMemory(true)
                    .cacheOnDisk(false)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            ImageLoader.getInstance().displayImage(imagePath, ivIDImage, displayImageOptions);
        }
    }

    private void uploadIdCard() {
        customProgress.show(false);
        final List<String> filePaths = new ArrayList<String>(1);
        filePaths.add(imagePath.replace("file://", ""));
        final CompressImageFileTask compressImageFileTask = new CompressImageFileTask(this);
        compressImageFileTask.setCompressFiles(filePaths);
        compressImageFileTask.execute(ShouYouXiaApplication.getInstance().getIdImageCacheDirectory(), "id_");
    }

    @Override
    public void onCompressFinished(List<String> pathes) {
        // A null or empty list means compression produced nothing, so the dialog is closed, a
        // toast is shown and no upload starts.
        if (pathes == null || pathes.size() == 0) {
            if (customProgress.isShowing()) {
                customProgress.dismiss();
            }
            Toast.show(this, "文件压缩失败，请稍后再试");
            return;
        }

        // runOnUiThread runs this at once when already on the UI thread and otherwise posts it
        // there, so the dialog is shown from the UI thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                customProgress.show(false);
            }

        });

        List<File> files = new ArrayList<File>();
        // Only the first compressed path is uploaded; the task was given a single file.
        files.add(new File(pathes.get(0)));
        userInfoService = UserInfoService.getInstance(this);
        userInfoService.upload_id(RequestCode.HTTP_UPLOAD_ID, files, ShouYouXiaApplication.getCurrentUser().getId());
    }

    @Override
    public void onResponse(int requestCode, Status status, String responseObject) {
        // The dialog stays up after a successful request 38 because request 39 follows; any other
        // response closes it.
        if (customProgress.isShowing() && (requestCode != RequestCode.HTTP_UPLOAD_ID || status.getState() != 0)) {
            customProgress.dismiss();
        }

        // A review reply with state 3 goes down the same success path as a state-0 review reply
        // below.
        if (status.getState() == 3 && requestCode == RequestCode.HTTP_UPLOAD_ID_REVIEW) {
            User.parseUserObject(responseObject, false);
            setResult(Activity.RESULT_OK);
            finish();
        }else if(status.getState() == 98 && requestCode == RequestCode.HTTP_UPLOAD_ID){
            Toast.show(IdCardUploadActivity.this, "图片太大无法上传");
        }else if (status.getState() != 0) {
            ErrorCodeMapping.map(this, status);
        } else if (requestCode == RequestCode.HTTP_UPLOAD_ID) {
            // the image is uploaded; bind the returned file name to the user
            String fileName = parseUploadResponseObject(responseObject);
            if (fileName != null) {
                userInfoService.upload_id(RequestCode.HTTP_UPLOAD_ID_REVIEW, fileName, ShouYouXiaApplication.getCurrentUser().getId());
            } else {
                // The dialog was left up for the follow-up request, so it is closed here. The
                // activity stays open with RESULT_CANCELED set.
                customProgress.dismiss();
                setResult(Activity.RESULT_CANCELED);
            }
        } else if (requestCode == RequestCode.HTTP_UPLOAD_ID_REVIEW) {
            User.parseUserObject(responseObject, false);
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            Log.info(getClass(), "onResponse unknown message comes " + requestCode);
        }
    }

    /**
     * Reads the "name" string from the upload response: {"name":"id_1.jpg"} gives "id_1.jpg". A
     * response without it yields null, and a malformed one is logged and yields null.
     */
    private String parseUploadResponseObject(String responseObject) {
        String fileName = null;
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            JsonNode rootNode = objectMapper.readTree(responseObject);
            JsonNode data = rootNode.get("name");
            fileName = data == null ? null : objectMapper.readValue(data.toString(), String.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileName;
    }

    private File createImageFile() throws IOException {
        // The timestamp plus the random suffix that createTempFile adds gives each capture its own
        // file name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        String imageFileName = "id_" + timeStamp + "_";
        // The file goes to the shared public Pictures directory on external storage rather than
        // app-private storage.
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        // Setting imagePath here, before the camera runs, is what lets the camera branch of
        // onActivityResult work without reading the result intent.
        imagePath = "file://" + image.getAbsolutePath();
        return image;
    }

    private void cancelRequest() {
        // Does nothing when no service is held, such as before any upload has started.
        if (userInfoService != null) {
            userInfoService.cancel_all_request();
            userInfoService = null;
        }
    }
}
