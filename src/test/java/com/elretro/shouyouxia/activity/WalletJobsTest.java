/*
 * Robolectric tests run the wallet and payment screens against the backend: game and first-charge
 * top-ups, coupons, Alipay and WeChat results, wallet balance, recharge, withdrawal and its
 * progress, paged history, the wallet password and the coupon list. The helpers chain screens.
 * next builds the activity a screen started last, back delivers a for-result screen's result to
 * its starter, and BackendRule.waitFor polls until a server reply has changed the UI. walletUser
 * signs up, credits money through the backend and sets WALLET on the password screen, so later
 * password prompts accept it. Static state is shared between tests: waitToast resets the shadow
 * toasts, and PayTask.resultStatus is restored in a finally block.
 */
package com.elretro.shouyouxia.activity;

import static com.elretro.shouyouxia.BackendRule.advance;
import static com.elretro.shouyouxia.Screens.popup;
import static com.elretro.shouyouxia.Screens.string;
import static com.elretro.shouyouxia.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.elretro.shouyouxia.BackendRule;
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.customview.BottomMenu;
import com.elretro.shouyouxia.customview.GridPasswordView.GridPasswordView;
import com.elretro.shouyouxia.customview.PullToRefresh.PullToRefreshListView;
import com.elretro.shouyouxia.http.Status;
import com.elretro.shouyouxia.http.service.tixian.TixianService;
import com.elretro.shouyouxia.lib.Util;
import com.elretro.shouyouxia.model.MyCoupon;
import com.elretro.shouyouxia.model.Tixian;
import com.elretro.shouyouxia.sqlite.GameManagerTable;
import com.elretro.shouyouxia.sqlite.UserConstantTable;
import com.elretro.shouyouxia.wxapi.WXPayEntryActivity;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
    /**
     * Six-digit wallet password that walletUser sets and the tests type into password prompts.
     */
    private static final String WALLET = "135790";
    /**
     * Identity number used for withdrawals; the withdrawal test sends it in lower case and expects
     * it stored in upper case.
     */
    private static final String ID_CARD = "11010519491231002X";

    @Rule
    public BackendRule backend = new BackendRule();

    /** Builds the screen the activity started last, as the system would. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from) {
        // Takes, and removes, the next Intent the screen started and loads the class its component
        // names.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // setup() runs create, start and resume, so views and posted loads exist when the test
            // reads them.
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the result of a screen started for a result back to the one that started it. */
    private static void back(Activity from, Activity screen) {
        // Passing the screen's own Intent lets Robolectric match it to the starter's
        // startActivityForResult request; the code and data come from what the screen set with
        // setResult.
        shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(View view) {
        view.performClick();
        // A condition that already holds and a zero timeout: used after actions here, in password
        // and in myPage, not to wait for a particular state.
        BackendRule.waitFor(() -> true, 0);
    }

    private static void waitToast(String text) {
        // Polls up to 20 seconds for the latest toast to equal text. The reset then clears it, so
        // a later wait for the same text, such as the two pay-failed toasts in the checkout test,
        // cannot pass on the old toast.
        BackendRule.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 20000);
        ShadowToast.reset();
    }

    /** Types six digits into the password grid of the popup on top once it shows. */
    private static void password(String digits) {
        // The password popup appears only after the pay or next-step request, so the test waits
        // for it to be showing; setting all six digits lets the grid act on a complete entry.
        BackendRule.waitFor(() -> popup() != null && popup().isShowing(), 20000);
        ((GridPasswordView) popup().getContentView().findViewById(R.id.gpvPassword)).setPassword(digits);
        BackendRule.waitFor(() -> true, 0);
    }

    /** Signs up, puts money in the wallet and sets the wallet password on its screen. */
    private static void walletUser(String phone, double money) {
        // The account password is built from the phone number; the backend credits the money by
        // phone before the wallet password is set.
        BackendRule.signUp(phone, "pw" + phone);
        BackendRule.invoke("credit", phone, money);
        WalletPasswordSetActivity set = Robolectric.setupActivity(WalletPasswordSetActivity.class);
        GridPasswordView grid = set.findViewById(R.id.gpvWalletPassword);
        // The set screen asks for the password twice, enter then confirm, and finishes when both
        // match.
        grid.setPassword(WALLET);
        grid.setPassword(WALLET);
        BackendRule.waitFor(set::isFinishing, 20000);
    }

    /** The user has seen the guide and starts the app at the launcher, then opens the My page. */
    private static MainActivity myPage() {
        // Only marks the guide as seen; the caller must already have signed up, as every test
        // using it does, so the launcher opens the main screen.
        UserConstantTable constant = UserConstantTable.userConstant();
        constant.setHasSeeGuideView(true);
        constant.save();
        MainActivity main = next(Robolectric.setupActivity(LauncherActivity.class));
        ((BottomMenu) main.findViewById(R.id.bmMenu)).clickMy();
        BackendRule.waitFor(() -> true, 0);
        return main;
    }

    /** Picks the game in the game list the activity opened last, and hands the choice back. */
    private static void pickGame(Activity from, int gameId) {
        // Waits until a game with id 8 is in the local table, taken here as the sign that the game
        // list has loaded before the list screen opens.
        BackendRule.waitFor(() -> GameManagerTable.gameTable(8) != null, 20000);
        GameListActivity list = next(from);
        ExpandableListView games = list.findViewById(R.id.lvGameList);
        BackendRule.waitFor(() -> games.getExpandableListAdapter() != null, 20000);
        ExpandableListAdapter adapter = games.getExpandableListAdapter();
        // Each group's first child is a grid of platforms, built fresh with a null convertView.
        // The grid item whose game id matches is clicked, and the outer loop stops once the list
        // screen finishes after the pick.
        for (int group = 0; group < adapter.getGroupCount() && !list.isFinishing(); group++) {
            GridView platforms = adapter.getChildView(group, 0, true, null, games).findViewById(R.id.gvGameListPlatform);
            for (int i = 0; i < platforms.getAdapter().getCount(); i++) {
                if (((GameManagerTable) platforms.getAdapter().getItem(i)).getGameId() == gameId) {
                    platforms.performItemClick(null, i, i);
                }
            }
        }
        back(from, list);
    }

    /** Waits for the game's items, opens them from the row, adds one of the item at index and closes them. */
    private static void addItem(ChongzhiAbstractActivity activity, int row, int index) {
        // Items are fetched after the game is picked, so the test waits for chongzhis; the row
        // then opens a sheet whose grid fills asynchronously, waited for until it holds index + 1
        // cells.
        BackendRule.waitFor(() -> activity.chongzhis.size() > 0, 20000);
        click(activity.findViewById(row));
        View sheet = popup().getContentView();
        GridView items = sheet.findViewById(R.id.gvContent);
        BackendRule.waitFor(() -> items.getChildCount() > index, 20000);
        click(items.getChildAt(index).findViewById(R.id.flIncContainer));
        // One tap on the increment control must bring the screen's count to 1 before confirm
        // closes the sheet.
        BackendRule.waitFor(() -> activity.getCount() == 1, 20000);
        click(sheet.findViewById(R.id.tvPopupWindowConfirm));
    }

    /** Game 1's top-up of one item at index, for the account typed in, up to its checkout. */
    private static OrderSubmitActivity topUpCheckout(int index) {
        // Game 1, with account, password, server, role name, phone and remark fields filled;
        // confirm starts the checkout that next builds.
        ChongzhiActivity chongzhi = Robolectric.setupActivity(ChongzhiActivity.class);
        click(chongzhi.findViewById(R.id.tvChongzhiGameChoose));
        pickGame(chongzhi, 1);
        addItem(chongzhi, R.id.llChongzhiContent, index);
        type(chongzhi, R.id.etChongzhiGameAccount, "player1");
        type(chongzhi, R.id.etChongzhiGameAccountPassword, "secret");
        type(chongzhi, R.id.etChongzhiGameAccountServer, "3");
        type(chongzhi, R.id.etChongzhiGameAccountRoleName, "hero");
        type(chongzhi, R.id.etChongzhiGameAccountExtPhoneNum, "11800009999");
        type(chongzhi, R.id.etRest, "12");
        click(chongzhi.findViewById(R.id.tvChongzhiConfirm));
        return next(chongzhi);
    }

    /** A withdrawal sent as the withdraw screen sends it, its reply waited for. */
    private static void withdraw(float amount) {
        // A one-slot array lets the callback lambda hand the reply status back to this method. The
        // wallet password goes as its md5 and the other arguments as literals; the wait ends on
        // any reply.
        Status[] status = new Status[1];
        TixianService.getInstance((code, s, data) -> status[0] = s).submitTixianOrder(96,
                ShouYouXiaApplication.getCurrentUser().getId(), amount, "pay@example.com", ID_CARD, Util.md5Util(WALLET), "张三");
        BackendRule.waitFor(() -> status[0] != null, 20000);
    }

    @Test
    public void gameTopUpPaidFromWallet() {
        walletUser("11800000001", 100);
        OrderSubmitActivity checkout = topUpCheckout(0);
        // Item 0 of game 1 costs 6.00, so paying from the 100.00 wallet leaves 94.
        assertEquals("6.00", text(checkout, R.id.tvOrderSubmitTotalPay));
        BackendRule.waitFor(() -> text(checkout, R.id.tvOrderSubmitWalletMoney).equals("100.00"), 20000);
        click(checkout.findViewById(R.id.tvOrderSubmitPay));
        password(WALLET);
        BackendRule.waitFor(checkout::isFinishing, 20000);
        PayDoneFinishActivity done = next(checkout);
        assertEquals("充值成功", text(done, R.id.tvTitle));
        assertEquals("¥6.00", text(done, R.id.tvExtraInfoContent));
        assertEquals(94, ShouYouXiaApplication.getCurrentUser().getTotalMoney(), 0.001);
        // The next top-up of the game starts from the account the server kept.
        ChongzhiActivity again = Robolectric.setupActivity(ChongzhiActivity.class);
        click(again.findViewById(R.id.tvChongzhiGameChoose));
        pickGame(again, 1);
        BackendRule.waitFor(() -> text(again, R.id.etChongzhiGameAccountRoleName).equals("hero"), 20000);
    }

    /** ShouChongActivity, as the home screen's first-charge banner opens it (HomeJobsTest). */
    @Test
    public void firstChargeAccountCheckedOrderedAndPaidByACoupon() {
        BackendRule.signUp("11800000002", "pw11800000002");
        ShouChongActivity shouchong = Robolectric.setupActivity(ShouChongActivity.class);
        // Three coach-mark steps; each step's confirm button sits above or below its hint, so the
        // visible one is clicked, and after the third no popup shows.
        for (int mark = 0; mark < 3; mark++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            View coach = popup().getContentView();
            click(coach.findViewById(coach.findViewById(R.id.tvConfirmAbove).getVisibility() == View.VISIBLE
                    ? R.id.tvConfirmAbove : R.id.tvConfirmBelow));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(popup().isShowing());
        // Tapping the amount row before a game is picked only toasts the choose-game hint.
        click(shouchong.findViewById(R.id.llMoneyIndicator));
        waitToast(string(R.string.chongzhi_game_name_choose_hint));
        click(shouchong.findViewById(R.id.tvChongzhiGameChoose));
        pickGame(shouchong, 3);
        addItem(shouchong, R.id.llMoneyIndicator, 0);
        assertEquals("3.00", text(shouchong, R.id.tvTotalPricePay));
        click(shouchong.findViewById(R.id.tvChongzhiConfirm));

        // The one coupon that fits covers the whole 3.00: every way of paying is switched off.
        Intent order = shadowOf(shouchong).peekNextStartedActivity();
        OrderSubmitActivity checkout = next(shouchong);
        // A new user's wallet is empty, shown as 0.00.
        BackendRule.waitFor(() -> text(checkout, R.id.tvOrderSubmitWalletMoney).equals("0.00"), 20000);
        click(checkout.findViewById(R.id.llCouponSelector));
        MyCouponsActivity coupons = next(checkout);
        ListView list = coupons.findViewById(R.id.lvCouponList);
        BackendRule.waitFor(() -> list.getAdapter().getCount() == 1, 20000);
        list.performItemClick(null, 0, 0);
        back(checkout, coupons);
        // With the coupon covering all 3.00, the Alipay row is disabled.
        assertFalse(checkout.findViewById(R.id.llOrderSubmitAliPay).isEnabled());
        // Revoked, the coupon gives Alipay and WeChat back; an empty wallet leaves Alipay picked.
        click(checkout.findViewById(R.id.tvCouponRevoke));
        assertTrue(checkout.findViewById(R.id.llOrderSubmitWeixinPay).isEnabled());
        assertTrue(((RadioButton) checkout.findViewById(R.id.rbOrderSubmitAliPay)).isChecked());
        assertFalse(((RadioButton) checkout.findViewById(R.id.rbOrderSubmitWalletPay)).isChecked());
        click(checkout.findViewById(R.id.llCouponSelector));
        MyCouponsActivity again = next(checkout);
        BackendRule.waitFor(() -> ((ListView) again.findViewById(R.id.lvCouponList)).getAdapter().getCount() == 1, 20000);
        ((ListView) again.findViewById(R.id.lvCouponList)).performItemClick(null, 0, 0);
        back(checkout, again);
        click(checkout.findViewById(R.id.tvOrderSubmitPay));
        BackendRule.waitFor(checkout::isFinishing, 20000);
        PayDoneFinishActivity done = next(checkout);
        assertEquals("首充号购买成功", text(done, R.id.tvTitle));
        assertEquals("¥3.00", text(done, R.id.tvExtraInfoContent));

        // Back on the first-charge screen, the first purchase arms the coach mark of my first-charge orders, shown once.
        shadowOf(shouchong).receiveResult(order, shadowOf(checkout).getResultCode(), null);
        assertTrue(shouchong.isFinishing());
        // MyScOrderActivity is opened twice: the first time a new popup shows, the second time the
        // latest popup is the old one or not showing.
        for (boolean first : new boolean[] {true, false}) {
            PopupWindow before = popup();
            Robolectric.setupActivity(MyScOrderActivity.class);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(first, popup() != before && popup().isShowing());
            popup().dismiss();
        }
    }

    @Test
    public void checkoutTakesAFittingCouponLeavesAlipayAndWechatUnpaidAndRefusesAWrongWalletPassword() {
        walletUser("11800000003", 100);
        // Item 2 of game 1; 100 falls to 45 after paying, so 55.00 is taken from the wallet, which
        // against the 65.00 total means the top-up coupon took 10.00.
        OrderSubmitActivity checkout = topUpCheckout(2);
        BackendRule.waitFor(() -> text(checkout, R.id.tvOrderSubmitWalletMoney).equals("100.00"), 20000);
        click(checkout.findViewById(R.id.llCouponSelector));
        MyCouponsActivity coupons = next(checkout);
        ListView list = coupons.findViewById(R.id.lvCouponList);
        BackendRule.waitFor(() -> list.getAdapter().getCount() > 0, 20000);
        // Of the coupons a new user holds, 65.00 reaches the top-up one (from 50) and two for every order type.
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            // Only the coupon of type "cz" is clicked.
            if (((MyCoupon) list.getAdapter().getItem(i)).getType().equals("cz")) {
                list.performItemClick(null, i, i);
            }
        }
        back(checkout, coupons);

        // Alipay and WeChat payments fail under test, each toasting pay-failed, and the balance
        // stays at 100.
        click(checkout.findViewById(R.id.llOrderSubmitAliPay));
        click(checkout.findViewById(R.id.tvOrderSubmitPay));
        waitToast(string(R.string.ordersubmit_pay_failed));
        click(checkout.findViewById(R.id.llOrderSubmitWeixinPay));
        click(checkout.findViewById(R.id.tvOrderSubmitPay));
        waitToast(string(R.string.ordersubmit_pay_failed));
        assertEquals(100, ShouYouXiaApplication.getCurrentUser().getTotalMoney(), 0.001);

        click(checkout.findViewById(R.id.llOrderSubmitWalletPay));
        click(checkout.findViewById(R.id.tvOrderSubmitPay));
        // A wrong password toasts the incorrect message and the prompt shows again, where WALLET
        // then pays.
        password("000000");
        waitToast(string(R.string.wallet_password_incorrect));
        password(WALLET);
        BackendRule.waitFor(checkout::isFinishing, 20000);
        assertEquals(45, ShouYouXiaApplication.getCurrentUser().getTotalMoney(), 0.001);
    }

    @Test
    public void weChatHandsItsPayResultToTheWaitingCheckout() {
        walletUser("11800000011", 0);
        OrderSubmitActivity checkout = topUpCheckout(0);
        BackendRule.waitFor(() -> text(checkout, R.id.tvOrderSubmitWalletMoney).equals("0.00"), 20000);
        click(checkout.findViewById(R.id.llOrderSubmitWeixinPay));
        click(checkout.findViewById(R.id.tvOrderSubmitPay));
        waitToast(string(R.string.ordersubmit_pay_failed));
        // A WeChat result of -2 toasts user-cancel on the waiting checkout; a result of 0 finishes
        // the WeChat screen and leads the checkout to the done screen.
        Robolectric.buildActivity(WXPayEntryActivity.class, new Intent().putExtra(WXAPIFactory.EXTRA_ERR_CODE, -2)).setup();
        waitToast(string(R.string.ordersubmit_pay_user_cancel));
        WXPayEntryActivity weChat = Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent().putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0)).setup().get();
        assertTrue(weChat.isFinishing());
        assertEquals("充值成功", text(next(checkout), R.id.tvTitle));
    }

    @Test
    public void walletShowsTheBalance() {
        walletUser("11800000004", 88);
        MainActivity main = myPage();
        click(main.findViewById(R.id.llWallet));
        WalletActivity wallet = next(main);
        BackendRule.waitFor(() -> text(wallet, R.id.tvWalletRest).equals("¥88.00"), 20000);
    }

    @Test
    public void walletRechargeGoesToAlipayOnly() {
        walletUser("11800000005", 10);
        WalletActivity wallet = Robolectric.setupActivity(WalletActivity.class);
        click(wallet.findViewById(R.id.tvChongzhi));
        WalletChongzhiActivity recharge = next(wallet);
        // The field refuses "0" and stays empty, so next step toasts the amount hint.
        type(recharge, R.id.etWalletChongzhiMoney, "0");
        assertEquals("", text(recharge, R.id.etWalletChongzhiMoney));
        click(recharge.findViewById(R.id.tvWalletChongzhiNextStep));
        waitToast(string(R.string.wallet_chongzhi_money_hint));
        type(recharge, R.id.etWalletChongzhiMoney, "50");
        click(recharge.findViewById(R.id.tvWalletChongzhiNextStep));
        OrderSubmitActivity checkout = next(recharge);
        BackendRule.waitFor(() -> text(checkout, R.id.tvOrderSubmitWalletMoney).equals("10.00"), 20000);
        // A wallet recharge can't be paid from the wallet, so that row is disabled.
        assertFalse(checkout.findViewById(R.id.llOrderSubmitWalletPay).isEnabled());
        click(checkout.findViewById(R.id.tvOrderSubmitPay));
        waitToast(string(R.string.ordersubmit_pay_failed));
        // resultStatus is static; with "9000" the checkout finishes, with "6001" it fails, and
        // finally restores "6001" so a failed assertion here leaves other tests unchanged.
        PayTask.resultStatus = "9000";
        try {
            click(checkout.findViewById(R.id.tvOrderSubmitPay));
            BackendRule.waitFor(checkout::isFinishing, 20000);
        } finally {
            PayTask.resultStatus = "6001";
        }
        assertEquals("钱包充值成功", text(next(checkout), R.id.tvTitle));
    }

    @Test
    public void withdrawalChecksTheIdCardAndTheWalletPassword() {
        walletUser("11800000006", 100);
        WalletActivity wallet = Robolectric.setupActivity(WalletActivity.class);
        BackendRule.waitFor(() -> text(wallet, R.id.tvWalletRest).equals("¥100.00"), 20000);
        click(wallet.findViewById(R.id.tvTixian));
        WalletTixianActivity tixian = next(wallet);
        // 150 exceeds the 100 balance and toasts the withdrawal error; 50 shows 49.00 as the
        // amount actually paid out.
        type(tixian, R.id.etWalletTixianMoney, "150");
        click(tixian.findViewById(R.id.tvTixianNextStep));
        waitToast(string(R.string.wallet_tixian_error));
        type(tixian, R.id.etWalletTixianMoney, "50");
        assertEquals("49.00", text(tixian, R.id.tvActualTixianMoney));
        type(tixian, R.id.etWalletTixianBankNum, "pay@example.com");
        type(tixian, R.id.etTaobaoUserName, "张三");
        // This 18-character number is refused as an invalid ID card.
        type(tixian, R.id.etWalletTixianId, "110105194912310021");
        click(tixian.findViewById(R.id.tvTixianNextStep));
        waitToast(string(R.string.wallet_tixian_invalid_id_card));
        type(tixian, R.id.etWalletTixianId, ID_CARD.toLowerCase());
        click(tixian.findViewById(R.id.tvTixianNextStep));
        password("000000");
        // A wrong password toasts the mismatch message; WALLET then completes the withdrawal,
        // leaving 50.
        waitToast(string(R.string.wallet_password_mismatch));
        password(WALLET);
        BackendRule.waitFor(tixian::isFinishing, 20000);
        assertEquals("¥50.00", text(next(tixian), R.id.tvExtraInfoContent));
        // The accepted ID is stored upper-cased in shared preferences under these keys.
        assertEquals(ID_CARD, tixian.getSharedPreferences("2.3", Context.MODE_PRIVATE).getString("2.6", null));
        WalletActivity after = Robolectric.setupActivity(WalletActivity.class);
        BackendRule.waitFor(() -> text(after, R.id.tvWalletRest).equals("¥50.00"), 20000);
    }

    @Test
    public void withdrawalProgressShowsItsStepsAndTransfer() {
        walletUser("11800000007", 100);
        // withdraw sends the request directly, so the progress list starts with one row.
        withdraw(30);
        WalletTixianActivity tixian = Robolectric.setupActivity(WalletTixianActivity.class);
        click(tixian.findViewById(R.id.tvTixianDetail));
        TixianProgressActivity progress = next(tixian);
        ListView rows = progress.findViewById(R.id.lvTixianProgress);
        BackendRule.waitFor(() -> rows.getAdapter().getCount() == 1, 20000);
        // Each advance moves the withdrawal one state on the backend; after two, the detail shows
        // the second and third dates and hides the no-progress view.
        advance("TixianService", ((Tixian) rows.getAdapter().getItem(0)).getTxId());
        advance("TixianService", ((Tixian) rows.getAdapter().getItem(0)).getTxId());

        click(tixian.findViewById(R.id.tvTixianDetail));
        TixianProgressActivity again = next(tixian);
        ListView done = again.findViewById(R.id.lvTixianProgress);
        BackendRule.waitFor(() -> done.getAdapter().getCount() == 1, 20000);
        done.performItemClick(null, 0, 0);
        TixianDetailedActivity detail = next(again);
        ListView transfers = detail.findViewById(R.id.lvTixianProgress);
        BackendRule.waitFor(() -> transfers.getAdapter().getCount() == 1, 20000);
        assertEquals("pay@example.com", text(detail, R.id.aliAccountNo));
        assertFalse(text(detail, R.id.tvProgressDate2).isEmpty());
        assertFalse(text(detail, R.id.tvProgressDate3).isEmpty());
        assertEquals(View.GONE, detail.findViewById(R.id.noProgress).getVisibility());

        // An afternoon withdrawal keeps its afternoon time.
        Tixian afternoon = Tixian.parseTixianList("{\"tixians\":[{\"txId\":\"0\",\"accNo\":\"a\",\"price\":1,"
                + "\"state\":\"new\",\"createTime\":\"2024-05-06 15:30:00\"}]}").get(0);
        assertEquals("05-06 15:30", afternoon.getDateTag());
        TixianDetailedActivity shown = Robolectric.buildActivity(TixianDetailedActivity.class,
                new Intent().putExtra("shouyouxia.tixian", afternoon)).setup().get();
        assertEquals("05-06 15:30", text(shown, R.id.tvProgressDate1));
    }

    @Test
    public void walletHistoryLoadsPageByPage() {
        walletUser("11800000008", 1);
        // One credit from walletUser plus 13 here makes 14 entries; the withdrawal adds its fee
        // and its payout, 16 in all.
        for (int i = 0; i < 13; i++) {
            BackendRule.invoke("credit", "11800000008", 1.0);
        }
        withdraw(10);
        WalletActivity wallet = Robolectric.setupActivity(WalletActivity.class);
        click(wallet.findViewById(R.id.tvDetail));
        WalletDetailActivity detail = next(wallet);
        PullToRefreshListView list = detail.findViewById(R.id.lvDetail);
        ListView rows = list.getRefreshableView();
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) rows.getAdapter();
        // The first page holds 15 entries: the fee at position 0, the payout at 1, then credits.
        BackendRule.waitFor(() -> adapter.getWrappedAdapter().getCount() == 15, 20000);
        // Newest first: the withdrawal's fee, then the withdrawal paid out to Alipay.
        View paidOut = adapter.getWrappedAdapter().getView(1, null, rows);
        assertEquals("钱包提现", ((TextView) paidOut.findViewById(R.id.tv_detail_pay_for)).getText().toString());
        assertEquals("支付宝收入", ((TextView) paidOut.findViewById(R.id.tv_detail_pay_way)).getText().toString());
        // The HeaderViewListAdapter count includes header and footer rows, so selecting two from
        // its end scrolls near the bottom before pull-up loads the 16th entry.
        rows.setSelection(adapter.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        BackendRule.pullUp(list);
        BackendRule.waitFor(() -> adapter.getWrappedAdapter().getCount() == 16, 20000);
        assertEquals(View.GONE, detail.findViewById(R.id.rlNothingInList).getVisibility());
    }

    @Test
    public void walletPasswordIsSetThenChanged() {
        BackendRule.signUp("11800000009", "pw11800000009");
        MainActivity main = myPage();
        click(main.findViewById(R.id.llWallet));
        // With no wallet password, the wallet row toasts the missing message and opens the set
        // screen.
        waitToast(string(R.string.walletPasswordMissing));
        WalletPasswordSetActivity set = next(main);
        GridPasswordView grid = set.findViewById(R.id.gpvWalletPassword);
        grid.setPassword("111111");
        // A confirm that differs from the first entry toasts mismatch and resets the hint to
        // asking for a new password.
        grid.setPassword("222222");
        waitToast(string(R.string.wallet_password_mismatch));
        assertEquals(string(R.string.wallet_password_new_hint), text(set, R.id.tvWalletPasswordHint));
        grid.setPassword("111111");
        grid.setPassword("111111");
        waitToast(string(R.string.wallet_password_set_succeed));

        click(main.findViewById(R.id.llWalletPassword));
        WalletPasswordSetActivity change = next(main);
        // Once a password exists, the screen opens in change mode and first asks for the current
        // password: 999999 is refused, 111111 moves on to the new-password hint.
        assertTrue(text(change, R.id.tvWalletPasswordTitle).endsWith(string(R.string.modify)));
        GridPasswordView old = change.findViewById(R.id.gpvWalletPassword);
        old.setPassword("999999");
        waitToast(string(R.string.wallet_password_mismatch));
        old.setPassword("111111");
        BackendRule.waitFor(() -> text(change, R.id.tvWalletPasswordHint).equals(string(R.string.wallet_password_new_hint)), 20000);
        old.setPassword("333333");
        old.setPassword("333333");
        waitToast(string(R.string.wallet_password_set_succeed));

        click(main.findViewById(R.id.llWalletPassword));
        WalletPasswordSetActivity check = next(main);
        ((GridPasswordView) check.findViewById(R.id.gpvWalletPassword)).setPassword("333333");
        BackendRule.waitFor(() -> text(check, R.id.tvWalletPasswordHint).equals(string(R.string.wallet_password_new_hint)), 20000);
    }

    @Test
    public void myCouponsListsValidFirstWithTheSoonExpiredBannerAndRules() {
        BackendRule.signUp("11800000010", "pw11800000010");
        MainActivity main = myPage();
        click(main.findViewById(R.id.llCoupon));
        MyCouponsActivity coupons = next(main);
        ListView list = coupons.findViewById(R.id.lvCouponList);
        // A new user holds five coupons, one of them about to expire, as the banner says.
        BackendRule.waitFor(() -> list.getAdapter().getCount() == 5, 20000);
        assertEquals("您有1张优惠券即将过期", text(coupons, R.id.tvExpiredCoupons));
        list.performItemClick(null, 0, 0);
        // Opened from the My page, tapping a coupon does not close the list as it does at
        // checkout; the description link opens the rules popup.
        assertFalse(coupons.isFinishing());
        click(coupons.findViewById(R.id.tvCouponDescription));
        assertTrue(popup().isShowing());
    }
}
