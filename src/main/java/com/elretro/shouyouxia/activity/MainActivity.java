/*
 * Hosts four tab fragments in one container. The tabs are switched by a BottomMenu, whose
 * callbacks arrive in the on*Clicked methods. Each tab is created lazily, added once under its
 * tag, and afterwards only shown or hidden, so the fields and the fragment manager stay in step.
 * The intent extras "shouyouxia.fragment" and "shouyouxia.activity" pick a tab or show an activity
 * popup on creation and on every resume, and are removed once acted on. The activity is registered
 * on EventBus from onCreate to onDestroy to merge two unread flags into the message badge, and it
 * posts RequestUnreadEvent to ask for fresh counts.
 */
package com.elretro.shouyouxia.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.customview.BottomMenu;
import com.elretro.shouyouxia.event.ConversationUnreadEvent;
import com.elretro.shouyouxia.event.RequestUnreadEvent;
import com.elretro.shouyouxia.event.UnreadMessageEvent;
import com.elretro.shouyouxia.event.UserInfoReadyEvent;
import com.elretro.shouyouxia.fragment.FocusFragment;
import com.elretro.shouyouxia.fragment.MainFragment;
import com.elretro.shouyouxia.fragment.MessageCenterFragment;
import com.elretro.shouyouxia.fragment.MyBoxFragment;
import com.elretro.shouyouxia.lib.Toast;
import com.elretro.shouyouxia.model.User;
import com.elretro.shouyouxia.popupwindow.ActivityPopupWindow;
import com.elretro.shouyouxia.task.UploadCrashLogTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 程序登录成功后的主界面，包括主页（MainFragment），消息页（MessageCenterFragment），
 * 关注页（FocusFragment），我的页（MyBoxFragment）
 */
public class MainActivity extends FragmentActivity implements BottomMenu.BottomMenuClickListener
{
    public static final String TAG = MainActivity.class.getSimpleName();
    private BottomMenu bottomMenu;
    private MainFragment mainFragment;
    private MessageCenterFragment messageCenterFragment;
    private FocusFragment focusFragment;
    private MyBoxFragment myBoxFragment;
    /**
     * Starts at 0, so the first back press on the home tab always shows the prompt rather than
     * exiting.
     */
    private long exitTime = 0; // 点击按钮的时间
    private ActivityPopupWindow activityPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registered before the events posted at the end of onCreate, so this activity can receive
        // any unread replies; unregistered in onDestroy.
        EventBus.getDefault().register(this);

        bottomMenu = (BottomMenu) findViewById(R.id.bmMenu);
        bottomMenu.setBottomMenuClickListener(this);

        if (savedInstanceState == null)
        {
            // On a fresh start only the home tab is added; the other tabs are added when first
            // clicked.
            mainFragment = new MainFragment();
            getFragmentManager().beginTransaction().add(R.id.flMainFragmentContainer, mainFragment, MainFragment.FragmentTag).commit();
        } else
        {
            // After recreation the framework restores added fragments under their tags; looking
            // them up points the fields at those instances instead of creating duplicates.
            mainFragment = (MainFragment) getFragmentManager().findFragmentByTag(MainFragment.FragmentTag);
            messageCenterFragment = (MessageCenterFragment) getFragmentManager().findFragmentByTag(MessageCenterFragment.FragmentTag);
            focusFragment = (FocusFragment) getFragmentManager().findFragmentByTag(FocusFragment.FragmentTag);
            myBoxFragment = (MyBoxFragment) getFragmentManager().findFragmentByTag(MyBoxFragment.FragmentTag);

            if (mainFragment == null)
            {
                mainFragment = new MainFragment();
            }

            // Resets visibility to the home tab, hiding any other restored tab that may have been
            // visible.
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction()
                    .show(mainFragment);

            if (messageCenterFragment != null)
            {
                fragmentTransaction.hide(messageCenterFragment);
            }

            if (focusFragment != null)
            {
                fragmentTransaction.hide(focusFragment);
            }

            if (myBoxFragment != null)
            {
                fragmentTransaction.hide(myBoxFragment);
            }

            fragmentTransaction.commit();
        }

        redirectToFragment();
        // Started on every creation of this activity.
        UploadCrashLogTask uploadCrashLogTask = new UploadCrashLogTask();
        uploadCrashLogTask.execute();

        EventBus.getDefault().post(new RequestUnreadEvent());
        EventBus.getDefault().post(new UserInfoReadyEvent());
    }


    /**
     * 根据Intent中的参数切换到指定的页面，或弹出活动窗口
     */
    private void redirectToFragment()
    {
        // Holds the simple class name of the tab to open; a missing extra matches neither name and
        // falls to the activity popup branch.
        String fragmentClassName = getIntent().getStringExtra("shouyouxia.fragment");
        User user = ShouYouXiaApplication.getCurrentUser();
        // Redirects happen only for a current user that has a phone number.
        if (user != null && user.getPhone() != null)
        {
            if (MyBoxFragment.class.getSimpleName().equals(fragmentClassName))
            {
                // Goes through bottomMenu rather than switchFragment, so the menu's own state
                // changes along with the tab. The extra is removed after acting on it so a later
                // resume does not repeat the switch.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        bottomMenu.clickMy();
                        getIntent().removeExtra("shouyouxia.fragment");
                    }
                }, 500);
            } else if (MessageCenterFragment.class.getSimpleName().equals(fragmentClassName))
            {
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        bottomMenu.clickMessage();
                        getIntent().removeExtra("shouyouxia.fragment");
                    }
                }, 500);
            } else
            {
                //如果存在广告活动则跳出活动页面，使用户参与活动
                String activityUrl = getIntent().getStringExtra("shouyouxia.activity");
                if (activityUrl != null)
                {
                    // The user id is added as a query parameter, e.g. "X" with id 42 becomes
                    // "X?id=42".
                    activityUrl = activityUrl + "?id=" + user.getId();

                    activityPopupWindow = new ActivityPopupWindow(this, activityUrl);
                    // Shown after 1000 ms with bottomMenu as the anchor; the extra is removed
                    // afterwards so a later resume does not show the popup again.
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            activityPopupWindow.showAtLocation(bottomMenu, Gravity.CENTER, 0, 0);
                            getIntent().removeExtra("shouyouxia.activity");
                        }
                    }, 1000);
                }
            }
        }
    }


    /**
     * 点击主页时的处理
     */
    @Override
    public void onHomeClicked()
    {
        // The field can be null after recreation; looking up the tag first reuses a restored
        // instance before a new one is made.
        if (mainFragment == null)
        {
            mainFragment = (MainFragment) getFragmentManager().findFragmentByTag(MainFragment.FragmentTag);
        }

        if (mainFragment == null)
        {
            mainFragment = new MainFragment();
        }
        switchFragment(mainFragment, MainFragment.FragmentTag);
    }

    @Override
    public void onMessageClicked()
    {
        // Same lookup order as the home tab: field, then tag, then a new instance.
        if (messageCenterFragment == null)
        {
            messageCenterFragment = (MessageCenterFragment) getFragmentManager().findFragmentByTag(MessageCenterFragment.FragmentTag);
        }

        if (messageCenterFragment == null)
        {
            messageCenterFragment = new MessageCenterFragment();
        }
        switchFragment(messageCenterFragment, MessageCenterFragment.FragmentTag);
    }

    @Override
    public void onFocusClicked()
    {
        if (focusFragment == null)
        {
            focusFragment = (FocusFragment) getFragmentManager().findFragmentByTag(FocusFragment.FragmentTag);
        }

        if (focusFragment == null)
        {
            focusFragment = new FocusFragment();
        }
        switchFragment(focusFragment, FocusFragment.FragmentTag);
    }

    @Override
    public void onMyClicked()
    {
        if (myBoxFragment == null)
        {
            myBoxFragment = (MyBoxFragment) getFragmentManager().findFragmentByTag(MyBoxFragment.FragmentTag);
        }

        if (myBoxFragment == null)
        {
            myBoxFragment = new MyBoxFragment();
        }
        switchFragment(myBoxFragment, MyBoxFragment.FragmentTag);
    }


    @Override
    protected void onResume()
    {
        super.onResume();

        // Runs again on resume, so extras delivered through onNewIntent are handled; unread counts
        // are also requested on each return.
        redirectToFragment();
        EventBus.getDefault().post(new RequestUnreadEvent());
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取当前主页当前显示的Fragment (added and not hidden, also while the window is not showing yet)
     *
     * @return 当前显示的Fragment，没有则返回null
     */
    public Fragment getCurrentAttachedFragment()
    {

        // Checked in the order home, message, focus, my; the first one added and not hidden is
        // returned.
        if (mainFragment != null && mainFragment.isAdded() && !mainFragment.isHidden())
        {
            return mainFragment;
        }

        if (messageCenterFragment != null && messageCenterFragment.isAdded() && !messageCenterFragment.isHidden())
        {
            return messageCenterFragment;
        }

        if (focusFragment != null && focusFragment.isAdded() && !focusFragment.isHidden())
        {
            return focusFragment;
        }

        if (myBoxFragment != null && myBoxFragment.isAdded() && !myBoxFragment.isHidden())
        {
            return myBoxFragment;
        }

        return null;
    }

    /**
     * 显示指定的Fragment
     *
     * @param fragment
     * @param tag
     */
    private void switchFragment(Fragment fragment, String tag)
    {
        Fragment lastFragment = getCurrentAttachedFragment();
        // Nothing happens when the target already is the visible fragment, judged by equal
        // hashCode.
        if (lastFragment == null || lastFragment.hashCode() != fragment.hashCode())
        {
            // With no fragment showing yet there is none to hide.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            if (lastFragment != null)
            {
                transaction.hide(lastFragment);
            }
            // A fragment already added is only shown; a first-time fragment is added under its tag
            // so later findFragmentByTag calls find it.
            if (fragment.isAdded())
            {
                transaction
                        .show(fragment)
                        .commit();
            } else
            {
                transaction
                        .add(R.id.flMainFragmentContainer, fragment, tag)
                        .commit();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replaces the stored intent so the following onResume reads the new extras in
        // redirectToFragment.
        setIntent(intent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            // Back on any tab other than home returns to home instead of counting toward an exit.
            if (getCurrentAttachedFragment() != mainFragment)
            {
                bottomMenu.clickHome();
            } else
            {
                // Only the first key-down counts, as in LoginActivity; a double press within 2000
                // ms finishes.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
                {
                    exitApp();
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 一次提示，两次退出整个应用程序
     */
    private void exitApp()
    {
        // 判断2次点击事件时间
        if ((System.currentTimeMillis() - exitTime) > 2000)
        {

            Toast.show(this, "再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else
        {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UnreadMessageEvent event)
    {
        // The badge is lit if either system messages or conversations are unread; this event
        // carries the first flag, and the application supplies the second.
        boolean isHasMessageUnread = event.isAnyUnreadMessage;

        boolean isHasConversationUnread = ShouYouXiaApplication.getInstance().isHasConversationUnread();

        bottomMenu.messageState(isHasMessageUnread || isHasConversationUnread);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConversationUnreadEvent event)
    {
        // Mirror of the handler above: here the event supplies the conversation flag and the
        // application the message flag.
        boolean isHasMessageUnread = ShouYouXiaApplication.getInstance().isHasMessageUnread();

        boolean isHasConversationUnread = event.isUnreadMessage();

        Log.d(TAG, "ConversationUnreadEvent onMessageEvent: 存在系统未读消息" + (isHasMessageUnread ? "是" : "否") + " 存在对话未读消息：" + (isHasConversationUnread ? "是" : "否"));

        bottomMenu.messageState(isHasMessageUnread || isHasConversationUnread);
    }
}
