package com.elretro.shouyouxia.model;

/**
 * Advertisement from the "advertisements" list. name is the image file under the image server;
 * url is where a tap leads (may be null); advType "KaiPin" marks the splash popup.
 */
public class Advertisement {
    private String name;
    private String url;
    private String advType;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getAdvType() {
        return advType;
    }
}
