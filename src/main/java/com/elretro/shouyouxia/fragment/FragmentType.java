/*
 * Holds eight distinct int constants, 1 through 8, each giving one fragment kind a fixed code.
 * They are plain ints rather than an enum, so callers compare them with == or switch on them.
 */
package com.elretro.shouyouxia.fragment;

public class FragmentType {

    public static final int MainFragment = 1;
    
    public static final int MessageFragment = 2;
    
    public static final int FocusFragment = 3;
    
    public static final int MyBoxFragment = 4;
    
    public static final int DailianOrderReceiveFragment = 5;
    
    public static final int DailianRequestFragment = 6;
    
    public static final int KaijuBuyFragment = 7;
    
    public static final int KaijuSellFragment = 8;
}
