/*
 * Shows a drop-down list of ten fixed labels beneath an anchor view and reports the tapped row's
 * index to a registered listener. The constructor inflates the menu layout, binds the list to an
 * adapter over the static label array and registers the window itself as the item click listener.
 * showPopupWindow toggles between showing and closing.
 */
package com.elretro.shouyouxia.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elretro.shouyouxia.R;

public class MyMenuPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {
	/**
	 * Fixed menu labels; their order defines the index passed to onDlTypeClick.
	 */
	private static final String[] MultiDLTypes = new String[]{"优质一级代练","优质二级代练","优质三级代练","优质四级代练","优质五级代练","优质六级代练","优质七级代练",
		"优质八级代练","优质九级代练","优质十级代练"};
	
	private OnPopupMenuItemClickListener onPopupMenuItemClickListener;
	
	public MyMenuPopupWindow(Context context) {
		View contentView = ((LayoutInflater)context.getSystemService
	            (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_up_window_menu, null);
		ListView lvDailianType = (ListView)contentView.findViewById(R.id.lvDaiLianType);
		lvDailianType.setAdapter(new DaiLianTypeAdapter(context));
		lvDailianType.setOnItemClickListener(this);
        setContentView(contentView);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(android.R.style.Animation_Dialog);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With no listener set, taps are ignored, and in either case the window stays open after a
		// tap.
		if (onPopupMenuItemClickListener != null) {
			// The row position is the index into MultiDLTypes.
			onPopupMenuItemClickListener.onDlTypeClick(position);
		}
	}
	
	public void setOnPopupMenuItemClickListener(
			OnPopupMenuItemClickListener onPopupMenuItemClickListener) {
		this.onPopupMenuItemClickListener = onPopupMenuItemClickListener;
	}
	
	public interface OnPopupMenuItemClickListener {
		void onDlTypeClick(int index);
	}
	
	public void showPopupWindow(View parent) {
		// A call while the menu is showing closes it instead of showing it again.
		if (!isShowing()) {
			showAsDropDown(parent);
		} else {
			dismiss();
		}
	}
	
	/**
	 * Static, so it holds no reference to the outer window; it reads only the shared label array.
	 */
	private static final class DaiLianTypeAdapter extends BaseAdapter {
		private Context context;

		DaiLianTypeAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return MultiDLTypes.length;
		}

		@Override
		public Object getItem(int position) {
			return MultiDLTypes[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			// Rows are inflated only when no recycled view is offered; recycled rows carry their
			// ViewHolder in the tag, so findViewById runs once per row view.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_dailain_type, parent, false);
				convertView.setTag(viewHolder);
				viewHolder.tvDailianType = (TextView) convertView.findViewById(R.id.tvDaiLianType);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tvDailianType.setText(MultiDLTypes[position]);

			return convertView;
		}
		
		private static final class ViewHolder {
			TextView tvDailianType;
		}
	}
}
