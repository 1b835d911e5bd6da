/*
 * Lets the user crop a circular avatar from an image whose path arrives in the
 * "shouyouxia.image_path" intent extra, then uploads it in two server calls. onCreate decodes the
 * file, turns landscape images upright, shrinks large ones and hands the bitmap to the crop view.
 * The confirm button runs saveAvatarFile, which writes a 180x180 PNG and starts the upload.
 * onResponse handles the rest: a successful HTTP_AVATAR reply yields a file id, which is sent with
 * HTTP_AVATAR_ADDRESS. Only that second success finishes with RESULT_OK, while a failed save,
 * parse or first upload shows a toast, sets RESULT_CANCELED and finishes.
 */
package com.elretro.shouyouxia.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rori.zenvo.dragscalecircleview.DragScaleCircleView;
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.customview.CustomProgress;
import com.elretro.shouyouxia.http.ErrorCodeMapping;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.Status;
import com.elretro.shouyouxia.http.service.userinfo.UserInfoService;
import com.elretro.shouyouxia.lib.RequestCode;
import com.elretro.shouyouxia.lib.Toast;
import com.elretro.shouyouxia.lib.Util;
import com.elretro.shouyouxia.model.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AvatarCaptureActivity extends Activity implements ServiceListener {

	private DragScaleCircleView mDragScaleCircleView;
	private String imagePath;
	private CustomProgress customProgress;
	/**
	 * Set when the decoded image was wider than it was tall and was turned 90 degrees for display.
	 * saveAvatarFile then turns the crop back by -90, so the upload keeps the file's own
	 * orientation.
	 */
	private boolean isRotate;
	
	 //用户信息
    private User user;
	
	//服务类
    private UserInfoService userInfoService;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_avatar_capture);
		
		// The user is read once here. Its id names the temp file and is sent with both upload
		// requests.
		user = ShouYouXiaApplication.getCurrentUser();
		
		mDragScaleCircleView = (DragScaleCircleView) findViewById(R.id.dragScaleCircleView);
		customProgress=new CustomProgress(this);
		String intentValue = getIntent().getStringExtra("shouyouxia.image_path");
		if (intentValue != null) {
			imagePath = intentValue;
		}

		// Without a path there is nothing to crop, so the caller gets RESULT_CANCELED at once.
		if (imagePath == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		if (imagePath.contains("file://")) {
			imagePath = imagePath.replace("file://", "");
		}
		
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		
		// decodeFile fills outWidth and outHeight with the decoded size, and that size is read
		// from here rather than from the bitmap.
		int width = options.outWidth;
		int height = options.outHeight;
		
		// Landscape images are turned upright and their dimensions swapped, e.g. 4000x3000 becomes
		// width 3000 and height 4000, so the later code sees the rotated size.
		if(width > height){
			isRotate = true;
			bitmap = Util.rotateBitmap(bitmap,90);
			
			int temp = width;
			width = height;
			height = temp;
		}
		
		WindowManager wm = getWindowManager();
		DisplayMetrics out = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(out);
		int viewWidth = out.widthPixels;
		
		// The division is integer and happens before rounding. With a 1080-pixel-wide screen and a
		// 3000x4000 image, 100*1080/3000 = 36, giving ratio 0.36 and factor 0.46.
		double ratio =  Math.round(100*viewWidth/Math.min(height, width)) / 100.0;
		
		float factor = (float) (ratio + 0.1);
		
		// Only images whose shorter side exceeds the screen width are scaled; smaller ones are
		// shown at their decoded size.
		if(Math.min(height, width)>viewWidth)
			bitmap = Util.scaleBitmap(bitmap, width, height, factor);
		
		mDragScaleCircleView.setImageBitmap(bitmap);

		View tvConfirm = findViewById(R.id.tvConfirm);
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				saveAvatarFile();
				
			}
		});

	}

	/**
	 * Runs on the confirm tap: it writes the cropped avatar to a new file and starts the first
	 * upload. The progress dialog stays up until onResponse or a failure dismisses it.
	 */
	private void saveAvatarFile() {

		customProgress.show(false);
		
		FileOutputStream out = null;

		try {
			File imageFile = createImageFile();
			out = new FileOutputStream(imageFile);

			Bitmap bitmap = mDragScaleCircleView.getCroppedCircleBitmap();

			// The crop is fixed at 180x180 before the reverse rotation, and a square turned by -90
			// keeps that size.
			bitmap = Bitmap.createScaledBitmap(bitmap, 180, 180, true);
			
			if(isRotate)
				bitmap = Util.rotateBitmap(bitmap,-90);
			
			// PNG is a lossless format, the compression factor (10) is ignored
			bitmap.compress(Bitmap.CompressFormat.PNG, 10, out);
			
			List<File> list = new ArrayList<File>(1);
			list.add(imageFile);
			
			// The upload is requested while out is still open; the stream is closed afterwards in
			// finally.
			uploadAvatar(list);
			
		} catch (IOException e) {
			if(customProgress.isShowing())
				customProgress.dismiss();
			uploadFailed("无法保存头像");
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				uploadFailed("无法保存头像");
			}
		}

	}

	/**
	 * userInfoService is created lazily by whichever upload method runs first. The reply comes
	 * back through onResponse under RequestCode.HTTP_AVATAR.
	 */
	private void uploadAvatar(List<File> list) {
		
		if(userInfoService == null){
			userInfoService = UserInfoService.getInstance(this);
		}
		
		userInfoService.upload_avatar(RequestCode.HTTP_AVATAR, list, user.getId());
	}
	
	private void uploadAvatarAddress(String userId, String fileId) {
		
		if(userInfoService == null){
			userInfoService = UserInfoService.getInstance(this);
		}
		
		userInfoService.upload_avatar_address(RequestCode.HTTP_AVATAR_ADDRESS, userId, fileId);
	}

	@Override
	public void onResponse(int messageCode, Status status, String data) {
		if(customProgress.isShowing())
			customProgress.dismiss();
		
		// A failed HTTP_AVATAR reply both cancels here and also reaches ErrorCodeMapping below, so
		// two messages can appear.
		if(!(status.getState() == 0) && (messageCode == RequestCode.HTTP_AVATAR)){
			uploadFailed("头像上传失败");
		}
		
		if (!(status.getState() == 0)) {
			ErrorCodeMapping.map(this, status);
		}
		else{
			if(messageCode == RequestCode.HTTP_AVATAR){
				// A null file id means the reply had no parsable "name". The second call needs
				// that id, so the upload is treated as failed.
				String fileId = parseUploadResponseObject(data);
				if(fileId != null)
					uploadAvatarAddress(user.getId(), fileId);
				else
					uploadFailed("头像上传失败");
			}
			
			// Only the address reply ends the flow with success; its body is parsed as the updated
			// user before RESULT_OK is set.
			if(messageCode == RequestCode.HTTP_AVATAR_ADDRESS){
				User.parseUserObject(data, true);
				setResult(RESULT_OK);
				finish();
			}
			
		}

	}
	
	private void uploadFailed(String message){
		Toast.show(this, message);
				
		setResult(RESULT_CANCELED);
		finish();
	}
	
	private File createImageFile() throws IOException {
		// Create an image file name
		String imageFileName = "avatar_" + user.getId();
		File storageDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File image = File.createTempFile(imageFileName, /* prefix */
		".png", /* suffix */
		storageDir /* directory */
		);

		imagePath = "file://" + image.getAbsolutePath();

		return image;
	}
	
	/**
	 * Reads the "name" field of the upload reply. path() gives that node, whose toString is its
	 * JSON text, such as a quoted string, and readValue turns that back into a plain String. An
	 * IOException is printed and leaves null, which onResponse treats as a failed upload.
	 */
	private String parseUploadResponseObject(String resp_data) {
		String fileId = null;
		ObjectMapper mapper = new ObjectMapper();
		try {
			JsonNode nameNode = mapper.readTree(resp_data);
			fileId = mapper.readValue(nameNode.path("name").toString(), String.class);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return fileId;
	}

}
