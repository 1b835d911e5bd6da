/*
 * At process start, sets up the local tables, image loading, crash handling, the game-list task,
 * push registration and, outside the TCMS service process, the IM SDK, and it serves as the
 * app-wide source of the Volley queue and cache paths. Push alias registration waits for two
 * independent signals, the device token and a handled UserInfoReadyEvent, and whichever arrives
 * second triggers it. A count of started activities detects when the app comes to the foreground;
 * then, and after user info is ready, the clipboard is checked two seconds later for a signed
 * order link that opens the matching order screen. Unread flags are kept from the server check
 * (RequestUnreadEvent → onResponse → UnreadMessageEvent) and from IM conversation unread changes.
 */
package com.elretro.shouyouxia.application;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.activeandroid.app.Application;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.IYWCrossContactProfileCallback;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.wxlib.util.SysUtil;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.activity.DailianOrderDetailActivity;
import com.elretro.shouyouxia.activity.KaijuContentActivity;
import com.elretro.shouyouxia.customview.CustomChattingOperationView;
import com.elretro.shouyouxia.customview.CustomChattingUIView;
import com.elretro.shouyouxia.event.ConversationUnreadEvent;
import com.elretro.shouyouxia.event.RequestUnreadEvent;
import com.elretro.shouyouxia.event.UnreadMessageEvent;
import com.elretro.shouyouxia.event.UserInfoReadyEvent;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.Status;
import com.elretro.shouyouxia.http.service.message.MessageCenterService;
import com.elretro.shouyouxia.lib.CrashHandler;
import com.elretro.shouyouxia.lib.PageFrom;
import com.elretro.shouyouxia.lib.RequestCode;
import com.elretro.shouyouxia.lib.SPKitManager;
import com.elretro.shouyouxia.lib.Util;
import com.elretro.shouyouxia.model.CustomerServiceContact;
import com.elretro.shouyouxia.model.User;
import com.elretro.shouyouxia.sqlite.GameManagerTable;
import com.elretro.shouyouxia.sqlite.UserConstantTable;
import com.elretro.shouyouxia.sqlite.UserTable;
import com.elretro.shouyouxia.task.InitiateGamesTask;
import com.elretro.shouyouxia.task.NotificationTask;
import com.elretro.shouyouxia.task.UpdateUmessageFocusTask;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 手游侠基类，配置了支持图片加载和网络请求
 */
public class ShouYouXiaApplication extends com.activeandroid.app.Application implements ServiceListener{

    /**
     * Assigned at the start of onCreate, so getInstance returns null before the application is
     * created.
     */
    private static ShouYouXiaApplication sInstance;
    /**
     * Callers append a relative path to this prefix, for example a game icon path.
     */
    public static final String imageServer = "https://www.game-server.example:8443/ImageApp/";
    public static final String webServer = "https://www.game-server.example:8443/WebApp/";
    public static final String KaijuSharingUrl = "https://www.trade-site.example/m/sharing/index/kj_details.html";
    public static final String DailianSharingUrl = "https://www.trade-site.example/m/sharing/index/dl_details.html";
    public static final String NotificationURL = "https://www.trade-site.example/m/notification.html";
    public static final String PriceCaculatorUrl = "https://www.trade-site.example/m/calculate.html";
    public static final String QuestionDailianUrl= "https://www.trade-site.example/m/message/index/dailian.html";
    public static final String QuestionSellUrl = "https://www.trade-site.example/m/message/index/seller.html";
    public static final String QuestionBuyUrl = "https://www.trade-site.example/m/message/index/buyer.html";
    public static final String QuestionDlSubmitUrl = "https://www.trade-site.example/m/message/index/haozhu.html";
    

    private static final String TAG = "ShouYouXiaNetwork";
    /**
     * Each directory name is appended to getCacheDir(), giving a path ending in a slash. The
     * getters below only build the string and do not create the directory.
     */
    private static final String volleyCacheDirectory = "/volley/";
    private static final String idImageCacheDirectory = "/idcache/";
    private static final String dlImageCacheDirectory = "/dlcache/";
    private static final String kjImageCacheDirectory = "/kjcache/";
    private static final String crashDirectory = "/crash/";
    private RequestQueue mRequestQueue;
    private UpdateUmessageFocusTask updateUmessageFocusTask;
    /**
     * Set once the push service returns a device token.
     */
    private boolean isDeviceTokenAvailable = false;
    /**
     * Set once user info is ready and the IM SDK is set up. registerPushAgent runs only when both
     * flags are true.
     */
    private boolean isDeviceReady = false;
    private boolean hasMessageUnread = false;
    private boolean hasConversationUnread = false;

    private MessageCenterService messageCenterService ;

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is stored before any other setup, so code run during the steps below can
        // already reach it through getInstance.
        sInstance = this;
        //init image loader
        initImageLoader(this);
        // Registration is needed for the @Subscribe methods of this class. It is undone in
        // onTerminate.
        EventBus.getDefault().register(this);

        createUserConstant();

        CrashHandler crashHandler = CrashHandler.getInstance() ;
        //注册crashHandler
        crashHandler.init(getApplicationContext());

        // With no games stored, the saved game-list version is reset to -1 before
        // InitiateGamesTask starts.
        if (GameManagerTable.isGameTableEmpty()) {
            UserConstantTable constantTable = UserConstantTable.userConstant();
            constantTable.setGameListVersion(-1);
            constantTable.save();
        }

        InitiateGamesTask initiateGamesTask = new InitiateGamesTask(this);
        initiateGamesTask.execute();

        registerNotification();
        // activityStartCount counts activities that are started and not yet stopped. A move from 0
        // to 1 means the app has just come to the foreground.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted( final Activity activity) {
                // check the clipboard when the app comes to the foreground
                if (activityStartCount == 0) {
                    // The Handler is created in onActivityStarted, which runs on the main thread,
                    // so the clipboard check runs there 2000 ms later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handlePasteContent();
                        }
                    },2000);
                }
                activityStartCount++;
            }

            @Override
            public void onActivityResumed( Activity activity) {
            }

            @Override
            public void onActivityPaused( Activity activity) {
            }

            @Override
            public void onActivityStopped( Activity activity) {
                activityStartCount--;
            }

            @Override
            public void onActivitySaveInstanceState( Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed( Activity activity) {
            }
        });

        // The TCMS service process skips all IM setup. YWAPI.init runs only in the main process,
        // while the message service and the chat UI bindings are set up in every other process.
        if (!SysUtil.isTCMSServiceProcess(this)) {
            if (SysUtil.isMainProcess()) {
                YWAPI.init(this,"YOUR_YW_APP_KEY");
            }
            messageCenterService = new MessageCenterService(this);
            // The custom chat view classes are bound to the chatting fragment's UI and operation
            // pointcuts.
            AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, CustomChattingUIView.class);
            AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_OPERATION_POINTCUT, CustomChattingOperationView.class);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed in attachBaseContext so classes in secondary dex files can be
        // loaded before onCreate runs.
        MultiDex.install(base);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        EventBus.getDefault().unregister(this);
    }

    private void registerNotification() {

        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setDebugMode(false);
        mPushAgent.setNotificationPlaySound(1);
        //set if notifications should be displayed while the app is foreground
        mPushAgent.setNotificaitonOnForeground(true);
        // Custom push messages are handed to NotificationTask with the message's custom payload
        // and its "type" extra.
        mPushAgent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(Context context, UMessage msg) {
                new NotificationTask(context).execute(msg.custom, msg.extra.get("type"));
            }
        });
        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                // If user info is already ready, push registration happens now. Otherwise
                // handleUserInfoReady does it when the event arrives.
                isDeviceTokenAvailable = true;
                if (isDeviceReady) {
                    registerPushAgent();
                }
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.i(TAG,"onFailure: " + s + " " + s1);
            }
        });
    }

    /**
     * A default constants row is created and saved only when none is found.
     */
    private void createUserConstant() {
        UserConstantTable userConstantTable = UserConstantTable.userConstant();
        if (userConstantTable == null) {
            UserConstantTable newUserConstantTable = new UserConstantTable();
            newUserConstantTable.save();
        }
    }

    public static synchronized ShouYouXiaApplication getInstance() {
        return sInstance;
    }

    /**
     * Each call builds a new User from the stored row, or an empty User when no row is stored.
     * Callers tell a logged-in user apart by a non-null id.
     */
    public static User getCurrentUser() {
        if (UserTable.userTable() != null)
            return new User(UserTable.userTable());
        else
            return new  User();
    }

    /**
     * Updates the stored user row, or creates one if none exists, and then saves it.
     */
    public static void setUser(User user) {
        UserTable userStored = UserTable.user();
        if (userStored == null)
            userStored = new UserTable(user);
        else
            userStored.update(user);
        userStored.save();
    }

    public int activityStartCount = 0;

    public boolean isHasMessageUnread() {
        return hasMessageUnread;
    }

    public boolean isHasConversationUnread() {
        return hasConversationUnread;
    }

    public RequestQueue getRequestQueue() {
        // Double-checked locking on the class creates the queue once, even if several threads call
        // this at the same time.
        if (mRequestQueue == null)
        {
            // getApplicationContext() is key, it keeps you from leaking the
            // Activity or BroadcastReceiver if someone passes one in.
            synchronized (ShouYouXiaApplication.class) {
                if (mRequestQueue == null)
                    mRequestQueue = Volley.newRequestQueue(getApplicationContext());
            }
        }
        return mRequestQueue;
    }
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }
    public void cancelPendingRequests(Object tag) {
        // If the queue was never created, there is nothing to cancel and the call does nothing.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Both caches are 50 * 1024 * 1024 = 52,428,800 bytes, and disk files are named by MD5. Only
     * one size of each image is kept in memory, and LIFO order loads the most recently requested
     * image first, such as rows just scrolled into view.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPoolSize(3);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024);
        config.memoryCacheSize(50 * 1024 * 1024);
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        ImageLoader.getInstance().init(config.build());
    }

    public String getDLCacheDirectory() {
        return getCacheDir() + dlImageCacheDirectory;
    }

    public String getKJCacheDirectory() {
        return getCacheDir() + kjImageCacheDirectory;
    }

    public String getVolleyDirectory() {
        return getCacheDir() + volleyCacheDirectory;
    }

    public String getIdImageCacheDirectory() {
        return getCacheDir() + idImageCacheDirectory;
    }

    public String getCrashDirectory() {
        return getCacheDir() + crashDirectory;
    }

    private void registerPushAgent() {
        UserConstantTable userConstantTable = UserConstantTable.userConstant();
        // Runs only while the focus-update flag is still false and no focus task is running, so
        // repeated calls cannot start a second task at the same time.
        if (!userConstantTable.isUmengFocusUpdated() && (updateUmessageFocusTask == null || updateUmessageFocusTask.getStatus() != AsyncTask.Status.RUNNING)) {
            updateUmessageFocusTask = new UpdateUmessageFocusTask(this);
            updateUmessageFocusTask.execute();
            final PushAgent pushAgent = PushAgent.getInstance(this);
            // The alias is the current user's id under alias type "UMessageTypeUseId", and the
            // callback ignores the result.
            pushAgent.addAlias(getCurrentUser().getId(),"UMessageTypeUseId",new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean b, String s) {
                }
            });
        }
    }

    @Override
    public void onResponse(int requestCode, Status status, String msg) {
        // Only the unread-message check with status state 0 is handled. Its JSON field
        // isAnyUnreadMessage is posted as an UnreadMessageEvent, which onMessageEvent stores. A
        // parse failure is only printed.
        if (requestCode == RequestCode.CHECK_UNREAD_MESSAGE && status.getState() == 0) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                JsonNode jsonNode = mapper.readTree(msg);
                boolean isAnyUnreadMessage = jsonNode.get("isAnyUnreadMessage").asBoolean();
                EventBus.getDefault().post(new UnreadMessageEvent(isAnyUnreadMessage));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With the default thread mode this runs on the thread that posted the event. The Handler
     * created at the end needs that thread to have a Looper, as the main thread does.
     */
    @Subscribe
    public void handleUserInfoReady(UserInfoReadyEvent userInfoReadyEvent){
        SPKitManager.getInstance().initIMSDK();
        final YWIMCore mIMCore = SPKitManager.getInstance().getmIMCore();
        mIMCore.getConversationService().addTotalUnreadChangeListener(new IYWConversationUnreadChangeListener() {
            @Override
            public void onUnreadChange() {
                mIMCore.getConversationService().getAllUnreadCount();
                // The flag is true whenever the total unread count is non-zero. It is posted on
                // every change so subscribers can update.
                hasConversationUnread = mIMCore.getConversationService().getAllUnreadCount() != 0;
                EventBus.getDefault().post(new ConversationUnreadEvent(hasConversationUnread));
            }
        });
        IYWContactService contactService = mIMCore.getContactService();
        contactService.setCrossContactProfileCallback(new IYWCrossContactProfileCallback() {
            @Override
            public IYWContact onFetchContactInfo(String userId, String appKey) {
                // User ids containing the platform name get a local customer-service contact with
                // its own icon. All other ids get null.
                if (userId.contains("手游侠交易平台")) {
                    return new CustomerServiceContact("手游侠交易平台",R.drawable.cs_message,"手游侠交易平台","YOUR_YW_APP_KEY");//返回自定义联系人对象
                }
                return null;
            }
            @Override
            public Intent onShowProfileActivity(String userId, String appKey) {
                return null;
            }
            @Override
            public void updateContactInfo(Contact contact) {
            }
        });
        // The ready flag is set only after the IM SDK and its callbacks are set up. A device token
        // that arrived earlier triggers registration here.
        isDeviceReady = true;
        if (isDeviceTokenAvailable) {
            registerPushAgent();
        }
        // The clipboard is also checked after login, because the foreground check may have run
        // before a user id existed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                handlePasteContent();
            }
        },2000);
    }

    private void handlePasteContent() {
        if (ShouYouXiaApplication.getCurrentUser() == null || ShouYouXiaApplication.getCurrentUser().getId() == null) {
            return;
        }
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboardManager.getPrimaryClip() != null && clipboardManager.getPrimaryClip().getItemAt(0) != null && clipboardManager.getPrimaryClip().getItemAt(0).getText() != null) {
            String clipContent = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();

            if (clipContent.contains("elretro://shouyouxia") && clipContent.indexOf("&sign=") > clipContent.indexOf("elretro://shouyouxia")) {
                String url =clipContent.substring(clipContent.indexOf("elretro://shouyouxia"),Math.min(clipContent.indexOf("&sign=")+"&sign=".length()+7, clipContent.length()));
                String urlWithoutSign = url.substring(0,url.indexOf("&sign="));
                String sign = calculateSign(urlWithoutSign);
                Map<String,String> paramters = getQueryMap(url.substring(url.indexOf("?")+1));
                if (paramters.get("sign").equals(sign)) {
                    if (paramters.containsKey("orderType") && paramters.get("orderType").equals("kj")) {
                        Intent intent = new Intent(ShouYouXiaApplication.this, KaijuContentActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
                        // the application context, not from an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("shouyouxia.KaijuOrder.id", paramters.get("orderId"));
                        intent.putExtra("shouyouxia.PageFrom", PageFrom.From.KJ.toString());
                        startActivity(intent);
                        ClipData mClip = ClipData.newPlainText("text", null);
                        clipboardManager.setPrimaryClip(mClip);
                    } else if (paramters.containsKey("orderType") && paramters.get("orderType").equals("dl")) {
                        Intent intent = new Intent(ShouYouXiaApplication.this, DailianOrderDetailActivity.class);
                        intent.putExtra("shouyouxia.DailianOrder.id", paramters.get("orderId"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        ClipData mClip = ClipData.newPlainText("text", null);
                        clipboardManager.setPrimaryClip(mClip);
                    }
                }
            }
        }
    }

    /**
     * Each character code rises by 11, so 'A' (65) becomes 'L' (76). Only the first 7 characters
     * of the MD5 string are kept, and the result is compared with the sign parameter.
     */
    private static String calculateSign(String signed) {
        // shift each upper-cased char by 11, then take the first 7 chars of the md5
        String s = signed.toUpperCase();
        String signedContent = "";
        for (int i = 0; i < s.length(); i++) {
            char chara = (char) (s.charAt(i) + 11);
            signedContent += String.valueOf(chara);
        }

        return Util.md5Util(signedContent).substring(0, 7);
    }

    /**
     * Splits on "&" and then "=", keeping only the first two parts. "a=b=c" maps "a" to "b", a
     * pair with no "=" maps to "", and a repeated name keeps its last value. Values are not
     * URL-decoded.
     */
    public static Map<String, String> getQueryMap(String query)
    {
        String[] params = query.split("&");
        Map<String, String> map = new HashMap<String, String>();
        for (String param : params)
        {
            String name = param.split("=")[0];
            String value = param.split("=").length > 1 ? param.split("=")[1] : "";
            map.put(name, value);
        }
        return map;
    }

    /**
     * Skips the check when there is no logged-in user id. The service was constructed with this
     * application, which implements ServiceListener's onResponse.
     */
    private void checkUnreadMessage() {
        if (ShouYouXiaApplication.getCurrentUser() == null || ShouYouXiaApplication.getCurrentUser().getId() == null) {
            return;
        }
        messageCenterService.checkIsAnyUnreadMessage(RequestCode.CHECK_UNREAD_MESSAGE,ShouYouXiaApplication.getCurrentUser().getId());
    }

    /**
     * EventBus's BACKGROUND mode runs this on a background thread when the event is posted from
     * the main thread, and otherwise on the posting thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(RequestUnreadEvent requestUnreadEvent) {
        checkUnreadMessage();
    }
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(UnreadMessageEvent unreadMessageEvent) {
        // Stores the flag read through isHasMessageUnread. The same event is posted from
        // onResponse after the server check.
        hasMessageUnread = unreadMessageEvent.isAnyUnreadMessage;
    }
}
