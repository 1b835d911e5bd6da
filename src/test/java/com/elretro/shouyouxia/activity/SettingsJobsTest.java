/*
 * Robolectric tests drive the screens reached from the My page and the settings screen: help
 * center lists, hotline dialing, cache clearing, feedback, about, version and rating, and
 * crash-log capture. The click helper clicks a view, runs pending main-looper work and returns the
 * Intent that click started. The shared open helper then turns that Intent into the next activity,
 * so each test walks screen to screen the way a user would. mainScreen and myPage set the
 * guide-seen flag and sign up a user before the launcher is created, because the launcher picks
 * its next screen from that state. Some tests read the backend's stored data by reflection through
 * BackendRule.
 */
package com.elretro.shouyouxia.activity;

import static com.elretro.shouyouxia.Screens.idle;
import static com.elretro.shouyouxia.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.elretro.shouyouxia.BackendRule;
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.customview.BottomMenu;
import com.elretro.shouyouxia.customview.CustomChattingOperationView;
import com.elretro.shouyouxia.sqlite.DaiLianAccountTable;
import com.elretro.shouyouxia.sqlite.KaiJuAccountTable;
import com.elretro.shouyouxia.sqlite.UserConstantTable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Instance rule applied around each test method; the static BackendRule helpers below are
     * called while it is in effect.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    /** Clicks the view and returns the screen it started, or null. */
    private static Intent click(Activity activity, int id) {
        // performClick runs the listener at once, but a startActivity may be posted, so idle()
        // drains the looper before the started-intent queue is read.
        activity.findViewById(id).performClick();
        idle();
        // getNextStartedActivity removes the Intent from the queue, so a second call returns the
        // next start or null; settingsShowAboutVersionAndRateTheApp relies on the null when
        // nothing handled the click.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A signed-up user starts the app at the launcher and opens the My page of the main screen. */
    private static MainActivity myPage(String phone) {
        // The guide flag and the sign-up must exist before LauncherActivity is set up, since the
        // launcher decides during setup which screen to start.
        mainScreen(phone);
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        // The launcher's first started Intent is expected to name MainActivity; open builds that
        // screen from it.
        MainActivity main = open(MainActivity.class, shadowOf(launcher).getNextStartedActivity());
        ((BottomMenu) main.findViewById(R.id.bmMenu)).clickMy();
        idle();
        return main;
    }

    /** A user who has seen the guide and signed up, so the launcher opens the main screen. */
    private static void mainScreen(String phone) {
        UserConstantTable constant = UserConstantTable.userConstant();
        constant.setHasSeeGuideView(true);
        // Saved to the table so the launcher reads the flag from storage rather than from this
        // object.
        constant.save();
        BackendRule.signUp(phone, "pw123456");
    }

    private static File file(String directory, String name, int size) throws Exception {
        File file = new File(directory, name);
        // Creates the cache directory if it is missing, so the helper works on a fresh test
        // filesystem.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // Writes size zero bytes, so the file's length is exactly size: 300 * 1024 gives 307200
        // bytes.
        out.write(new byte[size]);
        out.close();
        return file;
    }

    @Test
    public void helpCenterShowsCommonQuestionsThreeListsAndAnAnswer() {
        HelpCenterActivity help = open(HelpCenterActivity.class, click(myPage("12100000001"), R.id.llHelpCenter));
        // The common-problem list on the help center itself has 11 groups.
        assertEquals(11, ((ExpandableListView) help.findViewById(R.id.elvCommonProblem)).getExpandableListAdapter().getGroupCount());

        int[] buttons = {R.id.ivGameAccountProblem, R.id.ivDailianProblem, R.id.ivChongzhiProblem};
        int[] titles = {R.string.help_center_account_question, R.string.help_center_dailian_question, R.string.help_center_chongzhi_question};
        int[] questions = {R.array.account_security_questions, R.array.dailian_questions, R.array.chongzhi_questions};
        HelpCenterDetailActivity detail = null;
        // Each pass clicks one category button on the same help screen and checks the detail's
        // title and group count against the matching string array; detail ends as the top-up
        // category, used for the answer check below.
        for (int i = 0; i < 3; i++) {
            detail = open(HelpCenterDetailActivity.class, click(help, buttons[i]));
            assertEquals(help.getString(titles[i]), ((TextView) detail.findViewById(R.id.tvHelpCenterTitle)).getText().toString());
            ExpandableListView list = detail.findViewById(R.id.elvCommonProblem);
            assertEquals(help.getResources().getStringArray(questions[i]).length, list.getExpandableListAdapter().getGroupCount());
        }
        ExpandableListView list = detail.findViewById(R.id.elvCommonProblem);
        // Flat position 1 is group 1; the click expands it, and layout() forces the rows to be
        // built so the expanded answer exists as child view 2 (group 0, group 1, then group 1's
        // answer).
        list.performItemClick(list.getChildAt(1), 1, 1);
        list.layout(0, 0, 480, 1600);
        assertTrue(list.isGroupExpanded(1));
        TextView answer = list.getChildAt(2).findViewById(R.id.tvAnswer);
        assertEquals(help.getResources().getStringArray(R.array.chongzhi_answers)[1], answer.getText().toString());
    }

    @Test
    public void everyCallButtonDialsTheHotline() {
        HelpCenterActivity help = Robolectric.setupActivity(HelpCenterActivity.class);
        ContactInformationActivity contact = open(ContactInformationActivity.class, click(help, R.id.ivClientService));
        ListView rows = contact.findViewById(R.id.lvContactView);
        // Two contact rows; row i dials the hotline ending in i + 1, so row 0 gives the number
        // ending in 1 and row 1 the one ending in 2.
        assertEquals(2, rows.getCount());
        for (int i = 0; i < 2; i++) {
            rows.performItemClick(rows.getChildAt(i), i, i);
            Intent dial = shadowOf(contact).getNextStartedActivity();
            assertEquals(Intent.ACTION_CALL, dial.getAction());
            assertEquals(Uri.parse("tel:000-0000000" + (i + 1)), dial.getData());
        }

        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        // The settings screen's official phone row dials a different number from the contact rows.
        Intent dial = click(setting, R.id.ll_official_phone);
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals(Uri.parse("tel:0000-00000000"), dial.getData());

        HelpCenterDetailActivity detail = open(HelpCenterDetailActivity.class, click(help, R.id.ivChongzhiProblem));
        detail.findViewById(R.id.askForHelp).performClick();
        // askForHelp shows a popup; Robolectric keeps the latest popup on the application shadow,
        // and its service-phone item starts the call from the detail screen.
        shadowOf(ShouYouXiaApplication.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.tvServicePhone).performClick();
        dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals(Uri.parse("tel:0000-00000000"), dial.getData());

        // the chat SDK's reply bar button in a shop conversation
        new CustomChattingOperationView(null).onClick(null);
        dial = shadowOf(ShouYouXiaApplication.getInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertTrue(dial.getData().toString().matches("tel:0000-0000000[12]"));
    }

    @Test
    public void clearCacheShowsTheSizeAndRemovesFilesAndSavedAccounts() throws Exception {
        ShouYouXiaApplication app = ShouYouXiaApplication.getInstance();
        // Three files of 300K, 200K and 100K in the ID-image, DL and Volley cache directories add
        // up to the 600K the screen must report.
        File[] files = {file(app.getIdImageCacheDirectory(), "id_1.jpg", 300 * 1024),
                file(app.getDLCacheDirectory(), "dl_1.jpg", 200 * 1024), file(app.getVolleyDirectory(), "v1", 100 * 1024)};
        // Saved account rows in both tables must be gone after clearing.
        new KaiJuAccountTable(1, "kjAccount", "kjPass", "s1", "server 1").save();
        new DaiLianAccountTable().save();

        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        ClearCacheActivity clear = open(ClearCacheActivity.class, click(setting, R.id.llClearCache));
        // Moves the main looper clock 2.5 seconds so delayed work due in that time, such as the
        // size display, has run before the text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        TextView text = clear.findViewById(R.id.tvTextInside);
        assertEquals("共600K 可以清理", text.getText().toString());

        clear.findViewById(R.id.tvClear).performClick();
        // The text and both tables are checked right after the click, while file deletion is
        // polled for up to 5 seconds.
        assertEquals("清理完毕", text.getText().toString());
        assertEquals(0, new Select().from(KaiJuAccountTable.class).count());
        assertEquals(0, new Select().from(DaiLianAccountTable.class).count());
        BackendRule.waitFor(() -> !files[0].exists() && !files[1].exists() && !files[2].exists(), 5000);
        // One more second of looper time lets the delayed finish of the clear screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(clear.isFinishing());
    }

    @Test
    public void feedbackRefusesEmptyTextAndBadContactThenReachesTheBackend() throws Exception {
        SettingActivity setting = open(SettingActivity.class, click(myPage("12100000003"), R.id.llSetting));
        FeedbackActivity feedback = open(FeedbackActivity.class, click(setting, R.id.llFeedback));
        EditText text = feedback.findViewById(R.id.etFeedbackContent);
        EditText contact = feedback.findViewById(R.id.etContact);

        // Confirming with empty content shows the feedback hint toast.
        feedback.findViewById(R.id.tvConfirm).performClick();
        assertEquals(feedback.getString(R.string.feedback_hint), ShadowToast.getTextOfLatestToast());
        text.setText("feedback text");
        // A mail address in the contact field is refused with the contact-incorrect toast and the
        // screen stays open; the phone number typed next is accepted.
        contact.setText("user@mail.example");
        feedback.findViewById(R.id.tvConfirm).performClick();
        assertEquals(feedback.getString(R.string.feedback_contact_incorrect), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        contact.setText("12100000013");
        feedback.findViewById(R.id.tvConfirm).performClick();
        // Submission goes to the backend, so the test waits up to 20 seconds for the screen to
        // finish.
        BackendRule.waitFor(feedback::isFinishing, 20000);
        assertEquals(feedback.getString(R.string.feedback_submit_success), ShadowToast.getTextOfLatestToast());
        // The backend object comes from another class loader, so FeedbackService is loaded through
        // that loader and its feedback field is read by reflection. The held feedback must carry
        // the user id, the text, and the phone number under the email key.
        Object server = BackendRule.invoke("startOnce");
        Class<?> service = server.getClass().getClassLoader().loadClass("backend.FeedbackService");
        Object held = service.getField("feedback").get(server.getClass().getMethod("service", Class.class).invoke(server, service));
        String userId = ShouYouXiaApplication.getCurrentUser().getId();
        assertTrue(held.toString().contains("{\"userId\":\"" + userId + "\",\"text\":\"feedback text\",\"email\":\"12100000013\""));
    }

    @Test
    public void settingsShowAboutVersionAndRateTheApp() {
        SettingActivity setting = open(SettingActivity.class, click(myPage("12100000004"), R.id.llSetting));
        // The version row shows the name as "v1.0".
        assertEquals("v1.0", ((TextView) setting.findViewById(R.id.tvVersion)).getText().toString());

        setting.findViewById(R.id.llAboutUs).performClick();
        TextView content = shadowOf(ShouYouXiaApplication.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.tvContent);
        assertEquals(setting.getString(R.string.about_us_content), content.getText().toString());

        // With nothing able to handle the market Intent, the rate click starts nothing; once a
        // ResolveInfo is registered for it, the same click starts an Intent with the market URI.
        assertNull(click(setting, R.id.llMarkApp));
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.elretro.shouyouxia"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store.example";
        store.activityInfo.name = "store.example.Details";
        shadowOf(setting.getPackageManager()).addResolveInfoForIntent(market, store);
        assertEquals(market.getData(), click(setting, R.id.llMarkApp).getData());
    }

    @Test
    public void crashIsWrittenAndPickedUpAtTheNextStart() throws Exception {
        // The exception escapes on a background thread, so it reaches the process's default
        // uncaught-exception handler; join waits until that handler has written the log before the
        // directory is listed.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("crashed on purpose");
        });
        crashing.start();
        crashing.join();
        File[] logs = new File(ShouYouXiaApplication.getInstance().getCrashDirectory()).listFiles();
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("crashed on purpose"));

        // A later start as a signed-up user lets the crash service find the log; its first message
        // is polled for up to 5 seconds. The upload task then reports one file, matching the
        // single crash above.
        mainScreen("12100000005");
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        open(MainActivity.class, shadowOf(launcher).getNextStartedActivity());
        BackendRule.waitFor(() -> ShadowLog.getLogsForTag("devlog_AppCrashService").size() > 0, 5000);
        assertEquals("start to upload crash files https://www.service-host.example:8443/PhoneGameBoxImageApp/android/upload",
                ShadowLog.getLogsForTag("devlog_AppCrashService").get(0).msg);
        assertEquals("1 files will be upload!", ShadowLog.getLogsForTag("devlog_UploadCrashLogTask").get(0).msg);
    }
}
