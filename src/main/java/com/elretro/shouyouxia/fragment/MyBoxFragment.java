/*
 * Builds the profile screen for the logged-in user and keeps it in sync with the server and the
 * screens it opens. The user is read from the application in onCreateView and pushed into the
 * views by updateUserInfo and its init helpers. Edits to the nickname or QQ, and profile and
 * order-count refreshes, go through a lazily created UserInfoService. Every request reports back
 * to onResponse under a RequestCode id. Screens opened for a result (phone, passwords, identity
 * check, avatar) report back to onActivityResult, which reloads the user from the application and
 * redraws the affected views. cancelRequest runs before or after most navigation and on every
 * hide/show change, and it drops the service, so the next request builds a new one.
 */
package com.elretro.shouyouxia.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.activity.AvatarCaptureActivity;
import com.elretro.shouyouxia.activity.ChangePasswordActivity;
import com.elretro.shouyouxia.activity.ChangePhoneNumActivity;
import com.elretro.shouyouxia.activity.CheckIdActivity;
import com.elretro.shouyouxia.activity.HelpCenterActivity;
import com.elretro.shouyouxia.activity.ImageGalleryActivity;
import com.elretro.shouyouxia.activity.MyChongzhiOrderActivity;
import com.elretro.shouyouxia.activity.MyCouponsActivity;
import com.elretro.shouyouxia.activity.MyDailianOrderReceiveActivity;
import com.elretro.shouyouxia.activity.MyDailianOrderSubmitActivity;
import com.elretro.shouyouxia.activity.MyKaijuOrderBuyActivity;
import com.elretro.shouyouxia.activity.MyKaijuOrderSellActivity;
import com.elretro.shouyouxia.activity.MyScOrderActivity;
import com.elretro.shouyouxia.activity.SettingActivity;
import com.elretro.shouyouxia.activity.WalletActivity;
import com.elretro.shouyouxia.activity.WalletPasswordSetActivity;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.customview.CustomProgress;
import com.elretro.shouyouxia.event.UnreadMessageEvent;
import com.elretro.shouyouxia.http.ErrorCodeMapping;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.Status;
import com.elretro.shouyouxia.http.service.userinfo.UserInfoService;
import com.elretro.shouyouxia.lib.Format;
import com.elretro.shouyouxia.lib.Log;
import com.elretro.shouyouxia.lib.RequestCode;
import com.elretro.shouyouxia.lib.Toast;
import com.elretro.shouyouxia.model.User;
import com.elretro.shouyouxia.popupwindow.SimplePopupWindow;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements ServiceListener so that UserInfoService can call onResponse; the service is obtained
 * with this fragment as its listener.
 */
public class MyBoxFragment extends Fragment implements ServiceListener {

    /**
     * Public constant holding the class's simple name, "MyBoxFragment".
     */
    public static final String FragmentTag = MyBoxFragment.class.getSimpleName();

    private ImageView myboxHead;
    private CustomProgress customProgress;
    private TextView tvMyBoxNick;
    private TextView tvContentHintQQ;
    private TextView tvActionQQ;
    private ImageView ivDailianType;
    private TextView tvDailianAbility;
    private LinearLayout goodRateView;
    private TextView tvContentHintNick;
    private TextView tvActionNick;
    private TextView tvContentHintPhone;
    private TextView tvActionWalletPassword;
    private ScrollView svContent;
    private TextView tvTotalList;
    private TextView tvAllOrder;
    private TextView tvGoodRate;

    /**
     * Working copy of the current user that every view-filling method reads. It is replaced by
     * parsed server data in onResponse and re-read from the application in onActivityResult, so
     * the two sources can differ between those points.
     */
    private User user;
    private String imagePath;

    /**
     * Null until the first request. Each request method creates it on demand with
     * getInstance(this), and cancelRequest sets it back to null after cancelling its requests.
     */
    private UserInfoService userInfoService;

    /**
     * Inflates the layout and caches the views that later refreshes write to, then wires every row
     * click, fills the views from the current user, and may schedule the QQ prompt. May return
     * null per the annotation, although this body always returns the inflated view.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.info(getClass(), "onCreateView");

        View view = inflater.inflate(R.layout.fragment_my_box, container, false);
        // Must run before updateUserInfo and the QQ check below, since both dereference user.
        user = ShouYouXiaApplication.getCurrentUser();

        // One progress dialog shared by all requests. onResponse dismisses it for any response,
        // including the ability request, which never shows it.
        customProgress = new CustomProgress(getActivity());
        tvMyBoxNick = (TextView) view.findViewById(R.id.tvMyBoxNick);
        tvContentHintQQ = (TextView) view.findViewById(R.id.tvContentHintQQ);
        tvActionQQ = (TextView) view.findViewById(R.id.tvActionQQ);
        ivDailianType = (ImageView) view.findViewById(R.id.ivDailianType);
        tvDailianAbility = (TextView) view.findViewById(R.id.tvDailianAbility);
        tvContentHintNick = (TextView) view.findViewById(R.id.tvContentHintNick);
        tvActionNick = (TextView) view.findViewById(R.id.tvActionNick);
        tvContentHintPhone = (TextView) view.findViewById(R.id.tvContentHintPhone);
        tvActionWalletPassword = (TextView) view.findViewById(R.id.tvActionWalletPassword);
        svContent = (ScrollView) view.findViewById(R.id.svContent);
        tvTotalList=(TextView)view.findViewById(R.id.complite_num);
        tvAllOrder=(TextView)view.findViewById(R.id.all_order_num);
        tvGoodRate=(TextView)view.findViewById(R.id.good_rate);
        goodRateView=(LinearLayout)view.findViewById(R.id.pingfen);

        //头像点击事件
        myboxHead=(ImageView)view.findViewById(R.id.mybox_head);
        // Tapping the avatar opens an action sheet with two choices. Position 0 takes a photo,
        // position 1 picks one from the album, and any other position does nothing. Both paths
        // later meet in onActivityResult, which sends the picture to AvatarCaptureActivity.
        myboxHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开alertview
                AlertView mAlertView = new AlertView("上传头像", null, "取消", null,
                        new String[]{"拍照", "从相册中选择"},
                        getActivity(), AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == 0) {
                            getImageFromCamera();
                        } else if (position == 1) {
                            getImageFromAlbum();
                        }
                    }
                });
                mAlertView.show();
            }
        });
        // The rows below delegate to the private on...Clicked methods, which decide whether to
        // wait for a result and when to cancel requests.
        view.findViewById(R.id.llNick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNickNameClicked();
            }
        });
        view.findViewById(R.id.llQQ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onQQClicked();
            }
        });
        view.findViewById(R.id.llId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onIdCardUploadClicked();
            }
        });
        view.findViewById(R.id.llWallet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWalletClicked();
            }
        });
        view.findViewById(R.id.llCoupon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                onCouponClicked();
            }
        });
        view.findViewById(R.id.llBindPhone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBindingPhoneClicked();
            }
        });
        view.findViewById(R.id.llLoginPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginPasswordClicked();
            }
        });
        view.findViewById(R.id.llWalletPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWalletPasswordClicked();
            }
        });
        view.findViewById(R.id.llHelpCenter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHelpCenterClicked();
            }
        });
        view.findViewById(R.id.llSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSettingClicked();
            }
        });

        // Each order-list entry in this group opens its screen without waiting for a result, then
        // cancels pending service requests, so nothing from this fragment is left running while
        // the user is on that screen.
        view.findViewById(R.id.myChongzhiOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyChongzhiOrderActivity.class);
                startActivity(intent);
                cancelRequest();
            }
        });

        view.findViewById(R.id.mySubmitDailian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyDailianOrderSubmitActivity.class);
                startActivity(intent);
                cancelRequest();
            }
        });

        view.findViewById(R.id.mySellKaiju).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyKaijuOrderSellActivity.class);
                startActivity(intent);
                cancelRequest();
            }
        });

        view.findViewById(R.id.myReceiveDailian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyDailianOrderReceiveActivity.class);
                startActivity(intent);
                cancelRequest();
            }
        });

        view.findViewById(R.id.myBuyKaiju).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyKaijuOrderBuyActivity.class);
                startActivity(intent);
                cancelRequest();
            }
        });
        view.findViewById(R.id.myBuySC).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyScOrderActivity.class);
                startActivity(intent);
                cancelRequest();
            }
        });

        // Opens an IM chat with a customer-service contact. The IM kit instance is keyed by the id
        // of the user currently held by the application, not by the user field.
        view.findViewById(R.id.fabContactMainService).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getCurrentUser() is called again here at click time, so a user replaced in the
                // application after onCreateView is the one used.
                YWIMKit mIMKit = YWAPI.getIMKitInstance(ShouYouXiaApplication.getCurrentUser().getId(), "YOUR_APP_KEY");
                EServiceContact contact = new EServiceContact("示例客服", 0);
                Intent intent = mIMKit.getChattingActivityIntent(contact);
                startActivity(intent);

            }
        });

        // Fills every profile view once from the user read above; the server refresh in onStart or
        // onHiddenChanged later overwrites them.
        updateUserInfo();

        // A user with no QQ is asked for one as soon as the view is in its window. An empty answer
        // just closes the popup and leaves QQ unset, so the prompt appears again next time.
        if(user.getQq() == null){
            tvMyBoxNick.post(new Runnable() {
                @Override
                public void run() {
                    onQQClicked();
                }
            });
        }
        return view;
    }

    /**
     * Refreshes the profile and fetches the order counts only when isVisible() is true. A fragment
     * that starts hidden skips both, and it gets the profile, but not the counts, through
     * onHiddenChanged(false).
     */
    @Override
    public void onStart() {
        super.onStart();
        if (isVisible()) {
            refreshUser();
            getDaiLianAbility();
        }
    }

    /**
     * Runs when the fragment is hidden or shown, for example when switching tabs. Both directions
     * cancel pending requests; showing also scrolls back to the top and starts a fresh profile
     * refresh.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        Log.info(getClass(), "onHiddenChanged " + hidden);

        // Without this, a dialog shown for a request cancelled on the next line could stay on
        // screen over another tab.
        if (hidden && customProgress.isShowing()) {
            customProgress.dismiss();
        }

        // Drops the service as well, so the refreshUser call below creates a new one.
        cancelRequest();

        // Only the profile is refreshed on show. The done, submitted and good-rate counts keep the
        // values from the last onStart.
        if (!hidden) {
            svContent.smoothScrollTo(0, 0);
            refreshUser();
        }
    }

    /**
     * Redraws every user-derived view from the user field. The result handlers call it after
     * returning from the phone, wallet password and avatar screens, and onResponse calls it after
     * a profile refresh.
     */
    private void updateUserInfo() {
        initNickName();
        initAvatar();
        initQQ();
        initDlType();

        // The phone number is shown in the short form produced by Format.formatPhoneNumShort; the
        // full number is not shown here.
        tvContentHintPhone.setText(Format.formatPhoneNumShort(user.getPhone()));
        // The wallet-password row's action text reads "modify" when a password exists and
        // "setting" otherwise. The same choice is sent to WalletPasswordSetActivity as its mode in
        // onWalletPasswordClicked.
        tvActionWalletPassword.setText(user.isPasswordSet() ? getString(R.string.modify) : getString(R.string.setting));
    }

    /**
     * Shows a text-input popup centred over the screen for a new nickname. The request is sent
     * only when the popup reports its input through the listener.
     */
    private void onNickNameClicked() {
        final SimplePopupWindow simplePopupWindow = new SimplePopupWindow(getActivity(),
                getString(R.string.modify_nick_name), R.string.modify_nick_name_hint, InputType.TYPE_CLASS_TEXT, 20);
        simplePopupWindow.showAtLocation(tvMyBoxNick, Gravity.CENTER, 0, 0);
        simplePopupWindow.setOnInputFinishedListener(new SimplePopupWindow.OnInputFinishedListener() {
            @Override
            public void onFinished(String name) {
                // An empty or null entry sends no request and leaves the nickname unchanged; the
                // popup closes either way on the next step.
                if (!TextUtils.isEmpty(name)) {
                    setNickName(name);
                }
                simplePopupWindow.dismiss();
            }
        });
    }

    /**
     * Same flow as the nickname popup but with numeric input. It is also shown automatically from
     * onCreateView when the user has no QQ.
     */
    private void onQQClicked() {
        final SimplePopupWindow simplePopupWindow = new SimplePopupWindow(getActivity(),
                getString(R.string.modify_qq), R.string.modify_qq_hint, InputType.TYPE_CLASS_NUMBER, 20);
        simplePopupWindow.showAtLocation(tvMyBoxNick, Gravity.CENTER, 0, 0);
        simplePopupWindow.setOnInputFinishedListener(new SimplePopupWindow.OnInputFinishedListener() {
            @Override
            public void onFinished(String number) {
                // Only a non-empty number is sent with setQQ; the result arrives in onResponse as
                // HTTP_SET_QQ, which redraws the QQ row.
                if (!TextUtils.isEmpty(number)) {
                    setQQ(number);
                }
                simplePopupWindow.dismiss();
            }
        });
    }

    /**
     * Opens the identity check and waits for HTTP_CHECK_ID. An OK result redraws only the
     * helper-type badge through initDlType.
     */
    private void onIdCardUploadClicked() {
        cancelRequest();
        Intent intent = new Intent(getActivity(), CheckIdActivity.class);
        // Passes the current helper type string, which may be null, under the
        // "shouyouxia.activity" extra key.
        intent.putExtra("shouyouxia.activity", user.getDlType());
        startActivityForResult(intent, RequestCode.HTTP_CHECK_ID);
    }

    /**
     * A user without a wallet password is told so and sent to set one first, instead of the
     * wallet. Either way, pending requests are cancelled after the new screen is started.
     */
    private void onWalletClicked() {
        if (!user.isPasswordSet()) {
            Intent intent = new Intent(getActivity(), WalletPasswordSetActivity.class);
            Toast.show(getActivity(), getString(R.string.walletPasswordMissing));
            startActivity(intent);
            cancelRequest();
        } else {
            Intent intent = new Intent(getActivity(), WalletActivity.class);
            startActivity(intent);
            cancelRequest();
        }
    }

    /**
     * Opens the coupon list with the "shouyouxia.coupon.canLocked" extra set to true; no result is
     * expected.
     */
    private void onCouponClicked(){
        Intent intent=new Intent(getActivity(),MyCouponsActivity.class);
        intent.putExtra("shouyouxia.coupon.canLocked",true);
        startActivity(intent);
        cancelRequest();
    }

    /**
     * Requests are cancelled before starting, and the CHANGE_PHONE result triggers a full
     * updateUserInfo so the short phone number is redrawn.
     */
    private void onBindingPhoneClicked() {
        cancelRequest();
        Intent intent = new Intent(getActivity(), ChangePhoneNumActivity.class);
        startActivityForResult(intent, RequestCode.CHANGE_PHONE);
    }

    /**
     * The CHANGE_PASSWORD result only reloads the user field in onActivityResult; no view is
     * redrawn for it.
     */
    private void onLoginPasswordClicked() {
        cancelRequest();
        Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
        startActivityForResult(intent, RequestCode.CHANGE_PASSWORD);
    }

    /**
     * The type extra is the localized label text itself, not a code, so the receiving screen gets
     * "modify" or "setting" in the current language.
     */
    private void onWalletPasswordClicked() {
        cancelRequest();
        Intent intent = new Intent(getActivity(), WalletPasswordSetActivity.class);
        intent.putExtra("shouyouxia.wallet.set.type", user.isPasswordSet() ? getString(R.string.modify) : getString(R.string.setting));
        startActivityForResult(intent, RequestCode.CHANGE_WALLET_PASSWORD);
    }

    /**
     * Settings and help-center entries start their screens without a result and then cancel
     * requests, like the order entries.
     */
    private void onSettingClicked(){
        Intent intent=new Intent(getActivity(),SettingActivity.class);
        startActivity(intent);
        cancelRequest();
    }

    private void onHelpCenterClicked(){
        Intent intent=new Intent(getActivity(),HelpCenterActivity.class);
        startActivity(intent);
        cancelRequest();
    }

    /**
     * The header falls back to the short phone number when there is no nickname. The nickname
     * row's hint copies whatever the header shows, so both always match.
     */
    private void initNickName() {
        tvMyBoxNick.setText(user.getNick() == null ? Format.formatPhoneNumShort(user.getPhone()) : user.getNick());
        tvContentHintNick.setText(tvMyBoxNick.getText());
        // The action text switches between "setting" and "modify" by whether a nickname exists,
        // the same rule the QQ and wallet-password rows use.
        tvActionNick.setText(user.getNick() == null ? getString(R.string.setting) : getString(R.string.modify));
    }

    /**
     * Shows the bundled default avatar when there is no head image URL. Otherwise ImageLoader
     * loads the URL and shows the default while loading or on failure.
     */
    private void initAvatar(){
        if(user.getHeadImg() == null){
            myboxHead.setImageResource(R.drawable.avator);
        }else {
            // Images are cached in memory only, not on disk, and decoded as RGB_565, which uses 2
            // bytes per pixel instead of 4 for ARGB_8888.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.avator)
                    .showImageOnFail(R.drawable.avator)
                    .cacheInMemory(true)
                    .cacheOnDisk(false)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            ImageLoader.getInstance().displayImage(user.getHeadImg(),myboxHead,options);
        }

    }

    /**
     * A null QQ shows a fixed placeholder text and a "setting" action; an empty string is not
     * treated as missing here.
     */
    private void initQQ() {
        tvContentHintQQ.setText(user.getQq() == null ? "暂无设置" : user.getQq());
        tvActionQQ.setText(user.getQq() == null ?  getString(R.string.setting) : getString(R.string.modify));
    }

    /**
     * Maps the user's helper type string to a badge icon, a level label and the visibility of the
     * rating block. A null type hides the icon and rating block and leaves the label text as it
     * was.
     */
    private void initDlType(){
        if(user.getDlType() == null){
            ivDailianType.setVisibility(View.GONE);
            goodRateView.setVisibility(View.GONE);
        }else {

            // Any type string not listed below matches no case and leaves all three views
            // unchanged.
            switch (user.getDlType()){

                // A pending upgrade review shows the user's previous level, taken from
                // getDlTypeOld, until the review finishes. The old type is first turned into a
                // position: "no_sup" is 0, "sup" is 1, and "supN" is N+1.
                case "review_sup":
                    int pos = -1;
                    switch (user.getDlTypeOld()){
                        case "no_sup":
                            pos = 0;
                            break;
                        case "sup":
                            pos = 1;
                            break;
                        case "sup1":
                            pos = 2;
                            break;
                        case "sup2":
                            pos = 3;
                            break;
                        case "sup3":
                            pos = 4;
                            break;
                        case "sup4":
                            pos = 5;
                            break;
                        case "sup5":
                            pos = 6;
                            break;
                        case "sup6":
                            pos = 7;
                            break;
                        case "sup7":
                            pos = 8;
                            break;
                        case "sup8":
                            pos = 9;
                            break;
                        case "sup9":
                            pos = 10;
                    }
                    // Renders the position the same way the direct cases below render the matching
                    // type. For example, old type "sup2" gives pos 3, which shows the sup icon and
                    // the level-three label. An old type that is not listed leaves pos at -1,
                    // which matches no case, so nothing is changed.
                    switch (pos){
                        case 0:
                            ivDailianType.setVisibility(View.VISIBLE);
                            goodRateView.setVisibility(View.VISIBLE);
                    ivDailianType.setImageResource(R.drawable.no_sup);
                    tvDailianAbility.setText(getString(R.string.normal_dailian));
                            break;
                        case 1:
                            ivDailianType.setVisibility(View.VISIBLE);
                            goodRateView.setVisibility(View.VISIBLE);
                            ivDailianType.setImageResource(R.drawable.sup);
                            tvDailianAbility.setText(getString(R.string.youzhi_dailian_level_one));
                            break;
                        case 2:
                            ivDailianType.setVisibility(View.VISIBLE);
                            goodRateView.setVisibility(View.VISIBLE);
                            ivDailianType.setImageResource(R.drawable.sup);
                            tvDailianAbility.setText(getString(R.string.youzhi_dailian_level_two));
                            break;
                        case 3:
                            ivDailianType.setVisibility(View.VISIBLE);
                            goodRateView.setVisibility(View.VISIBLE);
                            ivDailianType.setImageResource(R.drawable.sup);
                            tvDailianAbility.setText(getString(R.string.youzhi_dailian_level_three));
                            break;
                        case 4:
                            ivDailianType.setVisibility(View.VISIBLE);
                            goodRateView.setVisibility(View.VISIBLE);
                            ivDailianType.setImageResource(R.drawable.sup);
                            tvDailianAbility.setText(getString(R.string.youzhi_dailian_level_four));
                            break;
                        case 5:
                            ivDailianType.setVisibility(View.VISIBLE);
                            goodRateView.setVisibility(View.VISIBLE);
                            ivDailianType.setImageResource(R.drawable.sup);
                            tvDailianAbility.setText(getString(R.string.youzhi_dailian_level_five));
                            break;
                        case 6:
                            ivDailianType.setVisibility(View.VISIBLE);
                            goodRateView.setVisibility(View.VISIBLE);
                            ivDailianType.setImageResource(R.drawable.sup);
                            tvDailianAbility.setText(getString(R.string.youzhi_dailian_level_six));
                            break;
                        case 7:
                            ivDailianType.setVisibility(View.VISIBLE);
                            goodRateView.setVisibility(View.VISIBLE);
                            ivDailianType.setImageResource(R.drawable.sup);
                            tvDailianAbility.setText(getString(R.string.youzhi_dailian_level_seven));
                            break;
                        case 8:
                            ivDailianType.setVisibility(View.VISIBLE);
                            goodRateView.setVisibility(View.VISIBLE);
                            ivDailianType.setImageResource(R.drawable.sup);
                            tvDailianAbility.setText(getString(R.string.youzhi_dailian_level_eight));
                            break;
                        case 9:
                            ivDailianType.setVisibility(View.VISIBLE);
                            goodRateView.setVisibility(View.VISIBLE);
                            ivDailianType.setImageResource(R.drawable.sup);
                            tvDailianAbility.setText(getString(R.string.youzhi_dailian_level_nine));
                            break;
                        case 10:
                            ivDailianType.setVisibility(View.VISIBLE);
                            goodRateView.setVisibility(View.VISIBLE);
                            ivDailianType.setImageResource(R.drawable.sup);
                            tvDailianAbility.setText(getString(R.string.youzhi_dailian_level_ten));
                            break;

                    }

                    break;

                // A plain review in progress, like "no" below, hides the badge and rating block
                // and clears the label.
                case "review":
                    ivDailianType.setVisibility(View.GONE);
                    goodRateView.setVisibility(View.GONE);
                    tvDailianAbility.setText("");
                    break;

                case "no":
                    ivDailianType.setVisibility(View.GONE);
                    goodRateView.setVisibility(View.GONE);
                    tvDailianAbility.setText("");
                    break;

                // Ordinary helpers get the no_sup icon; every "sup" variant below shares the sup
                // icon and differs only in the label.
                case "no_sup":
                    ivDailianType.setVisibility(View.VISIBLE);
                    goodRateView.setVisibility(View.VISIBLE);
                    ivDailianType.setImageResource(R.drawable.no_sup);
                    tvDailianAbility.setText(getString(R.string.normal_dailian));
                    break;

                // The levels are offset by one from the suffix: "sup" is level one and "supN" is
                // level N+1, up to "sup9" as level ten.
                case "sup":
                    ivDailianType.setVisibility(View.VISIBLE);
                    goodRateView.setVisibility(View.VISIBLE);
                    ivDailianType.setImageResource(R.drawable.sup);
                    tvDailianAbility.setText(getString(R.string.youzhi_dailian_level_one));
                    break;

                case "sup1":
                    ivDailianType.setVisibility(View.VISIBLE);
                    goodRateView.setVisibility(View.VISIBLE);
                    ivDailianType.setImageResource(R.drawable.sup);
                    tvDailianAbility.setText(getString(R.string.youzhi_dailian_level_two));
                    break;

                case "sup2":
                    ivDailianType.setVisibility(View.VISIBLE);
                    goodRateView.setVisibility(View.VISIBLE);
                    ivDailianType.setImageResource(R.drawable.sup);
                    tvDailianAbility.setText(getString(R.string.youzhi_dailian_level_three));
                    break;

                case "sup3":
                    ivDailianType.setVisibility(View.VISIBLE);
                    goodRateView.setVisibility(View.VISIBLE);
                    ivDailianType.setImageResource(R.drawable.sup);
                    tvDailianAbility.setText(getString(R.string.youzhi_dailian_level_four));
                    break;

                case "sup4":
                    ivDailianType.setVisibility(View.VISIBLE);
                    goodRateView.setVisibility(View.VISIBLE);
                    ivDailianType.setImageResource(R.drawable.sup);
                    tvDailianAbility.setText(getString(R.string.youzhi_dailian_level_five));
                    break;

                case "sup5":
                    ivDailianType.setVisibility(View.VISIBLE);
                    goodRateView.setVisibility(View.VISIBLE);
                    ivDailianType.setImageResource(R.drawable.sup);
                    tvDailianAbility.setText(getString(R.string.youzhi_dailian_level_six));
                    break;

                case "sup6":
                    ivDailianType.setVisibility(View.VISIBLE);
                    goodRateView.setVisibility(View.VISIBLE);
                    ivDailianType.setImageResource(R.drawable.sup);
                    tvDailianAbility.setText(getString(R.string.youzhi_dailian_level_seven));
                    break;

                case "sup7":
                    ivDailianType.setVisibility(View.VISIBLE);
                    goodRateView.setVisibility(View.VISIBLE);
                    ivDailianType.setImageResource(R.drawable.sup);
                    tvDailianAbility.setText(getString(R.string.youzhi_dailian_level_eight));
                    break;

                case "sup8":
                    ivDailianType.setVisibility(View.VISIBLE);
                    goodRateView.setVisibility(View.VISIBLE);
                    ivDailianType.setImageResource(R.drawable.sup);
                    tvDailianAbility.setText(getString(R.string.youzhi_dailian_level_nine));
                    break;

                case "sup9":
                    ivDailianType.setVisibility(View.VISIBLE);
                    goodRateView.setVisibility(View.VISIBLE);
                    ivDailianType.setImageResource(R.drawable.sup);
                    tvDailianAbility.setText(getString(R.string.youzhi_dailian_level_ten));
                    break;
            }
        }
    }

    /**
     * Single callback for every UserInfoService request, told apart by the RequestCode id passed
     * when the request was made. The shared progress dialog is closed first, whatever the request
     * was.
     */
    @Override
    public void onResponse(int id, Status status, String data) {

        Log.info(getClass(), "onResponse response data " + id + " " + data + " " + status.toString());

        if (customProgress.isShowing()) {
            customProgress.dismiss();
        }

        // A state of 0 means success. Any other state goes to ErrorCodeMapping, whatever the
        // request id, so none of the success branches run.
        if (status.getState() != 0) {
            ErrorCodeMapping.map(getActivity(), status);
        } else if (id == RequestCode.HTTP_SET_NICK_NAME) {
            user = User.parseUserObject(data, false);
            Toast.show(getActivity(), getString(R.string.nick_name_modify_succeed));
            initNickName();
            EventBus.getDefault().post(new UnreadMessageEvent(true));
        } else if (id == RequestCode.HTTP_SET_QQ) {
            user = User.parseUserObject(data, false);
            Toast.show(getActivity(), getString(R.string.qq_modify_succeed));
            EventBus.getDefault().post(new UnreadMessageEvent(true));
            initQQ();
        } else if(id == RequestCode.HTTP_REFRESH_USER) {
            System.out.println(data);
            user = User.parseUserObject(data, false);
            updateUserInfo();
        }else if(id == RequestCode.HTTP_GET_DAILIAN_ABILITY) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                // The raw data string is parsed again for each field. A parse failure of the whole
                // body throws and is caught below, which leaves all three views as they were.
                JsonNode total = mapper.readTree(data).get("total");
                if (total != null) {
                    // The node's JSON text is read back as a String, so a number such as 12 is
                    // shown as "12".
                    String orderCount = mapper.readValue(total.toString(), String.class);
                    tvTotalList.setText(orderCount);
                }
                    JsonNode goodRate = mapper.readTree(data).get("good");
                    if (goodRate != null) {
                        // The rate is divided by 100 and printed with two decimals and a percent
                        // sign. For example, good = 9850 gives 98.50 and shows "98.50%".
                        float rate = mapper.readValue(goodRate.toString(), float.class);
                        DecimalFormat df = new DecimalFormat("0.00");
                        String text = df.format(rate / 100) + "%";
                        tvGoodRate.setText(text);
                    }

                    JsonNode allOrders = mapper.readTree(data).get("submit");
                    if (allOrders != null) {
                        String orderText = mapper.readValue(allOrders.toString(), String.class);
                        tvAllOrder.setText(orderText);
                    }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        else {
            // A successful reply with an id that none of the branches above handles is only
            // logged.
            Log.info(getClass(), "onResponse unknown message comes " + id);
        }
    }

    /**
     * Handles every screen this fragment started for a result. A non-OK result only matters for
     * the two image pickers; an OK result reloads the user from the application before choosing
     * which views to redraw.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled album pick or camera capture clears imagePath, so a stale path cannot reach
        // the avatar step later.
        if(resultCode != Activity.RESULT_OK){
            if((requestCode == RequestCode.IMAGE_ALBUM) || (requestCode == RequestCode.IMAGE_CAMERA)){
                imagePath = null; //取消选图或拍照后恢复状态
            }
        } else{
            // Reloaded for every OK result because the child screens update the application's
            // user, not this fragment's copy.
            user = ShouYouXiaApplication.getCurrentUser();
            if(requestCode == RequestCode.HTTP_CHECK_ID){
                initDlType();
            } else if(requestCode == RequestCode.CHANGE_PHONE){
                updateUserInfo();
            } else {
                // These checks are independent ifs, so an album result runs both the path step and
                // the shared image step below.
                if(requestCode == RequestCode.CHANGE_WALLET_PASSWORD){
                    updateUserInfo();
                }
                if(requestCode == RequestCode.IMAGE_ALBUM) {
                    imagePath = "file://" + data.getStringExtra("shouyouxia.image_path");
                }
                // For either image source, pending requests are cancelled and the picked image is
                // handed to AvatarCaptureActivity, which reports back as AVATAR_CHANGED.
                if((requestCode == RequestCode.IMAGE_CAMERA)||(requestCode==RequestCode.IMAGE_ALBUM)) {
                    android.util.Log.d(getClass().getName(), "onActivityResult: "+imagePath);
                    cancelRequest();
                    Intent intent = new Intent(getActivity(), AvatarCaptureActivity.class);
                    intent.putExtra("shouyouxia.image_path", imagePath);
                    startActivityForResult(intent, RequestCode.AVATAR_CHANGED);
                }
                // After the avatar step the user is read again and every view is redrawn, which
                // reloads the avatar through initAvatar.
                if(requestCode == RequestCode.AVATAR_CHANGED){
                    user = ShouYouXiaApplication.getCurrentUser();
                    updateUserInfo();
                }
            }
        }
    }

    /**
     * Shows the progress dialog and asks the server for fresh user data using the stored id and
     * password. The reply arrives as HTTP_REFRESH_USER in onResponse.
     */
    private void refreshUser(){
        if (userInfoService == null) {
            userInfoService = UserInfoService.getInstance(this);
        }
        customProgress.show("更新用户信息", false, null);
        userInfoService.refresh_user(RequestCode.HTTP_REFRESH_USER,user.getId(),user.getPassword());
    }

    /**
     * Lazily obtains the service, shows progress titled with the modify-nickname text, and sends
     * the new name. The nickname field is only updated in onResponse after a successful reply.
     */
    private void setNickName(String nickname) {
        if (userInfoService == null) {
            userInfoService = UserInfoService.getInstance(this);
        }
        customProgress.show(getString(R.string.modify_nick_name), false, null);
        userInfoService.set_nick_name(RequestCode.HTTP_SET_NICK_NAME, user.getId(), nickname);
    }

    /**
     * Same pattern as setNickName for the QQ number; the response id is HTTP_SET_QQ.
     */
    private void setQQ(String qq) {
        if (userInfoService == null) {
            userInfoService = UserInfoService.getInstance(this);
        }
        customProgress.show(getString(R.string.modify_qq), false, null);
        userInfoService.set_qq(RequestCode.HTTP_SET_QQ, user.getId(), qq);
    }

    /**
     * Requests the order and rating counts without showing progress. Only onStart calls it, and
     * only when the fragment is visible.
     */
    private void getDaiLianAbility(){
        if(userInfoService == null){
            userInfoService = UserInfoService.getInstance(this);
        }
        userInfoService.get_dailian_ability(RequestCode.HTTP_GET_DAILIAN_ABILITY, user.getId());
    }

    /**
     * Opens the in-app gallery limited to one image. Requests are cancelled before the screen
     * starts, and the chosen path comes back in onActivityResult as IMAGE_ALBUM.
     */
    private void getImageFromAlbum() {
        Intent intent = new Intent(getActivity(), ImageGalleryActivity.class);
        intent.putExtra("shouyouxia.max.images", 1);
        intent.putExtra("shouyouxia.image_title", getString(R.string.upload_id));
        cancelRequest();
        startActivityForResult(intent, RequestCode.IMAGE_ALBUM);
    }

    /**
     * Starts the system camera only when some activity can handle the capture intent and the
     * target file was created. Otherwise nothing happens and no feedback is shown.
     */
    private void getImageFromCamera(){
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                Log.info(getClass(), "Failed to create the temp photo file");
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The camera writes the photo to this file URI. Its location was already saved
                // into imagePath by createImageFile, and onActivityResult reads it from there.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, RequestCode.IMAGE_CAMERA);
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        String imageFileName = "avatar_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName,  /* prefix */
                ".png",         /* suffix */
                storageDir      /* directory */);

        // Remember the path of the photo for the avatar step
        imagePath = "file://" + image.getAbsolutePath();
        return image;
    }


    /**
     * Cancels all of the service's pending requests and forgets the service. Calling it when no
     * request has ever been made does nothing.
     */
    private void cancelRequest() {
        if (userInfoService != null) {
            userInfoService.cancel_all_request();
            // Nulling the field makes the next request method call getInstance(this) again instead
            // of reusing the cancelled instance.
            userInfoService = null;
        }
    }
}
