/*
 * Path suffixes appended to ChongzhiService's base URL.
 */
package com.elretro.shouyouxia.http.service.chongzhi;

enum ChongzhiRequestURL {
    CHONGZHIREQUEST("request"),
    CHONGZHISUBMIT("submit"),
    CHONGZHIPAY("pay"),
    CHONGZHILIST("order/list"),
    CHONGZHIREVOKE("revoke"),
    CHONGZHICOMMENT("comment"),
    CHONGZHIAPPEAL("appeal");

    private String url;
    ChongzhiRequestURL(String string) {
        url = string;
    }

    /**
     * Returns the suffix, not the name, so CHONGZHILIST yields order/list.
     */
    public String toString() {
        return url;
    }
}
