/*
 * Builds the home screen: a rotating advertisement banner, four staggered navigation tabs and a
 * floating notification button. On creation it sizes the banner and tabs from display metrics and
 * the stored screen size, then asks AdvertisementService for ads and NotificationService for a
 * notification check; both reply through onResponse, told apart by request code. Ads of type
 * KaiPin are set aside for a full-screen popup shown once their image loads, and the rest fill the
 * banner through NetworkImageHolderView. The tabs call back into this fragment, which locks all of
 * them while one animates and opens the matching activity when it ends. Ad taps in both places are
 * routed by mapURLtoType to an in-app web popup, an activity action or an outside browser.
 */
package com.elretro.shouyouxia.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.activity.ChongzhiActivity;
import com.elretro.shouyouxia.activity.DailianActivity;
import com.elretro.shouyouxia.activity.HelpCenterActivity;
import com.elretro.shouyouxia.activity.KaijuActivity;
import com.elretro.shouyouxia.activity.WebViewActivity;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.customview.FloatingActionButton;
import com.elretro.shouyouxia.customview.MovableTab;
import com.elretro.shouyouxia.http.ErrorCodeMapping;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.Status;
import com.elretro.shouyouxia.http.service.NotificationService;
import com.elretro.shouyouxia.http.service.advertisement.AdvertisementService;
import com.elretro.shouyouxia.lib.Log;
import com.elretro.shouyouxia.lib.RequestCode;
import com.elretro.shouyouxia.model.Advertisement;
import com.elretro.shouyouxia.popupwindow.AdvertisePopupWindow;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment implements ServiceListener, MovableTab.MovableTabListener, FloatingActionButton.OnFloatingButtonClicked {

    /**
     * Banner width-to-height ratio; the banner's height is its available width divided by this.
     */
    private static final float advHeightWidth = 2.13f;
    private NotificationService notificationService;
    private ConvenientBanner convenientBanner;
    private CirclePageIndicator cpiGuideIndicator;
    private MovableTab mtChongzhi;
    private MovableTab mtDailian;
    private MovableTab mtKaiju;
    private MovableTab mtHelp;
    private View title;
    private FloatingActionButton notification;


    /**
     * Tag from the latest notification check; it is compared with the saved tag to pick the icon,
     * and it becomes the saved tag when the button is clicked.
     */
    private String notificationTag;

    public static final String FragmentTag = MainFragment.class.getSimpleName();
    /**
     * Holds the most recent in-app web popup opened from an ad tap; each such tap replaces it.
     */
    private AdvertisePopupWindow advertisePopupWindow;

    public MainFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.info(getClass(), "onCreateView");

        // Reset so that a button click before the check replies stores an empty tag, not one left
        // over from an earlier view of this instance.
        notificationTag = "";

        View fragmentView = inflater.inflate(R.layout.fragment_main, container, false);

        title = fragmentView.findViewById(R.id.tvTitle);
        mtChongzhi = (MovableTab)fragmentView.findViewById(R.id.mtChongzhi);
        mtDailian = (MovableTab)fragmentView.findViewById(R.id.mtDailian);
        mtKaiju = (MovableTab)fragmentView.findViewById(R.id.mtKaiju);
        mtHelp = (MovableTab)fragmentView.findViewById(R.id.mtHelp);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        convenientBanner = (ConvenientBanner)fragmentView.findViewById(R.id.cbMainAdvertisement);
        cpiGuideIndicator = (CirclePageIndicator)fragmentView.findViewById(R.id.cpiGuideIndicator);
        ViewGroup.LayoutParams layoutParams = convenientBanner.getLayoutParams();
        // Banner fills the screen width minus the left and right margins, at the fixed ratio; for
        // example, 1080 px wide with 30 px margins gives (1080 - 60) / 2.13 = 478 px after
        // truncation.
        layoutParams.height = (int)((displayMetrics.widthPixels - getResources().getDimension(R.dimen.main_advertisement_margin_left_right) * 2) / advHeightWidth);
        convenientBanner.setLayoutParams(layoutParams);

        notification = (FloatingActionButton) fragmentView.findViewById(R.id.fab_notification);
        notification.setOnFloatingButtonClicked(this);

        // The screen's height and width, stored by LauncherActivity.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("2", Context.MODE_PRIVATE);
        // Both values read as 0 when nothing was stored under these keys.
        int fragmentHeight = sharedPreferences.getInt("2.1", 0);
        int fragmentWidth = sharedPreferences.getInt("2.2", 0);

        float titleHeight = getResources().getDimension(R.dimen.page_title_height);
        float menuHeight = getResources().getDimension(R.dimen.main_navigator_height);
        // Space left for the tabs: stored height minus banner, page title, bottom navigator and
        // two and a half banner margins. It reads the banner height back from its layout params,
        // so it must come after the banner is resized above.
        int validHeight = (int)(fragmentHeight - convenientBanner.getLayoutParams().height - titleHeight - menuHeight - getResources().getDimension(R.dimen.main_advertisement_margin_left_right) - getResources().getDimension(R.dimen.main_advertisement_margin_left_right) - getResources().getDimension(R.dimen.main_advertisement_margin_left_right)/2);

        // Tab height and overlap as proportions of the space left below the banner
        int movableTabHeight = validHeight * 380 / 1280;
        // Integer math multiplies before dividing to keep precision; with validHeight 1000 the tab
        // is 380000 / 1280 = 296 px and deltaHeight is 40000 / 1280 = 31 px.
        int deltaHeight = validHeight * 40 / 1280;

        resize_menu(movableTabHeight, fragmentWidth/2, deltaHeight);

        AdvertisementService advertisementService = AdvertisementService.getInstance(this);
        // The reply is handled in onResponse under RequestCode.HTTP_ADVERTISEMENT; the current
        // user must already be set, since its id is read here.
        advertisementService.fetch_advertisements(RequestCode.HTTP_ADVERTISEMENT, ShouYouXiaApplication.getCurrentUser().getId());

        // Each tab reports its animation start and stop back to this fragment through the two
        // callbacks below.
        mtChongzhi.setMovableTabListener(this);
        mtDailian.setMovableTabListener(this);
        mtKaiju.setMovableTabListener(this);
        mtHelp.setMovableTabListener(this);

        checkNotification();

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checks again each time the fragment resumes, so coming back from the notification page
        // refreshes the icon; on first display this follows the check already made in
        // onCreateView.
        checkNotification();
    }

    /**
     * Creates the service on first use and keeps it in a field so later checks reuse it;
     * onResponse handles CHECK_NOTIFICATION replies by updating the button's icon.
     */
    private void checkNotification() {
        if (notificationService == null) {
            notificationService = NotificationService.getInstance(this);
        }
        notificationService.checkNewNotification();
    }

    /**
     * Gives all four tabs the same height and sets the top margins of the last three to multiples
     * of the step movableTabHeight - 2 * deltaHeight. With height 296 and delta 31 the step is
     * 234, giving top margins of 468 for Dailian, 234 for Kaiju and 702 for Help; Chongzhi keeps
     * the margin from its layout.
     */
    private void resize_menu(int movableTabHeight, int movableTabWidth, int deltaHeight) {

        ViewGroup.LayoutParams lpChongzhi = mtChongzhi.getLayoutParams();
        lpChongzhi.height = movableTabHeight;
        mtChongzhi.setLayoutParams(lpChongzhi);


        // This cast requires the three later tabs to sit directly in a LinearLayout; the first tab
        // uses plain ViewGroup params and gets no margin.
        LinearLayout.LayoutParams lpDailian = (LinearLayout.LayoutParams)mtDailian.getLayoutParams();
        lpDailian.height = movableTabHeight;
        lpDailian.topMargin = (movableTabHeight - deltaHeight * 2 ) * 2;
        mtDailian.setLayoutParams(lpDailian);

        LinearLayout.LayoutParams lpKaiju = (LinearLayout.LayoutParams)mtKaiju.getLayoutParams();
        lpKaiju.height = movableTabHeight;
        lpKaiju.topMargin = movableTabHeight - deltaHeight * 2;
        mtKaiju.setLayoutParams(lpKaiju);

        LinearLayout.LayoutParams lpHelp = (LinearLayout.LayoutParams)mtHelp.getLayoutParams();
        lpHelp.height = movableTabHeight;
        lpHelp.topMargin = (movableTabHeight - deltaHeight * 2)*3;
        mtHelp.setLayoutParams(lpHelp);
    }

    @Override
    public void onClickedAnimationStart(int tag) {
        mtChongzhi.setIsClickable(false);
        mtDailian.setIsClickable(false);
        mtKaiju.setIsClickable(false);
        mtHelp.setIsClickable(false);

        switch(tag) {
            default: {break;}
        }
    }

    @Override
    public void onClickedAnimationStop(int tag) {
        mtChongzhi.setIsClickable(true);
        mtDailian.setIsClickable(true);
        mtKaiju.setIsClickable(true);
        mtHelp.setIsClickable(true);

        // The tag is the drawable resource id of the tapped tab, so each case matches one tab's
        // image; an unknown tag only re-enables the tabs.
        Intent intent;

        switch(tag) {
            case R.drawable.main_chongzhi: {
                intent = new Intent(getActivity(), ChongzhiActivity.class);
                startActivity(intent);
                break;
            }
            case R.drawable.main_dailian: {
                intent = new Intent(getActivity(), DailianActivity.class);
                startActivity(intent);
                break;
            }
            case R.drawable.main_kaiju: {
                intent = new Intent(getActivity(), KaijuActivity.class);
                startActivity(intent);
                break;
            }
            case R.drawable.main_help: {
                intent = new Intent(getActivity(), HelpCenterActivity.class);
                startActivity(intent);
                break;
            }
            default: {break;}
        }
    }

    @Override public void onFloatingButtonClicked() {
        // Storing the current tag checks off the new notification icon
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("2.7", Context.MODE_PRIVATE).edit();
        editor.putString("2.8", notificationTag);
        editor.apply();

        // Passes the page title and address to the web view activity as string extras.
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("shouyouxia.webview.title", getString(R.string.notification));
        intent.putExtra("shouyouxia.webview.url", "https://www.portal.example/m/notification.html");
        startActivity(intent);
    }

    /**
     * Single callback for both services. A nonzero status state means failure: only advertisement
     * failures are shown through ErrorCodeMapping, and others are dropped. On success each branch
     * returns once handled, so reaching the final log means either an unknown request code or a
     * parse error in one of the branches.
     */
    @Override
    public void onResponse(int requestType, Status status, String response) {
        Log.info(getClass(), "onResponse response data " + requestType + " " + response + " " + status.toString());
        ObjectMapper mapper;

        if(status.getState() != 0){
            switch (requestType) {
                case RequestCode.HTTP_ADVERTISEMENT:{
                    ErrorCodeMapping.map(getActivity(), status);
                    break;
                }
                default: break;
            }
            return;
        }else{

            if (requestType == RequestCode.HTTP_ADVERTISEMENT) {
                mapper = new ObjectMapper();
                try {
                    // Takes the advertisements array and parses its text again as a list of
                    // Advertisement, using a collection JavaType.
                    JsonNode advertisementsNode = mapper.readTree(response).get("advertisements");
                    String advertisementStr = advertisementsNode.toString();

                    JavaType advertisementType = mapper.getTypeFactory().constructCollectionType(ArrayList.class, Advertisement.class);
                    List<Advertisement> advertisements = mapper.readValue(advertisementStr, advertisementType);
                    List<Advertisement> advLunBo = new ArrayList<>();
                    Advertisement advKaipin = null;

                    // KaiPin ads are kept aside for the popup; if several arrive, the last one
                    // wins. All others, in the order received, feed the banner.
                    for (Advertisement advertisement:advertisements){
                        if("KaiPin".equals(advertisement.getAdvType())){
                            advKaipin = advertisement;
                        }else{
                            advLunBo.add(advertisement);
                        }
                    }

                    // The banner creates one NetworkImageHolderView per page and turns pages every
                    // 3000 ms.
                    convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
                        @Override
                        public NetworkImageHolderView createHolder() {
                            return new NetworkImageHolderView();
                        }
                    }, advLunBo).startTurning(3000);

                    // The indicator shares the banner's ViewPager and passes page changes on to
                    // the banner's own listener.
                    cpiGuideIndicator.setViewPager(convenientBanner.getViewPager());
                    cpiGuideIndicator.setOnPageChangeListener(convenientBanner.getOnPageChangeListener());

                    if(advKaipin != null) {
                        final String url = advKaipin.getUrl();

                        // The popup image is cached in memory only, unlike banner images, which
                        // are also cached on disk.
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .showImageOnLoading(R.drawable.advertisement_default)
                                .showImageOnFail(R.drawable.advertisement_default)
                                .cacheInMemory(true)
                                .cacheOnDisk(false)
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .build();

                        // Only a completed load with a non-null bitmap opens the popup; failures
                        // and cancellations do nothing.
                        ImageLoader.getInstance().loadImage("https://media.example:8443/ImageApp/" + advKaipin.getName(), options, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                if (bitmap != null) {
                                    Log.info(MainFragment.class, "load complete width:" + bitmap.getWidth() + " " +
                                            "height:" + bitmap.getHeight());
                                    showAdvertisementPopup(bitmap, url);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });
                    }
                    return;

                } catch (IOException e) {
                    // After a parse error, control falls through the checks below and ends at the
                    // unknown-message log.
                    e.printStackTrace();
                }
            }

            if(requestType == RequestCode.CHECK_NOTIFICATION){
                mapper = new ObjectMapper();
                try {
                    JsonNode tagNode = mapper.readTree(response).get("tag");
                    // Decodes the tag node as a JSON string, so the value kept has no surrounding
                    // quotes.
                    notificationTag = mapper.readValue(tagNode.toString(), String.class);

                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("2.7", Context.MODE_PRIVATE);
                    String oldNotificationTag = sharedPreferences.getString("2.8", "");

                    // Any difference from the tag saved at the last button click shows the
                    // new-notification icon, including a nonempty tag when nothing has been saved
                    // yet, since the saved value then defaults to empty.
                    if (!oldNotificationTag.equals(notificationTag)) {
                        notification.setBackgroundResource(R.drawable.new_notification);
                    } else {
                        notification.setBackgroundResource(R.drawable.fab_notification);
                    }
                    return;

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Log.info(getClass(), "onResponse unknown message comes " + requestType);
    }

    /**
     * Scales the popup image to the screen width less 300 px, keeping its aspect ratio, and shows
     * it in a full-screen focusable popup. For a 1080 px screen and a 600 x 900 image, targetWidth
     * is 780 and targetHeight is 900 * 780 / 600 = 1170, so both scale factors are 1.3.
     */
    private void showAdvertisementPopup(Bitmap bitmap, final String url) {
        View popupView = getActivity().getLayoutInflater().inflate(R.layout.layout_advertisement_popup_window, null);

        ImageView ivAdvertise = (ImageView) popupView.findViewById(R.id.ivAdvertise);

        WindowManager manager = getActivity().getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metrics);

        int targetWidth = metrics.widthPixels - 300;
        int targetHeight = (bitmap.getHeight() * targetWidth) / bitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale((float) targetWidth / bitmap.getWidth(), (float) targetHeight / bitmap.getHeight());
        Bitmap target = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        ivAdvertise.setImageBitmap(target);

        final PopupWindow window = new PopupWindow(popupView, metrics.widthPixels, metrics.heightPixels);
        window.setAnimationStyle(R.style.advertise_popup_anim);
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        window.update();
        // A drop-down sits below its anchor; the negative offset of the title's height lifts the
        // popup so it starts at the title's top.
        window.showAsDropDown(title, 0, -title.getLayoutParams().height);

        ivAdvertise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.info(MainFragment.class, "Image clicked");
                // A null url leaves the popup open; otherwise the popup is dismissed after
                // routing, even when mapURLtoType returned null and nothing was opened.
                if (url != null) {
                    URLType urlType = mapURLtoType(url);

                    if (urlType == URLType.http) {
                        advertisePopupWindow = new AdvertisePopupWindow(getActivity(), url);
                        advertisePopupWindow.showAtLocation(title, Gravity.CENTER, 0, 0);
                    } else if (urlType == URLType.activity) {
                        Intent intent = new Intent();
                        String filter = url.replace("activity://", "").trim();
                        intent.setAction(filter);
                        startActivity(intent);
                    }

                    if (urlType == URLType.ext_http) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.replaceFirst("^ext_", "")));
                        startActivity(browserIntent);
                    }

                    window.dismiss();
                }
            }
        });

        ImageView close = (ImageView) popupView.findViewById(R.id.ivClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });
    }

    private enum URLType {
        http,
        activity,
        ext_http
    }

    /**
     * Sorts a url by the text before its first "://": http and https open in the app, the ext_
     * forms go to an outside browser, and activity starts an intent action. Any other scheme
     * returns null, which matches no branch in either caller.
     */
    private URLType mapURLtoType(String url) {
        URLType type = null;
        String[] splitURL = url.split("://");

        switch (splitURL[0]) {
            case "http":
            case "https":
                type = URLType.http;
                break;
            case "ext_http":
            case "ext_https":
                type = URLType.ext_http;
                break;
            case "activity":
                type = URLType.activity;
                break;
        }

        return type;
    }

    /**
     * Banner page holder: createView makes a centre-cropped ImageView and UpdateUI fills it with
     * the ad image and its tap routing. The field ties the two calls together, so UpdateUI depends
     * on createView having run first for this holder.
     */
    private class NetworkImageHolderView implements Holder<Advertisement> {
        private ImageView imageView;
        private final String imageApp = "https://media.example:8443/ImageApp/";

        NetworkImageHolderView () {
        }

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, final Advertisement advertisement) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.advertisement_default)
                    .showImageOnFail(R.drawable.advertisement_default)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            // The bitmap is set by hand when loading completes, on the ImageView this holder
            // created; nothing is set here if loading fails.
            ImageLoader.getInstance().loadImage(imageApp + advertisement.getName(), options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    imageView.setImageBitmap(loadedImage);
                }
            });

            // Same routing as the popup image, except that the web popup is centred on the tapped
            // page and there is no window to dismiss.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (advertisement.getUrl() != null) {
                        URLType urlType = mapURLtoType(advertisement.getUrl());

                        if (urlType == URLType.http) {
                            advertisePopupWindow = new AdvertisePopupWindow(getActivity(), advertisement.getUrl());
                            advertisePopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                        } else if (urlType == URLType.activity) {
                            Intent intent = new Intent();
                            String filter = advertisement.getUrl().replace("activity://", "").trim();
                            intent.setAction(filter);
                            startActivity(intent);
                        }

                        if (urlType == URLType.ext_http) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(advertisement.getUrl().replaceFirst("^ext_", "")));
                            startActivity(browserIntent);
                        }
                    }
                }
            });
        }
    }
}
