/*
 * Shows one kaiju order in detail. The order comes either serialized in the intent or fetched by
 * id through KaijuService; a fetch answers in onResponse, which builds the layout. initLayout
 * fills the views and wires the image viewer, sharing, contact page and buy button. Buying takes
 * these steps: OrderWarningActivity returns OK, buyKaijuOrder sends the request, and the response
 * opens OrderSubmitActivity with an updated copy of the order. Its OK result finishes this screen
 * with OK. Both onCreate and onResume load the order, so on first show the layout is built, and an
 * id is fetched, twice.
 */
package com.elretro.shouyouxia.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.adapter.GameAccountBindingsAdapter;
import com.elretro.shouyouxia.adapter.NetworkImageViewAdapter;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.customview.GridViewNoScroll;
import com.elretro.shouyouxia.customview.PhotoView.Info;
import com.elretro.shouyouxia.customview.PhotoView.PhotoView;
import com.elretro.shouyouxia.http.ErrorCodeMapping;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.Status;
import com.elretro.shouyouxia.http.service.kaiju.KaijuService;
import com.elretro.shouyouxia.lib.Constant;
import com.elretro.shouyouxia.lib.Format;
import com.elretro.shouyouxia.lib.Log;
import com.elretro.shouyouxia.lib.PageFrom;
import com.elretro.shouyouxia.lib.RequestCode;
import com.elretro.shouyouxia.lib.Toast;
import com.elretro.shouyouxia.model.KaijuOrder;
import com.elretro.shouyouxia.popupwindow.SharingPopupWindows;
import com.elretro.shouyouxia.popupwindow.ShowGameAccountPopupWindow;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

public class KaijuContentActivity extends Activity implements ServiceListener{
	
	private KaijuOrder kaijuOrder;
	private PhotoView pvImg;
	/**
	 * Position of the tapped grid cell, kept so that closing the viewer can animate the large
	 * image back to that cell.
	 */
	private Info info;
	private boolean isShowAccount;
	private GameAccountBindingsAdapter gameAccountBindingsAdapter;
	private ShowGameAccountPopupWindow showGameAccountPopupWindow;
	private GridViewNoScroll gvKaijuDetailedImages;
	private View pvParent;
	private View pvBackground;
	private ImageView imgShare;
	/**
	 * Created lazily by each method that needs it; cancelRequest sets it back to null, so the next
	 * use gets a fresh instance.
	 */
	private KaijuService kaijuService;
	private ScrollView svContent;
	/**
	 * The in and out fades, each set to 300 ms in onCreate, run on the viewer background when it
	 * opens and closes.
	 */
	AlphaAnimation in = new AlphaAnimation(0, 1); //渐变动画
	AlphaAnimation out = new AlphaAnimation(1, 0); //渐变动画
	protected SharingPopupWindows sharingPopupWindows;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kaiju_content);
		
		in.setDuration(300);
		out.setDuration(300);
		
		imgShare = (ImageView) findViewById(R.id.imgShare);
		// If both the order extra and the id extra are present, the layout is drawn from the extra
		// first and drawn again when the fetch returns.
		kaijuOrder = (KaijuOrder) getIntent().getSerializableExtra("shouyouxia.KaijuOrder");
		String orderId = getIntent().getStringExtra("shouyouxia.KaijuOrder.id");
		isShowAccount = getIntent().getBooleanExtra("shouyouxia.KaijuOrder.showAccount", false);
		GridViewNoScroll gvGameBinds = (GridViewNoScroll) findViewById(R.id.gvGameBinds);
		
        if(kaijuOrder!=null){
        	initLayout();
        }
		
        if(orderId!=null){
        	fetchKaijuOrder(orderId, ShouYouXiaApplication.getCurrentUser().getId());
        }
        
        // Sets whichever adapter initLayout or fetchKaijuOrder created; it is null when neither
        // ran.
        gvGameBinds.setAdapter(gameAccountBindingsAdapter);
	}
	
	private void initLayout(){
		
		ImageView ivGameIcon = (ImageView) findViewById(R.id.ivGameIcon);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.advertisement_default) // resource or drawable
		.showImageOnFail(R.drawable.advertisement_default) // resource or  drawable
		.cacheInMemory(true)
		.cacheOnDisk(false)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		// The icon is cached in memory only, not on disk, and decoded as RGB_565; the default
		// drawable shows while loading and on failure.
		ImageLoader.getInstance().displayImage("https://img.example:8443/ImageApp/" + kaijuOrder.getGame().getIcon(), ivGameIcon,options);
		TextView tvKaijuGame = (TextView) findViewById(R.id.tvKaijuGame);
		tvKaijuGame.setText(kaijuOrder.getGame().getGameName());
		
		TextView tvPlatform = (TextView) findViewById(R.id.tvPlatform);
		tvPlatform.setText(kaijuOrder.getGame().getPlatform().getPlatformName());
		
		TextView tvServer = (TextView) findViewById(R.id.tvServer);
		tvServer.setText(String.valueOf(kaijuOrder.getGameServer()));
		
		TextView tvServerName = (TextView) findViewById(R.id.tvServerName);
		tvServerName.setText(kaijuOrder.getServerName());
		
		final TextView tvOrderId = (TextView) findViewById(R.id.tvOrderId);
		tvOrderId.setText(kaijuOrder.getOrderId());
		
		TextView tvCopy = (TextView) findViewById(R.id.tvCopy);
		tvCopy.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// 将订单号复制到剪贴板
				ClipData mClip = ClipData.newPlainText("text",tvOrderId.getText().toString());
				ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

				clipboardManager.setPrimaryClip(mClip);
				Toast.show(KaijuContentActivity.this, "复制到剪贴板");
			}
		});
		
		
		TextView tvState = (TextView) findViewById(R.id.tvState);
		String htmlString = "";
		// State "new" shows 寄售中, "done" and "confirmed" both show 售出, and any other value shows
		// 撤销.
		switch (kaijuOrder.getState()) {
		case "new":
			htmlString += "寄售中";
			break;
		case "done":
		case "confirmed":
			htmlString += "售出";
			break;
		default:
			htmlString += "撤销";
			break;
		}
		String pageFrom = getIntent().getStringExtra("shouyouxia.PageFrom");
		// Only when opened from my orders and an appeal exists, a red suffix is added: appeal
		// state "new" gives 申诉中 and anything else gives 申诉完成. For example, "done" with appeal
		// "new" renders as 售出(申诉中), with the font tag turned into color by Html.fromHtml.
		if (pageFrom.equals(PageFrom.From.MYORDER.toString()) && kaijuOrder.getAppeal()!=null){
			htmlString += "(<font color=\"#dc525b\">" + (kaijuOrder.getAppeal().getAppealstate().equals("new")?"申诉中":"申诉完成") + "</font>)";
		}
		tvState.setText(Html.fromHtml(htmlString));
		
		final TextView tvOrderInfo = (TextView) findViewById(R.id.tvOrderInfo);
		
		View llShowGameAccount = findViewById(R.id.llShowGameAccount);
		// One flag controls both the account row and the share icon.
		llShowGameAccount.setVisibility(isShowAccount?View.VISIBLE:View.GONE);
		imgShare.setVisibility(isShowAccount?View.VISIBLE:View.GONE);
		
		tvOrderInfo.setOnClickListener(new View.OnClickListener() {
				
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					
					// The popup is created once and reused; the transaction code is passed only
					// when the current user submitted the order, otherwise null.
					if(showGameAccountPopupWindow==null){
						showGameAccountPopupWindow = new ShowGameAccountPopupWindow(KaijuContentActivity.this);
					}
					showGameAccountPopupWindow.setPageFrom("kaiju");
					
					showGameAccountPopupWindow.showAtLocation(tvOrderInfo, Gravity.CENTER, 0, 0, kaijuOrder.getGameAccount(), kaijuOrder.isSubmitbyme()?kaijuOrder.getTransactionCode():null);
				}
			});
		
		imgShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new share popup is made on each tap, and its QQ results go to qqShareListener.
				sharingPopupWindows = new SharingPopupWindows(KaijuContentActivity.this, getString(R.string.app_name), getShareMessage(), qqShareListener);
				sharingPopupWindows.setWebPageUrl("https://www.game-market.example/m/sharing/index/kj_details.html?orderId="+kaijuOrder.getOrderId());
				sharingPopupWindows.showAtLocation(imgShare, Gravity.BOTTOM, 0, 0);
			}
		});
		
		TextView tvPrice = (TextView) findViewById(R.id.tvPrice);
		// The "0.00" pattern always gives two decimals, so a price of 12.5 shows as "12.50" in
		// both price views.
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		tvPrice.setText(decimalFormat.format(kaijuOrder.getPrice()));
		
		TextView tvDetail = (TextView) findViewById(R.id.tvDetail);
		tvDetail.setText(kaijuOrder.getDescription());
		
		TextView tvKaijuPrice = (TextView) findViewById(R.id.tvKaijuPrice);
		tvKaijuPrice.setText(decimalFormat.format(kaijuOrder.getPrice()));
		
		pvParent = findViewById(R.id.pvParent);
		pvBackground = findViewById(R.id.pvBackground);
		pvImg = (PhotoView) findViewById(R.id.pvImg);
		
		View tvKaijuDetailedImages = findViewById(R.id.tvKaijuDetailedImages);
		gvKaijuDetailedImages = (GridViewNoScroll) findViewById(R.id.gvKaijuDetailedImages);
		
		// INVISIBLE rather than GONE keeps the images area's space in the layout when the order
		// has no images.
		if(kaijuOrder.getImages()==null){
			tvKaijuDetailedImages.setVisibility(View.INVISIBLE);
			gvKaijuDetailedImages.setVisibility(View.INVISIBLE);
		}else{
			tvKaijuDetailedImages.setVisibility(View.VISIBLE);
			gvKaijuDetailedImages.setVisibility(View.VISIBLE);
			
			initKaijuImages();
			gvKaijuDetailedImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Grid cells are PhotoViews; the tapped cell's drawable and geometry are
					// copied so the viewer can grow from that cell.
					PhotoView photoView = (PhotoView)view;
					info = photoView.getInfo();
					pvImg.setImageDrawable(photoView.getDrawable());

					pvBackground.setAnimation(in) ;
					//显示图片展开dialog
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
							pvParent.setVisibility(View.GONE);
						}
					});
				}
			});
		}
		
		
		
		//购买提交按钮
		View llKaijuContentPay = findViewById(R.id.llKaijuContentPay);
		// The pay bar is hidden unless the order is still "new" and was not submitted by the
		// current user; nothing here makes it visible again.
		if (!kaijuOrder.getState().equals("new")||kaijuOrder.isSubmitbyme()) {
			llKaijuContentPay.setVisibility(View.GONE);
		}
		View tvKaijuBuy= findViewById(R.id.tvKaijuBuy);
		
		tvKaijuBuy .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(KaijuContentActivity.this, OrderWarningActivity.class);
				intent.putExtra("shouyouxia.type",
						Constant.OrderType.KaijuBuy);
				// The purchase is sent only after OrderWarningActivity returns OK, in
				// onActivityResult.
				startActivityForResult(intent, RequestCode.OrderWarning);
			}
		});
		
		svContent = (ScrollView)findViewById(R.id.svContent);
		View llContact = findViewById(R.id.llContact);
		TextView tvContact = (TextView) findViewById(R.id.tvContact);
		// The contact row appears only when opened from my orders with state "done"; its label
		// depends on whether the user is the submitter or the buyer.
		final String title = kaijuOrder.isSubmitbyme()?getString(R.string.contact_buyer):getString(R.string.contact_submitter);
		if(!PageFrom.From.MYORDER.toString().equals(pageFrom)||!kaijuOrder.getState().equals("done")){
			llContact.setVisibility(View.GONE);
		}else{
			tvContact.setText(title);
			llContact.setVisibility(View.VISIBLE);
		}
		
		llContact.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				String url = null;
				// The submitter gets the seller page and anyone else the buyer page. String.format
				// adds the current user's id and password and the order id as query parameters.
				if(kaijuOrder.isSubmitbyme()){
					url = "https://www.game-market.example/m/message/index/seller.html";
				}else{
					url = "https://www.game-market.example/m/message/index/buyer.html";
				}
				url = String.format(url + "?userId=%s&password=%s&orderId=%s",
						ShouYouXiaApplication.getCurrentUser().getId(),ShouYouXiaApplication.getCurrentUser().getPassword(),kaijuOrder.getOrderId());
				Intent intent = new Intent(KaijuContentActivity.this,WebViewActivity.class);
				intent.putExtra("shouyouxia.webview.title", title);
				intent.putExtra("shouyouxia.webview.url", url);
				startActivity(intent);
			}
		});
		
		// Built with the game's tags and the order's bindings, and set non-clickable; it replaces
		// the placeholder from fetchKaijuOrder.
		gameAccountBindingsAdapter = new GameAccountBindingsAdapter(KaijuContentActivity.this,kaijuOrder.getGame().getGameTags());
		gameAccountBindingsAdapter.setClickable(false);
		gameAccountBindingsAdapter.gameBinds(kaijuOrder.getBindings());
		((GridViewNoScroll) findViewById(R.id.gvGameBinds)).setAdapter(gameAccountBindingsAdapter);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// A screen opened by order id keeps the order it fetched.
		if(getIntent().hasExtra("shouyouxia.KaijuOrder")){
			kaijuOrder = (KaijuOrder) getIntent().getSerializableExtra("shouyouxia.KaijuOrder");
		}
		String orderId = getIntent().getStringExtra("shouyouxia.KaijuOrder.id");
		isShowAccount = getIntent().getBooleanExtra("shouyouxia.KaijuOrder.showAccount", false);
		
        if(kaijuOrder!=null){
        	initLayout();
        }
		
        if(orderId!=null){
        	fetchKaijuOrder(orderId, ShouYouXiaApplication.getCurrentUser().getId());
        }
        
        if(svContent!=null){
        	// Scrolls to y = 20 once initLayout has found the scroll view.
        	svContent.smoothScrollTo(0, 20);
        }
	}
	private void initKaijuImages(){
		if(kaijuOrder.getImages()!=null){
			if(kaijuService==null){
				kaijuService = KaijuService.getInstance(this);
			}
			// The stored image string is split on "<d>" by Format.deformatImagesStoreInDB, and the
			// service turns the parts into URLs for the grid; each cell's height comes from
			// kaiju_content_image_height.
			List<String> imagesURL = kaijuService.getImagesURL(Arrays.asList(Format.deformatImagesStoreInDB(kaijuOrder.getImages(), "<d>"))) ;
			NetworkImageViewAdapter networkImageViewAdapter = new NetworkImageViewAdapter(this, imagesURL, (int)getResources().getDimension(R.dimen.kaiju_content_image_height));
			gvKaijuDetailedImages.setAdapter(networkImageViewAdapter);
		}
	}
	private void fetchKaijuOrder(String orderId,String userId){
		if(kaijuService==null){
			kaijuService = KaijuService.getInstance(this);
		}
		// A placeholder adapter with empty tags gives onCreate something to set before the
		// response; initLayout replaces it once the order arrives.
		gameAccountBindingsAdapter = new GameAccountBindingsAdapter(KaijuContentActivity.this,"");
		gameAccountBindingsAdapter.setClickable(false);
		// The answer comes back through onResponse with HTTP_KAIJU_ORDER_ID.
		kaijuService.getOrderById(RequestCode.HTTP_KAIJU_ORDER_ID, orderId, userId);
	}
	@Override
	public void onResponse(int requestCode, Status status, String jsonMessage) {
		// Checks run in this order: state 76 only shows the kaiju_buy_same_person message, any
		// other non-zero state is mapped to an error and stops, and only state 0 reaches the buy
		// and fetch handling.
		if (status.getState() == 76) {
			Toast.show(this, getString(R.string.kaiju_buy_same_person));
		} else if (status.getState() != 0) {
			
			// 显示错误代码
			ErrorCodeMapping.map(this, status);
			return;
		} else if (requestCode == RequestCode.HTTP_KAIJU_ORDER_BUY) {
			try {
				// The shown order is cloned and the response is parsed into the copy, which goes
				// on with its price as the total. Pending requests are cancelled before leaving.
				// If cloning fails, only the stack trace is printed and nothing is opened.
				KaijuOrder updatedOrder = (KaijuOrder)kaijuOrder.clone();
				updatedOrder.parseKaijuOrderObject(jsonMessage);
				Intent intent = new Intent(KaijuContentActivity.this,OrderSubmitActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("shouyouxia.KaijuOrder", updatedOrder);
				intent.putExtras(bundle);
				intent.putExtra("shouyouxia.TotalMoney", updatedOrder.getPrice());
				intent.putExtra("shouyouxia.PageFrom", PageFrom.map(this));
				cancelRequest();
				startActivityForResult(intent,RequestCode.BUY_KAIJU_ORDER);
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		else {
			// A fetched order replaces the current one and rebuilds the layout; the info log below
			// still runs for every request in this branch, the fetch included.
			if(requestCode == RequestCode.HTTP_KAIJU_ORDER_ID){
				kaijuOrder = KaijuOrder.parseKaijuOrderObjectStatic(jsonMessage);
				initLayout();
			}
			Log.info(this.getClass(),"onResponse unknown message comes "+requestCode );
		}
	}
	
	private void buyKaijuOrder(){
		if(kaijuService==null){
			kaijuService = KaijuService.getInstance(this);
		}
		// The response arrives in onResponse with HTTP_KAIJU_ORDER_BUY.
		kaijuService.buyKaijuOrder(RequestCode.HTTP_KAIJU_ORDER_BUY, ShouYouXiaApplication.getCurrentUser().getId(), kaijuOrder.getOrderId());
	}
	
	@Override
	public void onBackPressed() {
		// With the image viewer open, back only runs the closing animation; a later back cancels
		// requests and leaves.
		if(pvParent!=null&&pvParent.getVisibility()==View.VISIBLE){
			pvBackground.startAnimation(out);
			pvImg.animaTo(info, new Runnable() {
				@Override
				public void run() {
					pvParent.setVisibility(View.GONE);
				}

			});
		}else{
			cancelRequest();
			super.onBackPressed();
		}
	}
	
	public void cancelRequest(){
		
		if(kaijuService!=null){
			// Clearing the field makes later calls create a new service.
			kaijuService.cancelRequest();
			kaijuService = null;
		}
	}
	
	private String getShareMessage(){
		String msg = null;
		// The submitter of a "new" order shares a selling message, the submitter in any other
		// state a sold message, and any other user a bought message.
		if(kaijuOrder.isSubmitbyme()){
			
			if(kaijuOrder.getState().equals("new")){
				msg = "我在手游侠正在出售一个超棒账号，赶紧来看看吧！";
			}else{
				msg = "我成功在手游侠出售了一个账号，赶紧来看看吧！";
			}
		}else{
			msg = "我在手游侠买到一个超棒的账号，赶紧来看看吧！";
		}
		return msg;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only OK results are handled; any other result code is ignored.
		if(resultCode == RESULT_OK) {
			if(requestCode == RequestCode.BUY_KAIJU_ORDER) {
				// A completed purchase passes OK back to whoever opened this screen.
				setResult(RESULT_OK);
				finish();
			}
			else {
				// QQ分享的返回
				if(requestCode == 10103){
					// The Tencent SDK reads the result and calls qqShareListener.
					Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
				}
				if(requestCode == RequestCode.OrderWarning) {
					buyKaijuOrder();
				}
				// This error log also runs after the QQ and warning results handled above.
				Log.error(this.getClass(), "unknown activity result comes "+requestCode);
			}
		}
	}
	/**
	 * Every outcome shows its own message and dismisses the share popup if it is still showing.
	 */
	protected IUiListener qqShareListener = new IUiListener(){

		@Override
		public void onComplete(Object arg0) {
			
			Toast.show(getApplicationContext(), getString(R.string.sharing_success));
			if(sharingPopupWindows!=null&&sharingPopupWindows.isShowing()){
				sharingPopupWindows.dismiss();
			}
		}

		@Override
		public void onError(UiError arg0) {
			Toast.show(getApplicationContext(), getString(R.string.sharing_failed));
			if(sharingPopupWindows!=null&&sharingPopupWindows.isShowing()){
				sharingPopupWindows.dismiss();
			}
		}

		@Override
		public void onCancel() {
			Toast.show(getApplicationContext(), getString(R.string.sharing_cancel));
			if(sharingPopupWindows!=null&&sharingPopupWindows.isShowing()){
				sharingPopupWindows.dismiss();
			}
		}
		
	};
}
