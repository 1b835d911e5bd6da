/*
 * Holds six public string fields describing an order, each paired with a public constant whose
 * value is exactly that field's name.
 */
package com.elretro.shouyouxia.event;

@SuppressWarnings("unused")
public class OrderEvent {
    public static final String gnKey = "gameName";
    public static final String pnKey = "platformName";
    public static final String dpKey = "description";
    public static final String iconKey = "icon";
    public static final String otKey = "orderType";
    public static final String oiKey = "orderId";

    public String gameName;
    public String platformName;
    public String description;
    public String icon;
    public String orderType;
    public String orderId;

}
