/*
 * Checks the lib helpers and the model parsers. It covers price, phone and image-list formatting,
 * resource-driven filter maps, ID card validation and MD5 hashing. It also checks JSON parsing of
 * replies, including replies missing their keys, pinyin sort ties, a Jackson round trip, and what
 * User parsing stores in UserTable. It runs under Robolectric because the label arrays come from
 * the application's resources and the user record goes through the app's storage.
 */
package com.elretro.shouyouxia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.model.AppVersion;
import com.elretro.shouyouxia.model.DailianOrder;
import com.elretro.shouyouxia.model.Focus;
import com.elretro.shouyouxia.model.Game;
import com.elretro.shouyouxia.model.KaijuOrder;
import com.elretro.shouyouxia.model.Message;
import com.elretro.shouyouxia.model.PayResult;
import com.elretro.shouyouxia.model.User;
import com.elretro.shouyouxia.sqlite.UserTable;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibRulesTest {

    @Test
    public void formatsPricesPhonesImagesAndFilterLabels() {
        // The flag decides whether the symbol goes before or after the two-decimal amount: 12.5
        // with true gives "¥12.50", and 31 with false gives "31.00元".
        assertEquals("¥12.50", Format.formatToFloatPriceTag(12.5f, "¥", true));
        assertEquals("31.00元", Format.formatToFloatPriceTag(31f, "元", false));
        // The first three and last four digits of the 11-digit number are kept, and the middle
        // four are masked.
        assertEquals("138****5678", Format.formatPhoneNumShort("13812345678"));
        String joined = Format.formatImagesStoreInDB(Arrays.asList("a.png", "b.png"), "|");
        // Joining with "|" and splitting back must give the same list in the same order.
        assertEquals(Arrays.asList("a.png", "b.png"), Arrays.asList(Format.deformatImagesStoreInDB(joined, "|")));
        String[] orderby = ShouYouXiaApplication.getInstance().getResources().getStringArray(R.array.orderby);
        // The first orderby label maps to no price direction, and the next two map to asc and
        // desc.
        assertNull(Format.stringPriceDirectionMap.get(orderby[0]));
        assertEquals("asc", Format.stringPriceDirectionMap.get(orderby[1]));
        assertEquals("desc", Format.stringPriceDirectionMap.get(orderby[2]));
        String[] transaction = ShouYouXiaApplication.getInstance().getResources().getStringArray(R.array.transaction);
        assertEquals("new", Format.stringTransactionStateFilterMap.get(transaction[1]));
    }

    @Test
    public void idCardNeedsDateAndCheckDigit() {
        // The first two numbers share every character except the final check character, so only
        // the check digit decides; the third has month 13, and the fourth is only 16 characters
        // long.
        assertTrue(InputValidate.is_valid_id_card("11010519491231002X"));
        assertFalse(InputValidate.is_valid_id_card("110105194912310021"));
        assertFalse(InputValidate.is_valid_id_card("110105194913310028"));
        assertFalse(InputValidate.is_valid_id_card("1101051949123100"));
    }

    @Test
    public void md5IsLowerCaseHex() {
        // The MD5 of "123456" is expected as 32 lower-case hex characters.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", Util.md5Util("123456"));
    }

    @Test
    public void parsesRepliesAsTheAppReadsThem() {
        List<Message> messages = Message.parseMessagesObject("{\"isAnyUnreadMessage\":true,\"messages\":["
                + "{\"messageId\":3,\"title\":\"t\",\"content\":\"c\",\"createTime\":\"2026-01-01\",\"read\":false}]}");
        assertEquals(1, messages.size());
        assertFalse(messages.get(0).isRead());
        // A null message gives null rather than an empty Message.
        assertNull(Message.parseMessageObject("{\"message\":null}"));
        // PayResult takes the value inside the braces that follow resultStatus=.
        assertEquals("9000", new PayResult("resultStatus={9000};memo={};result={ok}").getResultStatus());
        assertEquals(0, KaijuOrder.parseKaijuOrdersObject("{\"orders\":[]}").size());
    }

    @Test
    public void dataKeepsItsFormOnRepliesWithoutTheirKeySortKeysOrdersAndUsers() throws Exception {
        // Replies without their key give null for single objects and an empty list for lists,
        // rather than an exception.
        assertNull(AppVersion.parseAppVersionObject("{}"));
        assertEquals(0, Focus.parseFocusesObject("{}").size());
        assertNull(Focus.parseFocusObject("{}"));
        Game first = new Game("a");
        first.setSortLetters("#");
        Game second = new Game("b");
        second.setSortLetters("#");
        // Two games with the same sort letter "#" compare equal, whatever their names.
        assertEquals(0, new PinyinComparator().compare(first, second));
        ObjectMapper mapper = new ObjectMapper();
        DailianOrder order = new DailianOrder("c", "t", "s", "e", "", 10f);
        // A DailianOrder written and read back with a default ObjectMapper must keep its title.
        assertEquals("t", mapper.readValue(mapper.writeValueAsString(order), DailianOrder.class).getTitle());
        // The login password is sent again with requests; the wallet password is read back by nothing.
        User.parseUserObject("{\"user\":{\"id\":\"u1\",\"walletPassword\":\"" + Util.md5Util("123456") + "\"}}", "pw", true);
        // The login password passed to parseUserObject is stored, while the walletPassword from
        // the JSON is not kept.
        assertEquals("pw", UserTable.user().getPassword());
        assertNull(UserTable.user().getWalletPassword());
    }
}
