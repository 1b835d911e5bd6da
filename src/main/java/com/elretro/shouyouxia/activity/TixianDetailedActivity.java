/*
 * Shows one Tixian passed in as the shouyouxia.tixian extra: its account number, amount, state
 * tag, and its creation time as the first step date. initProgress lights a three-step indicator
 * from the record's state. A progress request for its txId is then sent, and onResponse hands the
 * parsed records to parseTixianProgress. That method fills the second and third step dates and
 * keeps the transferred records in progresses. The inner adapter shows those records as one row
 * each, with the way icon and amount.
 */
package com.elretro.shouyouxia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.http.ErrorCodeMapping;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.Status;
import com.elretro.shouyouxia.http.service.tixian.TixianService;
import com.elretro.shouyouxia.lib.Format;
import com.elretro.shouyouxia.lib.RequestCode;
import com.elretro.shouyouxia.model.Tixian;
import com.elretro.shouyouxia.model.TixianProgress;
import com.elretro.shouyouxia.model.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TixianDetailedActivity extends Activity implements ServiceListener{
    TixianService tixianService;
    Tixian tixian;

    private SimpleDateFormat fullFormat;
    private SimpleDateFormat simpleFormat;
    /**
     * Holds only TixianTransferred records. The adapter reads it directly, so it is cleared and
     * refilled in place and then announced with notifyDataSetChanged.
     */
    private List<TixianProgress> progresses;
    TixianProgressAdapter tixianProgressAdapter;

    private ImageView ivProgressLine1;
    private ImageView ivProgress2;
    private ImageView ivProgressLine2;
    private TextView tvProgress2;
    private ImageView ivProgress3;
    private TextView tvProgress3;

    private TextView tvProgressDate2;
    private TextView tvProgressDate3;

    private TextView noProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tixian_detailed);
        // Times are stored and shown in 24-hour form: a stored 15:30 shows as 15:30.
        fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        // The short form drops the year and seconds from the stored full form.
        simpleFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        progresses = new ArrayList<>();

        tixian = (Tixian) getIntent().getSerializableExtra("shouyouxia.tixian");
        TextView aliAccountNo = (TextView) findViewById(R.id.aliAccountNo);
        aliAccountNo.setText(tixian.getAccNo());

        TextView tvTixianTotal = (TextView) findViewById(R.id.tvTixianTotal);
        tvTixianTotal.setText(Format.formatToFloatPriceTag(tixian.getPrice(), getString(R.string.money_unit), false));

        TextView tvTixianState = (TextView) findViewById(R.id.tvTixianState);
        tvTixianState.setText(tixian.getStateTag());
        // A creation time that does not match the full pattern leaves the first date empty, and
        // the rest of the screen still loads.
        try {
            TextView tvProgressDate1 = (TextView) findViewById(R.id.tvProgressDate1);
            tvProgressDate1.setText(simpleFormat.format(fullFormat.parse(tixian.getCreateTime())));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        ivProgressLine1 = (ImageView) findViewById(R.id.ivProgressLine1);
        ivProgress2     = (ImageView) findViewById(R.id.ivProgress2);
        ivProgressLine2 = (ImageView) findViewById(R.id.ivProgressLine2);
        tvProgress2     = (TextView) findViewById(R.id.tvProgress2);
        ivProgress3     = (ImageView) findViewById(R.id.ivProgress3);
        tvProgress3     = (TextView) findViewById(R.id.tvProgress3);

        tvProgressDate2 = (TextView) findViewById(R.id.tvProgressDate2);
        tvProgressDate3 = (TextView) findViewById(R.id.tvProgressDate3);
        noProgress      = (TextView) findViewById(R.id.noProgress);

        ListView lvTixianProgress = (ListView) findViewById(R.id.lvTixianProgress);
        tixianProgressAdapter = new TixianProgressAdapter();
        lvTixianProgress.setAdapter(tixianProgressAdapter);

        // Step icons come from the stored state at once, and the step dates and rows are filled
        // when the reply arrives.
        initProgress();
        tixianProgress();
    }

    private void initProgress() {
        // new leaves only the first step lit. handling lights the first line and step two. done
        // lights both lines and steps two and three. Any other state keeps the layout's defaults.
        switch (tixian.getState()) {
            case "new" :
                break;
            case "handling" :
                ivProgressLine1.setImageResource(R.drawable.success_line);
                ivProgress2.setImageResource(R.drawable.success);
                tvProgress2.setTextColor(ContextCompat.getColor(this, R.color.background));
                break;
            case "done" :
                ivProgressLine1.setImageResource(R.drawable.success_line);
                ivProgress2.setImageResource(R.drawable.success);
                tvProgress2.setTextColor(ContextCompat.getColor(this, R.color.background));
                ivProgressLine2.setImageResource(R.drawable.success_line);
                ivProgress3.setImageResource(R.drawable.success);
                tvProgress3.setTextColor(ContextCompat.getColor(this, R.color.background));
                break;
        }
    }

    @Override
    public void onResponse(int request_code, Status status, String responseText) {
        // On an error the step dates and rows stay as they were.
        if (status.getState() != 0) {
            ErrorCodeMapping.map(this, status);
        } else {
            if (request_code == RequestCode.HTTP_WALLET_TIXIAN_PROGRESS) {
                List<TixianProgress> tixianProgresses = TixianProgress.parseTixianProgress(responseText);
                parseTixianProgress(tixianProgresses);
            }
        }
    }

    private void parseTixianProgress(List<TixianProgress> tixianProgresses) {
        progresses.clear();
        for (TixianProgress progress : tixianProgresses) {
            // Submit records are skipped, because the first step's date is already taken from the
            // Tixian's own creation time.
            if (progress.getProgressState().equals("TixianSubmit"))
                continue;
            try {
                // If several handling records arrive, the last one's time is the one shown.
                if (progress.getProgressState().equals("TixianHandling"))
                    tvProgressDate2.setText(simpleFormat.format(fullFormat.parse(progress.getCreateTime())));
                if (progress.getProgressState().equals("TixianTransferred")) {
                    // The record is added before its time is parsed, so a bad time still lists the
                    // transfer but leaves the third date unchanged.
                    progresses.add(progress);
                    // Only the first transferred record with a valid time sets the third date.
                    // Later ones find the label filled and leave it alone.
                    if (tvProgressDate3.getText() == null || tvProgressDate3.getText().equals("")) {
                        tvProgressDate3.setText(simpleFormat.format(fullFormat.parse(progress.getCreateTime())));
                    }
                }
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }
        tixianProgressAdapter.notifyDataSetChanged();
        // An empty list shows the noProgress text in place of rows.
        if (progresses.size() == 0) {
            noProgress.setVisibility(View.VISIBLE);
        } else {
            noProgress.setVisibility(View.GONE);
        }
    }

    private void tixianProgress() {
        if (tixianService == null) {
            tixianService = TixianService.getInstance(this);
        }
        User user = ShouYouXiaApplication.getCurrentUser();
        // Sends the current user's id and password with this Tixian's txId. The reply returns to
        // onResponse under the same request code.
        tixianService.tixianProgress(RequestCode.HTTP_WALLET_TIXIAN_PROGRESS, user.getId(), user.getPassword(), tixian.getTxId());
    }

    private class TixianProgressAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return progresses.size();
        }

        @Override
        public TixianProgress getItem(int i) {
            return progresses.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ProgressViewHolder viewHolder;
            // Each row is inflated once, then reused through the holder kept in its tag.
            if (view == null) {
                viewHolder = new ProgressViewHolder();
                view = LayoutInflater.from(TixianDetailedActivity.this).inflate(R.layout.layout_tixian_progress_way_detail, viewGroup, false);
                viewHolder.tvTixianProgressTotal = (TextView) view.findViewById(R.id.tvTixianProgressTotal);
                viewHolder.ivTixianProgressWay   = (ImageView) view.findViewById(R.id.ivTixianProgressWay);
                viewHolder.tvTixianProgressWay   = (TextView) view.findViewById(R.id.tvTixianProgressWay);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ProgressViewHolder) view.getTag();
            }
            TixianProgress progress = getItem(i);
            // Way WeixinBack gets the weixin icon, and every other way falls back to the alipay
            // icon.
            viewHolder.ivTixianProgressWay.setImageResource(progress.getTixianWay().equals("WeixinBack") ? R.drawable.weixin : R.drawable.alipay);
            viewHolder.tvTixianProgressWay.setText(progress.tixianWay());
            viewHolder.tvTixianProgressTotal.setText(Format.formatToFloatPriceTag(progress.getTixianTotal(), getString(R.string.money_unit), false));
            return view;
        }
    }

    private class ProgressViewHolder {
        ImageView ivTixianProgressWay;
        TextView tvTixianProgressWay;
        TextView tvTixianProgressTotal;
    }
}
