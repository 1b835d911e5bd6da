package com.elretro.shouyouxia.http.service.kaiju;

/**
 * Game and server filter of the plain kaiju list, carried inside a KaijuRequestContext. The
 * values are sent as given.
 */
public class KaijuFilter {
    private int gameId;
    private String server;
    private String transactionStateFilter;
    private String priceDirection;
    private int page;

    public KaijuFilter(int gameId, String server, String transactionStateFilter, String priceDirection, int page) {
        this.gameId = gameId;
        this.server = server;
        this.transactionStateFilter = transactionStateFilter;
        this.priceDirection = priceDirection;
        this.page = page;
    }

    public int getGameId() {
        return gameId;
    }

    public String getServer() {
        return server;
    }

    public String getTransactionStateFilter() {
        return transactionStateFilter;
    }

    public String getPriceDirection() {
        return priceDirection;
    }

    public int getPage() {
        return page;
    }
}
