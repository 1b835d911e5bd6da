package com.elretro.shouyouxia.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Advanced filter of the account market, passed between screens and sent inside the "list/sup"
 * request. Prices 0/0 mean no bound; keywords is a live list the filter screen edits in place.
 */
public class SuperKaijuFilter implements Serializable {
    private Game game;
    private boolean hasImage;
    private int minPrice;
    private int maxPrice;
    private List<String> keywords = new ArrayList<String>();

    public SuperKaijuFilter() {
    }

    public Game getGame() {
        return game;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    public boolean isHasImage() {
        return hasImage;
    }

    public void setHasImage(boolean hasImage) {
        this.hasImage = hasImage;
    }

    public int getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(int minPrice) {
        this.minPrice = minPrice;
    }

    public int getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(int maxPrice) {
        this.maxPrice = maxPrice;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public void addKeyword(String keyword) {
        keywords.add(keyword);
    }

    /**
     * True when nothing is set: no game, no image flag, no price bounds and no keywords.
     */
    @JsonIgnore
    public boolean isInitialFilter() {
        return game == null && !hasImage && minPrice == 0 && maxPrice == 0 && keywords.isEmpty();
    }

    @Override
    public String toString() {
        return "SuperKaijuFilter{" +
                "game=" + game +
                ", hasImage=" + hasImage +
                ", minPrice=" + minPrice +
                ", maxPrice=" + maxPrice +
                ", keywords=" + keywords +
                '}';
    }
}
