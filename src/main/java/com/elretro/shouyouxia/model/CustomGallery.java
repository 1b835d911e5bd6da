package com.elretro.shouyouxia.model;

/**
 * Selection state for one image path; isSelected starts as false.
 */
public class CustomGallery {
    public String sdcardPath;

    public boolean isSelected = false;
}
