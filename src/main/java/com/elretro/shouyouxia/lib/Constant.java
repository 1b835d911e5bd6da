package com.elretro.shouyouxia.lib;

/**
 * Shared constants.
 */
public class Constant {

    /**
     * Kind of order a warning or result screen is about; passed between screens as the
     * "shouyouxia.type" extra.
     */
    public enum OrderType {
        DLSubmit, DLAccept, KaijuBuy, KaijuPublish, Chongzhi, Shouchong, WalletChongzhi, Tixian
    }
}
