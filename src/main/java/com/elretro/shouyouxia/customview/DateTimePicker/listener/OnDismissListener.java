/*
 * Callback with one method taking an untyped Object argument on close.
 */
package com.elretro.shouyouxia.customview.DateTimePicker.listener;

/**
 * 关闭回调接口
 *
 */

public interface OnDismissListener {

    void onDismiss(Object o);
}
