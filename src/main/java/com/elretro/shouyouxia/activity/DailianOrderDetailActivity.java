/*
 * Shows one order's details and runs the steps by which the current user accepts it. The order
 * comes either as a serialized extra or, given only an id, from an asynchronous request whose
 * answer reaches onResponse before the layout is built. Acceptance is a chain: the recharge button
 * opens OrderWarningActivity, then checkAppSystem, checkExtractionCode (through the password popup
 * and onMaxLength), checkWalletPasswordSetAndContinue, selectDlStartTime and receiveDailianOrder.
 * That chain ends either in OrderSubmitActivity for "yajin" orders or in a receive request whose
 * success schedules a reminder alarm and finishes the screen. The order, the lazily created
 * service and the shared date format are the state these steps pass along, and onActivityResult
 * resumes the chain after each child screen.
 */
package com.elretro.shouyouxia.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.adapter.NetworkImageViewAdapter;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.customview.DateTimePicker.TimePickerView;
import com.elretro.shouyouxia.customview.DateTimePicker.TimePickerView.OnTimeSelectListener;
import com.elretro.shouyouxia.customview.DateTimePicker.TimePickerView.Type;
import com.elretro.shouyouxia.customview.GridPasswordView.GridPasswordView.OnPasswordChangedListener;
import com.elretro.shouyouxia.customview.GridPasswordView.PasswordType;
import com.elretro.shouyouxia.customview.GridViewNoScroll;
import com.elretro.shouyouxia.customview.HintPopupWindow;
import com.elretro.shouyouxia.customview.PhotoView.Info;
import com.elretro.shouyouxia.customview.PhotoView.PhotoView;
import com.elretro.shouyouxia.http.ErrorCodeMapping;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.Status;
import com.elretro.shouyouxia.http.service.dailian.DailianService;
import com.elretro.shouyouxia.lib.Constant;
import com.elretro.shouyouxia.lib.Format;
import com.elretro.shouyouxia.lib.Log;
import com.elretro.shouyouxia.lib.PageFrom;
import com.elretro.shouyouxia.lib.RequestCode;
import com.elretro.shouyouxia.lib.Toast;
import com.elretro.shouyouxia.model.DailianOrder;
import com.elretro.shouyouxia.model.User;
import com.elretro.shouyouxia.popupwindow.PasswordPopupWindow;
import com.elretro.shouyouxia.popupwindow.QuestionAnswerPopupWindow;
import com.elretro.shouyouxia.popupwindow.QuestionAnswerPopupWindow.OnQuestionAnswerListener;
import com.elretro.shouyouxia.popupwindow.SharingPopupWindows;
import com.elretro.shouyouxia.popupwindow.ShowGameAccountPopupWindow;
import com.elretro.shouyouxia.receiver.DailianOrderLocalNotificationReceiver;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Receives service replies through ServiceListener.onResponse and extraction-code input through
 * OnPasswordChangedListener.onMaxLength.
 */
public class DailianOrderDetailActivity extends Activity implements ServiceListener,
		OnPasswordChangedListener {

	/**
	 * The order on screen. initLayout and every step of the accept flow read it, so it must be
	 * non-null before any of them runs; it is replaced on a new intent or an order-by-id reply.
	 */
	private DailianOrder dailianOrder;

	/**
	 * Created on demand by requestDailian, receiveDailian and initDailianImages; cancelRequest
	 * sets it to null, so the next call builds it again with getInstance.
	 */
	private DailianService dailianService;
	/**
	 * Compared with PageFrom.From.MYORDER to decide whether the appeal state, the share icon, the
	 * game-account row and the contact row appear.
	 */
	String pageFrom;

	/**
	 * Full-screen image overlay; its VISIBLE state is what onBackPressed treats as "overlay open".
	 * It is null until initLayout has run.
	 */
	private View pvParent;
	private View pvBackground;
	private PhotoView pvImg;
	private GridViewNoScroll gvDailianDetailedImages;
	private ImageView imgShare;
	/**
	 * Built once in onCreate and reused for every extraction-code prompt; its completed input
	 * arrives in onMaxLength.
	 */
	private PasswordPopupWindow passwordPopupWindow;
	/**
	 * Created on the first allowed tap on the order-info view and reused afterwards.
	 */
	private ShowGameAccountPopupWindow showGameAccountPopupWindow;

	/**
	 * Fade-in and fade-out for the overlay background; onCreate gives both a 300 ms duration.
	 */
	AlphaAnimation in = new AlphaAnimation(0, 1);
	AlphaAnimation out = new AlphaAnimation(1, 0);

	/**
	 * Position and size of the thumbnail last tapped; animaTo uses it to shrink the large image
	 * back to that spot. It stays null until a thumbnail is tapped.
	 */
	private Info info;
	/** Set by a new intent; the next resume then shows the order that intent names. */
	private boolean intentChanged;
	/**
	 * Every order time string must match this pattern. A parse failure makes selectDlStartTime
	 * show no picker, leaves the account check denied without a message, and skips the reminder
	 * alarm.
	 */
	private final DateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	/**
	 * A new popup is made on each share tap; the QQ listener closes whichever one is current.
	 */
	protected SharingPopupWindows sharingPopupWindows;

	/**
	 * Passed both to SharingPopupWindows and to Tencent.onActivityResultData. Each of its three
	 * outcomes shows a toast and closes the sharing popup if it is still showing.
	 */
	protected IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			Toast.show(DailianOrderDetailActivity.this.getApplicationContext(),
					getString(R.string.sharing_success));
			if (sharingPopupWindows != null && sharingPopupWindows.isShowing()) {
				sharingPopupWindows.dismiss();
			}
		}

		@Override
		public void onError(UiError uiError) {
			Toast.show(DailianOrderDetailActivity.this.getApplicationContext(),
					getString(R.string.sharing_failed));
			if (sharingPopupWindows != null && sharingPopupWindows.isShowing()) {
				sharingPopupWindows.dismiss();
			}
		}

		@Override
		public void onCancel() {
			Toast.show(DailianOrderDetailActivity.this.getApplicationContext(),
					getString(R.string.sharing_cancel));
			if (sharingPopupWindows != null && sharingPopupWindows.isShowing()) {
				sharingPopupWindows.dismiss();
			}
		}
	};

	/**
	 * Sets up the reusable password popup and then loads the order from the launching intent;
	 * onResume repeats the same loading after onNewIntent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dailian_order_detail);
		in.setDuration(300);
		out.setDuration(300);
		passwordPopupWindow = new PasswordPopupWindow(this, 0.7f);
		passwordPopupWindow.updateType(getString(R.string.title_extractionCode_passwordPopupWindow), PasswordType.TEXT);
		passwordPopupWindow.setPasswordChangedListener(this);
		imgShare = (ImageView) findViewById(R.id.imgShare);

		pageFrom = getIntent().getStringExtra("shouyouxia.PageFrom");
		dailianOrder = (DailianOrder) getIntent().getSerializableExtra(
				"shouyouxia.DailianOrder");
		String orderId = getIntent().getStringExtra("shouyouxia.DailianOrder.id");
		// When both extras are present, the serialized order wins and no request is sent.
		if (dailianOrder != null) {
			initLayout();
		} else if (orderId != null) {
			// Asynchronous: the layout is filled later, in onResponse, once the reply for
			// HTTP_DAILIAN_ORDER_ID arrives; until then the views keep their layout defaults.
			requestDailian(ShouYouXiaApplication.getCurrentUser().getId(), orderId);
		}

	}

	/**
	 * Fills every view from dailianOrder and attaches the click handlers. Because it runs again
	 * after a new intent or a fetched order, each run replaces the earlier listeners and the image
	 * adapter. It needs the order's game and platform to be non-null.
	 */
	@SuppressWarnings("deprecation")
	private void initLayout() {
		// 加载详情页面，设置大图显示和关闭事件

		ImageView ivGameIcon = (ImageView) findViewById(R.id.ivGameIcon);

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.advertisement_default) 
				.showImageOnFail(R.drawable.advertisement_default)
				.cacheInMemory(true).cacheOnDisk(false)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// The icon name is appended to a fixed base address; images are cached in memory only and
		// decoded as RGB_565.
		ImageLoader.getInstance().displayImage("https://images.example:8443/ImageApp/" + dailianOrder.getGame().getIcon(),ivGameIcon, options);
		
		TextView tvDailianOrderDetailTitle = (TextView) findViewById(R.id.tvDailianOrderDetailTitle);
		tvDailianOrderDetailTitle.setText(dailianOrder.getTitle());
		
		TextView tvDailianOrderDetailDailianType = (TextView) findViewById(R.id.tvDailianOrderDetailDailianType);
		// A non-null extraction code marks a private order and shows the private label instead of
		// the mapped type.
		tvDailianOrderDetailDailianType.setText(dailianOrder.getExtractionCode() == null ?  dailianOrder.mapDianlianType() : getResources().getString(R.string.dailian_request_dailian_private));

		TextView tvDailianOrderDetailGame = (TextView) findViewById(R.id.tvDailianOrderDetailGame);
		TextView tvDailianOrderDetailPlatform = (TextView) findViewById(R.id.tvDailianOrderDetailPlatform);

		tvDailianOrderDetailGame.setText(dailianOrder.getGame().getGameName());
		tvDailianOrderDetailPlatform.setText(dailianOrder.getGame()
				.getPlatform().getPlatformName());

		TextView tvOrderId = (TextView) findViewById(R.id.tvOrderId);
		tvOrderId.setText(dailianOrder.getOrderId());
		final View tvCopy = findViewById(R.id.tvCopy);
		tvCopy.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Copies the order id as plain text so the user can paste it elsewhere.
				ClipData mClip = ClipData.newPlainText("text",dailianOrder.getOrderId());
				ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				clipboardManager.setPrimaryClip(mClip);
				Toast.show(DailianOrderDetailActivity.this, "复制到剪贴板");

			}
		});

		TextView tvDailianOrderPublishTime = (TextView) findViewById(R.id.tvDailianOrderPublishTime);
		tvDailianOrderPublishTime.setText(dailianOrder.getCreateTime());

		TextView tvDailianOrderStartTime = (TextView) findViewById(R.id.tvDailianOrderStartTime);
		tvDailianOrderStartTime.setText(dailianOrder.getStartTime());
		TextView tvDailianOrderEndTime = (TextView) findViewById(R.id.tvDailianOrderEndTime);
		tvDailianOrderEndTime.setText(dailianOrder.getEndTime());

		TextView tvDailianOrderDalianStartTime = (TextView) findViewById(R.id.tvDailianOrderDalianStartTime);
		tvDailianOrderDalianStartTime.setText(dailianOrder.getDlStartTime() == null ? getString(R.string.no_temporarily) : dailianOrder.getDlStartTime());

		TextView tvOrderState = (TextView) findViewById(R.id.tvOrderState);
		tvOrderState.setText(dailianOrder.getDailianState());

		// The state is wrapped as HTML so that, when the page was opened from MYORDER and an
		// appeal exists, the appeal state can follow in red. For a state "A" and an appeal state
		// "B" it renders as A(B), and this replaces the plain text set just above.
		String dailianOrderState = "<html>\n<body>\n<p>";
		dailianOrderState += dailianOrder.getDailianState();
		if (PageFrom.From.MYORDER.toString().equals(pageFrom) && dailianOrder.getAppeal() != null) {
			dailianOrderState += "(<font color=\"#dc525b\">" + dailianOrder.getAppeal().getDailianAppealState() + "</font>)";
		}
		dailianOrderState += "</p>\n</body>\n</html>";
		tvOrderState.setText(Html.fromHtml(dailianOrderState));

		TextView tvDailianOrderBasePrice = (TextView) findViewById(R.id.tvDailianOrderBasePrice);
		tvDailianOrderBasePrice.setText(String.valueOf(dailianOrder.getPrice()));
		
		
		TextView tvExtraPriceTitle = (TextView) findViewById(R.id.tvExtraPriceTitle);
		TextView tvExtraPrice = (TextView) findViewById(R.id.tvExtraPrice);
		
		// Any dltype whose first three characters are "sup" counts here, so dltype must be at
		// least three characters long.
		if (dailianOrder.getDltype().substring(0, 3).equals("sup")) {
			tvExtraPriceTitle.setText(getString(R.string.dailian_order_sup_extra));
			DecimalFormat decimalFormat = new DecimalFormat("0.00");
			// Extra amount is dailianPrice minus price with two decimals, e.g. 120.5 − 100 gives
			// "20.50".
			tvExtraPrice.setText(decimalFormat.format(dailianOrder.getDailianPrice() - dailianOrder.getPrice()));
		} else {
			tvExtraPriceTitle.setText(getString(R.string.dailian_yajin));
			// Non-"sup" orders show the guarantee fee, or the initial-price label when the order
			// is private.
			tvExtraPrice.setText(dailianOrder.getExtractionCode() == null ? String.valueOf(dailianOrder.getGuranteeFee()) : getString(R.string.initial_price));
		}

		TextView tvDailianOrderDetailContent = (TextView) findViewById(R.id.tvDailianOrderDetailContent);
		tvDailianOrderDetailContent.setText(dailianOrder.getContent());

		TextView tvDailianOrderPrice = (TextView) findViewById(R.id.tvDailianOrderPrice);
		tvDailianOrderPrice.setText(String.valueOf(dailianOrder.getDailianPrice()));

		TextView tvDailianYajinPay = (TextView) findViewById(R.id.tvDailianYajinPay);
		TextView tvDailianYajinPayHint = (TextView) findViewById(R.id.tvDailianYajinPayHint);

		// Only the exact type "yajin" shows the guarantee payment row; receiveDailianOrder uses
		// the same test to send the user to payment.
		if (dailianOrder.getDltype().equals("yajin")) {
			tvDailianYajinPayHint.setVisibility(View.VISIBLE);
			tvDailianYajinPay.setVisibility(View.VISIBLE);
			tvDailianYajinPay.setText(String.valueOf(dailianOrder.getGuranteeFee()));
		} else {
			tvDailianYajinPayHint.setVisibility(View.GONE);
			tvDailianYajinPay.setVisibility(View.GONE);
		}

		this.pvParent = findViewById(R.id.pvParent);
		this.pvBackground = findViewById(R.id.pvBackground);
		this.pvImg = (PhotoView) findViewById(R.id.pvImg);
		this.gvDailianDetailedImages = (GridViewNoScroll) findViewById(R.id.gvDailianDetailedImages);

		initDailianImages();

		// Copies the tapped thumbnail's drawable and geometry into the large PhotoView, fades the
		// background in and grows the image from the thumbnail's position. The cast assumes every
		// grid item view is a PhotoView.
		gvDailianDetailedImages.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PhotoView photoView = (PhotoView) view;
				info = photoView.getInfo();
				pvImg.setImageDrawable(photoView.getDrawable());
				pvBackground.setAnimation(in);
				pvParent.setVisibility(View.VISIBLE);
				pvImg.animaFrom(info);
			}

		});

		pvImg.enable();
		// Reverses the zoom: fades the background out, shrinks the image back to info, and hides
		// the overlay only once the animation's callback runs.
		pvImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pvBackground.startAnimation(out);
				pvImg.animaTo(info, new Runnable() {
					@Override
					public void run() {
						pvParent.setVisibility(View.GONE);
					}
				});
			}

		});

		// 立即充值
		TextView tvChongzhiConfirm = (TextView) findViewById(R.id.tvChongzhiConfirm);
		// First step of accepting; onActivityResult continues with checkAppSystem when
		// OrderWarningActivity returns RESULT_OK.
		tvChongzhiConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DailianOrderDetailActivity.this,
						OrderWarningActivity.class);
				intent.putExtra("shouyouxia.type",
						Constant.OrderType.DLAccept);
				startActivityForResult(intent, RequestCode.OrderWarning);
			}
		});

		// 滚动到顶部
		ScrollView svDailianOrderDetailed = (ScrollView) findViewById(R.id.svDailianOrderDetailed);
		// Scrolls to the top, since initLayout can run again on a screen that was already
		// scrolled.
		svDailianOrderDetailed.smoothScrollTo(0, 0);

		View llDailianOrderDetailPay = findViewById(R.id.llDailianOrderDetailPay);

		// The pay bar is offered only for NEW orders that the current user did not submit.
		if (dailianOrder.getState().equals(
				DailianOrder.State.NEW.toString())
				&& !dailianOrder.isSubmitbyme()) {
			llDailianOrderDetailPay.setVisibility(View.VISIBLE);
		} else {
			llDailianOrderDetailPay.setVisibility(View.GONE);
		}

		// 游戏帐号
		View llShowGameAccount = findViewById(R.id.llShowGameAccount);
		// No branch here hides the account row, so in other cases it keeps the visibility from the
		// layout or from an earlier run.
		if (PageFrom.From.MYORDER.toString().equals(pageFrom)) {
			if (this.dailianOrder.isSubmitbyme()) {
				llShowGameAccount.setVisibility(View.VISIBLE);
			} else if (this.dailianOrder.getState().equals(
					DailianOrder.State.HANDLE.toString())) {
				llShowGameAccount.setVisibility(View.VISIBLE);
			}
		}

		if (PageFrom.From.MYORDER.toString().equals(pageFrom)) {
			imgShare.setVisibility(View.VISIBLE);
		} else {
			imgShare.setVisibility(View.GONE);
		}
		
		// An "unpay" order hides the share icon whatever page opened the screen.
		if(dailianOrder.getState().equals("unpay")){
			imgShare.setVisibility(View.GONE);
		}

		imgShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sharingPopupWindows = new SharingPopupWindows(DailianOrderDetailActivity.this, getString(R.string.app_name), getShareMessage(), qqShareListener);
				// The shared page address carries the order id as a query parameter.
				sharingPopupWindows.setWebPageUrl("https://www.portal.example/m/sharing/index/dl_details.html" + "?orderId=" + dailianOrder.getOrderId());
				sharingPopupWindows.showAtLocation(imgShare, Gravity.BOTTOM, 0, 0);
			}
		});
		

		View tvOrderInfo = findViewById(R.id.tvOrderInfo);
		// The submitter can always see the game account. The acceptor can see it only while the
		// order is HANDLE and the current time lies between one hour before dlStartTime and
		// endTime, both ends included. For example, a start at 14:00 and an end at 18:00 allow
		// 13:00 through 18:00; outside that window a toast shows the start and end times.
		tvOrderInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean canCheckGameAccount = false;
				if (dailianOrder.isSubmitbyme()) {
					canCheckGameAccount = true;
				} else if (dailianOrder.getState().equals(DailianOrder.State.HANDLE.toString())) {
					try {
						// 3600 * 1000 is one hour in milliseconds, so the window opens an hour
						// before the start.
						long timeCheckGameAccountStart = dateFormat.parse(dailianOrder.getDlStartTime()).getTime() - 3600 * 1000;
						long timeCheckGameAccountEnd = dateFormat.parse(dailianOrder.getEndTime()).getTime();
						long now = System.currentTimeMillis();
						if (timeCheckGameAccountStart <= now && timeCheckGameAccountEnd >= now) {
							canCheckGameAccount = true;
						} else {
							Toast.show(DailianOrderDetailActivity.this,String.format(getString(R.string.dailian_show_account_error), dailianOrder.getDlStartTime(), dailianOrder.getEndTime()));
							canCheckGameAccount = false;
						}

					} catch (ParseException e) {

					}
				}
				
				if (canCheckGameAccount) { // 接单方，在代练时间前一个小时
					if (showGameAccountPopupWindow == null) {
						showGameAccountPopupWindow = new ShowGameAccountPopupWindow(DailianOrderDetailActivity.this);
					}
					
					showGameAccountPopupWindow.setPageFrom("dailian");
					showGameAccountPopupWindow.showAtLocation(tvCopy,Gravity.CENTER, 0, 0, dailianOrder.getGameAccount(),null);
				}
			}
		});
		
		
		View llContact = findViewById(R.id.llContact);
		TextView tvContact = (TextView) findViewById(R.id.tvContact);
		
		// The same role-based title is used for the contact label and for the web view's title
		// bar.
		final String title;
		if (this.dailianOrder.isSubmitbyme()) {
			title = getString(R.string.contact_dailian);
		} else {
			title = getString(R.string.contact_dl_submit);
		}
		
		// Contact is offered only from MYORDER, and only while the order is "handling" or "done".
		if (PageFrom.From.MYORDER.toString().equals(pageFrom)
				&& (this.dailianOrder.getState().equals("handling") || this.dailianOrder
						.getState().equals("done"))) {
			
			tvContact.setText(title);
			llContact.setVisibility(View.VISIBLE);
		} else {
			llContact.setVisibility(View.GONE);
		}

		llContact.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String url;
				if (dailianOrder.isSubmitbyme()) {
					// The submitter and the acceptor are sent to different message pages.
					url = "https://www.portal.example/m/message/index/haozhu.html";
				} else {
					url = "https://www.portal.example/m/message/index/dailian.html";
				}

				url = url + "?userId=%s&password=%s&orderId=%s";
				// Fills the three placeholders in order with the current user's id, the user's
				// password and the order id.
				url = String.format(url, ShouYouXiaApplication.getCurrentUser().getId(), ShouYouXiaApplication.getCurrentUser().getPassword(), dailianOrder.getOrderId());

				Intent intent = new Intent(DailianOrderDetailActivity.this, WebViewActivity.class);
				intent.putExtra("shouyouxia.webview.title", title);
				intent.putExtra("shouyouxia.webview.url", url);
				DailianOrderDetailActivity.this.startActivity(intent);

			}
		});

	}
	
	/**
	 * Picks the share text by role and state. Submitters get one message each for "new" and
	 * "handling" and a third for every other state; acceptors get one for "handling" and another
	 * for all other states.
	 */
	private String getShareMessage() {
		String message;
		if (this.dailianOrder.isSubmitbyme()) {
			switch (dailianOrder.getState()) {
			case "new":
				message = "我在手游侠发布了一个代练订单，快来接单吧！";
				break;
			case "handling":
				message = "我在手游侠发布的代练已经被接单啦，快点来看看吧！";
				break;
			default:
				message = "我在手游侠发布的代练订单已经被完成了，代练超棒！";
				break;
			}
		} else {
			if (dailianOrder.getState().equals("handling")) {
				message = "我在手游侠代练一个订单，有没有一起来开车的！";
			} else {
				message = "我在手游侠成功代练了一个订单，快来看看吧！";
			}
		}
		return message;
	}

	/**
	 * An order not meant for Android first needs the user's confirmation. The popup is posted 500
	 * ms later; confirming continues with checkExtractionCode, and cancelling ends the flow.
	 */
	private void checkAppSystem() {
		if (dailianOrder.isAndroidDailian()) {
			checkExtractionCode();
		} else {
			final QuestionAnswerPopupWindow questionAnswerPopupWindow = new QuestionAnswerPopupWindow(this, getString(R.string.not_android_dailian), 0.7f);
			questionAnswerPopupWindow.setOnQuestionAnswerListener(new OnQuestionAnswerListener() {

				@Override
				public void onCancel() {
					questionAnswerPopupWindow.dismiss();
				}

				@Override
				public void onConfirm() {
					questionAnswerPopupWindow.dismiss();
					checkExtractionCode();
				}

			});

			new Handler().postDelayed(new Runnable() {
				public void run() {
					questionAnswerPopupWindow.showAtLocation(pvParent,Gravity.CENTER, 0, 0);
				}
			}, 500);
		}
	}

	/**
	 * A private order, one with a non-empty extraction code, must first have its code typed into
	 * the password popup, with the result handled in onMaxLength; other orders go straight to the
	 * wallet check.
	 */
	private void checkExtractionCode() {

		if (!TextUtils.isEmpty(dailianOrder.getExtractionCode())) {
			passwordPopupWindow.showAtLocation(gvDailianDetailedImages,Gravity.CENTER, 0, 0);
		} else {
			checkWalletPasswordSetAndContinue(gvDailianDetailedImages);
		}
	}

	/**
	 * Accepting requires a wallet password. Without one, confirming cancels pending requests and
	 * opens WalletPasswordSetActivity, whose RESULT_OK reply with CHANGE_WALLET_PASSWORD resumes
	 * the flow at selectDlStartTime.
	 */
	private void checkWalletPasswordSetAndContinue(View parent) {
		if (ShouYouXiaApplication.getCurrentUser().isPasswordSet()) {
			selectDlStartTime();
		} else {
			final QuestionAnswerPopupWindow questionAnswerPopupWindow = new QuestionAnswerPopupWindow(this,
					getString(R.string.no_walletpassword_set), 0.7f);
			questionAnswerPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
			questionAnswerPopupWindow.setOnQuestionAnswerListener(new OnQuestionAnswerListener() {

				@Override
				public void onCancel() {
					questionAnswerPopupWindow.dismiss();
				}

				@Override
				public void onConfirm() {
					questionAnswerPopupWindow.dismiss();
					Intent intent = new Intent(DailianOrderDetailActivity.this,
							WalletPasswordSetActivity.class);
					intent.putExtra("shouyouxia.wallet.set.type",getString(R.string.setting));
					cancelRequest();
					startActivityForResult(intent, RequestCode.CHANGE_WALLET_PASSWORD);
				}

			});
		}
	}

	/**
	 * The stored image string is split on "<d>" and the service turns each part into a URL for the
	 * grid. A null or empty string returns early without setting an adapter.
	 */
	private void initDailianImages() {
		if (dailianOrder.getImages() == null
				|| dailianOrder.getImages().length() == 0) {
			return;
		}
		if (dailianService == null) {
			dailianService = DailianService.getInstance(this);
		}
		List<String> imagesURL = dailianService
				.getImagesURL(Arrays.asList(Format.deformatImagesStoreInDB(
						dailianOrder.getImages(), "<d>")));
		NetworkImageViewAdapter networkImageViewAdapter = new NetworkImageViewAdapter(
				this, imagesURL, (int) getResources().getDimension(
						R.dimen.dailian_detailed_image_height));
		gvDailianDetailedImages.setAdapter(networkImageViewAdapter);
	}

	/**
	 * Lets the acceptor choose when to begin. The picker's years run from the start time's year to
	 * the end time's year and it opens on the start time, so an order spanning a year boundary
	 * offers both years.
	 */
	private void selectDlStartTime() {
		TimePickerView timePickerView = new TimePickerView(this, Type.ALL);
		timePickerView.setTitle(getString(R.string.dailian_start_time));
		try {
			final Date dateStart = dateFormat.parse(dailianOrder.getStartTime());
			final Date dateEnd = dateFormat.parse(dailianOrder.getEndTime());
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dateStart);
			int startYear = calendar.get(Calendar.YEAR);
			calendar.clear();
			calendar.setTime(dateEnd);
			int endYear = calendar.get(Calendar.YEAR);
			timePickerView.setCyclic(false);
			timePickerView.setRange(startYear, endYear);
			timePickerView.setTime(dateStart);
			timePickerView.setOnTimeSelectListener(new OnTimeSelectListener() {
				@Override
				public void onTimeSelect(Date date) {
					// Accepts times from startTime inclusive up to endTime exclusive; the chosen
					// time is stored on the order before the receive step that sends it.
					if (date.getTime() >= dateStart.getTime() && date.getTime() < dateEnd.getTime()) {
						dailianOrder.setDlStartTime(dateFormat.format(date));
						receiveDailianOrder();
					} else {
						Toast.show(DailianOrderDetailActivity.this,
								String.format(getString(R.string.dailian_start_time_error),
												dateFormat.format(dateStart),
												dateFormat.format(dateEnd)));
					}
				}
			});
			timePickerView.show();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops silently after the permission check's toast; otherwise "yajin" orders go to payment
	 * and all others are received directly.
	 */
	public void receiveDailianOrder() {
		if (isUserAllowedToReceiveOrder(ShouYouXiaApplication.getCurrentUser())) {
			if (dailianOrder.getDltype().equals("yajin")) {
				payDailianYajin();
			} else {
				receiveDailian();
			}
		}
	}

	/**
	 * Marks the order as not submitted by the current user before serializing it for the payment
	 * screen, and charges the guarantee fee. A RESULT_OK reply with SUBMIT_DAILIAN_RECEIVE_REQUEST
	 * finishes this screen with RESULT_OK.
	 */
	public void payDailianYajin() {
		Intent intent = new Intent(this, OrderSubmitActivity.class);
		Bundle bundle = new Bundle();
		dailianOrder.setSubmitbyme(false);
		bundle.putSerializable("shouyouxia.DailianOrder", dailianOrder);
		intent.putExtra("shouyouxia.TotalMoney",
				dailianOrder.getGuranteeFee());
		intent.putExtra("shouyouxia.PageFrom", PageFrom.map(this));
		intent.putExtras(bundle);
		cancelRequest();
		startActivityForResult(intent, RequestCode.SUBMIT_DAILIAN_RECEIVE_REQUEST);
	}

	/**
	 * The reply arrives in onResponse under HTTP_DAILIAN_ORDER_ID.
	 */
	public void requestDailian(String userId, String orderId) {
		if (dailianService == null) {
			dailianService = DailianService.getInstance(this);
		}
		dailianService.getOrderById(RequestCode.HTTP_DAILIAN_ORDER_ID,
				orderId, userId);
	}

	/**
	 * Sends the chosen dlStartTime with the receive request; success is handled in onResponse
	 * under HTTP_DAILIAN_ORDER_RECEIVE.
	 */
	public void receiveDailian() {
		if (dailianService == null) {
			dailianService = DailianService.getInstance(this);
		}
		this.dailianService.receiveDailianOrder(RequestCode.HTTP_DAILIAN_ORDER_RECEIVE, ShouYouXiaApplication
				.getCurrentUser().getId(), dailianOrder.getOrderId(), dailianOrder
				.getDlStartTime());
	}

	/**
	 * Called before leaving for another screen or closing this one, so no reply arrives
	 * afterwards; the service is dropped and built again on demand.
	 */
	public void cancelRequest() {
		if (dailianService != null) {
			dailianService.cancelRequest();
			dailianService = null;
		}
	}

	/**
	 * Rules are checked in order. User type "no" or "review" is refused with a toast, and a
	 * "normal" order is open to all others. For other orders a "review_sup" user is judged by the
	 * old type, and an order of exact type "sup" needs that type to start with "sup"; any other
	 * order type is allowed.
	 */
	public boolean isUserAllowedToReceiveOrder(User user) {
		boolean canAccept = false;
		if (user.getDlType().equals("no")) {
			Toast.show(this, getString(R.string.dailian_order_receive_no_dl_error));
		} else if (user.getDlType().equals("review")) {
			Toast.show(this, getString(R.string.dailian_order_receive_review_error));
		} else if (dailianOrder.getDltype().equals("normal")) {
			canAccept = true;
		} else {
			String userDlType;
			if (user.getDlType().equals("review_sup")) {
				userDlType = user.getDlTypeOld();
			} else {
				userDlType = user.getDlType();
			}

			if (dailianOrder.getDltype().equals("sup")
					&& !userDlType.substring(0, 3).equals("sup")) {
				Toast.show(this, getString(R.string.dailian_order_receive_permission_not_allow_error));
			} else {
				canAccept = true;
			}
		}
		return canAccept;
	}

	/**
	 * State 76 and state 92 each get their own message and any other non-zero state goes through
	 * ErrorCodeMapping; only state 0 is dispatched by request code.
	 */
	@Override
	public void onResponse(int requestCode, Status status, String message) {
		if (status.getState() == 76) {
			Toast.show(this, getString(R.string.dailian_receive_same_person));
		} else if (status.getState() == 92) {
			Toast.show(this, "您的代练等级不够，请努力升级");
		} else if (status.getState() != 0) {
			ErrorCodeMapping.map(this, status);
		} else {
			if (requestCode == RequestCode.HTTP_DAILIAN_ORDER_ID) {
				// A fetched order is parsed and the whole layout is built from it.
				dailianOrder = DailianOrder.parseDailianOrderObjectStatic(message);
				initLayout();
			}
			if (requestCode == RequestCode.HTTP_DAILIAN_ORDER_RECEIVE
					&& status.getState() == 92) {
				Toast.show(this, "您的代练等级不够，请努力升级");
			} else if (requestCode == RequestCode.HTTP_DAILIAN_ORDER_RECEIVE) {
				setResult(Activity.RESULT_OK);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", "AcceptDL");
				MobclickAgent.onEvent(this, "AcceptDL", map);
				pushLocalNotification();
				Intent intent = new Intent(this, PayDoneFinishActivity.class);
				intent.putExtra("shouyouxia.Order.id",
						dailianOrder.getOrderId());
				intent.putExtra("shouyouxia.Order.price",
						dailianOrder.getDailianPrice());
				intent.putExtra("shouyouxia.type",
						Constant.OrderType.DLAccept);
				startActivity(intent);
				finish();
			} else {
				Log.info(getClass(), "onResponse unknown message comes "
						+ requestCode);
			}
		}
	}

	/**
	 * Schedules a reminder one hour before dlStartTime, or one minute from now if that moment has
	 * passed. For example, with a start at 14:00 and now at 13:30, 13:00 is past, so the alarm
	 * fires at 13:31.
	 */
	private void pushLocalNotification() {
		try {
			Calendar pushTime = Calendar.getInstance();
			Date dlStartTime = dateFormat.parse(dailianOrder.getDlStartTime());
			pushTime.setTime(dlStartTime);
			pushTime.add(Calendar.HOUR, -1);
			if (pushTime.getTimeInMillis() < System.currentTimeMillis()) {
				pushTime.setTimeInMillis(System.currentTimeMillis());
				pushTime.add(Calendar.MINUTE, 1);
			}
			Intent alarmIntent = new Intent(DailianOrderDetailActivity.this,
					DailianOrderLocalNotificationReceiver.class);
			alarmIntent
					.putExtra(
							"shouyouxia.notification.content",
							String.format(
									"您承接的代练订单：%s即将开始，请在订单详情页面获取账号信息。如有疑问，请联系手游侠客服！",
									dailianOrder.getOrderId()));
			alarmIntent.putExtra("shouyouxia.notification.ticker", "代练订单即将开始");
			alarmIntent.putExtra("shouyouxia.notification.title", "代练订单即将开始");
			// The order id and MYORDER source let the notification reopen this screen, which then
			// fetches the order by id.
			alarmIntent.putExtra("shouyouxia.DailianOrder.id",
					dailianOrder.getOrderId());
			alarmIntent.putExtra("shouyouxia.PageFrom",
					"MYORDER");
			// Using the order id's hash as request code, with FLAG_UPDATE_CURRENT, makes a later
			// reminder for the same order replace the earlier one; different orders keep separate
			// alarms unless their hashes collide.
			PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(
					DailianOrderDetailActivity.this, dailianOrder.getOrderId().hashCode(), alarmIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) this
					.getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.RTC_WAKEUP,
					pushTime.getTimeInMillis(), alarmPendingIntent);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open image overlay with the same reverse animation as tapping it;
		// only otherwise does it cancel pending requests and leave.
		if (pvParent != null && pvParent.getVisibility() == View.VISIBLE) {
			pvBackground.startAnimation(out);
			pvImg.animaTo(info, new Runnable() {
				@Override
				public void run() {
					pvParent.setVisibility(View.GONE);
				}
			});
		} else {
			cancelRequest();
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, so cancelling any child screen simply ends the
		// accept flow.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == RequestCode.CHANGE_WALLET_PASSWORD) {
				selectDlStartTime();
			}
			if (requestCode == 10103) {
				// This request code is forwarded to the Tencent SDK so that qqShareListener
				// receives the share outcome.
				Tencent.onActivityResultData(requestCode, resultCode, data,qqShareListener);
			}
			if (requestCode == RequestCode.SUBMIT_DAILIAN_RECEIVE_REQUEST) {
				setResult(Activity.RESULT_OK);
				finish();
			}
			if (requestCode == RequestCode.OrderWarning) {
				checkAppSystem();
			}
		}
	}

	/**
	 * Called when the extraction-code grid is full. An exact match continues to the wallet check
	 * after 100 ms; a mismatch shows a toast plus a hint explaining private orders, and the flow
	 * stops.
	 */
	@Override
	public void onMaxLength(String psw) {
		passwordPopupWindow.dismiss();
		if (psw.equals(dailianOrder.getExtractionCode())) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					checkWalletPasswordSetAndContinue(gvDailianDetailedImages);
				}
			}, 100);

		} else {
			Toast.show(DailianOrderDetailActivity.this,getString(R.string.extraction_password_mismatch));
			String htmlTemplate = "<html>\n<body>\n<p>私人代练是手游侠代练平台为号主和代练有一定信任度的基础所提供的私人定制代练，<font color=\"#dc525b\">提取码只有订单号主和指定代练知晓</font>。</p>\n\n</body>\n</html>";
			HintPopupWindow hintPopupWindow = new HintPopupWindow(this,
					htmlTemplate, null);
			hintPopupWindow.showAtLocation(this.pvParent, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Replaces the stored intent so getIntent returns the new one, and sets the flag the next
	 * onResume consumes.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		intentChanged = true;
	}

	/**
	 * Reloads only when a new intent arrived, clearing the flag first so later resumes leave the
	 * current order alone.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!intentChanged) {
			return;
		}
		intentChanged = false;
		pageFrom = getIntent().getStringExtra("shouyouxia.PageFrom");
		dailianOrder = (DailianOrder) getIntent().getSerializableExtra("shouyouxia.DailianOrder");
		String orderId = getIntent().getStringExtra("shouyouxia.DailianOrder.id");
		if (dailianOrder != null) {
			initLayout();
		} else if (orderId != null) {
			requestDailian(ShouYouXiaApplication.getCurrentUser().getId(), orderId);
		}

	}

}
