/*
 * Hosts two fragments in one container and swaps between them with a two-state left/right button.
 * Left shows the order-receiving fragment and right shows the request fragment. Fragments are
 * tagged with their class simple names. That lets onCreate find them again after recreation, and
 * it is the same tag switchFragment uses when it first adds a fragment. Only a fresh start adds a
 * fragment here; later switches hide one fragment and show or add the other.
 */
package com.elretro.shouyouxia.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.customview.LeftRightButton;
import com.elretro.shouyouxia.customview.LeftRightButton.LeftRightButtonState;
import com.elretro.shouyouxia.customview.LeftRightButton.OnStateChangedListener;
import com.elretro.shouyouxia.fragment.DailianOrderReceiveFragment;
import com.elretro.shouyouxia.fragment.DailianRequestFragment;
import com.elretro.shouyouxia.lib.RequestCode;
import com.umeng.analytics.MobclickAgent;

/**
 * 代练界面
 *
 */
public class DailianActivity extends FragmentActivity {
		
	DailianRequestFragment dailianRequestFragment;
	DailianOrderReceiveFragment dailianOrderReceiveFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dailian);
		
		LeftRightButton lrbtnDailianSelection = (LeftRightButton) findViewById(R.id.lrbtnDailianSelection);
		// After a recreation the fragment manager brings back the fragments added before, by tag.
		Fragment request = getFragmentManager().findFragmentByTag(DailianRequestFragment.class.getSimpleName());
		Fragment receive = getFragmentManager().findFragmentByTag(DailianOrderReceiveFragment.class.getSimpleName());
		// Fresh instances are made only when no fragment with that tag survived. The reused ones
		// are what switchFragment later tests with isAdded.
		dailianRequestFragment = request != null ? (DailianRequestFragment) request : DailianRequestFragment.getInstance();
		dailianOrderReceiveFragment = receive != null ? (DailianOrderReceiveFragment) receive : DailianOrderReceiveFragment.getInstance();
		// On recreation the fragment manager restores the shown fragment itself, so adding it
		// again would stack a duplicate in the container.
		if (savedInstanceState == null) {
			String fragmentClass = getIntent().getStringExtra("shouyouxia.fragment");
			// An intent extra equal to the request fragment's simple name opens on the right side.
			// Any other value, or none, keeps the button's current state.
			if (DailianRequestFragment.class.getSimpleName().equals(fragmentClass)) {
				lrbtnDailianSelection.setLeftRightButtonState(LeftRightButtonState.RIGHT);
			}
			
			if (lrbtnDailianSelection.getState() == LeftRightButtonState.LEFT) {
				getFragmentManager().beginTransaction().add(R.id.flDailianFragmentContainer, dailianOrderReceiveFragment, DailianOrderReceiveFragment.class.getSimpleName()).commit();
			} else {
				getFragmentManager().beginTransaction().add(R.id.flDailianFragmentContainer, dailianRequestFragment, DailianRequestFragment.class.getSimpleName()).commit();
			}
		}

		lrbtnDailianSelection.setOnStateChangedListener(new OnStateChangedListener() {
			
			@Override
			public void onStateChanged(LeftRightButtonState state) {
				if (state == LeftRightButtonState.LEFT) {
					// Example: the screen opens on receive (left). A tap right calls
					// switchFragment(receive, request), which hides receive and adds request. A
					// tap back left calls switchFragment(request, receive), and since both are
					// added it just hides and shows.
					switchFragment(dailianRequestFragment, dailianOrderReceiveFragment);
				} else {
					switchFragment(dailianOrderReceiveFragment, dailianRequestFragment);
				}
			}
		});
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟统计用户时间
        MobclickAgent.onResume(this);   
    }
         
    @Override
    public void onPause() {
        // Pairs with the onResume call so each analytics session span is closed.
        super.onPause();
        //友盟统计用户时间
        MobclickAgent.onPause(this);
    }
    
    public void switchFragment(Fragment from, Fragment to) {  
        // A tap on the side already shown names a from that was never added: there is nothing to switch.
        if (from == null || to == null || !from.isAdded())  
            return;  
        // The fade animators apply to both the hide and the add or show in this one transaction.
        FragmentTransaction transaction = getFragmentManager().beginTransaction().setCustomAnimations(R.animator.fade_in, R.animator.fade_out);  
          
        if (!to.isAdded()) {  
            // Adding under the class simple name keeps the tag that onCreate searches for after
            // recreation.
            transaction.hide(from).add(R.id.flDailianFragmentContainer, to, to.getClass().getSimpleName()).commit();  
        } else {  
            transaction.hide(from).show(to).commit();  
        }  
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The screen closes only when a result with the dailian request code comes back as
		// RESULT_OK; other results leave it open.
		if (resultCode == RESULT_OK && requestCode == RequestCode.SUBMIT_DAILIAN_REQUEST) {
			finish();
		}
	}
}
