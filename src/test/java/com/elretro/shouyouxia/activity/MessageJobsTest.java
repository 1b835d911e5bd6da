/*
 * Tests the message center, system messages, the order card's sending limit and push notifications
 * against the backend that BackendRule provides. Service calls report through one shared listener
 * that files each reply under its request code; reply() waits for that code and takes the reply
 * out. Screens are reached as a user would reach them: the guide-seen flag is saved, the launcher
 * is started, and whatever it starts is opened. Views are found by id or by their label. Most
 * checks wait, with a 20000 limit, on state that the backend fills in, rather than asserting at
 * once.
 */
package com.elretro.shouyouxia.activity;

import static com.elretro.shouyouxia.Screens.idle;
import static com.elretro.shouyouxia.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.ChattingActivity;
import com.alibaba.mobileim.conversation.YWMessage;
import com.elretro.shouyouxia.BackendRule;
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.adapter.MessageAdapter;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.customview.PullToRefresh.PullToRefreshListView;
import com.elretro.shouyouxia.fragment.DailianOrderReceiveFragment;
import com.elretro.shouyouxia.fragment.KaijuBuyFragment;
import com.elretro.shouyouxia.fragment.MyBoxFragment;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.service.chongzhi.ChongzhiService;
import com.elretro.shouyouxia.http.service.userinfo.UserInfoService;
import com.elretro.shouyouxia.model.GameAccount;
import com.elretro.shouyouxia.model.Message;
import com.elretro.shouyouxia.model.Pay;
import com.elretro.shouyouxia.model.User;
import com.elretro.shouyouxia.sqlite.UserConstantTable;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Shared by every test. A reply that is never read stays under its code and would be returned
     * by the next reply() for that code.
     */
    private static final Map<Integer, String> replies = new ConcurrentHashMap<>();
    private static final ServiceListener listener = (code, status, data) -> replies.put(code, String.valueOf(data));

    /**
     * Blocks until a reply for the code is present, then removes it. A later call for the same
     * code therefore waits for a new reply.
     */
    private static String reply(int code) {
        BackendRule.waitFor(() -> replies.containsKey(code), 20000);
        return replies.remove(code);
    }

    /** The app as a saved user who has seen the guide starts it: launcher, then the main screen. */
    private static MainActivity main() {
        // With the flag saved, the launcher skips the guide and routes by the current user, as
        // LauncherActivityTest checks. The intent it started is what open() turns into the main
        // activity.
        UserConstantTable constant = UserConstantTable.userConstant();
        constant.setHasSeeGuideView(true);
        constant.save();
        return open(MainActivity.class, shadowOf(Robolectric.setupActivity(LauncherActivity.class)).getNextStartedActivity());
    }

    /**
     * Depth-first, pre-order search that returns the first view passing the test, the root
     * included, or null. For a view that is not a ViewGroup the loop ends at once, because the
     * instanceof check fails.
     */
    private static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns the first TextView in the activity's window whose text equals the string exactly.
     * Tests use it to click buttons by their label.
     */
    private static View text(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /**
     * If the id is not in the row, findViewById gives null and getText throws a
     * NullPointerException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ListAdapter items(ListView list) {
        // The cast holds only while the list has header or footer views, since only then does
        // ListView wrap its adapter. The wrapped adapter counts message rows alone.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** A signed-up user whose ID check the operator passed, which leaves one unread system message. */
    private static User userWithMessage(String phone) throws Exception {
        User user = BackendRule.signUp(phone, "pw123456");
        File id = new File(RuntimeEnvironment.getApplication().getCacheDir(), "id.jpg");
        Files.write(id.toPath(), new byte[]{1, 2, 3});
        // The ID upload takes two steps. Code 38 sends the photo and answers JSON with a "name"
        // field, which code 39 sends back. reply(39) makes the review run only after both steps.
        UserInfoService service = new UserInfoService(listener);
        service.upload_id(38, Collections.singletonList(id), user.getId());
        service.upload_id(39, new ObjectMapper().readTree(reply(38)).get("name").asText(), user.getId());
        reply(39);
        BackendRule.review(phone, true);
        return user;
    }

    @Test
    public void messageCenterShowsLatestSystemMessageAndConversationsWithUnreadMarks() throws Exception {
        userWithMessage("12000000001");
        MainActivity main = main();
        // The unread badge on the main screen shows once the passed check has produced its
        // message.
        BackendRule.waitFor(() -> main.findViewById(R.id.unread).getVisibility() == View.VISIBLE, 20000);

        // a chat with customer service from the My tab
        main.findViewById(R.id.my).performClick();
        idle();
        main.findViewById(R.id.fabContactMainService).performClick();
        // The chat started from the My tab; its message is typed into the first EditText found and
        // sent by clicking the button labelled "发送".
        ChattingActivity chat = open(ChattingActivity.class, shadowOf(main).getNextStartedActivity());
        ((EditText) find(chat.getWindow().getDecorView(), v -> v instanceof EditText)).setText("你好");
        text(chat, "发送").performClick();

        main.findViewById(R.id.message).performClick();
        idle();
        ListView rows = main.findViewById(R.id.lvMessages);
        // Row 0 is the latest system message. Waiting for both its text and the app-wide unread
        // flag keeps the asserts below from racing the load.
        BackendRule.waitFor(() -> text(rows.getAdapter().getView(0, null, rows), R.id.tvConversationContent).equals("实名认证通过")
                && ShouYouXiaApplication.getInstance().isHasMessageUnread(), 20000);
        View system = rows.getAdapter().getView(0, null, rows);
        assertEquals(View.VISIBLE, system.findViewById(R.id.ivUnreadIndicator).getVisibility());
        // Two rows: the system message entry and the conversation just started.
        assertEquals(2, rows.getCount());
        View conversation = rows.getAdapter().getView(1, null, rows);
        assertEquals("示例客服", text(conversation, R.id.tvConversationTitle));
        assertEquals("你好", text(conversation, R.id.tvConversationContent));
        // The user's own sent message does not mark the conversation unread.
        assertEquals(View.INVISIBLE, conversation.findViewById(R.id.ivUnreadIndicator).getVisibility());

        // Tapping the conversation opens its chat, titled with the contact. Tapping the system row
        // opens MessageActivity instead.
        rows.performItemClick(conversation, 1, 1);
        assertEquals("示例客服", text(open(ChattingActivity.class, shadowOf(main).getNextStartedActivity()).getWindow().getDecorView(), R.id.tvTitle));
        rows.performItemClick(system, 0, 0);
        assertEquals(MessageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void systemMessageIsReadOnTapAndDeletedOnlyAfterConfirming() throws Exception {
        userWithMessage("12000000002");
        MessageActivity messages = Robolectric.setupActivity(MessageActivity.class);
        // The inner ListView of the pull-to-refresh view. It has a header at child 0, so the
        // single message is child 1 and adapter position 1.
        ListView list = ((PullToRefreshListView) messages.findViewById(R.id.lvMessages)).getRefreshableView();
        BackendRule.waitFor(() -> items(list).getCount() == 1 && ShouYouXiaApplication.getInstance().isHasMessageUnread(), 20000);
        // Exact 480x800 measure and layout make the ListView create its child views; without them
        // getChildAt returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(1);
        assertEquals("实名认证通过", text(row, R.id.tvMessageTitle));
        assertEquals("您已成为代练", text(row, R.id.tvMessageContent));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvMessageUnread).getVisibility());

        // Tapping marks the message read, which clears the app-wide unread flag. The wrapped
        // adapter's position 0 is the same message without the header offset.
        list.performItemClick(row, 1, 0);
        BackendRule.waitFor(() -> !ShouYouXiaApplication.getInstance().isHasMessageUnread(), 20000);
        assertEquals(View.INVISIBLE, items(list).getView(0, null, list).findViewById(R.id.tvMessageUnread).getVisibility());

        // Each long press opens a popup. Cancel leaves the one item in place; the second popup
        // shows the delete warning, and confirming removes the item.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvCancel).performClick();
        assertEquals(1, items(list).getCount());
        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 0);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(messages.getString(R.string.message_delete_warning), text(popup, R.id.tvContent));
        popup.findViewById(R.id.tvConfrim).performClick();
        assertEquals(0, items(list).getCount());

        // the backend no longer holds it: a new visit lists nothing
        MessageActivity again = Robolectric.setupActivity(MessageActivity.class);
        // The closed progress dialog marks the end of the fresh load, so the count below reflects
        // what the backend returned.
        BackendRule.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 20000);
        assertEquals(0, items(((PullToRefreshListView) again.findViewById(R.id.lvMessages)).getRefreshableView()).getCount());
    }

    @Test
    public void orderCardGoesToCustomerServiceAtMostFiveTimesInTenMinutes() throws Exception {
        String phone = "12000000003";
        // The order is paid from the wallet: credit 100, set the wallet password (code 40), submit
        // with code 41, then pay 6 with that password (code 42).
        User user = BackendRule.signUp(phone, "pw123456");
        BackendRule.invoke("credit", phone, 100.0);
        new UserInfoService(listener).set_wallet_password(40, user.getId(), null, "wallet");
        reply(40);
        ChongzhiService chongzhi = new ChongzhiService(listener);
        chongzhi.submitChongzhiOrder(41, Collections.singletonMap("cz1-0", 1), 1, new GameAccount("acc", "pw", "1", "role"), user.getId(), null);
        // The submit reply holds the new id at the JSON path /order/orderId.
        String orderId = new ObjectMapper().readTree(reply(41)).at("/order/orderId").asText();
        chongzhi.payChongzhiOrder(42, orderId, user.getId(), new Pay(6, "wallet", null, 0));
        reply(42);

        MainActivity main = main();
        main.findViewById(R.id.my).performClick();
        idle();
        main.findViewById(R.id.myChongzhiOrder).performClick();
        MyChongzhiOrderActivity orders = open(MyChongzhiOrderActivity.class, shadowOf(main).getNextStartedActivity());
        // lvMyBox is a pull-to-refresh list, so items() is needed to skip its header.
        ListView list = orders.lvMyBox.getRefreshableView();
        BackendRule.waitFor(() -> items(list).getCount() == 1, 20000);
        items(list).getView(0, null, list).findViewById(R.id.tvContactService).performClick();

        ChattingActivity chat = open(ChattingActivity.class, shadowOf(orders).getNextStartedActivity());
        assertEquals("demo_eservice", text(chat.getWindow().getDecorView(), R.id.tvTitle));
        assertEquals("王者荣耀账号充值", text(chat.getWindow().getDecorView(), R.id.tvOrderContent));
        assertEquals("\u00a56.00", text(chat.getWindow().getDecorView(), R.id.tvOrderPrice));
        // Six taps, one past the limit. Five order cards are sent, the sixth raises the "too fast"
        // toast, and the fifth message (index 4) carries the order id.
        for (int i = 0; i < 6; i++) {
            chat.findViewById(R.id.tvOrderSend).performClick();
        }
        ListAdapter sent = ((ListView) find(chat.getWindow().getDecorView(), v -> v instanceof ListView)).getAdapter();
        assertEquals(5, sent.getCount());
        assertEquals("我的充值订单(" + orderId + ")有点问题， 您能帮我处理一下吗？", ((YWMessage) sent.getItem(4)).getContent());
        assertEquals("客官您的速度太快， 稍微休息一下吧！", ShadowToast.getTextOfLatestToast());

        // The "联系客服" label starts an ACTION_CALL intent; the pattern accepts either of two
        // numbers.
        text(chat, "联系客服").performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertTrue(dial.getDataString().matches("tel:0000-0000000[12]"));
    }

    @Test
    public void eachPushedOrderMessageNotifiesAndOpensTheScreenAndTabItsTypeNames() {
        BackendRule.signUp("12000000004", "pw123456");
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Pairs each of the thirteen push types with the activity its notification must open.
        Object[][] types = {{"orderbedl", MyDailianOrderSubmitActivity.class}, {"doneDlorder", MyDailianOrderSubmitActivity.class},
                {"sellKj", MyKaijuOrderSellActivity.class}, {"donezc", MyChongzhiOrderActivity.class},
                {"addsup", MainActivity.class}, {"rmsup", MainActivity.class}, {"idcardpass", MainActivity.class},
                {"idcardnotpass", MainActivity.class}, {"baddonedl", MyDailianOrderReceiveActivity.class},
                {"begindl", MyDailianOrderReceiveActivity.class}, {"remaindl", MyDailianOrderReceiveActivity.class},
                {"fbdl", DailianActivity.class}, {"fbkj", KaijuActivity.class}};
        Map<Class<?>, Intent> taps = new HashMap<>();
        for (Object[] type : types) {
            // The notification under id 0 is read each round. Matching its content text to this
            // message tells the new notification apart from the previous one.
            PushAgent.getInstance(app).deliver(new UMessage("内容" + type[0], Collections.singletonMap("type", (String) type[0])));
            BackendRule.waitFor(() -> shadowOf(manager).getNotification(0) != null
                    && ("内容" + type[0]).equals(shadowOf(shadowOf(manager).getNotification(0)).getContentText().toString()), 20000);
            Notification notification = shadowOf(manager).getNotification(0);
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(((Class<?>) type[1]).getName(), tap.getComponent().getClassName());
            // Only the last intent per target class is kept. For MainActivity that is the one from
            // "idcardnotpass", the last main-screen type in the table.
            taps.put((Class<?>) type[1], tap);
        }

        MainActivity main = open(MainActivity.class, taps.get(MainActivity.class));
        // Lets main-thread work timed up to 600 ms run before the attached fragment is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(main.getCurrentAttachedFragment() instanceof MyBoxFragment);
        DailianActivity dailian = open(DailianActivity.class, taps.get(DailianActivity.class));
        assertTrue(dailian.getFragmentManager().findFragmentById(R.id.flDailianFragmentContainer) instanceof DailianOrderReceiveFragment);
        KaijuActivity kaiju = open(KaijuActivity.class, taps.get(KaijuActivity.class));
        assertTrue(kaiju.getFragmentManager().findFragmentById(R.id.flKaijuFragmentContainer) instanceof KaijuBuyFragment);

        // The main screen's notifications share one pending intent: each tap carries its own type's tab.
        for (String[] type : new String[][]{{"unknown", null}, {"rmsup", "MyBoxFragment"}}) {
            PushAgent.getInstance(app).deliver(new UMessage("又一条" + type[0], Collections.singletonMap("type", type[0])));
            BackendRule.waitFor(() -> ("又一条" + type[0]).equals(shadowOf(shadowOf(manager).getNotification(0)).getContentText().toString()), 20000);
            assertEquals(type[1], shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent().getStringExtra("shouyouxia.fragment"));
        }
    }

    @Test
    public void anExpandedMessageStaysWithItsMessageWhenItsRowIsReused() {
        MessageAdapter adapter = new MessageAdapter(Robolectric.setupActivity(Activity.class));
        // The text is long enough to need more than one line.
        String text = "您的代练订单已经完成，请尽快确认并评价，超过七天未确认的订单将由系统自动确认";
        adapter.refreshMessages(Message.parseMessagesObject(("{'messages':[{'messageId':1,'title':'a','content':'" + text + "'},"
                + "{'messageId':2,'title':'b','content':'" + text + "'}]}").replace('\'', '"')));
        View row = adapter.getView(0, null, null);
        // Row 0 is laid out at its own measured size before updateView, which, as the last assert
        // shows, leaves message 0 with unlimited lines.
        row.measure(0, 0);
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        adapter.updateView(row);
        TextView content = row.findViewById(R.id.tvMessageContent);
        // The same row view is reused for message 1, which must show one line, and then again for
        // message 0, which must get its unlimited lines back. The expansion is therefore held per
        // message, not per view.
        adapter.getView(1, row, null);
        assertEquals(1, content.getMaxLines());
        adapter.getView(0, row, null);
        assertEquals(Integer.MAX_VALUE, content.getMaxLines());
    }

    @Test
    public void aRefusedListEndsTheProgress() {
        User user = BackendRule.signUp("12000000005", "pw123456");
        // The backend does not know the id "gone", so the list call is refused. The test passes
        // only if the progress dialog still closes.
        user.setId("gone");
        ShouYouXiaApplication.setUser(user);
        Robolectric.setupActivity(MessageActivity.class);
        BackendRule.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 20000);
    }
}
