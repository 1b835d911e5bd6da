package com.elretro.shouyouxia.http.service.kaiju;

import com.elretro.shouyouxia.model.SuperKaijuFilter;
import com.fasterxml.jackson.annotation.JsonUnwrapped;

/**
 * Filter of the "list/sup" request: the user's SuperKaijuFilter plus the state filter ("new",
 * "other" or null), the price order ("asc", "desc" or null) and paging.
 */
public class KaijuFilterUpdated {
    /**
     * Its properties (game, hasImage, minPrice, maxPrice, keywords) sit at the same level as the
     * fields below in the JSON.
     */
    @JsonUnwrapped
    private SuperKaijuFilter superKaijuFilter;
    private String transactionStateFilter;
    private String priceDirection;
    private int page;
    private int size;

    public KaijuFilterUpdated(SuperKaijuFilter superKaijuFilter, String transactionStateFilter,
                              String priceDirection, int page, int size) {
        this.superKaijuFilter = superKaijuFilter;
        this.transactionStateFilter = transactionStateFilter;
        this.priceDirection = priceDirection;
        this.page = page;
        this.size = size;
    }

    public SuperKaijuFilter getSuperKaijuFilter() {
        return superKaijuFilter;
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

    public int getSize() {
        return size;
    }
}
