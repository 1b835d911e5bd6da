/*
 * Runs UserInfoService against the test backend supplied by BackendRule, and routes every reply's
 * Status into one shared slot. call clears that slot, fires a request, waits up to 20 seconds for
 * the callback, and returns the reply's state. This means the requests within a test run strictly
 * one after another.
 */
package com.elretro.shouyouxia.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.elretro.shouyouxia.BackendRule;
import com.elretro.shouyouxia.http.service.userinfo.UserInfoService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserInfoServiceTest {
    @Rule
    public BackendRule backend = new BackendRule();

    private final Status[] reply = new Status[1];

    private int call(Runnable request) {
        // Clearing the slot first stops an earlier reply from ending the wait at once.
        reply[0] = null;
        request.run();
        BackendRule.waitFor(() -> reply[0] != null, 20000);
        return reply[0].getState();
    }

    @Test
    public void registerRefusesWrongCodeThenLogsIn() {
        final UserInfoService service = new UserInfoService((code, status, data) -> reply[0] = status);
        final String phone = "13900000001";
        assertEquals(0, call(() -> service.register_validate(1, phone)));
        String code = BackendRule.lastCode(phone);
        // Picks a six-digit code that is sure to differ from the one the backend issued.
        String wrong = code.equals("000000") ? "111111" : "000000";
        assertNotEquals(0, call(() -> service.register(2, phone, wrong, "pw123456")));
        assertEquals(0, call(() -> service.register(2, phone, code, "pw123456")));
        assertEquals(0, call(() -> service.login(3, phone, "pw123456")));
        assertNotEquals(0, call(() -> service.login(3, phone, "wrong")));
        assertEquals("13900000002", BackendRule.signUp("13900000002", "pw123456").getPhone());
    }

    @Test
    public void replyWithoutDataIsReportedAsUnreadable() {
        UserInfoService service = new UserInfoService((code, status, data) -> reply[0] = status);
        // Makes the backend answer without a data part; the client is then expected to report
        // state 99.
        BackendRule.invoke("replyWithoutData", true);
        assertEquals(99, call(() -> service.login(3, "13900000003", "pw123456")));
    }
}
