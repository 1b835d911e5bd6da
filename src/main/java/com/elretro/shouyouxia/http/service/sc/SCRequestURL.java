/*
 * Path suffixes for the account-service endpoints; toString returns the suffix, so concatenation
 * yields paths such as "scaccount/pay".
 */
package com.elretro.shouyouxia.http.service.sc;

enum SCRequestURL {

    CHECK("check"),
    SUBMIT("submit/order"),
    PAY("pay"),
    LIST("user/list"),
    ROLE("push/role"),
    COMMENTS("comment"),
    APPEAL("appeal");

    private String url;

    SCRequestURL(String requestUrl) {
        this.url = requestUrl;
    }

    @Override
    public String toString() {
        return this.url;
    }
}
