/*
 * Shows a two-row list of contact labels, each with its number underlined beneath, and turns a tap
 * on a row into a call. onCreate binds the activity's two parallel arrays to a private adapter and
 * registers the activity as the row click listener. onItemClick picks what to launch from the
 * tapped position, and any launch failure becomes a toast.
 */
package com.elretro.shouyouxia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.lib.Toast;

/**
 * 联系我们的界面
 *
 */
public class ContactInformationActivity extends Activity implements OnItemClickListener {
	
	
	/**
	 * Parallel to ways: row i shows contacts[i] above ways[i], and the row count comes from this
	 * array's length.
	 */
	private final String[] contacts = {"咨询电话 01", "咨询电话 02"};
	/**
	 * Must hold at least as many entries as contacts, or getView throws
	 * ArrayIndexOutOfBoundsException for the extra rows.
	 */
	private final String[] ways = {"000-00000001", "000-00000002"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_information);
		
		ListView lvContactView = (ListView) findViewById(R.id.lvContactView);
		lvContactView.setAdapter(new ContactInfoAdapter(this, contacts, ways));
		lvContactView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The dialled numbers are literals, not read from ways, so editing ways changes only the
		// text shown and not the number called.
		if (position == 0) {
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + "000-00000001"));
				// ACTION_CALL dials straight away instead of opening the dialler. Any exception
				// from startActivity, such as no handler or a refused call permission, ends in the
				// catch below.
				startActivity(intent);
			} catch (Exception e) {
				Toast.show(this, "无法打开电话");
			}
		} else if (position == 1) {
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + "000-00000002"));
				startActivity(intent);
			} catch (Exception e) {
				Toast.show(this, "无法打开电话");
			}
		} else if (position == 2) {
			try {
		        String url = "mqqwpa://im/chat?chat_type=wpa&uin=100000001";  
		        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));  
			} catch (Exception e) {
				Toast.show(this, "无法打开QQ，请检查是否安装QQ或QQ版本过低");
			}
		} else {
			try {
		        String url = "mqqwpa://im/chat?chat_type=wpa&uin=100000002";  
		        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));  
			} catch (Exception e) {
				Toast.show(this, "无法打开QQ，请检查是否安装QQ或QQ版本过低");
			}
		}
	}
	
	private static final class ContactInfoAdapter extends BaseAdapter {

		private Context context;
		private String[] contacts;
		private String[] ways;

		/**
		 * Keeps the arrays by reference, so later changes to them show up on the next getView.
		 */
		ContactInfoAdapter(Context context, String[] contacts, String[] ways) {
			this.context = context;
			this.contacts = contacts;
			this.ways = ways;
		}

		@Override
		public int getCount() {
			return contacts.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns only the label; the matching number is reached through the same position in
			// ways.
			return contacts[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated only when the list has no recycled view. Its holder travels in
			// the view's tag, so reuse skips the findViewById lookups.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_contact, parent, false);
				convertView.setTag(viewHolder);
				viewHolder.tvContact = (TextView) convertView.findViewById(R.id.tvContact);
				viewHolder.tvWay = (TextView) convertView.findViewById(R.id.tvWay);
				// setFlags replaces every paint flag and clears anti-aliasing, which is why
				// setAntiAlias must come after it. Recycled rows keep both settings.
				viewHolder.tvWay.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				viewHolder.tvWay.getPaint().setAntiAlias(true);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.tvContact.setText(contacts[position]);
			viewHolder.tvWay.setText(ways[position]);
			return convertView;
		}
		
		private static final class ViewHolder {
			TextView tvContact;
			TextView tvWay;
		}
	}
}
