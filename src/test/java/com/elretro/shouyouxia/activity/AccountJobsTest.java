/*
 * Drives the account screens end to end under Robolectric, against a live backend reached through
 * BackendRule: first-run guide, sign-up, login, password reset and change, phone change, profile
 * edits, avatar and ID uploads, dailian levels, logout and a recreated main screen. Each test taps
 * real views, builds each screen the previous one started, and waits on the backend's replies
 * before asserting on screens, toasts, the current user and local tables. The helpers depend on
 * call order: next only peeks at the started intent, and back later consumes that same intent to
 * deliver the result. Private backend state is reached by reflection on the running store.
 */
package com.elretro.shouyouxia.activity;

import static com.elretro.shouyouxia.Screens.string;
import static com.elretro.shouyouxia.Screens.text;
import static com.elretro.shouyouxia.Screens.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.elretro.shouyouxia.BackendRule;
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.http.Status;
import com.elretro.shouyouxia.http.service.userinfo.UserInfoService;
import com.elretro.shouyouxia.lib.Util;
import com.elretro.shouyouxia.sqlite.DaiLianAccountTable;
import com.elretro.shouyouxia.sqlite.KaiJuAccountTable;
import com.elretro.shouyouxia.sqlite.UserConstantTable;
import com.elretro.shouyouxia.sqlite.UserTable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.time.Duration;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Declared as a JUnit rule so it wraps every test in this class; the tests reach the backend
     * through BackendRule's static helpers.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    /** Lets a second pass on the main looper, as a user would before the next tap. */
    private static void settle() {
        // Advancing the clock a full second, not just idling, also runs delayed posts such as
        // animations and popups shown after a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) {
        try {
            // The class comes from the intent's component name, so whatever screen was started is
            // the one built; a name that does not resolve fails the test through the catch below.
            T activity = (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                    .setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen the activity (or one of its fragments) started last, built as the system would. */
    private static <T extends Activity> T next(Activity from) {
        // Peeks rather than consumes, so the started intent stays queued for back() to take as the
        // request it answers.
        return open(shadowOf(from).peekNextStartedActivity());
    }

    /** Hands the finished screen's result back to the screen (or fragment) that started it. */
    private static void back(Activity caller, Activity screen) {
        assertTrue(screen.isFinishing());
        // getNextStartedActivity consumes the intent next() peeked at and passes it as the
        // original request, with the finished screen's code and data.
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivity(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        settle();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static void type(Activity activity, int id, String text) {
        // Searches the whole window, so ids inside fragments are found too.
        type(activity.getWindow().getDecorView(), id, text);
    }

    /** Taps a view the user can see and use. */
    private static void click(View view) {
        // Fails instead of clicking a hidden or disabled view, which performClick alone would
        // accept.
        assertTrue(view.isShown() && view.isEnabled());
        view.performClick();
        // Only runs what is already due; callers that need later work use settle() or a wait.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The main screen of a signed-up user, on its "my" tab. */
    private static MainActivity myTab(String phone) {
        // The user exists on the backend before the main screen loads, so the tab below shows its
        // profile.
        BackendRule.signUp(phone, "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        click(main, R.id.my);
        // The phone hint fills only after the profile reply arrives, so it marks the tab as
        // loaded.
        BackendRule.waitFor(() -> !text(main, R.id.tvContentHintPhone).isEmpty(), 20000);
        settle();
        return main;
    }

    /** A camera app is present; it takes a picture into the file the screen asked for. */
    private static void installCamera() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        // Without a match for the capture action, the screen would find no app to handle the
        // picture intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // The public pictures directory exists before a picture file is named in it.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
    }

    private static void shoot(Activity caller) throws IOException {
        // Consumes the capture intent, so the following next() sees the screen started after the
        // shot.
        Intent capture = shadowOf(caller).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        // The picture goes to the path the screen put in EXTRA_OUTPUT; the result below carries no
        // data, so the screen can only read it from that file.
        try (FileOutputStream out = new FileOutputStream(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(caller).receiveResult(capture, Activity.RESULT_OK, null);
        settle();
    }

    /** Sets a field of the backend's record of this user (backend.Store.User), as its operator would. */
    private static void operator(String phone, String field, Object value) throws ReflectiveOperationException {
        // Every record whose phone matches is changed, not just the first; the map is walked under
        // the store's lock.
        Object store = store();
        synchronized (store) {
            for (Object user : ((Map<?, ?>) store.getClass().getField("users").get(store)).values()) {
                if (phone.equals(user.getClass().getField("phone").get(user))) {
                    user.getClass().getField(field).set(user, value);
                }
            }
        }
    }

    /** Lets the minute pass after which the backend sends this phone another SMS code. */
    private static void minutePasses(String phone) throws ReflectiveOperationException {
        Object store = store();
        // The field is private, so it is opened by reflection; removing this phone's entry is what
        // the helper relies on to let a new code go out at once.
        java.lang.reflect.Field codes = store.getClass().getDeclaredField("codes");
        codes.setAccessible(true);
        synchronized (store) {
            ((Map<?, ?>) codes.get(store)).remove(phone);
        }
    }

    private static Object store() throws ReflectiveOperationException {
        // startOnce returns the running backend; its public store field is the object whose state
        // the helpers above read and change.
        Object running = BackendRule.invoke("startOnce");
        return running.getClass().getField("store").get(running);
    }

    private static int loginState(String phone, String password) {
        // A one-element array lets the callback lambda hand its status back to this thread.
        Status[] reply = new Status[1];
        // Calls the login service directly, outside any screen, with the password hashed as the
        // app does.
        new UserInfoService((code, status, data) -> reply[0] = status).login(31, phone, Util.md5Util(password));
        BackendRule.waitFor(() -> reply[0] != null, 20000);
        return reply[0].getState();
    }

    private static boolean chatSignedIn() {
        // Reads the flag the app keeps once its chat login succeeded; absent means false.
        return RuntimeEnvironment.getApplication().getSharedPreferences("SystemProperty", Context.MODE_PRIVATE)
                .getBoolean("isOpenIMLogin", false);
    }

    @Test
    public void guideEndsAtLogin() {
        // On first run the launcher starts the guide, which is built from that intent.
        GuideActivity guide = next(Robolectric.setupActivity(LauncherActivity.class));
        ViewPager pager = guide.findViewById(R.id.vpGuideViewPager);
        // Jumps to the last page; the start button is searched on each child because the pager
        // keeps neighbouring pages built and only the last shows it.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        settle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View start = pager.getChildAt(i).findViewById(R.id.btnStartAppStartJourney);
            if (start.getVisibility() == View.VISIBLE) {
                click(start);
            }
        }
        assertTrue(guide.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // A second launch skips the guide and goes straight to login.
        assertEquals(LoginActivity.class.getName(), shadowOf(Robolectric.setupActivity(LauncherActivity.class))
                .getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerRefusesWrongCodeThenEntersMain() {
        String phone = "11400000001";
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.tvLoginRegister);
        RegisterActivity register = next(login);
        type(register, R.id.etRegisterPhoneNumPhoneNum, phone);
        click(register, R.id.tvSendValidate);
        BackendRule.waitFor(() -> BackendRule.lastCode(phone) != null, 20000);
        String code = BackendRule.lastCode(phone);
        click(register, R.id.cbUserProtocol);
        // The first pass uses a code that differs from the real one: if the real code is "0000" it
        // tries "1111", otherwise "0000"; the second pass uses the real code.
        for (String given : new String[]{code.equals("0000") ? "1111" : "0000", code}) {
            // Cleared each pass so an old toast cannot satisfy the wait below.
            ShadowToast.reset();
            type(register, R.id.etValidationCode, given);
            click(register, R.id.tvValidateNextStep);
            // The password section opens whatever code was typed, so the code is judged only when
            // the password is submitted.
            assertEquals(View.VISIBLE, register.findViewById(R.id.llPasswordSection).getVisibility());
            type(register, R.id.etPassword, "secret1");
            type(register, R.id.etConfirmedPassword, "secret1");
            click(register, R.id.tvSubmitPassword);
            BackendRule.waitFor(() -> register.isFinishing()
                    || string(R.string.incorrect_validation_code).equals(ShadowToast.getTextOfLatestToast()), 20000);
            // Only the real code finishes the screen; the wrong one leaves it open with the
            // refusal toast.
            assertEquals(given.equals(code), register.isFinishing());
        }
        assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertEquals(phone, ShouYouXiaApplication.getCurrentUser().getPhone());
        assertTrue(chatSignedIn());
    }

    @Test
    public void loginRefusesWrongPasswordThenEntersMain() {
        String phone = "11400000002";
        BackendRule.signUp(phone, "secret1");
        // Clearing the local user and marking the guide as seen sends the launcher to login rather
        // than to the main screen or the guide.
        UserTable.deleteTable();
        UserConstantTable constant = UserConstantTable.userConstant();
        constant.setHasSeeGuideView(true);
        constant.save();
        LoginActivity login = next(Robolectric.setupActivity(LauncherActivity.class));
        type(login, R.id.etLoginPhoneNum, phone);
        type(login, R.id.etLoginPassword, "secret2");
        click(login, R.id.tvLoginRegisterNext);
        waitToast(string(R.string.user_password_incorrect));
        type(login, R.id.etLoginPassword, "secret1");
        click(login, R.id.tvLoginRegisterNext);
        BackendRule.waitFor(login::isFinishing, 20000);
        assertTrue(next(login) instanceof MainActivity);
        assertEquals(phone, ShouYouXiaApplication.getCurrentUser().getPhone());
        assertTrue(chatSignedIn());
    }

    @Test
    public void forgottenPasswordIsResetOnceByCode() throws ReflectiveOperationException {
        String phone = "11400000003";
        BackendRule.signUp(phone, "secret1");
        UserTable.deleteTable();
        // The sign-up has just sent this phone a code, so without this step the backend would not
        // send the one the reset needs.
        minutePasses(phone);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.tvLoginForgetPassword);
        ForgetPasswordActivity forget = next(login);
        type(forget, R.id.etRegisterPhoneNumPhoneNum, phone);
        click(forget, R.id.tvSendValidate);
        BackendRule.waitFor(() -> BackendRule.lastCode(phone) != null, 20000);
        type(forget, R.id.etValidationCode, BackendRule.lastCode(phone));
        click(forget, R.id.tvValidateNextStep);
        type(forget, R.id.etPassword, "secret2");
        type(forget, R.id.etConfirmedPassword, "secret2");
        click(forget, R.id.tvSubmitPassword);
        waitToast(string(R.string.reset_succeed));
        // The screen stays open behind login; the code it used is refused a second time.
        click(forget, R.id.tvSubmitPassword);
        waitToast(string(R.string.incorrect_validation_code));
        // After the refusal the screen goes back to its code section.
        assertEquals(View.VISIBLE, forget.findViewById(R.id.llValidationSection).getVisibility());
        login = next(forget);
        // The login screen started by the reset comes with the phone already filled in.
        assertEquals(phone, text(login, R.id.etLoginPhoneNum));
        type(login, R.id.etLoginPassword, "secret2");
        click(login, R.id.tvLoginRegisterNext);
        BackendRule.waitFor(login::isFinishing, 20000);
        // The stored password is the MD5 of the new one, as the login service expects.
        assertEquals(Util.md5Util("secret2"), ShouYouXiaApplication.getCurrentUser().getPassword());
    }

    @Test
    public void passwordIsChanged() {
        String phone = "11400000004";
        MainActivity main = myTab(phone);
        click(main, R.id.llLoginPassword);
        ChangePasswordActivity change = next(main);
        type(change, R.id.etPhoneNum, phone);
        type(change, R.id.etOldPassword, "secret1");
        type(change, R.id.etNewPassword, "secret2");
        type(change, R.id.etConfirmedPassword, "secret3");
        click(change, R.id.tvChangePasswordNextStep);
        // The mismatch is caught on the screen itself, so the toast is there at once, without
        // waiting on the backend.
        assertEquals(string(R.string.password_mismatch), ShadowToast.getTextOfLatestToast());
        type(change, R.id.etConfirmedPassword, "secret2");
        click(change, R.id.tvChangePasswordNextStep);
        BackendRule.waitFor(change::isFinishing, 20000);
        back(main, change);
        assertEquals(Util.md5Util("secret2"), ShouYouXiaApplication.getCurrentUser().getPassword());
        // The old password now gets state 4 from the backend and the new one 0.
        assertEquals(4, loginState(phone, "secret1"));
        assertEquals(0, loginState(phone, "secret2"));
    }

    @Test
    public void boundPhoneIsChanged() {
        String phone = "11400000005";
        String newPhone = "11400000006";
        MainActivity main = myTab(phone);
        click(main, R.id.llBindPhone);
        ChangePhoneNumActivity change = next(main);
        type(change, R.id.etOldPhone, phone);
        type(change, R.id.etPassword, "secret1");
        // Typing the current phone as the new one is refused before any request is made.
        type(change, R.id.etNewPhone, phone);
        click(change, R.id.tvFetchPassword);
        assertEquals(string(R.string.incorrect_phone_number), ShadowToast.getTextOfLatestToast());
        type(change, R.id.etNewPhone, newPhone);
        click(change, R.id.tvFetchPassword);
        waitToast(string(R.string.validation_code_sent));
        // The code read here is the one sent to the new number, not to the old one.
        type(change, R.id.etValidationCode, BackendRule.lastCode(newPhone));
        click(change, R.id.tvResetPhoneNumNextStep);
        BackendRule.waitFor(change::isFinishing, 20000);
        back(main, change);
        assertEquals(newPhone, ShouYouXiaApplication.getCurrentUser().getPhone());
        // For an 11-digit number, substring(7) is the last four digits ("0006" here); the hint is
        // compared only on its last four characters.
        assertEquals(newPhone.substring(7), text(main, R.id.tvContentHintPhone).substring(text(main, R.id.tvContentHintPhone).length() - 4));
        assertEquals(0, loginState(newPhone, "secret1"));
    }

    @Test
    public void nickNameAndQqAreSetAndCountsShown() throws ReflectiveOperationException {
        String phone = "11400000007";
        BackendRule.signUp(phone, "secret1");
        // The counts are set on the backend record before the tab loads: 4 done, 3 good and 2
        // submitted, so the good rate below is 3 of 4, 75.00%.
        operator(phone, "dlDone", 4);
        operator(phone, "dlGood", 3);
        operator(phone, "dlSubmit", 2);
        MainActivity main = myTab(phone);
        // The counts come in their own reply, which may arrive after the profile's.
        BackendRule.waitFor(() -> !text(main, R.id.complite_num).equals("0"), 20000);
        assertEquals("4", text(main, R.id.complite_num));
        assertEquals("75.00%", text(main, R.id.good_rate));
        assertEquals("2", text(main, R.id.all_order_num));
        // A user without a QQ number is asked for one at once.
        type(popup(), R.id.etServerPopupWindow, "12345678");
        click(popup().findViewById(R.id.btnServerPopupWindowOk));
        waitToast(string(R.string.qq_modify_succeed));
        assertEquals("12345678", text(main, R.id.tvContentHintQQ));
        click(main, R.id.llNick);
        // A 21-character nick is refused with a message containing 20, and the popup stays open
        // for the next try.
        type(popup(), R.id.etServerPopupWindow, "123456789012345678901");
        click(popup().findViewById(R.id.btnServerPopupWindowOk));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("20"));
        type(popup(), R.id.etServerPopupWindow, "小侠");
        click(popup().findViewById(R.id.btnServerPopupWindowOk));
        waitToast(string(R.string.nick_name_modify_succeed));
        assertEquals("小侠", text(main, R.id.tvMyBoxNick));
        assertEquals("小侠", ShouYouXiaApplication.getCurrentUser().getNick());
        assertEquals("12345678", ShouYouXiaApplication.getCurrentUser().getQq());
    }

    @Test
    public void avatarIsShotCroppedAndUploaded() throws IOException {
        installCamera();
        MainActivity main = myTab("11400000008");
        // A reply without the file name fails the upload; the next shot goes through.
        BackendRule.invoke("refuseNext", "avatar/upload", 0);
        for (int result : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            click(main, R.id.mybox_head);
            // The dialog's buttons are found by their label, since they have no ids to look up.
            for (View button : ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getTouchables()) {
                if ("拍照".equals(((Button) button).getText().toString())) {
                    click(button);
                }
            }
            shoot(main);
            AvatarCaptureActivity capture = next(main);
            click(capture, R.id.tvConfirm);
            BackendRule.waitFor(capture::isFinishing, 20000);
            // The crop screen reports the upload outcome as its result code, which the loop
            // matches to the expected one.
            assertEquals(result, shadowOf(capture).getResultCode());
            back(main, capture);
        }
        // The backend serves the cropped 180x180 picture at the user's new head image address.
        String headImg = ShouYouXiaApplication.getCurrentUser().getHeadImg();
        assertTrue(headImg, headImg.contains("avatar_"));
        // Reads the picture back over HTTP from the new address and checks its width.
        assertEquals(180, ImageIO.read(new URL(headImg)).getWidth());
    }

    @Test
    public void idCheckMakesADailian() throws IOException {
        installCamera();
        String phone = "11400000009";
        MainActivity main = myTab(phone);
        click(main, R.id.llId);
        CheckIdActivity check = next(main);
        click(check, R.id.applyBtn);
        IdCardUploadActivity upload = next(check);
        click(upload, R.id.tvUpload);
        // Uploading before any photo is chosen only gives a toast.
        assertEquals(string(R.string.select_photo), ShadowToast.getTextOfLatestToast());
        click(upload, R.id.ivIDImage);
        click(popup().findViewById(R.id.tvFromPhoto));
        shoot(upload);
        // A refused upload, then a reply without the file name: each closes the progress dialog.
        for (int state : new int[] {98, 0}) {
            BackendRule.invoke("refuseNext", "id/upload", state);
            click(upload, R.id.tvUpload);
            BackendRule.waitFor(() -> !upload.customProgress.isShowing(), 20000);
        }
        // The toast the upload screen showed last, after both refused replies.
        assertEquals("图片太大无法上传", ShadowToast.getTextOfLatestToast());
        click(upload, R.id.tvUpload);
        BackendRule.waitFor(upload::isFinishing, 20000);
        back(check, upload);
        // After the upload the apply button stays disabled and the user waits in review.
        assertFalse(check.findViewById(R.id.applyBtn).isEnabled());
        assertEquals("review", ShouYouXiaApplication.getCurrentUser().getDlType());

        // Approving on the backend alone does not change the screen; the tabs are switched below
        // so the my tab reloads the profile.
        BackendRule.review(phone, true);
        check.onBackPressed();
        back(main, check);
        click(main, R.id.home);
        click(main, R.id.my);
        BackendRule.waitFor(() -> string(R.string.normal_dailian).equals(text(main, R.id.tvDailianAbility)), 20000);
    }

    @Test
    public void dailianLevelIsUpgraded() throws IOException, ReflectiveOperationException {
        installCamera();
        String phone = "11400000010";
        BackendRule.signUp(phone, "secret1");
        // The user is given the dlType sup directly, so the check screen offers the upgrade
        // instead of the ID check.
        operator(phone, "dlType", "sup");
        MainActivity main = myTab(phone);
        click(main, R.id.llId);
        CheckIdActivity check = next(main);
        click(check, R.id.rbRight);
        assertEquals(string(R.string.youzhi_dailian_level_one), text(check, R.id.tvDaiLianGrade));
        type(check, R.id.etGameAccount, "player1");
        click(check, R.id.applyBtn);
        // Applying without an image is refused before anything is sent.
        assertEquals("请上传最高星图或最高完成图", ShadowToast.getTextOfLatestToast());
        click(check, R.id.imgAddImg);
        click(popup().findViewById(R.id.tvFromPhoto));
        shoot(check);
        // A 32-character order id goes with the upgrade request.
        type(check, R.id.etOrderId, "0123456789abcdef0123456789abcdef");
        click(check, R.id.applyBtn);
        BackendRule.waitFor(check::isFinishing, 20000);
        assertEquals("上传成功，等待审核", ShadowToast.getTextOfLatestToast());
        assertEquals("review_sup", ShouYouXiaApplication.getCurrentUser().getDlType());

        BackendRule.review(phone, true);
        back(main, check);
        click(main, R.id.home);
        click(main, R.id.my);
        BackendRule.waitFor(() -> string(R.string.youzhi_dailian_level_two).equals(text(main, R.id.tvDailianAbility)), 20000);
    }

    @Test
    public void logoutForgetsUserAndAccounts() {
        MainActivity main = myTab("11400000011");
        // Local rows are written first so the logout is seen to delete them.
        new KaiJuAccountTable(1, "account", "password", "server", "name").save();
        new DaiLianAccountTable().save();
        UserConstantTable constant = UserConstantTable.userConstant();
        constant.setUmengFocusUpdated(true);
        constant.save();
        click(main, R.id.llSetting);
        SettingActivity setting = next(main);
        click(setting, R.id.tvExit);
        click(popup().findViewById(R.id.tvConfrim));
        BackendRule.waitFor(setting::isFinishing, 20000);
        Intent login = shadowOf(setting).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // CLEAR_TASK makes login the only screen left after logout.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(UserTable.userTable());
        assertNull(KaiJuAccountTable.selectKaiJuDataWithGameId(1));
        assertEquals(0, new com.activeandroid.query.Select().from(DaiLianAccountTable.class).count());
        assertFalse(UserConstantTable.userConstant().isUmengFocusUpdated());
    }

    @Test
    public void qqIsAskedForOverTheMyTabOfARestoredMainScreen() {
        BackendRule.signUp("11400000012", "secret1");
        ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        click(turned.get(), R.id.my);
        settle();
        // recreate destroys the activity and builds a new one, as on a rotation, with the my tab
        // still selected.
        turned.recreate();
        settle();
        // the popup needs the screen's window to show in, which the tab's views get only after they are built
        assertEquals(turned.get().getWindow().getDecorView().getWindowToken(),
                ((WindowManager.LayoutParams) popup().getRootView().getLayoutParams()).token);
    }
}
