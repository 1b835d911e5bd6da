/*
 * Lists the current user's wallet transactions page by page in a pull-to-refresh list. Pulling
 * from the start reloads page 1 and replaces the adapter's rows; pulling from the end asks for the
 * next page and appends it. Both requests go through WalletDetailService and come back to
 * onResponse, told apart by request code. After each successful response, an empty-state view
 * shows when the adapter holds no rows. In onStop, pending requests filed under this class's
 * simple name are cancelled.
 */
package com.elretro.shouyouxia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.adapter.WalletDetailAdapter;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.customview.CustomProgress;
import com.elretro.shouyouxia.customview.PullToRefresh.PullToRefreshBase;
import com.elretro.shouyouxia.customview.PullToRefresh.PullToRefreshListView;
import com.elretro.shouyouxia.http.ErrorCodeMapping;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.Status;
import com.elretro.shouyouxia.http.service.WalletDetail.WalletDetailService;
import com.elretro.shouyouxia.lib.RequestCode;
import com.elretro.shouyouxia.model.Transaction;

import java.util.List;

/**
 * 查看钱包明细页面
 */
public class WalletDetailActivity extends Activity implements ServiceListener
{

    private PullToRefreshListView pullToRefreshListView;
    private CustomProgress customProgress;
    private WalletDetailAdapter walletDetailAdapter;
    private View rlNothingInList;
    /**
     * Last page requested, counting from 1; load-more raises it before the request is sent, and a
     * failed load-more lowers it again.
     */
    private int page;
    private WalletDetailService walletDetailService;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_detail);

        walletDetailService = WalletDetailService.getInstance(this);

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lvDetail);
        walletDetailAdapter = new WalletDetailAdapter(this);
        pullToRefreshListView.setAdapter(walletDetailAdapter);
        rlNothingInList = findViewById(R.id.rlNothingInList);
        ImageView ivTextLabel = (ImageView) findViewById(R.id.ivTextLabel);

        pullToRefreshListView.setOnRefreshListener(new ListViewOnRefreshListener());
        customProgress = new CustomProgress(WalletDetailActivity.this);
        // Only the first load shows the blocking progress; later pulls rely on the list's own
        // indicator, and onResponse dismisses the progress only when it is showing.
        customProgress.show(false);
        loadDetail();

        ivTextLabel.setImageResource(R.drawable.no_transaction);
    }

    private class ListViewOnRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView>
    {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView)
        {
            // Mode tells which end was pulled: the start means reload, any other mode means the
            // next page.
            if (pullToRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
            {
                loadDetail();
            } else
            {
                loadMoreDetail();
            }
        }
    }

    private void loadMoreDetail()
    {
        // Raised before the result is known; for example, at page 2 a load-more asks for 3, and if
        // it fails onResponse sets page back to 2.
        page++;
        walletDetailService.ListDetail(RequestCode.HTTP_WALLET_DETAIL_LIST_LOAD, ShouYouXiaApplication.getCurrentUser().getId(), page);
    }

    private void loadDetail()
    {
        // Resetting to 1 makes the next load-more ask for page 2 again after a refresh.
        page = 1;
        walletDetailService.ListDetail(RequestCode.HTTP_WALLET_DETAIL_LIST_REFRESH, ShouYouXiaApplication.getCurrentUser().getId(), page);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Cancels requests filed under "WalletDetailActivity", so no response arrives after the
        // screen is stopped.
        ShouYouXiaApplication.getInstance().cancelPendingRequests(
                getClass().getSimpleName());
    }

    @Override
    public void onResponse(int requestCode, Status status, String data_json)
    {
        if (customProgress.isShowing()) {
            customProgress.dismiss();
        }
        // Called on every response, failures included, so the pull indicator never stays spinning.
        pullToRefreshListView.onRefreshComplete();
        if (status.getState() != 0) {
            // A failed load more gives back the page it asked for.
            if (requestCode == RequestCode.HTTP_WALLET_DETAIL_LIST_LOAD) {
                page--;
            }
            ErrorCodeMapping.map(this, status);
            return;
        }

        List<Transaction> transactions =  Transaction.parseTransactionObject(data_json);

        switch (requestCode) {
            // Refresh replaces all rows and load-more appends; any other code skips both and only
            // the empty-state check runs.
            case RequestCode.HTTP_WALLET_DETAIL_LIST_REFRESH: {
                walletDetailAdapter.refreshDetail(transactions);
                break;
            }
            case RequestCode.HTTP_WALLET_DETAIL_LIST_LOAD: {
                walletDetailAdapter.addDetail(transactions);
                break;
            }
        }
        updateNothingInList();
    }

    private void updateNothingInList() {
        // An empty result from a refresh shows the empty view; a load-more that adds nothing keeps
        // the earlier rows and the view stays hidden.
        if (walletDetailAdapter.getCount() ==0) {
            rlNothingInList.setVisibility(View.VISIBLE);
        } else {
            rlNothingInList.setVisibility(View.GONE);
        }
    }
}
