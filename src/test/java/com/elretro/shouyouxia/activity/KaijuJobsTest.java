/*
 * Runs the account-sale screens under Robolectric against the backend that BackendRule provides,
 * acting as a seller and a buyer. Each test first seeds users, wallets, listings and payments
 * directly through the app's services, using BackendRule.call. It then opens activities and taps
 * their views as a user would. Screen hops go through next, which builds the activity the current
 * screen asked for, and back, which returns a finished child's result to its parent, so a test
 * must call them in the order the screens open and close. The current user held by
 * ShouYouXiaApplication is shared state: sign-ups and setUser decide who publishes, buys or views.
 */
package com.elretro.shouyouxia.activity;

import static com.elretro.shouyouxia.BackendRule.call;
import static com.elretro.shouyouxia.Screens.switchRightAndBack;
import static com.elretro.shouyouxia.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.webkit.WebView;

import com.elretro.shouyouxia.BackendRule;
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.customview.GridPasswordView.GridPasswordView;
import com.elretro.shouyouxia.customview.PullToRefresh.PullToRefreshListView;
import com.elretro.shouyouxia.http.service.kaiju.KaijuService;
import com.elretro.shouyouxia.http.service.userinfo.UserInfoService;
import com.elretro.shouyouxia.lib.Util;
import com.elretro.shouyouxia.model.GameAccount;
import com.elretro.shouyouxia.model.KaijuOrder;
import com.elretro.shouyouxia.model.Pay;
import com.elretro.shouyouxia.model.User;
import com.elretro.shouyouxia.sqlite.GameManagerTable;
import com.elretro.shouyouxia.sqlite.UserConstantTable;
import com.elretro.shouyouxia.wxapi.WXEntryActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** The kaiju (account sale) jobs through their screens, a seller and a buyer against the backend. */
@RunWith(RobolectricTestRunner.class)
public class KaijuJobsTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /** Images uploaded through the app's KaijuService: the reply naming them. */
    private static String upload(File... images) {
        // call runs the service request and returns its reply as a string, which publish passes on
        // to parseKaijuImageObject.
        return call(l -> new KaijuService(l).uploadImages(77, Arrays.asList(images)));
    }

    /** A listing the current user publishes through the app's KaijuService, with the uploaded images if any. */
    private static KaijuOrder publish(int gameId, String description, float price, String account, String uploaded) {
        // The game account is named by the account argument, and its password is "pw" followed by
        // that name; for example, "kj401" would get "pwkj401".
        final KaijuOrder order = new KaijuOrder(description, price, new GameAccount(account, "pw" + account, "7"));
        // A null upload leaves the listing without images, and the browse test relies on this to
        // make one listing fail the image filter.
        if (uploaded != null) {
            order.parseKaijuImageObject(uploaded);
        }
        // The seller is whoever is current, so each test signs the seller up right before
        // publishing and only then signs up the buyer.
        String id = ShouYouXiaApplication.getCurrentUser().getId();
        // The reply is parsed back into an order so that the tests get the order id the backend
        // assigned.
        return KaijuOrder.parseKaijuOrderObjectStatic(call(l -> new KaijuService(l).submitKaijuOrder(78, id, gameId,
                order, "交易暗号", null)));
    }

    /**
     * Writes a 40×30 PNG into the app's cache directory, so a test can upload the file or let
     * Gallery serve its path. A new TYPE_INT_RGB image is all black.
     */
    private static File image(String name) throws Exception {
        File file = new File(ShouYouXiaApplication.getInstance().getCacheDir(), name);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** The buyer with money in the wallet (a bank transfer) and wallet password 123456. */
    private static User buyer(String phone, double money) {
        // The sign-up makes the buyer the current user; the credit call then funds the wallet with
        // the given amount.
        User buyer = BackendRule.signUp(phone, "pw123456");
        BackendRule.invoke("credit", phone, money);
        // The wallet password is stored as the md5 of "123456". buyAndPay sends the same digest,
        // and the buy test types the same digits into the pay popup.
        call(l -> new UserInfoService(l).set_wallet_password(43, buyer.getId(), null, Util.md5Util("123456")));
        return buyer;
    }

    /** Starts the screen the activity just asked for. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the request, so each request can be taken only once.
        // Checking the class first makes a wrong hop fail here instead of building the wrong
        // screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built with the requested intent so its extras reach the screen; setup
        // runs it through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the result of the finished child screen back to the screen that started it. */
    private static void back(Activity from, Activity child) {
        // The child must already have called finish; receiveResult then feeds its request intent,
        // result code and data to the parent's onActivityResult.
        assertTrue(child.isFinishing());
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Picks the game in the game list the activity just opened, as the user taps its platform. */
    private static void pickGame(Activity from, int gameId) {
        // Opening the game list is the parent's job, so the caller must tap the game chooser
        // before calling this.
        GameListActivity list = next(from, GameListActivity.class);
        ExpandableListView groups = list.findViewById(R.id.lvGameList);
        // The game list loads asynchronously; the adapter is only read once it exists.
        BackendRule.waitFor(() -> groups.getExpandableListAdapter() != null, 20000);
        ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        // Each group's platform grid is its child 0, built here on demand. The loop stops at the
        // first group once the click has finished the list.
        for (int g = 0; g < adapter.getGroupCount() && !list.isFinishing(); g++) {
            GridView platforms = adapter.getChildView(g, 0, true, null, groups).findViewById(R.id.gvGameListPlatform);
            for (int i = 0; platforms.getAdapter() != null && i < platforms.getAdapter().getCount(); i++) {
                if (((GameManagerTable) platforms.getAdapter().getItem(i)).getGameId() == gameId) {
                    // The break leaves only the inner loop; the outer loop ends through the
                    // isFinishing check. If no platform matches, the assertion inside back fails.
                    platforms.performItemClick(null, i, i);
                    break;
                }
            }
        }
        back(from, list);
    }

    /** The list inside a pull-to-refresh view of the screen; its rows sit between the two pull indicators. */
    private static ListView list(Activity activity, int id) {
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    private static KaijuOrder row(ListView list, int position) {
        // Positions include the pull-to-refresh header, so position 1 is the first listing.
        return (KaijuOrder) list.getAdapter().getItem(position);
    }

    /** The list position of the row showing that order, once the list has it. */
    private static int rowOf(ListView list, String orderId) {
        // A one-element array lets the lambda leave the found position behind for the return after
        // waitFor.
        int[] position = new int[1];
        BackendRule.waitFor(() -> {
            // The scan covers 1 to getCount()-2, skipping the header and footer rows. For example,
            // with 16 listings, getCount() is 18 and the listings sit at positions 1 through 16.
            for (position[0] = 1; position[0] < list.getCount() - 1; position[0]++) {
                if (row(list, position[0]).getOrderId().equals(orderId)) {
                    return true;
                }
            }
            return false;
        }, 20000);
        return position[0];
    }

    /** Opens the listing from the market, as the current user taps its row. */
    private static KaijuContentActivity fromMarket(String orderId) {
        // This is a fresh market screen seen as the current user; the row is clicked only once
        // rowOf has found it.
        KaijuActivity kaiju = Robolectric.buildActivity(KaijuActivity.class).setup().get();
        ListView market = list(kaiju, R.id.lvKaijuOrders);
        int position = rowOf(market, orderId);
        market.performItemClick(null, position, position);
        return next(kaiju, KaijuContentActivity.class);
    }

    /** Opens the order from the current user's bought or sold accounts, as a tap on its row does. */
    private static KaijuContentActivity fromMyOrders(Class<? extends MyOrderActivity> type, String orderId) {
        // The type argument lets one helper open either the bought or the sold list.
        MyOrderActivity mine = Robolectric.buildActivity(type).setup().get();
        ListView list = list(mine, R.id.lvMyBox);
        // The click goes to the row's llContent view, built from the adapter, rather than to the
        // list item itself.
        list.getAdapter().getView(rowOf(list, orderId), null, list).findViewById(R.id.llContent).performClick();
        return next(mine, KaijuContentActivity.class);
    }

    /** The buyer takes the listing and pays it from the wallet, through the app's KaijuService. */
    private static void buyAndPay(User buyer, KaijuOrder listed) {
        // buyKaijuOrder must come before payKaijuOrder; the payment carries the listing's price
        // and the same md5 wallet-password digest that buyer stored.
        call(l -> new KaijuService(l).buyKaijuOrder(75, buyer.getId(), listed.getOrderId()));
        Pay pay = new Pay(listed.getPrice(), Util.md5Util("123456"), null, 0);
        call(l -> new KaijuService(l).payKaijuOrder(76, buyer.getId(), listed.getOrderId(), pay));
    }

    /** The phone's picture store (MediaStore), holding one picture. */
    public static class Gallery extends ContentProvider {
        /**
         * The field is static because Robolectric creates the provider instance itself, so a test
         * must set it before calling setupContentProvider.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Every query gets this one row, whatever its uri or selection. MatrixCursor.addRow
            // rejects a row whose length differs from the column count, so the caller's projection
            // must have exactly two columns, with the path first.
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{path, 1});
            return cursor;
        }

        /**
         * The tests only query, so getType, insert, delete and update report nothing done.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Types into the filter screen's field as the user does: tap the field, then the keys go to its hidden input. */
    private static void type(KaijuFilterActivity filter, int field, String text) {
        // The field is tapped first so that the screen sends etHidden's text into it; typing
        // before the tap would fill the wrong field or none.
        filter.findViewById(field).performClick();
        ((EditText) filter.findViewById(R.id.etHidden)).setText(text);
    }

    @Test
    public void browseListingsWithFilterSortAndPaging() throws Exception {
        // This first user sells all 19 listings: game 3 priced 10 to 180 in steps of 10, where
        // only number 5 (price 50) has no images, plus one listing for game 1.
        BackendRule.signUp("11600000101", "pw123456");
        String pictures = upload(image("kj101.png"));
        for (int i = 1; i <= 18; i++) {
            publish(3, "浏览甲号" + i, i * 10, "kj101a" + i, i == 5 ? null : pictures);
        }
        publish(1, "浏览甲号别的游戏", 60, "kj101b", pictures);
        // The second sign-up becomes the browsing user. Saving the guide flag makes the main
        // screen skip its guide.
        BackendRule.signUp("11600000102", "pw123456");
        UserConstantTable guideSeen = UserConstantTable.userConstant();
        guideSeen.setHasSeeGuideView(true);
        guideSeen.save();

        MainActivity main = next(Robolectric.setupActivity(LauncherActivity.class), MainActivity.class);
        main.findViewById(R.id.mtKaiju).findViewById(R.id.tvBackground).performClick();
        // Advances the main looper clock three seconds so that anything the tap posted with a
        // delay runs before next reads the request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        KaijuActivity kaiju = next(main, KaijuActivity.class);
        ListView market = list(kaiju, R.id.lvKaijuOrders);
        // A count above 2 means at least one listing sits between the header and footer.
        BackendRule.waitFor(() -> market.getCount() > 2, 20000);

        kaiju.findViewById(R.id.tvKaijuBuySupFilter).performClick();
        KaijuFilterActivity filter = next(kaiju, KaijuFilterActivity.class);
        filter.findViewById(R.id.llChooseGameSection).performClick();
        pickGame(filter, 3);
        assertEquals(View.VISIBLE, filter.findViewById(R.id.llSelectedImage).getVisibility());
        type(filter, R.id.llKeyWordSection, "浏览甲");
        filter.findViewById(R.id.tvAddKeyword).performClick();
        filter.findViewById(R.id.llChooseImageSection).performClick();
        // A minimum of 200 above a maximum of 180 must be rejected with a toast, and the filter
        // must stay open.
        type(filter, R.id.tvMinPrice, "200");
        type(filter, R.id.tvMaxPrice, "180");
        filter.findViewById(R.id.tvDoneFilter).performClick();
        assertEquals("筛选价格无效", ShadowToast.getTextOfLatestToast());
        assertFalse(filter.isFinishing());
        type(filter, R.id.tvMinPrice, "20");
        filter.findViewById(R.id.tvDoneFilter).performClick();
        back(kaiju, filter);
        // Reopened, the saved filter shows the prices as entered, and done keeps them.
        kaiju.findViewById(R.id.tvKaijuBuySupFilter).performClick();
        filter = next(kaiju, KaijuFilterActivity.class);
        assertEquals("180", text(filter, R.id.tvMaxPrice));
        filter.findViewById(R.id.tvDoneFilter).performClick();
        back(kaiju, filter);

        ((Spinner) kaiju.findViewById(R.id.spKaijuOrderBy)).setSelection(2, false);
        // The first page should hold 15 listings plus the header and footer, with 180 on top.
        BackendRule.waitFor(() -> market.getCount() == 17 && row(market, 1).getPrice() == 180, 20000);
        View first = market.getAdapter().getView(1, null, market);
        assertEquals("¥180", ((TextView) first.findViewById(R.id.tvKaijuPrice)).getText().toString());
        assertEquals("浏览甲号18", ((TextView) first.findViewById(R.id.tvKaijuDescription)).getText().toString());
        BackendRule.pullUp(kaiju.findViewById(R.id.lvKaijuOrders));
        // The pull loads the last listing: 16 listings plus header and footer give 18.
        BackendRule.waitFor(() -> market.getCount() == 18, 20000);
        // game 3, with images, 20..180: the 17 prices less the one at 50 without images, highest first
        assertEquals(20f, row(market, 16).getPrice(), 0);

        // a refused page ends the pull, and so does leaving for the sell tab while a page loads
        PullToRefreshListView pull = kaiju.findViewById(R.id.lvKaijuOrders);
        // This asks the backend to refuse the next request on the market list path; the refusal
        // must end the pull with the generic server-error toast.
        BackendRule.invoke("refuseNext", "kaiju/list/sup", 98);
        BackendRule.pullUp(pull);
        BackendRule.waitFor(() -> kaiju.getString(R.string.generic_server_error).equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertFalse(pull.isRefreshing());
        BackendRule.pullUp(pull);
        // This second pull is still loading when the tab switch happens, and leaving the tab must
        // stop it.
        assertTrue(pull.isRefreshing());
        switchRightAndBack(kaiju);
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void openListingDetailsWithImages() throws Exception {
        User seller = BackendRule.signUp("11600000201", "pw123456");
        // Two uploaded images give the listing an images string of two names separated by "<d>".
        KaijuOrder listed = publish(3, "详情乙号满级", 88, "kj201", upload(image("kj201a.png"), image("kj201b.png")));
        BackendRule.signUp("11600000202", "pw123456");

        KaijuContentActivity content = fromMarket(listed.getOrderId());
        assertEquals("阴阳师", text(content, R.id.tvKaijuGame));
        // The price is shown with two decimals.
        assertEquals("88.00", text(content, R.id.tvPrice));
        assertEquals("详情乙号满级", text(content, R.id.tvDetail));
        GridView images = content.findViewById(R.id.gvKaijuDetailedImages);
        assertEquals(2, images.getAdapter().getCount());
        // The grid serves each image name prefixed with the image server's base address; index 1
        // is the second name.
        String second = "https://www.gameportal.example:8443/PortalImageApp/" + listed.getImages().split("<d>")[1];
        assertEquals(second, images.getAdapter().getItem(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The second image showing up in ImageLoader's memory cache proves the grid actually
        // loaded it.
        BackendRule.waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(second,
                ImageLoader.getInstance().getMemoryCache()).isEmpty(), 20000);
        images.performItemClick(images.getChildAt(0), 0, 0);
        assertEquals(View.VISIBLE, content.findViewById(R.id.pvParent).getVisibility());
        // The copy button puts the order id on the clipboard, as the next assertions check.
        content.findViewById(R.id.tvCopy).performClick();
        assertEquals("复制到剪贴板", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) content.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(listed.getOrderId(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The buyer sees the pay bar. The same listing opened as its seller must hide it.
        assertEquals(View.VISIBLE, content.findViewById(R.id.llKaijuContentPay).getVisibility());

        ShouYouXiaApplication.setUser(seller);
        assertEquals(View.GONE, fromMarket(listed.getOrderId()).findViewById(R.id.llKaijuContentPay).getVisibility());
    }

    @Test
    public void sellAnAccountWithImages() throws Exception {
        User seller = BackendRule.signUp("11600000401", "pw123456");
        // The path is set before the provider is registered, so the first gallery query returns
        // that picture.
        Gallery.path = image("kj401.png").getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

        KaijuActivity kaiju = Robolectric.buildActivity(KaijuActivity.class).setup().get();
        // rbRight switches the market to its sell side; idling lets the switch finish before the
        // game chooser is tapped.
        kaiju.findViewById(R.id.rbRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        kaiju.findViewById(R.id.tvKaijuSellGameChoose).performClick();
        pickGame(kaiju, 3);
        ((EditText) kaiju.findViewById(R.id.etKaijuDetailedInfo)).setText("出售戊号全图鉴");
        ((EditText) kaiju.findViewById(R.id.etKaijuGameAccount)).setText("kj401");
        ((EditText) kaiju.findViewById(R.id.etKaijuGameAccountPassword)).setText("secret401");
        ((EditText) kaiju.findViewById(R.id.etKaijuGameAccountServer)).setText("12区服");
        // The server field keeps only the "12" of the typed text.
        assertEquals("12", text(kaiju, R.id.etKaijuGameAccountServer));
        ((EditText) kaiju.findViewById(R.id.etKaijuGameAccountServer)).setText("12");
        ((EditText) kaiju.findViewById(R.id.etKaijuGameAccountServerName)).setText("樱之华");
        ((EditText) kaiju.findViewById(R.id.etKaijuPrice)).setText("500000");
        // Typing 500000 leaves 5000 in the price field.
        assertEquals("5000", text(kaiju, R.id.etKaijuPrice));
        ((EditText) kaiju.findViewById(R.id.etKaijuPrice)).setText("50");
        GridView binds = kaiju.findViewById(R.id.gvGameBinds);
        // Tapping the first binding is what the fetched order later reports as "1:1".
        binds.getAdapter().getView(0, null, binds).performClick();

        GridView uploads = kaiju.findViewById(R.id.gvKaijuUploadImages);
        // The first upload cell opens the picture gallery, which lists the one picture Gallery
        // serves.
        uploads.performItemClick(null, 0, 0);
        ImageGalleryActivity gallery = next(kaiju, ImageGalleryActivity.class);
        GridView pictures = gallery.findViewById(R.id.gridGallery);
        BackendRule.waitFor(() -> pictures.getAdapter().getCount() == 1, 20000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        gallery.findViewById(R.id.tvSelectDone).performClick();
        back(kaiju, gallery);
        // After one picture is picked, the upload grid has two cells.
        assertEquals(2, uploads.getAdapter().getCount());

        ((EditText) kaiju.findViewById(R.id.etPrivateCode)).setText("abcd");
        // "abcd" must be refused with the toast, because the trade code must be four Chinese
        // characters.
        kaiju.findViewById(R.id.tvKaijuRequestNext).performClick();
        assertEquals("交易暗号须为4个汉字", ShadowToast.getTextOfLatestToast());
        ((EditText) kaiju.findViewById(R.id.etPrivateCode)).setText("春夏秋冬");
        // a refused image upload closes the progress, so the seller can send again
        BackendRule.invoke("refuseNext", "kj/upload", 98);
        // Sending opens the sale notice; confirming it starts the upload, which the backend
        // refuses once.
        kaiju.findViewById(R.id.tvKaijuRequestNext).performClick();
        OrderWarningActivity refused = next(kaiju, OrderWarningActivity.class);
        refused.findViewById(R.id.btnPositive).performClick();
        back(kaiju, refused);
        BackendRule.waitFor(() -> kaiju.getString(R.string.generic_server_error).equals(ShadowToast.getTextOfLatestToast()), 30000);
        // After the refused upload, the progress dialog must be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        kaiju.findViewById(R.id.tvKaijuRequestNext).performClick();
        OrderWarningActivity warning = next(kaiju, OrderWarningActivity.class);
        assertEquals("账号出售须知", text(warning, R.id.tvTitle));
        warning.findViewById(R.id.btnPositive).performClick();
        back(kaiju, warning);
        // After a successful publish the sell screen finishes and opens the done screen with the
        // sale amount.
        BackendRule.waitFor(kaiju::isFinishing, 30000);
        PayDoneFinishActivity done = next(kaiju, PayDoneFinishActivity.class);
        assertEquals("¥50.00", text(done, R.id.tvExtraInfoContent));

        // The done screen shows the new order id, which is fetched back as the seller to check
        // every field that was sent.
        KaijuOrder sold = KaijuOrder.parseKaijuOrderObjectStatic(call(l -> new KaijuService(l).getOrderById(84,
                text(done, R.id.tvOrderContent), seller.getId())));
        assertEquals("出售戊号全图鉴", sold.getDescription());
        assertEquals("new", sold.getState());
        assertEquals(1, sold.getImages().split("<d>").length);
        assertEquals("1:1", sold.getBindings());
        assertEquals("春夏秋冬", sold.getTransactionCode());
        assertEquals("secret401", sold.getGameAccount().getGamePassword());
        assertEquals("12", sold.getGameServer());

        // A new market screen that picks the same game must refill the account and server name
        // from the last sale.
        KaijuActivity again = Robolectric.buildActivity(KaijuActivity.class).setup().get();
        again.findViewById(R.id.rbRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        again.findViewById(R.id.tvKaijuSellGameChoose).performClick();
        pickGame(again, 3);
        assertEquals("kj401", text(again, R.id.etKaijuGameAccount));
        assertEquals("樱之华", text(again, R.id.etKaijuGameAccountServerName));
    }

    @Test
    public void buyAnAccountPayingFromTheWallet() {
        BackendRule.signUp("11600000301", "pw123456");
        KaijuOrder listed = publish(3, "购买丙号", 66, "kj301", null);
        // The buyer's wallet holds 100, enough for the 66 listing.
        buyer("11600000302", 100);

        KaijuContentActivity content = fromMarket(listed.getOrderId());
        content.findViewById(R.id.tvKaijuBuy).performClick();
        OrderWarningActivity warning = next(content, OrderWarningActivity.class);
        assertEquals("账号购买须知", text(warning, R.id.tvTitle));
        // The buy notice shows its mask.
        assertEquals(View.VISIBLE, warning.findViewById(R.id.rlMaskView).getVisibility());
        warning.findViewById(R.id.btnPositive).performClick();
        back(content, warning);
        // After the notice is confirmed, the buy request runs asynchronously, so the test waits
        // for the content screen to ask for the next activity.
        BackendRule.waitFor(() -> shadowOf(content).peekNextStartedActivity() != null, 20000);
        OrderSubmitActivity order = next(content, OrderSubmitActivity.class);
        BackendRule.waitFor(() -> text(order, R.id.tvOrderSubmitWalletMoney).equals("100.00"), 20000);

        // AliPay must fail with a toast, and WeChat must report that it is not installed; only the
        // wallet path completes.
        order.findViewById(R.id.llOrderSubmitAliPay).performClick();
        order.findViewById(R.id.tvOrderSubmitPay).performClick();
        BackendRule.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()), 20000);
        order.findViewById(R.id.llOrderSubmitWeixinPay).performClick();
        order.findViewById(R.id.tvOrderSubmitPay).performClick();
        BackendRule.waitFor(() -> ShadowToast.showedToast("未安装微信，无法完成微信支付"), 20000);

        order.findViewById(R.id.llOrderSubmitWalletPay).performClick();
        order.findViewById(R.id.tvOrderSubmitPay).performClick();
        // Paying from the wallet opens a password popup. Entering the six digits there sends the
        // payment without a further tap.
        PopupWindow password = shadowOf(ShouYouXiaApplication.getInstance()).getLatestPopupWindow();
        ((GridPasswordView) password.getContentView().findViewById(R.id.gpvPassword)).setPassword("123456");
        BackendRule.waitFor(order::isFinishing, 20000);
        PayDoneFinishActivity done = next(order, PayDoneFinishActivity.class);
        assertEquals(listed.getOrderId(), text(done, R.id.tvOrderContent));
        assertEquals("¥66.00", text(done, R.id.tvExtraInfoContent));
        done.findViewById(R.id.tvCheckOrder).performClick();
        MyKaijuOrderBuyActivity mine = next(done, MyKaijuOrderBuyActivity.class);
        ListView list = list(mine, R.id.lvMyBox);
        assertEquals("done", row(list, rowOf(list, listed.getOrderId())).getState());
        // The wallet drops from 100 to 34 after paying 66.
        assertEquals(34.0, ShouYouXiaApplication.getCurrentUser().getTotalMoney(), 0.001);
    }

    @Test
    public void messageTheOtherPartyOfASoldAccount() {
        User seller = BackendRule.signUp("11600000501", "pw123456");
        KaijuOrder listed = publish(3, "留言丁号", 30, "kj501", null);
        User buyer = buyer("11600000502", 30);
        buyAndPay(buyer, listed);
        // Both parties' message pages take the same query: the viewer's own id and password plus
        // the order id.
        String query = "?userId=%s&password=%s&orderId=" + listed.getOrderId();

        // Opened as the buyer from the bought list, the contact row must address the seller and
        // load the buyer's message page.
        KaijuContentActivity content = fromMyOrders(MyKaijuOrderBuyActivity.class, listed.getOrderId());
        assertEquals("联系卖家", text(content, R.id.tvContact));
        content.findViewById(R.id.llContact).performClick();
        WebViewActivity page = next(content, WebViewActivity.class);
        assertEquals("联系卖家", text(page, R.id.tvWebViewTitle));
        assertEquals("https://www.game-market.example/m/message/index/buyer.html" + String.format(query, buyer.getId(),
                buyer.getPassword()), shadowOf((WebView) page.findViewById(R.id.wvWebView)).getLastLoadedUrl());

        // As the seller, the sold list opens the same order, and the contact page addresses the
        // buyer.
        ShouYouXiaApplication.setUser(seller);
        content = fromMyOrders(MyKaijuOrderSellActivity.class, listed.getOrderId());
        content.findViewById(R.id.llContact).performClick();
        page = next(content, WebViewActivity.class);
        assertEquals("联系买家", text(page, R.id.tvWebViewTitle));
        assertEquals("https://www.game-market.example/m/message/index/seller.html" + String.format(query, seller.getId(),
                seller.getPassword()), shadowOf((WebView) page.findViewById(R.id.wvWebView)).getLastLoadedUrl());
    }

    @Test
    public void shareABoughtAccount() {
        BackendRule.signUp("11600000601", "pw123456");
        KaijuOrder listed = publish(3, "分享己号", 20, "kj601", null);
        buyAndPay(buyer("11600000602", 20), listed);

        KaijuContentActivity content = fromMyOrders(MyKaijuOrderBuyActivity.class, listed.getOrderId());
        content.findViewById(R.id.imgShare).performClick();
        PopupWindow sheet = shadowOf(ShouYouXiaApplication.getInstance()).getLatestPopupWindow();
        // WeChat is not installed, so both WeChat share targets must show the same toast. The
        // reset makes the second check read a fresh toast.
        sheet.getContentView().findViewById(R.id.tvShareWxFriend).performClick();
        assertEquals("未能检测到微信应用，请先安装微信", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        sheet.getContentView().findViewById(R.id.tvShareWxQuan).performClick();
        assertEquals("未能检测到微信应用，请先安装微信", ShadowToast.getTextOfLatestToast());
        // WeChat hands a share's result to its entry screen: a failure leaves the sheet open, success closes it.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra(WXAPIFactory.EXTRA_ERR_CODE, -1)).setup();
        assertTrue(sheet.isShowing());
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0)).setup();
        assertFalse(sheet.isShowing());
        content.findViewById(R.id.imgShare).performClick();
        sheet = shadowOf(ShouYouXiaApplication.getInstance()).getLatestPopupWindow();
        // A QQ share failure must show a toast and close the sheet.
        sheet.getContentView().findViewById(R.id.tvShareQQ).performClick();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isShowing());
    }

    @Test
    public void screensKeepWorkingWhenRecreatedRestartedOrLeftEarly() throws Exception {
        BackendRule.signUp("11600000701", "pw123456");
        KaijuOrder listed = publish(3, "重开庚号", 40, "kj701", null);
        buyer("11600000702", 50);

        // Opened by order id (a shared code), back before the order arrives closes it.
        Intent byId = new Intent().putExtra("shouyouxia.KaijuOrder.id", listed.getOrderId()).putExtra("shouyouxia.PageFrom", "KJ");
        Object running = BackendRule.invoke("startOnce");
        // The screen is built and backed out while the test holds the lock of the object in
        // startOnce's public store field; leaving the block releases it.
        synchronized (running.getClass().getField("store").get(running)) {
            KaijuContentActivity early = Robolectric.buildActivity(KaijuContentActivity.class, byId).setup().get();
            early.onBackPressed();
            assertTrue(early.isFinishing());
        }
        // The fetched order shows its game's bindings, and stays when the user comes back to buy it.
        ActivityController<KaijuContentActivity> screen = Robolectric.buildActivity(KaijuContentActivity.class, byId).setup();
        KaijuContentActivity content = screen.get();
        BackendRule.waitFor(() -> "重开庚号".equals(text(content, R.id.tvDetail)), 20000);
        assertTrue(((GridView) content.findViewById(R.id.gvGameBinds)).getAdapter().getCount() > 0);
        content.findViewById(R.id.tvKaijuBuy).performClick();
        OrderWarningActivity warning = next(content, OrderWarningActivity.class);
        // The content screen is paused while the notice is confirmed and its result is delivered,
        // and it must still open the order screen after it resumes.
        screen.pause();
        warning.findViewById(R.id.btnPositive).performClick();
        back(content, warning);
        screen.resume();
        BackendRule.waitFor(() -> shadowOf(content).peekNextStartedActivity() != null, 20000);
        assertEquals(OrderSubmitActivity.class.getName(), shadowOf(content).getNextStartedActivity().getComponent().getClassName());

        // Recreated (a rotation), the market still switches to selling, also after a tap on the side already shown.
        ActivityController<KaijuActivity> kaiju = Robolectric.buildActivity(KaijuActivity.class).setup().recreate();
        // Tapping the buy side that is already shown, then the sell side, must still end on the
        // sell form.
        kaiju.get().findViewById(R.id.rbLeft).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        kaiju.get().findViewById(R.id.rbRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(kaiju.get().findViewById(R.id.tvKaijuSellGameChoose).isShown());

        // The picture list leaves no closed cursor to the screen, which queries its cursors again on a restart.
        Gallery.path = image("kj701.png").getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class).setup().get();
        GridView pictures = gallery.findViewById(R.id.gridGallery);
        BackendRule.waitFor(() -> pictures.getAdapter().getCount() == 1, 20000);
        // Every cursor the screen manages must stay open, because a restart queries them again.
        assertTrue(shadowOf(gallery).getManagedCursors().stream().noneMatch(Cursor::isClosed));
    }
}
