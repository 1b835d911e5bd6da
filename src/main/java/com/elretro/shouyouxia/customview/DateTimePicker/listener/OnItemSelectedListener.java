/*
 * One-method callback that reports the selected item by its integer index.
 */
package com.elretro.shouyouxia.customview.DateTimePicker.listener;

/**
 * 滚动选择器滚动结束后的回调接口
 *
 */

public interface OnItemSelectedListener {
    void onItemSelected(int index);

}
