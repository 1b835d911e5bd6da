/*
 * Robolectric tests that drive the home screen's flows against the backend served by BackendRule:
 * banners and splash ad, crash log upload, notification badge, campaign popup, game list cache and
 * update, followed games with their push tags, clipboard share links, the back key, and focus row
 * icons. The helpers launch and login return a set-up MainActivity controller, pick drives the
 * GameListActivity a screen started, and backendField reaches into the backend's live service
 * state, which some tests change before launching. Asynchronous replies are awaited with
 * BackendRule.waitFor and the main looper is drained with idle. Call order matters:
 * getNextStartedActivity removes the queued intent, while peekNextStartedActivity leaves it in
 * place.
 */
package com.elretro.shouyouxia.activity;

import static com.elretro.shouyouxia.Screens.idle;
import static com.elretro.shouyouxia.Screens.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.elretro.shouyouxia.BackendRule;
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.adapter.FocusAdapter;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.fragment.FocusFragment;
import com.elretro.shouyouxia.fragment.MainFragment;
import com.elretro.shouyouxia.http.service.kaiju.KaijuService;
import com.elretro.shouyouxia.lib.Util;
import com.elretro.shouyouxia.model.Focus;
import com.elretro.shouyouxia.model.Game;
import com.elretro.shouyouxia.model.GameAccount;
import com.elretro.shouyouxia.model.KaijuOrder;
import com.elretro.shouyouxia.model.User;
import com.elretro.shouyouxia.sqlite.GameManagerTable;
import com.elretro.shouyouxia.sqlite.UserConstantTable;
import com.elretro.shouyouxia.sqlite.UserTable;
import com.elretro.shouyouxia.task.UploadCrashLogTask;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Applied around every test; the helpers below use its static methods for sign-up, waiting and
     * backend calls.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    /** Signs up, has seen the guide, and goes from the launcher (which then ends) into the main screen. */
    private static ActivityController<MainActivity> launch(String phone) {
        BackendRule.signUp(phone, "pw123456");
        // Saved before the launcher is set up, so the launcher sees the flag already set when it
        // picks its next screen.
        UserConstantTable constant = UserConstantTable.userConstant();
        constant.setHasSeeGuideView(true);
        constant.save();
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        // Takes the launcher's started intent off its queue and hands it, extras included, to
        // MainActivity below.
        Intent next = shadowOf(launcher.get()).getNextStartedActivity();
        // The launcher is taken through its whole lifecycle so it does not stay alive beside the
        // main screen.
        launcher.pause().stop().destroy();
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /** Logs in on the login screen and follows it into the main screen. */
    private static ActivityController<MainActivity> login(String phone) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.etLoginPhoneNum)).setText(phone);
        ((EditText) login.findViewById(R.id.etLoginPassword)).setText("pw123456");
        login.findViewById(R.id.tvLoginRegisterNext).performClick();
        // The login reply arrives asynchronously; peek is used so the intent stays queued for the
        // getNextStartedActivity call on the next line.
        BackendRule.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 20000);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
    }

    /** Opens the game list the activity started, opens the named game's platforms and picks the one at index. */
    private static GameListActivity pick(Activity from, String name, int platform) {
        // Peeks rather than takes, so the caller's intent stays queued; a later
        // getNextStartedActivity in the test must still remove it.
        GameListActivity list = Robolectric.buildActivity(GameListActivity.class,
                shadowOf(from).peekNextStartedActivity()).setup().get();
        ExpandableListView games = list.findViewById(R.id.lvGameList);
        // The adapter is set only once the game list has loaded, so every group lookup below waits
        // for it.
        BackendRule.waitFor(() -> games.getExpandableListAdapter() != null, 20000);
        // Every group whose name matches is expanded; with duplicate names the last one stays
        // selected.
        for (int i = 0; i < games.getExpandableListAdapter().getGroupCount(); i++) {
            if (name.equals(((GameManagerTable) games.getExpandableListAdapter().getGroup(i)).getGameName())) {
                games.expandGroup(i);
                games.setSelectedGroup(i);
            }
        }
        // Lets the expanded group's child views be created so the platform grid can be found.
        idle(100);
        ((GridView) games.findViewById(R.id.gvGameListPlatform)).performItemClick(null, platform, platform);
        return list;
    }

    private static Set<String> pushTags() {
        // Reads the "tags" string set from the push library's preference file, or an empty set if
        // none is stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.umeng.message", Context.MODE_PRIVATE)
                .getStringSet("tags", new HashSet<String>());
    }

    /** A public field of the running backend's service backend.&lt;service&gt; (loaded by the system class loader). */
    private static Object backendField(String service, String field) throws Exception {
        Object backend = BackendRule.invoke("startOnce");
        // The service class is loaded through the backend's own class loader, so every access goes
        // through reflection rather than casts.
        Object instance = backend.getClass().getMethod("service", Class.class)
                .invoke(backend, backend.getClass().getClassLoader().loadClass("backend." + service));
        // Returns the live field object, so changes made through it reach the running backend.
        return instance.getClass().getField(field).get(instance);
    }

    @Test
    public void homeShowsBannersAndSplashAndOpensTheFourTabs() throws Exception {
        Object ads = backendField("AdvertisementService", "advertisements");
        // Adds a third advertisement, typed as the splash one, after the two banner entries.
        Object splash = ads.getClass().getMethod("addObject").invoke(ads);
        splash.getClass().getMethod("put", String.class, String.class).invoke(splash, "advType", "KaiPin");
        // A picture of its own: the same address as a banner's would share the image loader's task with it.
        File picture = new File("target/backend/images/adv/splash.png");
        picture.getParentFile().mkdirs();
        // Writes a 36 by 64 black PNG where the backend serves images; name is the path relative
        // to that folder.
        ImageIO.write(new BufferedImage(36, 64, BufferedImage.TYPE_INT_RGB), "png", picture);
        splash.getClass().getMethod("put", String.class, String.class).invoke(splash, "name", "adv/splash.png");
        MainActivity main;
        try {
            main = launch("11500000001").get();
            // The splash shows as a popup once its image has loaded.
            BackendRule.waitFor(() -> popup() != null, 20000);
        } finally {
            // Removes the added entry at index 2 (the two banners sit at 0 and 1) even when
            // launching fails, so the next test sees only the banners.
            ads.getClass().getMethod("remove", int.class).invoke(ads, 2);
        }
        ConvenientBanner<?> banner = main.findViewById(R.id.cbMainAdvertisement);
        // Only the two banner entries reach the banner; the splash entry does not.
        assertEquals(2, banner.getViewPager().getAdapter().getCount());
        popup().getContentView().findViewById(R.id.ivClose).performClick();
        assertFalse(popup().isShowing());

        ViewGroup.MarginLayoutParams kaiju = (ViewGroup.MarginLayoutParams) main.findViewById(R.id.mtKaiju).getLayoutParams();
        ViewGroup.MarginLayoutParams help = (ViewGroup.MarginLayoutParams) main.findViewById(R.id.mtHelp).getLayoutParams();
        assertTrue(kaiju.height > 0 && kaiju.topMargin > 0);
        // Checks the layout spacing: the help tile's top margin is exactly three times the kaiju
        // tile's, e.g. 20 and 60.
        assertEquals(3 * kaiju.topMargin, help.topMargin);

        // Parallel arrays: the tile at index i must open the screen at index i.
        int[] tabs = {R.id.mtChongzhi, R.id.mtDailian, R.id.mtKaiju, R.id.mtHelp};
        Class<?>[] screens = {ChongzhiActivity.class, DailianActivity.class, KaijuActivity.class, HelpCenterActivity.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).findViewById(R.id.tvBackground).performClick();
            // Waits out any delay on the tile click before the intent is checked.
            idle(2500);
            // Taking the intent here leaves the queue empty for the next tile.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void firstChargeBannerOpensTheFirstChargeAccounts() {
        MainActivity main = launch("11500000009").get();
        ViewPager pager = ((ConvenientBanner<?>) main.findViewById(R.id.cbMainAdvertisement)).getViewPager();
        // Waits until both banners have loaded before touching a page.
        BackendRule.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2, 20000);
        ((View) pager.getAdapter().instantiateItem(pager, 1)).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The target is found through the package manager, so the check also holds for an intent
        // with no explicit component.
        assertEquals(ShouChongActivity.class.getName(), main.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void crashLogIsUploadedAtTheNextStartAndThenDeleted() throws Exception {
        // The exception is left uncaught on its own thread, so the app's uncaught-exception
        // handling writes a crash log.
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("crashed on purpose");
        });
        crash.start();
        // Joining makes sure the log file exists before the directory is listed.
        crash.join();
        File[] logs = new File(ShouYouXiaApplication.getInstance().getCrashDirectory()).listFiles();
        assertEquals(1, logs.length);
        // A reply with no list of names (here no data at all) deletes nothing.
        BackendRule.invoke("replyWithoutData", true);
        new UploadCrashLogTask().execute();
        // More than one log line under the task's tag shows the refused reply has been handled.
        BackendRule.waitFor(() -> ShadowLog.getLogsForTag("devlog_UploadCrashLogTask").size() > 1, 20000);
        // Normal replies are restored before the next start, which must upload and delete the
        // file.
        BackendRule.invoke("replyWithoutData", false);
        assertTrue(logs[0].exists());
        // Starting the app again uploads the pending log.
        launch("11500000010");
        BackendRule.waitFor(() -> !logs[0].exists(), 20000);
        // The backend stores each uploaded log text keyed by its file name.
        String text = ((Map<String, String>) backendField("UploadService", "crashLogs")).get(logs[0].getName());
        assertTrue(text.contains("crashed on purpose"));
    }

    @Test
    public void notificationButtonMarksANewAnnouncementAndOpensThePage() {
        ActivityController<MainActivity> main = launch("11500000002");
        View button = main.get().findViewById(R.id.fab_notification);
        // The button's background switches to the new-notification drawable once the announcement
        // check replies.
        BackendRule.waitFor(() -> shadowOf(button.getBackground()).getCreatedFromResId() == R.drawable.new_notification, 20000);
        button.performClick();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        // The button opens a WebViewActivity loading the notification page.
        assertEquals("https://www.portal.example/m/notification.html",
                shadowOf((WebView) page.findViewById(R.id.wvWebView)).getLastLoadedUrl());
        // Resuming checks again; the background returns to the plain drawable, so the announcement
        // counts as seen.
        main.pause().resume();
        BackendRule.waitFor(() -> shadowOf(button.getBackground()).getCreatedFromResId() == R.drawable.fab_notification, 20000);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void campaignNamedInTheLoginReplyPopsUpOverTheMainScreen() throws Exception {
        User user = BackendRule.signUp("11500000003", "pw123456");
        String campaign = "https://www.trade-site.example/m/activity/summer.html";
        ((Map<String, String>) backendField("UserService", "campaigns")).put("11500000003", campaign);
        ActivityController<MainActivity> main = login("11500000003");
        // Gives the popup time to show after the main screen opens.
        idle(1500);
        PopupWindow shown = popup();
        WebView page = shown.getContentView().findViewById(R.id.wvActivity);
        // The user's id is appended to the campaign address, e.g. summer.html?id=42 for user 42.
        assertEquals(campaign + "?id=" + user.getId(), shadowOf(page).getLastLoadedUrl());
        // Back on the main screen from another one, the campaign does not pop up again.
        shown.dismiss();
        main.pause().resume();
        idle(1500);
        // popup() still returns the dismissed window, so resuming made no new popup.
        assertTrue(popup() == shown && !shown.isShowing());
    }

    /** The games a list screen shows, as name@initial. */
    private static List<String> shown(GameListActivity list) {
        ExpandableListAdapter games = ((ExpandableListView) list.findViewById(R.id.lvGameList)).getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < games.getGroupCount(); i++) {
            GameManagerTable game = (GameManagerTable) games.getGroup(i);
            // Joins name and pinyin initial, in the adapter's group order.
            names.add(game.getGameName() + "@" + game.getPinyin());
        }
        return names;
    }

    @Test
    public void gameListKeepsTheCacheWhenTheUpdateIsRefusedThenBringsItUpToDateSortedByPinyin() {
        MainActivity main = launch("11500000004").get();
        // Waits until the game list, including game 8, is cached locally.
        BackendRule.waitFor(() -> GameManagerTable.gameTable(8) != null, 20000);
        GameManagerTable stale = GameManagerTable.gameTable(5);
        // A local rename marks the cached copy, so the test can tell cached data from fresh data.
        stale.setGameName("旧名");
        stale.save();
        UserConstantTable constant = UserConstantTable.userConstant();
        // Version 0 makes the game list screen ask for an update.
        constant.setGameListVersion(0);
        constant.save();
        UserTable stored = UserTable.user();
        String password = stored.getPassword();
        // A stored password that no longer matches makes the backend refuse the update request.
        stored.setPassword("changed on another device");
        stored.save();

        main.findViewById(R.id.focus).performClick();
        idle(100);
        main.findViewById(R.id.tvFocus).performClick();
        GameListActivity list = pick(main, "阴阳师", 1);
        assertEquals("游戏更新失败", ShadowToast.getTextOfLatestToast());
        // A refused update keeps the cached list, renamed game included, and leaves the version at
        // 0.
        assertTrue(shown(list).toString().contains("旧名@"));
        assertEquals(0, UserConstantTable.userConstant().getGameListVersion());

        stored.setPassword(password);
        stored.save();
        // Discards the intent the first pick only peeked, so the next pick reads the new one.
        shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.tvFocus).performClick();
        list = pick(main, "阴阳师", 1);
        // Fresh names, sorted by pinyin initial: B, H, H, M, W, Y.
        assertEquals(Arrays.asList("崩坏3@B", "和平精英@H", "火影忍者@H", "梦幻西游@M", "王者荣耀@W", "阴阳师@Y"), shown(list));
        assertEquals(1, UserConstantTable.userConstant().getGameListVersion());
        Game picked = (Game) shadowOf(list).getResultIntent().getSerializableExtra("shouyouxia.Game");
        // The result carries the picked game with the platform chosen at index 1.
        assertEquals(4, picked.getGameId());
        assertEquals("应用宝", picked.getPlatform().getPlatformName());
    }

    @Test
    public void followAGameSetItsSwitchesAndThePushTagsFollow() {
        MainActivity main = launch("11500000005").get();
        main.findViewById(R.id.focus).performClick();
        idle(100);
        main.findViewById(R.id.tvFocus).performClick();
        GameListActivity list = pick(main, "阴阳师", 0);
        // Feeds the game list's result back into the main screen as an OK result to its started
        // intent.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, shadowOf(list).getResultIntent());
        ListView focuses = main.findViewById(R.id.lvFocus);
        BackendRule.waitFor(() -> focuses.getCount() == 1, 20000);
        // Following one game adds three push tags for it.
        assertEquals(new HashSet<>(Arrays.asList("CZ3", "DL3", "KJ3")), pushTags());

        idle(100);
        // Opens the row so its switches are visible before one is clicked.
        focuses.getChildAt(0).findViewById(R.id.llFocusTitle).performClick();
        // Turning one switch off drops its matching tag once the backend replies.
        focuses.getChildAt(0).findViewById(R.id.cbFocusDL).performClick();
        BackendRule.waitFor(() -> !pushTags().contains("DL3"), 20000);

        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        setting.findViewById(R.id.tvExit).performClick();
        // Logging out needs the confirm popup; afterwards the login screen opens and every push
        // tag is gone.
        popup().getContentView().findViewById(R.id.tvConfrim).performClick();
        BackendRule.waitFor(() -> shadowOf(setting).peekNextStartedActivity() != null, 20000);
        assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pushTags().isEmpty());

        main = login("11500000005").get();
        // After logging in again the tags come back from the backend, with the switched-off one
        // still missing.
        BackendRule.waitFor(() -> pushTags().size() == 2, 20000);
        assertEquals(new HashSet<>(Arrays.asList("CZ3", "KJ3")), pushTags());
        main.findViewById(R.id.focus).performClick();
        idle(100);
        ListView again = main.findViewById(R.id.lvFocus);
        BackendRule.waitFor(() -> again.getCount() == 1, 20000);
        idle(100);
        // A long press asks to stop following; confirming removes the row and every tag.
        again.getChildAt(0).findViewById(R.id.llFocusTitle).performLongClick();
        popup().getContentView().findViewById(R.id.tvConfrim).performClick();
        BackendRule.waitFor(() -> again.getCount() == 0, 20000);
        assertTrue(pushTags().isEmpty());
    }

    @Test
    public void copiedShareCodeOpensTheOrderWhenTheAppComesToTheFront() {
        User seller = BackendRule.signUp("11500000006", "pw123456");
        String[] published = new String[1];
        // Publishes an order as the seller; the callback stores the reply's data so its order id
        // can be read.
        new KaijuService((code, status, data) -> published[0] = data).submitKaijuOrder(1, seller.getId(), 1,
                new KaijuOrder("满级账号出售", 88f, new GameAccount("acc15", "pw", "1区")), "", "");
        BackendRule.waitFor(() -> published[0] != null, 20000);
        String orderId = KaijuOrder.parseKaijuOrderObjectStatic(published[0]).getOrderId();

        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        String url = "elretro://shouyouxia?orderType=kj&orderId=" + orderId;
        // The link sits inside other text with a sign that does not match, so starting the app
        // opens nothing.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "看看这个号 " + url + "&sign=0000000 手游侠"));
        ActivityController<MainActivity> main = launch("11500000007");
        idle(2500);
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        StringBuilder shifted = new StringBuilder();
        // Builds the valid sign: upper-case the link, shift each char up by 11 (E, 69, becomes P,
        // 80), take the MD5 and keep its first seven chars.
        for (char c : url.toUpperCase().toCharArray()) {
            shifted.append((char) (c + 11));
        }
        clipboard.setPrimaryClip(ClipData.newPlainText("text", url + "&sign=" + Util.md5Util(shifted.toString()).substring(0, 7)));
        // Bringing the app back to the front makes it read the clipboard again.
        main.pause().stop().start().resume();
        idle(2500);
        Intent order = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(KaijuContentActivity.class.getName(), order.getComponent().getClassName());
        // Once the link is used, the clipboard text is cleared so it cannot open the order twice.
        assertNull(clipboard.getPrimaryClip().getItemAt(0).getText());
        KaijuContentActivity content = Robolectric.buildActivity(KaijuContentActivity.class, order).setup().get();
        // The order screen loads the published order's title.
        BackendRule.waitFor(() -> "满级账号出售".equals(((TextView) content.findViewById(R.id.tvDetail)).getText().toString()), 20000);
    }

    @Test
    public void backReturnsHomeFromAnotherTabThenExitsOnTheSecondPress() {
        MainActivity main = launch("11500000008").get();
        main.findViewById(R.id.focus).performClick();
        idle(100);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back from the focus tab switches to the home fragment instead of leaving.
        main.dispatchKeyEvent(back);
        idle(100);
        assertTrue(main.getCurrentAttachedFragment() instanceof MainFragment);
        main.dispatchKeyEvent(back);
        // Back on the home tab shows the press-again toast first; only the next press finishes.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        main.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());

        // Before its window shows, the tabs and back switch as they do after.
        ActivityController<MainActivity> early = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        early.get().findViewById(R.id.focus).performClick();
        idle(100);
        early.get().dispatchKeyEvent(back);
        early.visible();
        idle(100);
        assertTrue(early.get().getCurrentAttachedFragment() instanceof MainFragment);
        // The focus fragment stays attached but hidden after going back.
        assertTrue(early.get().getFragmentManager().findFragmentByTag(FocusFragment.FragmentTag).isHidden());
    }

    @Test
    public void aFocusRowReusedBeforeItsIconArrivesKeepsTheOtherGamesIconOut() throws InterruptedException {
        // An empty memory cache makes the icon load for real, so it arrives after the row is
        // reused.
        ImageLoader.getInstance().clearMemoryCache();
        FocusAdapter adapter = new FocusAdapter(Robolectric.setupActivity(Activity.class));
        // Only the first focus has an icon; the second has none.
        adapter.setFocuses(Focus.parseFocusesObject(("{'focuses':[{'focusId':1,'focusGame':{'icon':'icon/all.png','platform':{}}},"
                + "{'focusId':2,'focusGame':{'platform':{}}}]}").replace('\'', '"')));
        View row = adapter.getView(0, null, null);
        // Row 0's view is reused for position 1 before the first icon has loaded.
        adapter.getView(1, row, null);
        BackendRule.waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().toString().contains("icon/all.png"), 20000);
        // Sleeping and draining the looper lets any pending display of the first icon run before
        // the check.
        Thread.sleep(300);
        idle(100);
        assertNull(((ImageView) row.findViewById(R.id.ivFocusGameIcon)).getDrawable());
    }

    @Test
    public void copiedLinkCutOffOrWithAValuelessParameterOpensNothing() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        String url = "elretro://shouyouxia?orderType=kj&orderId=1";
        // A sign much shorter than seven chars opens nothing.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", url + "&sign=00"));
        ActivityController<MainActivity> main = launch("11500000011");
        idle(2500);
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        // A parameter with no value makes the link invalid, even after the app comes back to the
        // front.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", url + "&from&sign=0000000"));
        main.pause().stop().start().resume();
        idle(2500);
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }
}
