/*
 * Parses recharge items from JSON and checks the price rule. With a discount, the current price
 * becomes the original price times the discount, rounded up; without one, the sent current price
 * is kept. An item without the expected fields, or a reply without the list, gives an empty
 * result.
 */
package com.elretro.shouyouxia.model;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class ChongzhiTest {

    @Test
    public void discountedPriceIsRoundedUpAndUndiscountedKept() {
        List<Chongzhi> items = Chongzhi.parseChongzhisObject("{\"chongzhis\":["
                + "{\"chongzhiId\":\"a\",\"curPrice\":5,\"origPrice\":10,\"discount\":0.85,\"description\":\"d\",\"type\":\"t\",\"sc\":false},"
                + "{\"chongzhiId\":\"b\",\"curPrice\":7,\"origPrice\":10,\"discount\":0,\"description\":\"d\",\"type\":\"t\",\"sc\":true}]}");
        assertEquals(2, items.size());
        // 10 × 0.85 = 8.5, which rounds up to 9 and replaces the curPrice of 5 that was sent.
        assertEquals(9f, items.get(0).getCurPrice(), 0f);
        // A discount of 0 leaves the sent curPrice of 7 as it is.
        assertEquals(7f, items.get(1).getCurPrice(), 0f);
        assertEquals(0, Chongzhi.parseChongzhisObject("{\"chongzhis\":[{\"unknown\":1}]}").size());
        assertEquals(0, Chongzhi.parseChongzhisObject("{}").size());
    }
}
