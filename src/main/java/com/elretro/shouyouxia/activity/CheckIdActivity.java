/*
 * Drives a two-tab application form for the current user. The left tab only opens
 * IdCardUploadActivity and refreshes the status button when that screen returns OK. The right tab
 * collects an order id, a game account with a QQ-or-other account flag, and at most one picture
 * from the camera or the in-app gallery. Submitting the right tab starts a chain: an
 * upgrade-possible request, then optional image compression and picture upload, then the upgrade
 * request. onResponse or onCompressFinished starts each next step, choosing it by request code.
 * The picture path, the account flag and the lazily created UserInfoService are shared across
 * these steps, and the user's dl type decides the status text and button.
 */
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.customview.CustomProgress;
import com.elretro.shouyouxia.customview.LeftRightButton;
import com.elretro.shouyouxia.customview.LeftRightYellowButton;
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

/**
 * Acts as its own listener for the tab toggle, the submit button, image compression and HTTP
 * responses, so every asynchronous step reports back into this instance and is told apart by
 * request code.
 */
public class CheckIdActivity extends Activity implements LeftRightYellowButton.OnStateChangedListener, View.OnClickListener,
		CompressImageFileTask.OnCompressImageListener, ServiceListener {

	private ScrollView svContent;
	private ImageView ivNormalHint;
	private ImageView ivSupHint;
	private ImageView ivSupHintExtra;
	private TextView tvUploadGame;
	private ImageView imgQQ;
	private ImageView imgWX;
	private TextView tvGameAccountToUpload;
	private EditText etGameAccount;
	private TextView tvOrderId;
	private EditText etOrderId;
	private TextView tvGamePic;
	private ImageView imgAddImg;
	private TextView tvHint;
	private LeftRightYellowButton leftRightButton;
	private ImageView imgUpload;
	private String imagePath;
	CustomProgress customProgress;
	/**
	 * Created on first use and set back to null by cancelRequest, so callers re-fetch it through
	 * getInstance before sending.
	 */
	private UserInfoService userInfoService;
    private TextView tvDaiLianGrade;
    /**
     * True while the QQ icon is selected, and sent with the upgrade request. It starts false,
     * which is why onCreate must call selectGameAccountType(true) to draw the icons.
     */
    private boolean authqq;
	private TextView tvHintExtra;
    private TextView tvShowExample;
	private View pvParent;
	private View pvBackground;
	private PhotoView pvImg;
	/**
	 * Geometry of pvImg captured just before the example image is shown; used to animate it open
	 * and back closed.
	 */
	private Info info;
	private AlphaAnimation in = new AlphaAnimation(0.0f, 1.0f);
	private AlphaAnimation out = new AlphaAnimation(1.0f, 0.0f);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_id);
		ivNormalHint = (ImageView) findViewById(R.id.ivNormalHint);
		ivSupHint = (ImageView) findViewById(R.id.ivSupHint);
		ivSupHintExtra = (ImageView) findViewById(R.id.ivSupHintExtra);
		tvUploadGame = (TextView) findViewById(R.id.tvUploadGame);
		imgQQ = (ImageView) findViewById(R.id.imgQQ);
		imgWX = (ImageView) findViewById(R.id.imgWX);
		tvGameAccountToUpload = (TextView) findViewById(R.id.tvGameAccountToUpload);
		etGameAccount = (EditText) findViewById(R.id.etGameAccount);
		tvOrderId = (TextView) findViewById(R.id.tvOrderId);
		etOrderId = (EditText) findViewById(R.id.etOrderId);
		tvGamePic = (TextView) findViewById(R.id.tvGamePic);
		imgAddImg = (ImageView) findViewById(R.id.imgAddImg);
		tvHint = (TextView) findViewById(R.id.tvHint);
		tvHintExtra = (TextView) findViewById(R.id.tvHintExtra);
        tvShowExample = (TextView) findViewById(R.id.tvShowExample);
		customProgress = new CustomProgress(this);
		imgUpload = (ImageView) findViewById(R.id.applyBtn);
		imgUpload.setOnClickListener(this);
        tvDaiLianGrade = (TextView) findViewById(R.id.tvDaiLianGrade);
		leftRightButton = (LeftRightYellowButton) findViewById(R.id.selection);
		leftRightButton.setOnStateChangedListener(this);
        svContent = (ScrollView) findViewById(R.id.svContent);
		// Runs only after every view it toggles has been found. It applies the left-tab layout,
		// but the status text set through initDlType follows the widget's own getState(), not the
		// argument passed here.
		onStateChanged(LeftRightButton.LeftRightButtonState.LEFT);
		imgQQ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectGameAccountType(true);
			}
		});
		imgWX.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectGameAccountType(false);
			}
		});
		imgAddImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final ImageSelectionPopupWindow imageSelectionPopupWindow = new ImageSelectionPopupWindow(CheckIdActivity.this, getString(R.string.upload_pic));
				imageSelectionPopupWindow.setOnItemSelectListener(new ImageSelectionPopupWindow.OnItemSelectListener() {
					@Override
					public void onItemSelected(ImageSelectionPopupWindow.From from) {
						if (from == ImageSelectionPopupWindow.From.PHOTO){
							getImageFromCamera();
						}else if (from == ImageSelectionPopupWindow.From.GALLERY){
							getImageFromAlbum();
						}
						imageSelectionPopupWindow.dismiss();
					}
				});
				imageSelectionPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

			}
		});
		// authqq starts false, so this call flips it to true and draws the selected QQ icon; a
		// call with false here would change nothing.
		selectGameAccountType(true);
		initDlType();

		pvParent = findViewById(R.id.pvParent);
		pvBackground = findViewById(R.id.pvBackground);
		pvImg = (PhotoView) findViewById(R.id.pvImg);

		tvShowExample.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Info is read before the example drawable is set, so the opening animation starts
				// from the view's previous geometry and closing returns to it.
				info = pvImg.getInfo();

				pvImg.setImageResource(R.drawable.rank_example);
				pvBackground.setAnimation(in);
				pvParent.setVisibility(View.VISIBLE);
				pvImg.animaFrom(info);
			}
		});

		pvImg.enable();
		pvImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pvBackground.startAnimation(out);
				pvImg.animaTo(info, new Runnable() {
					
					@Override
					public void run() {
						// The overlay is hidden only after animaTo finishes, so the closing
						// animation stays visible.
						pvParent.setVisibility(View.GONE);
					}
				});
			}
		});
		

	}

	@Override
	public void onCompressFinished(List<String> pathes) {
		// A failed or empty compression ends the chain here: the progress dialog is closed and
		// nothing is uploaded.
		if (pathes == null || pathes.size() == 0) {
			if (customProgress.isShowing()) {
				customProgress.dismiss();
			}
			Toast.show(this, "文件压缩失败，请稍后再试");
			return;
		}

		// Show the progress dialog on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				customProgress.show(false);
			}
		});

		// Only the first compressed path is uploaded; uploadDaiLianPic never queues more than one
		// file.
		List<File> files = new ArrayList<>();
		files.add(new File(pathes.get(0)));
		// cancelRequest may have cleared the service while the gallery was open, so it is
		// re-created before uploading.
		if (userInfoService == null) {
			userInfoService = UserInfoService.getInstance(this);
		}
		userInfoService.upload_dailian_pic(RequestCode.HTTP_UPLOAD_DAILIAN_PIC, files, ShouYouXiaApplication.getCurrentUser().getId());
	}

	@Override
	public void onResponse(int requestCode, Status status, String responseData) {
		// The dialog stays up for HTTP_UPLOAD_ID responses and is closed for every other request
		// code before the branches below may start the next request.
		if (customProgress.isShowing() && requestCode != RequestCode.HTTP_UPLOAD_ID) {
			customProgress.dismiss();
		}
		// Special states are checked per request before the generic error mapping; state 3 on
		// HTTP_UPLOAD_ID_REVIEW parses the user and closes with RESULT_OK.
		if (status.getState() == 3 && requestCode == RequestCode.HTTP_UPLOAD_ID_REVIEW) {
			User.parseUserObject(responseData, false);
			setResult(RESULT_OK);
			finish();
		} else if (status.getState() == 92 && requestCode == RequestCode.HTTP_UPGRADE_POSSIBLE) {
			Toast.show(this, "一周只能升级一次哦");
		} else if (status.getState() == 98 && requestCode == RequestCode.HTTP_UPLOAD_ID) {
			Toast.show(this, "图片太大无法上传");
		} else if (status.getState() != 0) {
			ErrorCodeMapping.map(this, status);
		} else {
			// State 0 advances the chain: HTTP_UPGRADE_POSSIBLE leads to the picture step,
			// HTTP_UPLOAD_DAILIAN_PIC to the upgrade request with the returned path, and
			// HTTP_UPGRADE_DAILIAN to parsing the user and closing.
			if (requestCode == RequestCode.HTTP_UPGRADE_POSSIBLE) {
				uploadDaiLianPic();
			} else if (requestCode == RequestCode.HTTP_UPLOAD_DAILIAN_PIC) {
				String path = parseUploadResponseObject(responseData);
				if (path != null) {
					userInfoService.upgrade_dailian(RequestCode.HTTP_UPGRADE_DAILIAN, path, ShouYouXiaApplication.getCurrentUser().getId(),
							etOrderId.getText().toString(), etGameAccount.getText().toString(), authqq);
				} else {
					// A reply without an "auth" value only sets RESULT_CANCELED; the screen stays
					// open and no upgrade request is sent.
					setResult(RESULT_CANCELED);
				}
			} else if (requestCode == RequestCode.HTTP_UPGRADE_DAILIAN) {
				User.parseUserObject(responseData, false);
				setResult(RESULT_OK);
				Toast.show(this, "上传成功，等待审核");
				finish();
			}
		}
	}

	/**
	 * Returns the "auth" field of the JSON response as a string, or null if the response has
	 * none or reading throws IOException.
	 */
	private String parseUploadResponseObject(String responseData) {
		JsonNode node;
		String val = null;
		ObjectMapper mapper = new ObjectMapper();
		try {
			node = mapper.readTree(responseData).get("auth");
			// Reading the node back through readValue turns a JSON string node into its plain
			// text, e.g. {"auth":"x.jpg"} gives x.jpg without quotes.
			val = node == null ? null : mapper.readValue(node.toString(), String.class);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return val;
	}

	@Override
	public void onClick(View v) {
		// The left tab needs no input checks; it only opens the ID upload screen.
		if (leftRightButton.getState() == LeftRightYellowButton.LeftRightYellowButtonState.LEFT) {
			uploadId();
		} else {
			// With no order id, the account and the picture are both required: an account without
			// a picture asks for the picture, and all three empty asks for information.
			if (etOrderId.getText().toString().isEmpty()) {
				if (!etGameAccount.getText().toString().isEmpty() || imagePath != null) {
					if (etGameAccount.getText().toString().isEmpty()) {
						Toast.show(this, "请填写游戏账号");
						return;
					} else if (imagePath == null) {
						Toast.show(this, "请上传最高星图或最高完成图");
						return;
					}
				} else {
					Toast.show(this, "请填写信息");
					return;
				}
			} else {
				// If either the account or the picture is given, both are required.
				if (!etGameAccount.getText().toString().isEmpty() || imagePath != null) {
					if (etGameAccount.getText().toString().isEmpty()) {
						Toast.show(this, "请填写游戏账号");
						return;
					} else if (imagePath == null) {
						Toast.show(this, "请上传最高星图或最高完成图");
						return;
					}
				}

				// A given order id must be exactly 32 digits or lowercase letters; a 31-character
				// or uppercase id is rejected. So the valid inputs are an order id alone, an
				// account plus a picture, or all three.
				if (etOrderId.getText().toString().length() != 32) {
					Toast.show(this, "订单号格式不正确");
					return;
				}

				if (!isDigitsOrLowerCase(etOrderId.getText().toString())) {
					Toast.show(this, "订单号格式不正确");
					return;
				}

			}
			checkUploadPossible();
		}
	}

	/**
	 * Stops at the first character that is neither a digit nor lowercase; an empty string returns
	 * true. Both Character checks are Unicode-aware, so non-ASCII lowercase letters and digits
	 * also pass.
	 */
	public static boolean isDigitsOrLowerCase(String str) {
		boolean flag = true;
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i)) && !Character.isLowerCase(str.charAt(i))) {
				flag = false;
				break;
			}
		}
		return flag;
	}

	private void checkUploadPossible() {
		if (userInfoService == null) {
			userInfoService = UserInfoService.getInstance(this);
		}
		userInfoService.upgrade_possible(RequestCode.HTTP_UPGRADE_POSSIBLE, ShouYouXiaApplication.getCurrentUser().getId());
	}

	private void uploadDaiLianPic() {
		customProgress.show(false);
		List<String> files = new ArrayList<>(1);
		if (imagePath != null) {
			files.add(imagePath.replace("file://", ""));
			CompressImageFileTask compressTask = new CompressImageFileTask(this);
			compressTask.setCompressFiles(files);
			compressTask.execute(ShouYouXiaApplication.getInstance().getIdImageCacheDirectory(), "id_");
		} else {
			// Without a picture the upgrade request goes straight out with a null path, skipping
			// compression and upload; it relies on the service created in checkUploadPossible.
			userInfoService.upgrade_dailian(RequestCode.HTTP_UPGRADE_DAILIAN, null, ShouYouXiaApplication.getCurrentUser().getId(),
					etOrderId.getText().toString(), etGameAccount.getText().toString(), authqq);
		}
	}

	@Override
	public void onStateChanged(LeftRightButton.LeftRightButtonState state) {
        svContent.smoothScrollTo(0, 0);
		if (state == LeftRightButton.LeftRightButtonState.LEFT) {
			ivNormalHint.setVisibility(View.VISIBLE);
			ivSupHint.setVisibility(View.GONE);
			ivSupHintExtra.setVisibility(View.GONE);
			tvUploadGame.setVisibility(View.GONE);
			imgQQ.setVisibility(View.GONE);
			imgWX.setVisibility(View.GONE);
			tvGameAccountToUpload.setVisibility(View.GONE);
			etGameAccount.setVisibility(View.GONE);
			tvOrderId.setVisibility(View.GONE);
			etOrderId.setVisibility(View.GONE);
			tvGamePic.setVisibility(View.GONE);
			imgAddImg.setVisibility(View.GONE);
			tvHintExtra.setVisibility(View.GONE);
			tvHint.setVisibility(View.GONE);
            tvShowExample.setVisibility(View.GONE);
		} else {
			ivNormalHint.setVisibility(View.GONE);
			ivSupHint.setVisibility(View.VISIBLE);
			ivSupHintExtra.setVisibility(View.VISIBLE);
			tvUploadGame.setVisibility(View.VISIBLE);
			imgQQ.setVisibility(View.VISIBLE);
			imgWX.setVisibility(View.VISIBLE);
			tvGameAccountToUpload.setVisibility(View.VISIBLE);
			etGameAccount.setVisibility(View.VISIBLE);
			tvOrderId.setVisibility(View.VISIBLE);
			etOrderId.setVisibility(View.VISIBLE);
			tvGamePic.setVisibility(View.VISIBLE);
			imgAddImg.setVisibility(View.VISIBLE);
			tvHint.setVisibility(View.VISIBLE);
			tvHintExtra.setVisibility(View.VISIBLE);
            tvShowExample.setVisibility(View.VISIBLE);
		}
		// Refreshes the status text and button for the tab now shown.
		initDlType();
	}

	private void selectGameAccountType(boolean isQQ) {
		// Icons are swapped only when the flag actually changes, so tapping the already selected
		// icon again does nothing.
		if (authqq != isQQ) {
			authqq = isQQ;
			if (isQQ) {
				imgQQ.setImageResource(R.drawable.qq_selected);
				imgWX.setImageResource(R.drawable.wx_unselected);
			} else {
				imgQQ.setImageResource(R.drawable.qq_unselected);
				imgWX.setImageResource(R.drawable.wx_selected);
			}
		}
	}

	private void getImageFromAlbum() {
		Intent intent = new Intent(CheckIdActivity.this, ImageGalleryActivity.class);
		// Limits the gallery to one image; the chosen path comes back in the
		// "shouyouxia.image_path" extra read by onActivityResult.
		intent.putExtra("shouyouxia.max.images", 1);
		intent.putExtra("shouyouxia.image_title", getString(R.string.upload_pic));
		// Pending requests are cancelled and the service is dropped before leaving for the
		// gallery.
		cancelRequest();
		startActivityForResult(intent, RequestCode.IMAGE_ALBUM);
	}

	private void getImageFromCamera() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			try {
				photoFile = createImageFile();
			} catch (IOException ex) {
				Log.info(getClass(), "Failed to create the temp photo file");
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				// The camera writes straight into photoFile, whose path createImageFile already
				// stored in imagePath, so IMAGE_CAMERA results need no extra.
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				startActivityForResult(takePictureIntent, RequestCode.IMAGE_CAMERA);
			}
		}
	}

	private File createImageFile() throws IOException {
		// Create an image file name
		String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
		String imageFileName = "id_" + time + "_";
		// Need to have WRITE_EXTERNAL permission in manifest.
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File image = File.createTempFile(imageFileName, /* prefix */
				".jpg", /* suffix */
				storageDir /* directory */
				);

		// Set before the camera runs; if the camera returns anything but RESULT_OK,
		// onActivityResult clears it again.
		imagePath = "file://" + image.getAbsolutePath();
		return image;
	}

	private void cancelRequest() {
		if (userInfoService != null) {
			userInfoService.cancel_all_request();
			userInfoService = null;
		}
	}

	private void uploadId() {
		Intent intent = new Intent(this, IdCardUploadActivity.class);
		startActivityForResult(intent, RequestCode.UPLOAD_ID);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any non-OK result clears the chosen picture, whether it comes from the ID screen or from
		// either picker.
		if (resultCode != RESULT_OK) {
			imagePath = null;
			return;
		}

		if (requestCode == RequestCode.UPLOAD_ID) {
			initDlType();
		}

		if (requestCode == RequestCode.IMAGE_ALBUM) {
			imagePath = "file://" + intent.getStringExtra("shouyouxia.image_path");
		}
		// Shows imagePath in the add-image slot, with the default drawable while loading or on
		// failure, cached in memory only as RGB_565.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.advertisement_default)
				.showImageOnFail(R.drawable.advertisement_default).cacheInMemory(true).cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(imagePath, imgAddImg, defaultOptions);
	}

	private void initDlType() {
		User user = ShouYouXiaApplication.getCurrentUser();
		int[] dailianLevels = new int[] { R.string.youzhi_dailian_level_one, R.string.youzhi_dailian_level_two, R.string.youzhi_dailian_level_three,
				R.string.youzhi_dailian_level_four, R.string.youzhi_dailian_level_five, R.string.youzhi_dailian_level_six,
				R.string.youzhi_dailian_level_seven, R.string.youzhi_dailian_level_eight, R.string.youzhi_dailian_level_nine,
				R.string.youzhi_dailian_level_ten };
		// Left tab: "no" allows applying, "review" shows a disabled checking button, and any other
		// type shows a disabled success button.
		if (leftRightButton.getState() == LeftRightYellowButton.LeftRightYellowButtonState.LEFT) {
			switch (user.getDlType()) {
			case "no":
				imgUpload.setVisibility(View.VISIBLE);
                tvDaiLianGrade.setText(getString(R.string.normal_dailian));
				imgUpload.setImageResource(R.drawable.apply);
				imgUpload.setEnabled(true);
				break;
			case "review":
				imgUpload.setVisibility(View.VISIBLE);
                tvDaiLianGrade.setText(getString(R.string.normal_dailian));
				imgUpload.setImageResource(R.drawable.checking);
				imgUpload.setEnabled(false);
				break;
			default:
				imgUpload.setVisibility(View.VISIBLE);
                tvDaiLianGrade.setText(getString(R.string.normal_dailian));
				imgUpload.setImageResource(R.drawable.check_success);
				imgUpload.setEnabled(false);
				break;
			}
		} else {
			// Right tab: "no" and the review types hide the button and show a hint; levelled types
			// show their level and an upgrade button.
			switch (user.getDlType()) {
			case "no":
				imgUpload.setVisibility(View.GONE);
                tvDaiLianGrade.setText(getString(R.string.normal_first));
				break;
			case "review":
			case "no_sup":
				imgUpload.setVisibility(View.GONE);
                tvDaiLianGrade.setText(getString(R.string.no_you_zhi));
				break;
			case "sup":
			case "sup1":
			case "sup2":
			case "sup3":
			case "sup4":
			case "sup5":
			case "sup6":
			case "sup7":
			case "sup8":
				int index = 0;
				// Plain "sup" keeps index 0, while "supN" takes its digit: "sup3" gives index 3,
				// the fourth string, level_four. With N at most 8 the index stays inside the
				// ten-entry array.
				if (user.getDlType().length() == 4) {
					index = Integer.valueOf(user.getDlType().substring(3));
				}
				imgUpload.setVisibility(View.VISIBLE);
                tvDaiLianGrade.setText(dailianLevels[index]);
				imgUpload.setImageResource(R.drawable.upgrade);
				imgUpload.setEnabled(true);
				break;
			// The top level shows the tenth string and hides the button, so no further upgrade can
			// be started.
			case "sup9":
                tvDaiLianGrade.setText(getString(R.string.youzhi_dailian_level_ten));
				imgUpload.setVisibility(View.GONE);

				break;
			case "review_sup":
				imgUpload.setVisibility(View.VISIBLE);
				imgUpload.setImageResource(R.drawable.checking);
				imgUpload.setEnabled(false);
				int index2 = 0;
				// While an upgrade is in review, the level shown comes from the previous type,
				// decoded the same way: an old type of "sup2" shows level_three.
				if (user.getDlTypeOld().length() == 4) {
					index2 = Integer.valueOf(user.getDlTypeOld().substring(3));
				}
                tvDaiLianGrade.setText(dailianLevels[index2]);
				break;
			default:
				// Unknown types on the right tab only log; the status text and button keep
				// whatever the previous call set.
				Log.error(getClass(), "unknown dl type" + user.getDlType());
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back always reports RESULT_OK to the caller; it is set before super finishes the screen.
		setResult(RESULT_OK);
		super.onBackPressed();
		finish();
	}

	

}
