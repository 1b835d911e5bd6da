/*
 * Goes through each order list on the My page: top-ups, published and accepted dailian, kaiju
 * sales and purchases, and first-charge accounts. Orders are set up through the app's own services
 * using BackendRule.call, whose returned reply the model parsers read. Each list is then reached
 * from the launcher through the main screen and its My button, and driven by clicks on rows, state
 * tabs and popups. The click helper clears toasts before each click and idles afterwards, so a
 * waitToast sees only what that click raised. The last test checks adapter row reuse without a
 * backend.
 */
package com.elretro.shouyouxia.activity;

import static com.elretro.shouyouxia.BackendRule.advance;
import static com.elretro.shouyouxia.BackendRule.call;
import static com.elretro.shouyouxia.Screens.idle;
import static com.elretro.shouyouxia.Screens.popup;
import static com.elretro.shouyouxia.Screens.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.ChattingActivity;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.YWMessage;
import com.elretro.shouyouxia.BackendRule;
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.adapter.mybox_adapter.MyBoxDailianAdapter;
import com.elretro.shouyouxia.adapter.mybox_adapter.MyBoxKaijuAdapter;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.customview.BottomMenu;
import com.elretro.shouyouxia.customview.GridPasswordView.GridPasswordView;
import com.elretro.shouyouxia.http.service.chongzhi.ChongzhiService;
import com.elretro.shouyouxia.http.service.dailian.DailianService;
import com.elretro.shouyouxia.http.service.kaiju.KaijuService;
import com.elretro.shouyouxia.http.service.sc.ScService;
import com.elretro.shouyouxia.http.service.userinfo.UserInfoService;
import com.elretro.shouyouxia.lib.SPKitManager;
import com.elretro.shouyouxia.lib.Util;
import com.elretro.shouyouxia.model.ChongzhiOrder;
import com.elretro.shouyouxia.model.DailianOrder;
import com.elretro.shouyouxia.model.GameAccount;
import com.elretro.shouyouxia.model.KaijuOrder;
import com.elretro.shouyouxia.model.Pay;
import com.elretro.shouyouxia.model.ScAccount;
import com.elretro.shouyouxia.model.User;
import com.elretro.shouyouxia.sqlite.UserConstantTable;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The lists of the My page: each through its screen, with orders (game 6) made through the app's own services. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersJobsTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * The plain wallet password. The services receive only its MD5 from Util.md5Util, both when it
     * is set and when paying.
     */
    private static final String WALLET = "135790";

    /**
     * Signs up with password "pw" plus the phone, credits the wallet with money, and sets the
     * wallet password (code 43).
     */
    private static User walletUser(String phone, double money) {
        User user = BackendRule.signUp(phone, "pw" + phone);
        BackendRule.invoke("credit", phone, money);
        call(l -> new UserInfoService(l).set_wallet_password(43, user.getId(), null, Util.md5Util(WALLET)));
        return user;
    }

    private static Pay wallet(float total) {
        return new Pay(total, Util.md5Util(WALLET), null, 0);
    }

    /** A user whose ID check passed, so that it may take dailian orders. */
    private static User dailianUser(String phone) throws Exception {
        User user = BackendRule.signUp(phone, "pw" + phone);
        // Sixty-four zero bytes as the ID photo, in a temp file removed when the JVM exits.
        File card = File.createTempFile("idcard", ".jpg");
        card.deleteOnExit();
        Files.write(card.toPath(), new byte[64]);
        // The same two-step upload as elsewhere: code 38's reply names the file, and code 39 sends
        // that name back.
        String name = new ObjectMapper().readTree(call(l -> new UserInfoService(l)
                .upload_id(38, Collections.singletonList(card), user.getId()))).get("name").asText();
        call(l -> new UserInfoService(l).upload_id(39, name, user.getId()));
        BackendRule.review(phone, true);
        return user;
    }

    private static String time(long seconds) {
        // Formats now plus the given seconds in the JVM's time zone. A negative value gives a past
        // time; for example, time(-3600) is an hour ago and time(2 * 86400) is two days ahead.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(System.currentTimeMillis() + seconds * 1000));
    }

    private static String topUp(User user) {
        GameAccount account = new GameAccount("player", "secret", "3", "hero");
        // One "cz6-0" item for game 6, left unpaid. Paying it costs 6, as the other tests'
        // wallet(6) shows.
        return ChongzhiOrder.parseChongzhiOrderObject(call(l -> new ChongzhiService(l).submitChongzhiOrder(46,
                Collections.singletonMap("cz6-0", 1), 6, account, user.getId(), null))).getOrderId();
    }

    /** A paid dailian request of the current user (price 20). */
    private static String dailian(User submitter) {
        // The order started an hour ago and ends in two days. The nanoTime suffix gives each order
        // its own game account name.
        DailianOrder order = new DailianOrder("打到王者", "上分", time(-3600), time(2 * 86400), null, 20);
        order.setDltype("normal");
        order.setGameAccount(new GameAccount("dl" + System.nanoTime(), "secret", "3", "hero"));
        // submitDailianOrder takes no user id, so the order belongs to the current user. It is
        // then paid with 20 from the submitter's wallet.
        String id = DailianOrder.parseDailianOrderObjectStatic(call(l -> new DailianService(l).submitDailianOrder(55, order, 6))).getOrderId();
        call(l -> new DailianService(l).payDailianOrder(56, submitter.getId(), id, wallet(20)));
        return id;
    }

    private static void accept(User receiver, String orderId, String start) {
        // The start time set here decides whether the receiver may later mark the order done.
        call(l -> new DailianService(l).receiveDailianOrder(57, receiver.getId(), orderId, start));
    }

    /** A game account put on sale (price 30). */
    private static String listing(User seller) {
        KaijuOrder order = new KaijuOrder("王者账号", 30, new GameAccount("kj" + System.nanoTime(), "secret", "3", "hero"));
        return KaijuOrder.parseKaijuOrderObjectStatic(call(l -> new KaijuService(l)
                .submitKaijuOrder(70, seller.getId(), 6, order, "1234", null))).getOrderId();
    }

    private static void click(View view) {
        // Resetting first keeps an earlier toast from satisfying a later waitToast or
        // getTextOfLatestToast.
        ShadowToast.reset();
        view.performClick();
        idle();
    }

    private static void clickInPopup(int id) {
        click(popup().getContentView().findViewById(id));
    }

    /** From the launcher into the main screen, its My page, and the list behind that button. */
    private static <T extends MyOrderActivity> T myList(int button, Class<T> type) {
        UserConstantTable constant = UserConstantTable.userConstant();
        constant.setHasSeeGuideView(true);
        constant.save();
        Intent next = shadowOf(Robolectric.setupActivity(LauncherActivity.class)).getNextStartedActivity();
        // The main screen is built from the intent the launcher started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ((BottomMenu) main.findViewById(R.id.bmMenu)).clickMy();
        idle();
        // Drains the activities the main screen started while opening. Each getNextStartedActivity
        // call removes one, so the intent read after the click below belongs to the button.
        while (shadowOf(main).getNextStartedActivity() != null) {
            idle();
        }
        click(main.findViewById(button));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static int rows(MyOrderActivity list) {
        ListView view = list.lvMyBox.getRefreshableView();
        // Counts order rows only; for example, an adapter count of 3 with one header and one
        // footer gives 1.
        return view.getAdapter().getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount();
    }

    private static void waitRows(MyOrderActivity list, int count) {
        // Requiring the progress dialog to be closed keeps an old row count from passing while a
        // reload is still running.
        BackendRule.waitFor(() -> rows(list) == count && !list.customProgress.isShowing(), 20000);
    }

    /** The row's view as the list shows it. */
    private static View row(MyOrderActivity list, int position, int id) {
        ListView view = list.lvMyBox.getRefreshableView();
        // The position is offset by the header count, and a new view is built on every call.
        // Calling again after an action therefore shows the adapter's current state.
        return view.getAdapter().getView(view.getHeaderViewsCount() + position, null, view).findViewById(id);
    }

    /** Confirm and rate the first row ("soso" with a remark); the done button goes. */
    private static void rate(MyOrderActivity list) {
        click(row(list, 0, R.id.tvOrderDone));
        clickInPopup(R.id.llSoso);
        ((EditText) popup().getContentView().findViewById(R.id.etComments)).setText("还行");
        clickInPopup(R.id.tvSubmit);
        waitToast(R.string.mybox_comment_succeed);
        assertEquals(View.GONE, row(list, 0, R.id.tvOrderDone).getVisibility());
    }

    /** Appeal the first row: an empty reason is refused, a given one taken, and the appeal button goes. */
    private static void appeal(MyOrderActivity list) {
        click(row(list, 0, R.id.tvOrderAppeal));
        clickInPopup(R.id.tvSubmit);
        waitToast(R.string.empty_appeal);
        ((EditText) popup().getContentView().findViewById(R.id.etAppeal)).setText("账号有问题");
        clickInPopup(R.id.tvSubmit);
        waitToast(R.string.mybox_appeal_succeed);
        assertEquals(View.GONE, row(list, 0, R.id.tvOrderAppeal).getVisibility());
    }

    private static void revoke(MyOrderActivity list, int position) {
        click(row(list, position, R.id.tvOrderRevoke));
        // Revoking asks for confirmation before it goes through.
        clickInPopup(R.id.tvConfrim);
        waitToast(R.string.mybox_revoke_succeed);
    }

    @Test
    public void topUpOrdersListByStatePayRevokeConfirmRateAndAppeal() throws Exception {
        User user = walletUser("11900000421", 50);
        // Two unpaid top-ups are created; the first one's id is kept for the finished tab.
        String paid = topUp(user);
        topUp(user);
        MyChongzhiOrderActivity list = myList(R.id.myChongzhiOrder, MyChongzhiOrderActivity.class);
        waitRows(list, 2);
        // The finished tab is empty and shows the nothing-in-list placeholder; the unpaid tab
        // lists both orders.
        click(list.rbMyboxFinish);
        waitRows(list, 0);
        assertEquals(View.VISIBLE, list.rlNothingInList.getVisibility());
        click(list.rbMyboxUnpay);
        waitRows(list, 2);

        revoke(list, 0);
        assertEquals(1, rows(list));

        click(row(list, 0, R.id.tvOrderPay));
        // Paying starts checkout for a result. The test builds that activity from the intent,
        // waits for the 50.00 balance to load, and pays by entering the wallet password in the
        // popup.
        ShadowActivity.IntentForResult pay = shadowOf(list).getNextStartedActivityForResult();
        OrderSubmitActivity checkout = Robolectric.buildActivity(OrderSubmitActivity.class, pay.intent).setup().get();
        BackendRule.waitFor(() -> "50.00".equals(((TextView) checkout.findViewById(R.id.tvOrderSubmitWalletMoney)).getText().toString()), 20000);
        click(checkout.findViewById(R.id.tvOrderSubmitPay));
        ((GridPasswordView) popup().getContentView().findViewById(R.id.gpvPassword)).setPassword(WALLET);
        BackendRule.waitFor(checkout::isFinishing, 20000);
        // Handing checkout's result code back to the list reloads the unpaid tab, which is now
        // empty.
        shadowOf(list).receiveResult(pay.intent, shadowOf(checkout).getResultCode(), null);
        waitRows(list, 0);

        // Advancing the paid order twice on the backend puts it in the finished tab checked next.
        advance("ChongzhiService", paid);
        advance("ChongzhiService", paid);
        click(list.rbMyboxFinish);
        waitRows(list, 1);
        rate(list);
        appeal(list);
        // Of the starting 50, only the paid top-up's 6 was taken (50 - 6 = 44); the revoked order
        // cost nothing.
        assertEquals(44, ShouYouXiaApplication.getCurrentUser().getTotalMoney(), 0.001);
    }

    @Test
    public void publishedDailianListRevokeConfirmRateAndAppeal() throws Exception {
        User receiver = dailianUser("11900000432");
        User submitter = walletUser("11900000431", 100);
        String done = dailian(submitter);
        dailian(submitter);
        // The first order was accepted a minute ago and marked done by the receiver (code 61); the
        // second stays unaccepted.
        accept(receiver, done, time(-60));
        call(l -> new DailianService(l).doneDailianOrder(61, receiver.getId(), done));

        MyDailianOrderSubmitActivity list = myList(R.id.mySubmitDailian, MyDailianOrderSubmitActivity.class);
        waitRows(list, 2);
        // After the revoke, the one remaining row is rated and appealed.
        revoke(list, 0);
        waitRows(list, 1);
        rate(list);
        appeal(list);
    }

    @Test
    public void acceptedDailianMarkedDoneOnlyAfterItsStart() throws Exception {
        User submitter = walletUser("11900000441", 100);
        String started = dailian(submitter), later = dailian(submitter);
        User receiver = dailianUser("11900000442");
        // One order started a minute ago; the other starts in an hour.
        accept(receiver, started, time(-60));
        accept(receiver, later, time(3600));

        MyDailianOrderReceiveActivity list = myList(R.id.myReceiveDailian, MyDailianOrderReceiveActivity.class);
        waitRows(list, 2);
        // The later-starting order comes first: marking row 0 done is refused before its start,
        // while row 1 succeeds and loses its done button.
        click(row(list, 0, R.id.tvOrderDone));
        clickInPopup(R.id.tvConfrim);
        waitToast(R.string.mybox_unable_done);
        click(row(list, 1, R.id.tvOrderDone));
        clickInPopup(R.id.tvConfrim);
        waitToast(R.string.mybox_done_succeed);
        assertEquals(View.GONE, row(list, 1, R.id.tvOrderDone).getVisibility());
        assertEquals(View.VISIBLE, row(list, 0, R.id.tvOrderDone).getVisibility());
    }

    @Test
    public void kaijuSalesPinnedFreeThenPaidAndRevoked() {
        User seller = walletUser("11900000451", 10);
        listing(seller);
        listing(seller);
        MyKaijuOrderSellActivity list = myList(R.id.mySellKaiju, MyKaijuOrderSellActivity.class);
        waitRows(list, 2);

        // The first pin is free. The second opens the not-first-top prompt, and confirming it
        // takes 1 from the wallet, so the refreshed balance is 10 - 1 = 9.
        click(row(list, 0, R.id.tvGoToTop));
        waitToast("置顶成功");
        click(row(list, 0, R.id.tvGoToTop));
        BackendRule.waitFor(() -> popup().getContentView().findViewById(R.id.tvContent) != null, 20000);
        assertEquals(list.getString(R.string.not_first_top),
                ((TextView) popup().getContentView().findViewById(R.id.tvContent)).getText().toString());
        clickInPopup(R.id.tvConfrim);
        waitToast("置顶成功");
        User now = User.parseUserObject(call(l -> new UserInfoService(l).refresh_user(45, seller.getId(), seller.getPassword())), false);
        assertEquals(9, now.getTotalMoney(), 0.001);

        revoke(list, 1);
        assertEquals(1, rows(list));
    }

    @Test
    public void kaijuPurchasesDeleteUnpaidConfirmRateAndAppeal() {
        User seller = BackendRule.signUp("11900000461", "pw11900000461");
        String paid = listing(seller), unpaid = listing(seller);
        User buyer = walletUser("11900000462", 100);
        // The buyer pays 30 for one listing and leaves the other bought but unpaid. The default
        // tab lists both, the unpaid tab only the second.
        call(l -> new KaijuService(l).buyKaijuOrder(75, buyer.getId(), paid));
        call(l -> new KaijuService(l).payKaijuOrder(76, buyer.getId(), paid, wallet(30)));
        call(l -> new KaijuService(l).buyKaijuOrder(75, buyer.getId(), unpaid));

        MyKaijuOrderBuyActivity list = myList(R.id.myBuyKaiju, MyKaijuOrderBuyActivity.class);
        waitRows(list, 2);
        click(list.rbMyboxUnpay);
        waitRows(list, 1);
        revoke(list, 0);
        assertEquals(0, rows(list));
        click(list.rbMyboxFinish);
        waitRows(list, 1);
        rate(list);
        appeal(list);
    }

    @Test
    public void firstChargeAccountRoleSentBackThenCommentAndAppeal() throws Exception {
        User user = walletUser("11900000471", 20);
        // Submits one "sc6-0" item for game 6 (code 101) and pays 3 from the wallet (code 102).
        String id = ScAccount.parseScAccountId(call(l -> new ScService(l).submit(101, 6, user.getId(), Collections.singletonMap("sc6-0", 1))));
        call(l -> new ScService(l).pay(102, id, user.getId(), wallet(3)));
        MyScOrderActivity list = myList(R.id.myBuySC, MyScOrderActivity.class);
        waitRows(list, 1);

        click(row(list, 0, R.id.tvUpdateAccount));
        ((EditText) popup().getContentView().findViewById(R.id.etChongzhiGameAccountRoleName)).setText("hero");
        clickInPopup(R.id.tvServerPopupWindowOk);
        assertEquals("请输入完成的账号信息", ShadowToast.getTextOfLatestToast());
        click(row(list, 0, R.id.tvUpdateAccount));
        View account = popup().getContentView();
        ((EditText) account.findViewById(R.id.etChongzhiGameAccountRoleName)).setText("hero");
        ((EditText) account.findViewById(R.id.etChongzhiGameAccountServer)).setText("3");
        ((EditText) account.findViewById(R.id.etChongzhiGameAccountServerName)).setText("三区");
        clickInPopup(R.id.tvServerPopupWindowOk);
        waitToast(R.string.mybox_upload_account_success);

        // A single backend advance moves this order to the finished tab.
        advance("ScService", id);
        click(list.rbMyboxFinish);
        waitRows(list, 1);
        rate(list);
        appeal(list);

        click(row(list, 0, R.id.tvContactService));
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        click(chat.findViewById(R.id.tvOrderSend));
        // Sending the order card from the chat leaves the order id in the latest message of the
        // "demo_service_account" conversation.
        assertTrue(SPKitManager.getInstance().getmIMCore().getConversationService().getConversationCreater()
                .createConversationIfNotExist(new EServiceContact("demo_service_account", 0)).getLatestContent().contains(id));
    }

    @Test
    public void orderCardSentToCustomerServiceAtMostFiveTimes() {
        User user = walletUser("11900000511", 20);
        String id = topUp(user);
        call(l -> new ChongzhiService(l).payChongzhiOrder(47, id, user.getId(), wallet(6)));
        MyChongzhiOrderActivity list = myList(R.id.myChongzhiOrder, MyChongzhiOrderActivity.class);
        waitRows(list, 1);
        click(row(list, 0, R.id.tvContactService));
        Intent intent = shadowOf(list).getNextStartedActivity();
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
        // Six sends against a limit of five: the conversation keeps five messages, and the first
        // carries the order id.
        for (int i = 0; i < 6; i++) {
            click(chat.findViewById(R.id.tvOrderSend));
        }
        assertEquals("客官您的速度太快， 稍微休息一下吧！", ShadowToast.getTextOfLatestToast());
        List<YWMessage> sent = SPKitManager.getInstance().getmIMCore().getConversationService().getConversationCreater()
                .createConversationIfNotExist(new EServiceContact("demo_eservice", 0)).getMessageList();
        assertEquals(5, sent.size());
        assertTrue(sent.get(0).getContent().contains(id));
    }

    @Test
    public void aRecycledRowOpensNoOtherOrder() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<String> shown = new ArrayList<>();
        MyBoxKaijuAdapter kaiju = new MyBoxKaijuAdapter(activity);
        kaiju.setOnActionListener((action, order) -> shown.add(action + " " + order.getOrderId()));
        kaiju.refreshMyBox(KaijuOrder.parseKaijuOrdersObject(("{'orders':[{'orderId':'k1','state':'new','submitbyme':true,'game':{}},"
                + "{'orderId':'k2','state':'unpay','submitbyme':true,'game':{}},{'orderId':'k3','state':'done','game':{}},"
                + "{'orderId':'k4','state':'new','game':{}}]}").replace('\'', '"')));
        // One row view is rebound to each order in turn. Only k1 is expected to report SHOW; the
        // clicks after rebinding to k2 and k4, and to d2 in the dailian adapter, must report
        // nothing. A reused row must therefore act on the order it shows now, not on the one it
        // showed first.
        View row = kaiju.getView(0, null, null);
        row.findViewById(R.id.llContent).performClick();
        kaiju.getView(1, row, null).findViewById(R.id.llContent).performClick();
        kaiju.getView(2, row, null);
        kaiju.getView(3, row, null).findViewById(R.id.llContent).performClick();
        MyBoxDailianAdapter dailian = new MyBoxDailianAdapter(activity);
        dailian.setOnActionListener((action, order) -> shown.add(action + " " + order.getOrderId()));
        dailian.refreshMyBox(DailianOrder.parseDailianOrdersObject(("{'orders':[{'orderId':'d1','state':'handling','dltype':'normal','game':{}},"
                + "{'orderId':'d2','state':'unpay','dltype':'normal','game':{}}]}").replace('\'', '"')));
        row = dailian.getView(0, null, null);
        dailian.getView(1, row, null).findViewById(R.id.llContent).performClick();
        assertEquals(Collections.singletonList("SHOW k1"), shown);
    }
}
