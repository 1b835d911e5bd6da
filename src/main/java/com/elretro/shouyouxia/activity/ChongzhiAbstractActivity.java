/*
 * Base screen for picking recharge items and their quantities. Each quantity change from the
 * popup's listener callback updates the price totals in the subclass and then the per-id counts.
 * The counts live in two structures that must change together: `contents` maps an id to its count,
 * and `orders` keeps the ids in the order they were first added. The grid adapter reads rows
 * through getCount, getChongzhi(int) and getNum(int). Subclasses must set their content view
 * before calling onCreate, and must assign the adapter and the popup in the two init hooks.
 */
package com.elretro.shouyouxia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.adapter.ChongzhiContentViewAdapter;
import com.elretro.shouyouxia.customview.GridViewNoScroll;
import com.elretro.shouyouxia.customview.NumIncreaseDecrease;
import com.elretro.shouyouxia.model.Chongzhi;
import com.elretro.shouyouxia.popupwindow.ChongzhiItemSelectPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class ChongzhiAbstractActivity extends Activity
		implements NumIncreaseDecrease.OnNumOfPieceChangedListener,
		ChongzhiContentViewAdapter.OnChongzhiContentRemovedListener {
	/**
	 * Grid adapter created by init_adapter; onCreate dereferences it right away, so that hook must
	 * assign it.
	 */
	protected ChongzhiContentViewAdapter contentViewAdapter;
	protected ChongzhiItemSelectPopupWindow itemSelectPopupWindow;
	protected GridViewNoScroll gvChongzhiNumIncDecSelectorContainer;
	protected List<Chongzhi> chongzhis;
	/**
	 * Count selected per item id; an id is present only while its count is above zero.
	 */
	protected HashMap<String, Integer> contents;
	/**
	 * Ids in first-selection order, giving adapter positions; it always holds the same ids as
	 * `contents`.
	 */
	protected List<String> orders;

	abstract protected void init_adapter();

	abstract protected void init_popup_window();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		chongzhis = new ArrayList<Chongzhi>();
		contents = new HashMap<String, Integer>();
		orders = new ArrayList<String>();
		// The popup and adapter must exist before the listener wiring below, or these calls fail
		// with a null reference.
		init_popup_window();
		init_adapter();
		contentViewAdapter.setRemovedListener(this);
		gvChongzhiNumIncDecSelectorContainer = (GridViewNoScroll) findViewById(R.id.gvChongzhiNumIncDecSelectorContainer);
		gvChongzhiNumIncDecSelectorContainer.setAdapter(contentViewAdapter);
		itemSelectPopupWindow.setOnNumOfPieceChangedListener(this);
	}

	protected void setChongzhis(List<Chongzhi> chongzhis) {
		this.chongzhis = chongzhis;
		itemSelectPopupWindow.setChongzhis(this.chongzhis);
		notifyDataSetChanged();
	}

	@Override
	public void onChongzhiContentRemoved(String orderId) {
		// The popup records the removed id as invalid, and both structures drop it so that
		// positions stay consistent.
		itemSelectPopupWindow.addIntoInvalid(orderId);
		contents.remove(orderId);
		orders.remove(orderId);
		notifyDataSetChanged();
	}

	@Override
	public void onPriceChanged(int increase, float origPrice, float curPrice,
			String orderId, int[] location) {
		// Totals are updated before the counts, so the adapter refresh in updateContent runs after
		// the totals change.
		num_increase_decrease(increase, origPrice, curPrice);// 更新选中后的价格变化
		updateContent(orderId, increase);
		if (contentViewAdapter.getCount() > 0) {
			gvChongzhiNumIncDecSelectorContainer.setVisibility(View.VISIBLE);
		} else {
			gvChongzhiNumIncDecSelectorContainer.setVisibility(View.GONE);
		}
	}

	abstract protected void num_increase_decrease(int increase,
			float originalPrice, float currentPrice);

	public int getCount() {
		return orders == null ? 0 : orders.size();
	}

	/**
	 * Example: id "a" absent with increase 2 gives orders ["a"] and a=2; then increase -3 gives
	 * -1, which is at most 0, so "a" leaves both structures; a decrease for an unknown id does
	 * nothing.
	 */
	public void updateContent(String orderId, int increase) {
		if (increase > 0) {
			int num = 0;
			if (contents.containsKey(orderId)) {
				num = (contents.get(orderId) + increase);
			} else {
				orders.add(orderId);
				num = increase;
			}
			contents.put(orderId, num);
		} else {
			if (contents.containsKey(orderId)) {
				int num = contents.get(orderId) + increase;
				if (num <= 0) {
					contents.remove(orderId);
					orders.remove(orderId);
				} else {
					contents.put(orderId, num);
				}
			}
		}
		notifyDataSetChanged();
	}

	public void rollBackLayout() {
		// Clears the item list on the current popup, then builds a fresh popup, whose listener has
		// to be wired again.
		setChongzhis(new ArrayList<Chongzhi>());
		contents = new HashMap<String, Integer>();
		orders = new ArrayList<String>();
		init_popup_window();
		itemSelectPopupWindow.setOnNumOfPieceChangedListener(this);
		gvChongzhiNumIncDecSelectorContainer.setVisibility(View.GONE);
	}

	/**
	 * The position must be within `orders`; returns null when the id is not among the loaded
	 * items.
	 */
	public Chongzhi getChongzhi(int position) {
		String orderId = orders.get(position);
		return getChongzhiById(orderId);
	}

	public int getNum(int position) {
		String orderId = orders.get(position);
		if (contents.containsKey(orderId)) {
			return contents.get(orderId);
		} else {
			return 0;
		}
	}

	public int getNum(String chongzhiId) {
		if (contents.containsKey(chongzhiId)) {
			return contents.get(chongzhiId);
		} else {
			return 0;
		}
	}

	/**
	 * Linear scan that returns the first item whose id equals the argument.
	 */
	private Chongzhi getChongzhiById(String chongzhiId) {
		if (chongzhis == null || chongzhis.size() == 0)
			return null;
		for (Chongzhi chongzhi : chongzhis) {
			if (chongzhi.getChongzhiId().equals(chongzhiId)) {
				return chongzhi;
			}
		}
		return null;
	}

	private void notifyDataSetChanged() {
		contentViewAdapter.notifyDataSetChanged();
	}
}
