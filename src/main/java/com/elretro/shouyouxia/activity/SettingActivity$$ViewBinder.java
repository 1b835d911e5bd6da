/*
 * Binds SettingActivity's phone and llOfficialPhone fields to their layout views and routes
 * debounced clicks on the official phone row to SettingActivity.onClick.
 */
package com.elretro.shouyouxia.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elretro.shouyouxia.R;

public class SettingActivity$$ViewBinder<T extends SettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails the bind if the layout lacks the view, naming the field in its
    // message.
    view = finder.findRequiredView(source, R.id.phone, "field 'phone'");
    target.phone = finder.castView(view, R.id.phone, "field 'phone'");
    view = finder.findRequiredView(source, R.id.ll_official_phone, "field 'llOfficialPhone' and method 'onClick'");
    target.llOfficialPhone = finder.castView(view, R.id.ll_official_phone, "field 'llOfficialPhone'");
    // The debouncing listener drops repeated clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0
        );
      }
    });
  }

  /**
   * Clears both fields so the activity stops holding the views.
   */
  @Override public void unbind(T target) {
    target.phone = null;
    target.llOfficialPhone = null;
  }
}
