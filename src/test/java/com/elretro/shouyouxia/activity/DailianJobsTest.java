/*
 * Runs dailian orders end to end through the app's screens and services against the backend:
 * browsing and filtering the order hall, opening details, accepting orders with codes, deposits
 * and levels, publishing and paying requests, and the reminders that accepting schedules. Fixtures
 * such as users, dailians and published orders are made by calling the app's own service classes
 * directly, so only the step under test goes through the screens. Each screen is built from the
 * intent the previous one started, and results go back by hand through receiveResult. Waits poll
 * until a backend reply has reached a view, a toast or a started intent, for up to 20 seconds.
 */
package com.elretro.shouyouxia.activity;

import static com.elretro.shouyouxia.BackendRule.call;
import static com.elretro.shouyouxia.Screens.idle;
import static com.elretro.shouyouxia.Screens.switchRightAndBack;
import static com.elretro.shouyouxia.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.webkit.WebView;
import android.widget.TextView;

import com.elretro.shouyouxia.BackendRule;
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.adapter.DailianOrderAdapter;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.customview.GridPasswordView.GridPasswordView;
import com.elretro.shouyouxia.customview.HintPopupWindow;
import com.elretro.shouyouxia.customview.PullToRefresh.PullToRefreshListView;
import com.elretro.shouyouxia.http.service.dailian.DailianService;
import com.elretro.shouyouxia.http.service.userinfo.UserInfoService;
import com.elretro.shouyouxia.lib.Constant;
import com.elretro.shouyouxia.lib.Util;
import com.elretro.shouyouxia.model.DailianOrder;
import com.elretro.shouyouxia.model.Game;
import com.elretro.shouyouxia.model.GameAccount;
import com.elretro.shouyouxia.model.Pay;
import com.elretro.shouyouxia.model.User;
import com.elretro.shouyouxia.receiver.DailianOrderLocalNotificationReceiver;
import com.elretro.shouyouxia.sqlite.GameManagerTable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/** Dailian (power-levelling) jobs through the app's screens, a requester and a dailian against the backend. */
@RunWith(RobolectricTestRunner.class)
public class DailianJobsTest {
    /**
     * Declared as a JUnit rule so it wraps every test in this class; the helpers below reach the
     * backend through BackendRule's static methods.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Every user made with money gets this wallet password, and each payment in these tests is
     * made with it.
     */
    private static final String WALLET = "123456";
    /**
     * The time format both for order times sent to the backend and for parsing them back in
     * millis().
     */
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    @Test
    public void hallFiltersByGameTypeStateAndPriceAndLoadsMorePages() {
        // The requester publishes the orders below; a second user signs up afterwards and becomes
        // the one who browses the hall.
        user("11700000101", 1000);
        for (int i = 0; i < 16; i++) {
            // Sixteen deposit orders of game 8, priced 20 to 35, one more than the 15 the first
            // page holds, so the pull-up below has exactly one to load.
            publish("hall" + i, 8, "yajin", 20 + i, 10, null, null);
        }
        // A private order of the same game at price 50, with type normal, so the type filter keeps
        // it out of the list.
        publish("hallPrivate", 8, "normal", 50, 0, "k7p2q9", null);
        BackendRule.signUp("11700000102", "secret1");
        ActivityController<DailianActivity> screen = Robolectric.buildActivity(DailianActivity.class).setup();
        DailianActivity activity = screen.get();
        View hall = activity.getFragmentManager().findFragmentById(R.id.flDailianFragmentContainer).getView();
        DailianOrderAdapter adapter = adapter(hall);
        // The first page shows 15 of the 17 orders.
        BackendRule.waitFor(() -> adapter.getCount() == 15, 20000);
        assertEquals(View.GONE, hall.findViewById(R.id.nothingInList).getVisibility());

        hall.findViewById(R.id.tvDailianOrderReceiveGame).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameListActivity.class.getName(), pick.getComponent().getClassName());
        // The game picker is asked to offer an all-games choice too.
        assertTrue(pick.getBooleanExtra("shouyouxia.GameWithAll", false));
        reload(adapter, () -> shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("shouyouxia.Game", game(8))));
        assertEquals(15, adapter.getCount());
        // Selection 3 of the type spinner and 1 of the order spinner give the deposit-only,
        // ascending-price list the loop checks.
        reload(adapter, () -> select(hall, R.id.spDailianType, 3));
        reload(adapter, () -> select(hall, R.id.spDailianOrderBy, 1));
        for (int i = 0; i < adapter.getCount(); i++) {
            assertEquals(8, adapter.getItem(i).getGame().getGameId());
            assertEquals("yajin", adapter.getItem(i).getDltype());
            assertTrue(i == 0 || adapter.getItem(i - 1).getPrice() <= adapter.getItem(i).getPrice());
        }

        reload(adapter, () -> BackendRule.pullUp(hall.findViewById(R.id.lvDailianOrders)));
        // The pull-up adds the sixteenth order; in ascending price it is hall15, the dearest at
        // 35.
        assertEquals(16, adapter.getCount());
        assertEquals("hall15", adapter.getItem(15).getTitle());

        reload(adapter, () -> select(hall, R.id.spDailianOrderBy, 2));
        // Order selection 2 puts hall15 first, so it sorts the other way.
        assertEquals("hall15", adapter.getItem(0).getTitle());
        reload(adapter, () -> select(hall, R.id.spDailianTransaction, 2));
        // Transaction selection 2 leaves no orders, and the empty-list view shows.
        assertEquals(0, adapter.getCount());
        assertEquals(View.VISIBLE, hall.findViewById(R.id.nothingInList).getVisibility());

        // leaving for the request tab while the list reloads ends the pull
        PullToRefreshListView pull = hall.findViewById(R.id.lvDailianOrders);
        // A 400-pixel drag starts the list's own refresh.
        BackendRule.drag(pull, 10, 410);
        assertTrue(pull.isRefreshing());
        switchRightAndBack(activity);
        assertFalse(pull.isRefreshing());
        // Recreated (as on a rotation), the switch still swaps the hall and the request form.
        View turned = screen.recreate().get().findViewById(R.id.lrbtnDailianSelection);
        turned.findViewById(R.id.rbRight).performClick();
        idle(1000);
        View next = screen.get().findViewById(R.id.tvDailianRequestNext);
        // After recreation the views are looked up again, since the old ones belong to the
        // destroyed activity.
        assertTrue(next != null && next.isShown() && !screen.get().findViewById(R.id.lvDailianOrders).isShown());
        turned.findViewById(R.id.rbLeft).performClick();
        idle(1000);
        assertTrue(!next.isShown() && screen.get().findViewById(R.id.lvDailianOrders).isShown());
        // After a tap on the side already shown, the next switch still shows the request form.
        DailianActivity fresh = Robolectric.buildActivity(DailianActivity.class).setup().get();
        // Taps the side already checked before switching, which must not stop the next switch from
        // showing the form.
        fresh.findViewById(R.id.rbLeft).performClick();
        idle(1000);
        fresh.findViewById(R.id.rbRight).performClick();
        idle(1000);
        assertTrue(fresh.findViewById(R.id.tvDailianRequestNext).isShown());
    }

    @Test
    public void orderDetailsOpenFromTheHallWithImagesAndCopyTheId() {
        user("11700000201", 100);
        // Uploads one picture and keeps the reply, which is parsed into the image list the order
        // carries.
        String image = call(l -> new DailianService(l).uploadImages(58, Collections.singletonList(file("detail.png"))));
        DailianOrder shown = new DailianOrder();
        shown.parseDailianImageObject(image);
        String id = publish("detailOrder", 3, "yajin", 40, 25, null, shown.getImages());
        BackendRule.signUp("11700000202", "secret1");
        DailianActivity activity = Robolectric.buildActivity(DailianActivity.class).setup().get();
        View hall = activity.getFragmentManager().findFragmentById(R.id.flDailianFragmentContainer).getView();
        DailianOrderAdapter adapter = adapter(hall);
        // Waits until this order is the first row, so the click below opens it.
        BackendRule.waitFor(() -> adapter.getCount() > 0 && id.equals(adapter.getItem(0).getOrderId()), 20000);
        ((PullToRefreshListView) hall.findViewById(R.id.lvDailianOrders)).getRefreshableView().performItemClick(null, 1, 0);

        // The row is clicked at position 1 because the list's position 0 is its header view.
        DailianOrderDetailActivity detail = Robolectric.buildActivity(DailianOrderDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("detailOrder", text(detail, R.id.tvDailianOrderDetailTitle));
        assertEquals("阴阳师", text(detail, R.id.tvDailianOrderDetailGame));
        assertEquals("安卓官服", text(detail, R.id.tvDailianOrderDetailPlatform));
        assertEquals(detail.getString(R.string.dailian_request_dailian_yajin), text(detail, R.id.tvDailianOrderDetailDailianType));
        assertEquals("未接单", text(detail, R.id.tvOrderState).trim());
        // The deposit of 25 is shown as "25.0".
        assertEquals("25.0", text(detail, R.id.tvDailianYajinPay));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llDailianOrderDetailPay).getVisibility());
        // One uploaded picture gives one image cell.
        assertEquals(1, ((GridView) detail.findViewById(R.id.gvDailianDetailedImages)).getAdapter().getCount());

        detail.findViewById(R.id.tvCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void dailianAcceptsAPrivateOrderWithItsCodeAndStartTimeAndGetsAReminderScheduled() {
        user("11700000301", 100);
        String id = publish("privateOrder", 3, "normal", 40, 0, "k7p2q9", null);
        String second = publish("secondOrder", 3, "normal", 40, 0, null, null);
        // A dailian with no money, so user() sets no wallet password; this is what brings up the
        // no-wallet popup below.
        User dailian = dailian("11700000302", 0);
        DailianOrderDetailActivity detail = detail(id, null);
        assertEquals(detail.getString(R.string.dailian_request_dailian_private), text(detail, R.id.tvDailianOrderDetailDailianType));

        warnAndContinue(detail, R.id.tvChongzhiConfirm);
        enterPassword("zzzzzz");
        // A wrong code gives a toast, and the latest popup is still the hint popup rather than a
        // new one.
        assertEquals(detail.getString(R.string.extraction_password_mismatch), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof HintPopupWindow);
        warnAndContinue(detail, R.id.tvChongzhiConfirm);
        enterPassword("k7p2q9");
        idle(200);
        // After the right code, the user, who has no wallet password yet, gets a popup whose
        // confirm opens the wallet-password screen.
        PopupWindow noWallet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        noWallet.getContentView().findViewById(R.id.tvConfrim).performClick();
        Intent set = shadowOf(detail).getNextStartedActivity();
        WalletPasswordSetActivity wallet = Robolectric.buildActivity(WalletPasswordSetActivity.class, set).setup().get();
        ((GridPasswordView) wallet.findViewById(R.id.gpvWalletPassword)).setPassword(WALLET);
        ((GridPasswordView) wallet.findViewById(R.id.gpvWalletPassword)).setPassword(WALLET);
        // The screen finishes once the backend has stored the new password.
        BackendRule.waitFor(wallet::isFinishing, 20000);
        // The detail screen gets the wallet screen's result and goes on to the time picker.
        shadowOf(detail).receiveResult(set, shadowOf(wallet).getResultCode(), null);
        pickTime();
        BackendRule.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null, 20000);
        // The started screen is told the order was accepted.
        assertEquals(Constant.OrderType.DLAccept, shadowOf(detail).getNextStartedActivity().getSerializableExtra("shouyouxia.type"));

        DailianOrder taken = order(id, dailian.getId());
        assertEquals("handling", taken.getState());
        // With the picker left on its shown time, the dailian start equals the order's own start.
        assertEquals(taken.getStartTime(), taken.getDlStartTime());
        AlarmManager alarms = (AlarmManager) detail.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The reminder is set one hour, 3600000 ms, before the dailian start.
        assertEquals(millis(taken.getDlStartTime()) - 3600000, alarm.triggerAtTime);
        Intent reminder = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(DailianOrderLocalNotificationReceiver.class.getName(), reminder.getComponent().getClassName());
        // The reminder intent names this order, so it can be reopened from the alarm.
        assertEquals(id, reminder.getStringExtra("shouyouxia.DailianOrder.id"));

        // A second accepted order gets a reminder of its own; the first one's stays.
        DailianOrderDetailActivity next = detail(second, null);
        // This order has no code and the dailian now has a wallet password, so warning and time
        // are the only steps.
        warnAndContinue(next, R.id.tvChongzhiConfirm);
        pickTime();
        BackendRule.waitFor(() -> shadowOf(next).peekNextStartedActivity() != null, 20000);
        Set<String> reminded = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(alarms).getScheduledAlarms()) {
            reminded.add(shadowOf(scheduled.operation).getSavedIntent().getStringExtra("shouyouxia.DailianOrder.id"));
        }
        // Both orders have alarms, so the second one's did not replace the first.
        assertEquals(new HashSet<>(Arrays.asList(id, second)), reminded);
    }

    /** Accepting with a deposit paid at checkout; the alarm's reminder opens the taken order. */
    @Test
    public void dailianPaysTheDepositAndTheStartReminderOpensTheOrder() {
        // The requester pays the 30 price; the order also asks a deposit of 20 of whoever takes
        // it.
        user("11700000401", 100);
        String id = publish("depositOrder", 3, "yajin", 30, 20, null, null);
        // A dailian with 100 and a wallet password, so the deposit can be paid from the wallet.
        User dailian = dailian("11700000402", 100);
        DailianOrderDetailActivity detail = detail(id, null);
        warnAndContinue(detail, R.id.tvChongzhiConfirm);
        pickTime();
        Intent checkout = shadowOf(detail).getNextStartedActivity();
        assertEquals("DLRECEIVE", checkout.getStringExtra("shouyouxia.PageFrom"));
        // The checkout amount is the deposit alone, 20.
        assertEquals(20f, checkout.getFloatExtra("shouyouxia.TotalMoney", 0), 0);
        OrderSubmitActivity pay = Robolectric.buildActivity(OrderSubmitActivity.class, checkout).setup().get();
        // Pays only after the wallet balance shows, so the screen has its data.
        BackendRule.waitFor(() -> "100.00".equals(text(pay, R.id.tvOrderSubmitWalletMoney)), 20000);
        pay.findViewById(R.id.tvOrderSubmitPay).performClick();
        enterPassword(WALLET);
        BackendRule.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null, 20000);
        assertEquals(Constant.OrderType.DLAccept, shadowOf(pay).getNextStartedActivity().getSerializableExtra("shouyouxia.type"));
        // 100 less the 20 deposit leaves 80.
        assertEquals(80.0, refresh(dailian).getTotalMoney(), 0.001);

        AlarmManager alarms = (AlarmManager) pay.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(millis(order(id, dailian.getId()).getDlStartTime()) - 3600000, alarm.triggerAtTime);
        // Firing the alarm runs the receiver, which posts the notification checked next.
        shadowOf(alarms).fireAlarm(alarm);
        idle(100);
        // The notification is fetched by id 119.
        Notification notification = shadowOf((NotificationManager) pay.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(119);
        assertEquals("代练订单即将开始", notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(notification.extras.getString(Notification.EXTRA_TEXT).contains(id));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("MYORDER", tap.getStringExtra("shouyouxia.PageFrom"));
        // Opened from the notification's own intent, as a tap on it would.
        DailianOrderDetailActivity mine = detail(id, tap);
        assertEquals("代练中", text(mine, R.id.tvOrderState).trim());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.llShowGameAccount).getVisibility());
        mine.findViewById(R.id.tvOrderInfo).performClick();
        // Tapping the account info is refused with both shown times put into the error message.
        assertEquals(String.format(mine.getString(R.string.dailian_show_account_error), text(mine, R.id.tvDailianOrderDalianStartTime),
                text(mine, R.id.tvDailianOrderEndTime)), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void acceptingNeedsADailianOfTheOrdersLevel() {
        user("11700000601", 100);
        // An order of type sup2 of game 2 that a plain user cannot take.
        String id = publish("supOrder", 2, "sup2", 20, 0, null, null);
        // A plain user, who has no ID check, tries first.
        user("11700000602", 100);
        DailianOrderDetailActivity detail = detail(id, null);
        warnAndContinue(detail, R.id.tvChongzhiConfirm);
        idle(600);
        PopupWindow ios = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup that shows after the warning has the not_android_dailian text; it is dismissed
        // and accepting goes on.
        assertEquals(detail.getString(R.string.not_android_dailian),
                ((TextView) ios.getContentView().findViewById(R.id.tvContent)).getText().toString());
        ios.getContentView().findViewById(R.id.tvConfrim).performClick();
        pickTime();
        // The attempt ends with the no-dailian error.
        assertEquals(detail.getString(R.string.dailian_order_receive_no_dl_error), ShadowToast.getTextOfLatestToast());

        // A dailian whose dlType is no_sup tries next and gets a different refusal, from the
        // backend this time.
        dailian("11700000603", 100);
        DailianOrderDetailActivity other = detail(id, null);
        warnAndContinue(other, R.id.tvChongzhiConfirm);
        idle(600);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tvConfrim).performClick();
        pickTime();
        BackendRule.waitFor(() -> other.getString(R.string.dailian_no_sup_error).equals(ShadowToast.getTextOfLatestToast()), 20000);
        // Neither attempt took the order.
        assertEquals("new", order(id, null).getState());
    }

    @Test
    public void requestFormRefusesDepositsOutOfRangeAndEasyPrivateCodes() {
        // An order priced 15, below 20, so the deposit check below applies its minimum for cheap
        // orders.
        DailianOrder order = new DailianOrder("content", "cheap", "2030-01-01 10:00:00", "2030-01-02 10:00:00", null, 15);
        order.setGame(game(3));
        DailianContentActivity form = Robolectric.buildActivity(DailianContentActivity.class,
                new Intent().putExtra("shouyouxia.DailianOrder", order)).setup().get();
        View confirm = form.findViewById(R.id.tvDailianConfirm);
        confirm.performClick();
        assertEquals(form.getString(R.string.dailian_request_missing_yajin), ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.etDailianYajin)).setText("5");
        confirm.performClick();
        // A deposit of 5 is refused for an order under 20.
        assertEquals("订单金额少于20元，押金不得少于10元", ShadowToast.getTextOfLatestToast());
        // Pasted text that loses more than one character keeps the digits before it.
        ((TextView) form.findViewById(R.id.etDailianYajin)).setText("2a5");
        // "2a5" keeps only the digits before the letter, "2".
        assertEquals("2", text(form, R.id.etDailianYajin));
        ((TextView) form.findViewById(R.id.etDailianGameAccountServer)).setText("12a3");
        assertEquals("12", text(form, R.id.etDailianGameAccountServer));

        form.findViewById(R.id.rbDailianPrivate).performClick();
        TextView code = form.findViewById(R.id.etDailianPrivate);
        // Codes such as a run of digits or one digit repeated are refused as too easy.
        for (String easy : new String[] {"123456", "777777"}) {
            code.setText(easy);
            confirm.performClick();
            assertEquals(form.getString(R.string.dailian_request_easy_private), ShadowToast.getTextOfLatestToast());
        }
        // A five-character code is refused as missing; six characters get past the code checks.
        code.setText("k7p2q");
        confirm.performClick();
        assertEquals(form.getString(R.string.dailian_request_missing_private), ShadowToast.getTextOfLatestToast());
        code.setText("k7p2q9");
        confirm.performClick();
        // The next check is the game account, so the code was accepted.
        assertEquals(form.getString(R.string.dailian_request_missing_game_account), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void requesterPublishesAndPaysDepositRequestsWithAndWithoutAnImage() {
        // One requester with 100 publishes both orders, so the second sees the balance the first
        // left.
        User requester = user("11700000501", 100);
        for (String title : new String[] {"publishedOrder", "plainOrder"}) {
            boolean image = title.equals("publishedOrder");
            DailianActivity activity = Robolectric.buildActivity(DailianActivity.class,
                    new Intent().putExtra("shouyouxia.fragment", "DailianRequestFragment")).setup().get();
            View form = activity.getFragmentManager().findFragmentById(R.id.flDailianFragmentContainer).getView();
            form.findViewById(R.id.tvDailianRequestNext).performClick();
            // Next with no game chosen only gives a toast.
            assertEquals(activity.getString(R.string.dailian_request_missing_select_game), ShadowToast.getTextOfLatestToast());

            form.findViewById(R.id.tvDailianRequestGameChoose).performClick();
            // The game picker's result is given straight to the activity, as if game 3 were
            // picked.
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra("shouyouxia.Game", game(3)));
            ((TextView) form.findViewById(R.id.etDailianRequestTitle)).setText(title);
            ((TextView) form.findViewById(R.id.etDailianRequestContent)).setText("rank up two tiers");
            form.findViewById(R.id.tvDailianRequestTimePick).performClick();
            // The picker is confirmed twice, a second apart, for the two times the form needs.
            pickTime();
            idle(1000);
            pickTime();
            ((TextView) form.findViewById(R.id.etDailianRequestPrice)).setText("300000");
            // 300000 is cut to 3000 in the field; 30 is then typed as the real price.
            assertEquals("3000", ((TextView) form.findViewById(R.id.etDailianRequestPrice)).getText().toString());
            ((TextView) form.findViewById(R.id.etDailianRequestPrice)).setText("30");
            if (image) {
                ((GridView) form.findViewById(R.id.gvDailianRequestUploadImages)).performItemClick(null, 0, 0);
                // Only the first order gets an image, given as a file path in the picker's result.
                shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                        new Intent().putExtra("shouyouxia.image_path", file("shot.png").getPath()));
            }
            form.findViewById(R.id.tvDailianRequestNext).performClick();
            // Next may wait on the image upload, so the started screen is waited for.
            BackendRule.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 20000);

            Intent next = shadowOf(activity).getNextStartedActivity();
            DailianContentActivity content = Robolectric.buildActivity(DailianContentActivity.class, next).setup().get();
            ((TextView) content.findViewById(R.id.etDailianYajin)).setText("20");
            ((TextView) content.findViewById(R.id.etDailianGameAccount)).setText(title + "@acc");
            ((TextView) content.findViewById(R.id.etDailianGameAccountPassword)).setText("pw");
            ((TextView) content.findViewById(R.id.etDailianGameAccountServer)).setText("12");
            ((TextView) content.findViewById(R.id.etDailianGameAccountRoleName)).setText("role");
            ((TextView) content.findViewById(R.id.etDailianGameAccountExtraContact)).setText("13800000000");
            warnAndContinue(content, R.id.tvDailianConfirm);
            Intent checkout = shadowOf(content).getNextStartedActivity();
            // The requester's checkout is the price, 30, not the deposit.
            assertEquals(30f, checkout.getFloatExtra("shouyouxia.TotalMoney", 0), 0);
            OrderSubmitActivity pay = Robolectric.buildActivity(OrderSubmitActivity.class, checkout).setup().get();
            // The first order sees the full 100.00 and the second 70.00, what the first payment
            // left.
            BackendRule.waitFor(() -> (image ? "100.00" : "70.00").equals(text(pay, R.id.tvOrderSubmitWalletMoney)), 20000);
            pay.findViewById(R.id.tvOrderSubmitPay).performClick();
            enterPassword(WALLET);
            BackendRule.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null, 20000);

            Intent done = shadowOf(pay).getNextStartedActivity();
            assertEquals(Constant.OrderType.DLSubmit, done.getSerializableExtra("shouyouxia.type"));
            DailianOrder published = order(done.getStringExtra("shouyouxia.Order.id"), requester.getId());
            assertEquals("new", published.getState());
            assertEquals("yajin", published.getDltype());
            assertEquals(20f, published.getGuranteeFee(), 0);
            assertEquals(title + "@acc", published.getGameAccount().getGameAccount());
            assertEquals(image, published.getImages() != null);
            // 100 less 30 gives 70 after the first order; 70 less 30 gives 40 after the second.
            assertEquals(image ? 70.0 : 40.0, refresh(requester).getTotalMoney(), 0.001);
            // Results go back up the chain, checkout to form to hall, and each screen then
            // finishes.
            shadowOf(content).receiveResult(checkout, shadowOf(pay).getResultCode(), null);
            shadowOf(activity).receiveResult(next, shadowOf(content).getResultCode(), null);
            assertTrue(content.isFinishing() && activity.isFinishing());
        }
        // Both show in 我发的代练.
        MyDailianOrderSubmitActivity mine = Robolectric.setupActivity(MyDailianOrderSubmitActivity.class);
        // Both orders are listed; the row after the headers is plainOrder, the one published last.
        ListView rows = mine.lvMyBox.getRefreshableView();
        BackendRule.waitFor(() -> rows.getAdapter().getCount() == rows.getHeaderViewsCount() + rows.getFooterViewsCount() + 2, 20000);
        assertEquals("plainOrder", ((DailianOrder) rows.getAdapter().getItem(rows.getHeaderViewsCount())).getTitle());
    }

    @Test
    public void priceCalculatorOpensInTheAppsWebView() {
        DailianActivity activity = Robolectric.buildActivity(DailianActivity.class,
                new Intent().putExtra("shouyouxia.fragment", "DailianRequestFragment")).setup().get();
        activity.getFragmentManager().findFragmentById(R.id.flDailianFragmentContainer).getView()
                .findViewById(R.id.ivReference).performClick();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(activity.getString(R.string.dailian_price_calculator), text(page, R.id.tvWebViewTitle));
        // The calculator page opens in the app's WebView, and only its path is checked.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.wvWebView)).getLastLoadedUrl().endsWith("/m/calculate.html"));
    }

    // ---- helpers ----

    /** Signs up and logs in a user (the app's current user); with money, also wallet password 123456 and that money. */
    private static User user(String phone, double money) {
        // The sign-up makes this user the app's current user, which the services below act for.
        User user = BackendRule.signUp(phone, "secret1");
        // With no money no wallet password is set, which the private-order test depends on.
        if (money == 0) {
            return user;
        }
        String reply = call(l -> new UserInfoService(l).set_wallet_password(1, user.getId(), null, Util.md5Util(WALLET)));
        BackendRule.invoke("credit", phone, money);
        // The returned user comes from the wallet-password reply, sent before the credit below.
        return User.parseUserObject(reply, false);
    }

    /** Submits and pays an order as the current user, starting at a full hour 2 to 3 h from now and ending 2 days on. */
    private static String publish(String title, int gameId, String type, float price, float deposit, String code,
            String images) {
        // Rounds down to the hour and adds three; at 10:20 this gives 13:00, 2h40 later, and at
        // 10:59 it gives 13:00, 2h01 later.
        long start = (System.currentTimeMillis() / 3600000 + 3) * 3600000;
        DailianOrder order = new DailianOrder("content of " + title, title, TIME.format(new Date(start)),
                TIME.format(new Date(start + 48 * 3600000L)), images, price);
        order.setDltype(type);
        order.setGuranteeFee(deposit);
        order.setExtractionCode(code);
        order.setGameAccount(new GameAccount(title + "@acc", "pw", "1", "role"));
        // The reply of the submit call fills in the order's id, which the payment needs.
        order.parseDailianOrderObject(call(l -> new DailianService(l).submitDailianOrder(55, order, gameId)));
        // The amount charged is the app's own price for this type and price, so the payment
        // matches what the screens would charge.
        float total = DailianOrder.getDailianPrice(type, price);
        call(l -> new DailianService(l).payDailianOrder(56, ShouYouXiaApplication.getCurrentUser().getId(),
                order.getOrderId(), new Pay(total, Util.md5Util(WALLET), null, 0)));
        return order.getOrderId();
    }

    /** A user who passed the ID check (dlType no_sup). */
    private static User dailian(String phone, double money) {
        User user = user(phone, money);
        String card = call(l -> new UserInfoService(l).upload_id(1, Collections.singletonList(file("id.png")), user.getId()));
        // The regex keeps the value of the first "name" field in the upload reply, e.g. abc.png
        // from ..."name":"abc.png"..., and step 2 submits that name.
        call(l -> new UserInfoService(l).upload_id(2, card.replaceAll(".*\"name\":\"([^\"]*)\".*", "$1"), user.getId()));
        // The review passes on the backend, and the user is read back so the dlType is current.
        BackendRule.review(phone, true);
        return refresh(user);
    }

    private static User refresh(User user) {
        // Reads the user again with the stored password, e.g. to see the wallet after a payment.
        return User.parseUserObject(call(l -> new UserInfoService(l).refresh_user(45, user.getId(), user.getPassword())), false);
    }

    private static DailianOrder order(String id, String userId) {
        // Reads the order as the given user; a null user reads it with no user id.
        return DailianOrder.parseDailianOrderObjectStatic(call(l -> new DailianService(l).getOrderById(65, id, userId)));
    }

    /** The detail screen opened by order id (as from the clipboard or the reminder), once the order is shown. */
    private static DailianOrderDetailActivity detail(String id, Intent intent) {
        DailianOrderDetailActivity detail = Robolectric.buildActivity(DailianOrderDetailActivity.class,
                intent != null ? intent : new Intent().putExtra("shouyouxia.DailianOrder.id", id)).setup().get();
        // The order id shows only once the order has loaded, so later taps act on a loaded screen.
        BackendRule.waitFor(() -> id.equals(text(detail, R.id.tvOrderId)), 20000);
        return detail;
    }

    /** Taps the view, reads the warning screen it opens and goes on. */
    private static void warnAndContinue(Activity from, int view) {
        from.findViewById(view).performClick();
        // Consumes the started intent so the next one seen is whatever the warning leads to.
        Intent intent = shadowOf(from).getNextStartedActivity();
        OrderWarningActivity warning = Robolectric.buildActivity(OrderWarningActivity.class, intent).setup().get();
        warning.findViewById(R.id.btnPositive).performClick();
        // The warning's result goes back to the screen that opened it, which goes on from there.
        shadowOf(from).receiveResult(intent, shadowOf(warning).getResultCode(), null);
    }

    /** Types into the password popup once it shows. */
    private static void enterPassword(String password) {
        // The popup may show only after a backend reply, so this waits for it to show and to hold
        // the password grid.
        BackendRule.waitFor(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing() && popup.getContentView().findViewById(R.id.gpvPassword) != null;
        }, 20000);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((GridPasswordView) popup.getContentView().findViewById(R.id.gpvPassword)).setPassword(password);
    }

    /** Confirms the time the picker shows. */
    private static void pickTime() {
        // Takes the latest dialog, which must be the picker and must be showing.
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        picker.findViewById(R.id.tvPickerSubmit).performClick();
    }

    private static File file(String name) {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A small 8x8 PNG is enough for the upload calls; a write failure fails the test.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    private static long millis(String time) {
        try {
            // Parses with the same format as publish(), so times round-trip exactly.
            return TIME.parse(time).getTime();
        } catch (java.text.ParseException e) {
            throw new AssertionError(e);
        }
    }

    private static Game game(int gameId) {
        // The game row appears in the local table only after the app has loaded it, so this waits
        // for it.
        BackendRule.waitFor(() -> GameManagerTable.gameTable(gameId) != null, 20000);
        return new Game(GameManagerTable.gameTable(gameId));
    }

    private static DailianOrderAdapter adapter(View hall) {
        ListView list = ((PullToRefreshListView) hall.findViewById(R.id.lvDailianOrders)).getRefreshableView();
        // The list's adapter is wrapped because the list has headers; the order adapter is the
        // inner one.
        return (DailianOrderAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Runs the action and waits for the list it reloads. */
    private static void reload(DailianOrderAdapter adapter, Runnable action) {
        final boolean[] changed = new boolean[1];
        DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        };
        // The observer is registered before the action, so a reply that comes quickly is not
        // missed.
        adapter.registerDataSetObserver(observer);
        action.run();
        // Any change counts, including one to an empty list.
        BackendRule.waitFor(() -> changed[0], 20000);
        adapter.unregisterDataSetObserver(observer);
        // A short idle after the change lets the views catch up with the new data.
        idle(100);
    }

    private static void select(View hall, int spinner, int position) {
        ((Spinner) hall.findViewById(spinner)).setSelection(position, false);
        // Selecting without animation and then idling lets the spinner's listener run and start
        // the reload.
        idle(100);
    }

    /** Opened by order id (as from the reminder): back while no order is shown, and the order kept when the screen resumes. */
    @Test
    public void orderOpenedByIdLeavesWithoutItsOrderAndKeepsItOnResume() {
        user("11700000701", 100);
        String id = publish("resumedOrder", 3, "normal", 40, 0, null, null);
        Intent byId = new Intent().putExtra("shouyouxia.DailianOrder.id", id);
        // Only the next order read is refused, so the first screen gets no order and a toast while
        // the second loads it.
        BackendRule.invoke("refuseNext", "dailian/get", 1);
        DailianOrderDetailActivity early = Robolectric.buildActivity(DailianOrderDetailActivity.class, byId).setup().get();
        BackendRule.waitFor(() -> early.getString(R.string.user_not_exist).equals(ShadowToast.getTextOfLatestToast()), 20000);
        // Back must still finish the screen with no order loaded.
        early.onBackPressed();
        assertTrue(early.isFinishing());

        ActivityController<DailianOrderDetailActivity> screen = Robolectric.buildActivity(DailianOrderDetailActivity.class, byId).setup();
        BackendRule.waitFor(() -> id.equals(text(screen.get(), R.id.tvOrderId)), 20000);
        // Back from a screen it opened: the order is still there to copy.
        screen.pause().resume();
        screen.get().findViewById(R.id.tvCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
