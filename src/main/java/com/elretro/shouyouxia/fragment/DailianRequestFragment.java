/*
 * Collects an order request (game, title, content, time range, price and optional images) and
 * turns it into a DailianOrder that is handed to DailianContentActivity. Taps on the game label,
 * the image grid and the time label open other screens or a picker, and their results land in the
 * fields game, dateFrom and dateTo or in the upload adapter. The next button first runs
 * isAllInformationCorrect. With no images it builds the order at once; otherwise it compresses
 * them on a CompressImageFileTask, whose onCompressFinished callback continues to
 * preparationForSubmitDailianRequest.
 */
package com.elretro.shouyouxia.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.activity.DailianContentActivity;
import com.elretro.shouyouxia.activity.GameListActivity;
import com.elretro.shouyouxia.activity.ImageGalleryActivity;
import com.elretro.shouyouxia.activity.WebViewActivity;
import com.elretro.shouyouxia.adapter.UploadImageViewAdapter;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.customview.CustomProgress;
import com.elretro.shouyouxia.customview.DateTimePicker.TimeRangePickerView;
import com.elretro.shouyouxia.customview.GridViewNoScroll;
import com.elretro.shouyouxia.customview.ScaleableEditText;
import com.elretro.shouyouxia.lib.Format;
import com.elretro.shouyouxia.lib.Log;
import com.elretro.shouyouxia.lib.PageFrom;
import com.elretro.shouyouxia.lib.RequestCode;
import com.elretro.shouyouxia.lib.Toast;
import com.elretro.shouyouxia.model.DailianOrder;
import com.elretro.shouyouxia.model.Game;
import com.elretro.shouyouxia.task.CompressImageFileTask;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 代练申请页面
 */
public class DailianRequestFragment extends Fragment implements
		AdapterView.OnItemClickListener, CompressImageFileTask.OnCompressImageListener {

	/**
	 * Creates the fragment with no arguments bundle, so every form value comes from what the user
	 * does on screen.
	 */
	public static DailianRequestFragment getInstance() {
		return new DailianRequestFragment();
	}

	/**
	 * Set in onAttach, which the lifecycle runs before onCreateView; the adapter, progress dialog
	 * and intents built there all depend on it.
	 */
	private Activity mActivity;
	private UploadImageViewAdapter uploadImageViewAdapter;
	/**
	 * Both dates stay null until a range is picked; isAllInformationCorrect refuses to continue
	 * while either is null, so the formatting in preparationForSubmitDailianRequest never sees
	 * null.
	 */
	private Date dateFrom;
	private Date dateTo;
	private TextView tvDailianRequestTimePick;
	private TimeRangePickerView timeFromToPopupWindow;
	private TextView tvDailianRequestGameChoose;
	/**
	 * Null until GameListActivity returns a game; validation checks it first.
	 */
	private Game game;
	private ScaleableEditText etDailianRequestContent;
	private ScaleableEditText etDailianRequestTitle;
	private EditText etDailianRequestPrice;
	private CustomProgress customProgress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View fragmentView = inflater.inflate(
				R.layout.fragment_dailian_request, container, false);
		// 设置上传图片栏
		uploadImageViewAdapter = new UploadImageViewAdapter(mActivity);
		GridViewNoScroll gvDailianRequestUploadImages = (GridViewNoScroll) fragmentView
				.findViewById(R.id.gvDailianRequestUploadImages);
		gvDailianRequestUploadImages.setAdapter(uploadImageViewAdapter);
		gvDailianRequestUploadImages.setOnItemClickListener(this);

		customProgress = new CustomProgress(mActivity);

		// 设置时间选择器
		tvDailianRequestTimePick = (TextView) fragmentView
				.findViewById(R.id.tvDailianRequestTimePick);
		tvDailianRequestTimePick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new picker is built on every tap, so it does not carry over the previous
				// choice; only the listener's copy in dateFrom and dateTo persists.
				timeFromToPopupWindow = new TimeRangePickerView(mActivity, getString(R.string.dailian_request_start_time),
						getString(R.string.dailian_request_end_time));
				timeFromToPopupWindow
						.setOnTimeRangeSelectListener(new TimeRangePickerView.OnTimeRangeSelectListener() {
							@Override
							public void onTimeRangeSelected(Date from, Date to) {
								dateFrom = from;
								dateTo = to;
								// The label shows minute precision only, while the order built at
								// submit time formats the same dates down to seconds.
								DateFormat dateFormat = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm", Locale.CHINA);
								tvDailianRequestTimePick.setText(String.format(getString(R.string.dailian_request_date_range_format),
                                        dateFormat.format(dateFrom),
                                        dateFormat.format(dateTo)));
							}
						});
				timeFromToPopupWindow.show();
			}
		});

		// 选择游戏按钮
		tvDailianRequestGameChoose = (TextView) fragmentView
				.findViewById(R.id.tvDailianRequestGameChoose);
		tvDailianRequestGameChoose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity,
								GameListActivity.class);
						// The game list reports back through onActivityResult under
						// GAME_LIST_CODE, where the chosen Game is stored.
						intent.putExtra("shouyouxia.PageFrom",
								PageFrom.map(mActivity));
						startActivityForResult(intent,
								RequestCode.GAME_LIST_CODE);
					}
				});

		final ScrollView svDailianRequest = (ScrollView) fragmentView
				.findViewById(R.id.svDailianRequest);

		etDailianRequestTitle = (ScaleableEditText) fragmentView.findViewById(R.id.etDailianRequestTitle);
		etDailianRequestContent = (ScaleableEditText)fragmentView.findViewById(R.id.etDailianRequestContent);

		etDailianRequestContent.setParentScrollView(svDailianRequest);
		etDailianRequestTitle.setParentScrollView(svDailianRequest);

		final TextView tvDailianRequestPriceUnit = (TextView) fragmentView
				.findViewById(R.id.tvDailianRequestPriceUnit);
		etDailianRequestPrice = (EditText) fragmentView
				.findViewById(R.id.etDailianRequestPrice);
        // Width and left padding are captured once, before the watcher exists, so the empty branch
        // can restore the original width after the field has been resized to fit its digits.
        final ViewGroup.LayoutParams layoutParams = etDailianRequestPrice.getLayoutParams();
        final int defaultWidth = layoutParams.width;
        final int etDailianRequestPricePaddingLeft = etDailianRequestPrice.getPaddingLeft();
		etDailianRequestPrice.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Accepts only 1 to 4 digits with a non-zero value. Any other edit drops the last
				// character and calls setText, which runs this watcher again. For example, typing
				// a fifth digit makes "12345" fail the full-string match, so it becomes "1234" and
				// passes. Typing "0" alone becomes "" and falls into the empty branch.
				if (!isMoneyEmpty(s.toString())) {
					String price = s.toString().substring(0);
					
					if (s.toString().matches("^\\d{1,4}")) {
						if (Integer.valueOf(price) != 0) {
                            TextPaint textPaint = etDailianRequestPrice.getPaint();
                            // Sizes the field to the measured text plus 5 pixels and the left
                            // padding, so the unit label sits right after the digits; a text
                            // measuring 30 px with 10 px padding gives width 45.
                            int width = (int) textPaint.measureText(etDailianRequestPrice.getText().toString());

                            width += 5;
                            ViewGroup.LayoutParams layoutParams = etDailianRequestPrice.getLayoutParams();
                            layoutParams.width = etDailianRequestPricePaddingLeft + width;
                            etDailianRequestPrice.setLayoutParams(layoutParams);
                            tvDailianRequestPriceUnit.setVisibility(View.VISIBLE);
                        } else {
                            etDailianRequestPrice.setText(s.toString().substring(0, s.length() - 1));
                            etDailianRequestPrice.setSelection(etDailianRequestPrice.getText().length());
                        }
					} else {
						// Removes only one character per pass, but because setText re-enters the
						// watcher, a pasted "ab" goes to "a" and then to "", ending in the empty
						// branch.
						etDailianRequestPrice.setText(s.toString().substring(0,
								s.length() - 1));
						// setText runs this watcher again, so the cursor goes to the end of the text
						// as it stands after every pass.
						etDailianRequestPrice.setSelection(etDailianRequestPrice.getText().length());
					}
				} else if (isMoneyEmpty(s.toString())) {
					// Restores the width captured before any typing and hides the unit with
					// INVISIBLE, which keeps its layout space.
					layoutParams.width = defaultWidth;
					etDailianRequestPrice.setLayoutParams(layoutParams);
					tvDailianRequestPriceUnit.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		TextView tvDailianRequestNext = (TextView) fragmentView
				.findViewById(R.id.tvDailianRequestNext);
		tvDailianRequestNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validation happens inside compressImages, so nothing is compressed or started
				// while a required field is missing.
				compressImages();
			}
		});

		View ivReference = fragmentView.findViewById(R.id.ivReference);
		ivReference.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("shouyouxia.webview.title", getString(R.string.dailian_price_calculator));
				intent.putExtra("shouyouxia.webview.url", "https://www.gameservice.example/m/calculate.html");
				startActivity(intent);
			}
		});
		
		return fragmentView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mActivity = activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter decides which cells open the gallery; the remaining allowance from
		// getRestCount caps how many images can be picked.
		if (uploadImageViewAdapter.isPossibleToClick(position)) {
			Intent intent = new Intent(mActivity, ImageGalleryActivity.class);
			intent.putExtra("shouyouxia.max.images",
					uploadImageViewAdapter.getRestCount());
			intent.putExtra("shouyouxia.image_title",
					mActivity.getString(R.string.dailian_request_image_select_title));
			startActivityForResult(intent, RequestCode.IMAGE_ALBUM);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == RequestCode.IMAGE_ALBUM) {
				String imagePaths = data
						.getStringExtra("shouyouxia.image_path");
				// The gallery returns all paths joined with "<d>"; the same separator is used
				// again when the order stores its image paths.
				String[] imagePaths_ = Format.deformatImagesStoreInDB(imagePaths, "<d>");
				uploadImageViewAdapter.addImages(Arrays.asList(imagePaths_));
			} else if (requestCode == RequestCode.GAME_LIST_CODE) {
				game = (Game) data.getSerializableExtra("shouyouxia.Game");
				// Each pick replaces the previous game and the label.
				tvDailianRequestGameChoose.setText(Format.formatGamePlatform(game));
			} else if (requestCode == RequestCode.SUBMIT_DAILIAN_REQUEST) {
				mActivity.finish();
			} else {
				Log.error(DailianRequestFragment.class,
						"DailianRequestFragment unknown request code comes " + requestCode + " " + resultCode);
			}
		}
	}

	private void compressImages() {
		if (!isAllInformationCorrect()) {
			return;
		}

		final List<String> imagePath = uploadImageViewAdapter.getImagePaths();

		// With no images, null is passed as the path list and no progress dialog is shown.
		if (imagePath.size() == 0) {
			preparationForSubmitDailianRequest(null);
		} else {
			customProgress.show(false);
			// The task runs asynchronously and reports back through onCompressFinished on this
			// fragment, which closes the dialog shown just above.
			CompressImageFileTask compressImageFileTask = new CompressImageFileTask(this);
			compressImageFileTask.setCompressFiles(imagePath);
			compressImageFileTask.execute(ShouYouXiaApplication.getInstance().getDLCacheDirectory(),
					"dl_");
		}
	}

	private void preparationForSubmitDailianRequest(List<String> compressedFilePath) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		// Parsing the price only runs after validation has rejected blank text, and the watcher
		// keeps the field to 1 to 4 digits, so parseFloat gets a plain integer string.
		DailianOrder dailianOrder = new DailianOrder(
				etDailianRequestContent.getText().toString(),
				etDailianRequestTitle.getText().toString(),
				dateFormat.format(dateFrom), dateFormat.format(dateTo),
				Format.formatImagesStoreInDB(compressedFilePath,
						"<d>"), Float.parseFloat(etDailianRequestPrice.getText()
						.toString()));
		dailianOrder.setGame(game);

		Intent intent = new Intent(mActivity, DailianContentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("shouyouxia.DailianOrder", dailianOrder);
		intent.putExtras(bundle);
		// Started from the host activity rather than the fragment, under SUBMIT_DAILIAN_REQUEST.
		mActivity.startActivityForResult(intent, RequestCode.SUBMIT_DAILIAN_REQUEST);
	}

	/**
	 * Treats null, empty and whitespace-only text as no price.
	 */
	private boolean isMoneyEmpty(String str) {
		return null == str || "".equals(str.trim());
	}

	/**
	 * Checks run in a fixed order and only the first missing item is reported by toast; true only
	 * when every check passes.
	 */
	private boolean isAllInformationCorrect() {
		boolean result = false;
		if (game == null) {
			Toast.show(mActivity, getString(R.string.dailian_request_missing_select_game));
		} else if ("".equals(etDailianRequestTitle.getText().toString().trim())) {
			Toast.show(mActivity, getString(R.string.dailian_request_missing_dailian_title));
		} else if ("".equals(etDailianRequestContent.getText().toString().trim())) {
			Toast.show(mActivity, getString(R.string.dailian_request_missing_dailian_content));
		} else if (dateTo == null || dateFrom == null) {
			Toast.show(mActivity, getString(R.string.dailian_request_missing_dailian_finish_time));
		} else if (isMoneyEmpty(etDailianRequestPrice.getText().toString())) {
			Toast.show(mActivity, getString(R.string.dailian_request_missing_dailian_price));
		} else {
			result = true;
		}
		return result;
	}

	@Override
	public void onCompressFinished(List<String> pathes) {
		if (customProgress.isShowing()) {
			customProgress.dismiss();
		}
		preparationForSubmitDailianRequest(pathes);
	}
}
