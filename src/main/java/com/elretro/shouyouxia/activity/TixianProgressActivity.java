/*
 * Lists the current user's Tixian records and opens TixianDetailedActivity for the one tapped.
 * onCreate sends the list request through TixianService. onResponse replaces tixianList with the
 * parsed reply and notifies the adapter, which reads that field for count, items and rows. Each
 * row shows its month tag, date tag and amount, and hides the month header when the previous item
 * has the same month.
 */
package com.elretro.shouyouxia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.customview.CustomProgress;
import com.elretro.shouyouxia.http.ErrorCodeMapping;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.Status;
import com.elretro.shouyouxia.http.service.tixian.TixianService;
import com.elretro.shouyouxia.lib.RequestCode;
import com.elretro.shouyouxia.model.Tixian;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TixianProgressActivity extends Activity implements ServiceListener {
    private CustomProgress customProgress;
    private TixianService tixianService;
    private TixianContentAdapter contentAdapter;
    /**
     * Replaced as a whole on each reply rather than modified, so the adapter and click handler
     * always read the current field.
     */
    private List<Tixian> tixianList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tixian_progress);

        customProgress = new CustomProgress(TixianProgressActivity.this);
        listTixian();

        tixianList = new ArrayList<>();

        ListView lvTixianProgress = (ListView) findViewById(R.id.lvTixianProgress);
        contentAdapter = new TixianContentAdapter();
        lvTixianProgress.setAdapter(contentAdapter);
        lvTixianProgress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped Tixian goes to the detail screen as the serializable extra
                // shouyouxia.tixian, which is the key that screen reads in onCreate.
                Tixian tixian = tixianList.get(i);
                Intent intent = new Intent(TixianProgressActivity.this, TixianDetailedActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("shouyouxia.tixian", tixian);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResponse(int request_code, Status status, String responseText) {
        // The spinner shown by listTixian is dismissed for any reply.
        if (customProgress.isShowing())
            customProgress.dismiss();
        if (status.getState() != 0) {
            ErrorCodeMapping.map(this, status);
        }
        if (request_code == RequestCode.HTTP_WALLET_TIXIAN_PROGRESS) {
            tixianList = Tixian.parseTixianList(responseText);
            contentAdapter.notifyDataSetChanged();
        }
    }

    private void listTixian() {
        // Shows the spinner only if it is not already up.
        if (!customProgress.isShowing()) {
            customProgress.show(false);
        }
        if (tixianService == null) {
            tixianService = TixianService.getInstance(this);
        }
        // Sends the current user's id and password. The reply arrives in onResponse under
        // HTTP_WALLET_TIXIAN_PROGRESS, the same code the detail screen uses for its own request.
        tixianService.tixianList(RequestCode.HTTP_WALLET_TIXIAN_PROGRESS, ShouYouXiaApplication.getCurrentUser().getId(), ShouYouXiaApplication.getCurrentUser().getPassword());
    }

    private class TixianContentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tixianList.size();
        }

        @Override
        public Tixian getItem(int position) {
            return tixianList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TixianContentViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(TixianProgressActivity.this).inflate(R.layout.layout_tixian_item, parent, false);
                viewHolder = new TixianContentViewHolder();
                viewHolder.tvMonthTitle = (TextView) convertView.findViewById(R.id.tvMonthTitle);
                viewHolder.tvDateTitle  = (TextView) convertView.findViewById(R.id.tvDateTitle);
                viewHolder.tvTixianTotal = (TextView) convertView.findViewById(R.id.tvTixianTotal);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (TixianContentViewHolder) convertView.getTag();
            }
            Tixian tixian = tixianList.get(position);
            viewHolder.tvMonthTitle.setText(tixian.getMonthTag());
            viewHolder.tvDateTitle.setText(tixian.getDateTag());
            // Amount with two decimals, so 12.5 shows as 12.50.
            viewHolder.tvTixianTotal.setText(String.format(Locale.CHINA, "%.2f", tixian.getPrice()));
            // show the month header only where the month changes from the previous item
            if (position == 0) {
                viewHolder.tvMonthTitle.setVisibility(View.VISIBLE);
            } else {
                Tixian tixianPre = tixianList.get(position - 1);
                // The current row's title was just set to its own month tag, so this compares the
                // two months. Example: tags A, A, B show the header on rows 0 and 2 and hide it on
                // row 1.
                if (tixianPre.getMonthTag().equals(viewHolder.tvMonthTitle.getText())) {
                    viewHolder.tvMonthTitle.setVisibility(View.GONE);
                } else {
                    viewHolder.tvMonthTitle.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }
    }

    private class TixianContentViewHolder {
        TextView tvMonthTitle;
        TextView tvDateTitle;
        TextView tvTixianTotal;
    }

}
