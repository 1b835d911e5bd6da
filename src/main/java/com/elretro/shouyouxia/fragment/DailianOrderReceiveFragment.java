/*
 * Lists the current user's dailian orders in a pull-to-refresh list, filtered by three spinners
 * and an optionally chosen game. Every load goes through refreshDailianOrders or
 * readMoreDailianOrders, which call the shared DailianService with the current filters and page.
 * onResponse then replaces the adapter's rows for the refresh request id or appends them for any
 * other, and toggles the empty placeholder. Opening the game list or an order detail, and any
 * hide/show change, first cancel the pending request and drop the service, which is recreated on
 * the next load. A game picked from the list reloads page one, and an OK result from order detail
 * finishes the host activity.
 */
package com.elretro.shouyouxia.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.activity.DailianOrderDetailActivity;
import com.elretro.shouyouxia.activity.GameListActivity;
import com.elretro.shouyouxia.adapter.DailianOrderAdapter;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.customview.CustomProgress;
import com.elretro.shouyouxia.customview.PullToRefresh.PullToRefreshBase;
import com.elretro.shouyouxia.customview.PullToRefresh.PullToRefreshListView;
import com.elretro.shouyouxia.http.ErrorCodeMapping;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.Status;
import com.elretro.shouyouxia.http.service.dailian.DailianService;
import com.elretro.shouyouxia.lib.Format;
import com.elretro.shouyouxia.lib.Log;
import com.elretro.shouyouxia.lib.PageFrom;
import com.elretro.shouyouxia.lib.RequestCode;
import com.elretro.shouyouxia.model.DailianOrder;
import com.elretro.shouyouxia.model.Game;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 代练列表页 我接到的代练
 *
 */

public class DailianOrderReceiveFragment extends Fragment implements ServiceListener {

    private DailianOrderAdapter dailianOrderAdapter;
    private PullToRefreshListView lvDailianOrders;
    private DailianService dailianService;
    private Game game;

    private CustomProgress customProgress;

    /**
     * Page last requested; a refresh resets it to 1 and read-more increments it before sending.
     */
    private int page = 1;

    private View nothingInList;

    private TextView tvDailianOrderReceiveGame;
    private ArrayAdapter dailianTypeAdapter;
    private ArrayAdapter dailianTransactionAdapter;
    private ArrayAdapter dailianOrderByAdapter;
    /**
     * Filter values are the spinners' display strings, null until that spinner's change is
     * applied, and are sent unchanged with every request.
     */
    private String transactionStateFilter;
    private String dltypeFilter;
    private String priceDirection;
    /**
     * One counter shared by all three spinners: the first two onItemSelected calls, from whichever
     * spinner, only count up (-1 to 0, 0 to 1); from the third call on, every call applies its
     * filter and reloads. Spinners usually report their starting selection once each after layout,
     * so the third starting report already triggers a load.
     */
    private int itemChangedTimes = -1;

    public static DailianOrderReceiveFragment getInstance() {
        return new DailianOrderReceiveFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.fragment_dailian_order_receive, container, false);

        Spinner spDailianType = (Spinner)myView.findViewById(R.id.spDailianType);
        // Each spinner's items come from a string array resource; the chosen string itself becomes
        // the filter value.
        dailianTypeAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.dailian_type, R.layout.spinner_item);
        dailianTypeAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
        spDailianType.setAdapter(dailianTypeAdapter);
        nothingInList = myView.findViewById(R.id.nothingInList);
        ImageView ivTextLabel = (ImageView) myView.findViewById(R.id.ivTextLabel);
        customProgress = new CustomProgress(getActivity());
        ivTextLabel.setImageResource(R.drawable.no_accept_order);

        spDailianType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(itemChangedTimes > 0) {
                    dltypeFilter = (String)dailianTypeAdapter.getItem(position);
                    page = 1;
                    customProgress.show(false);
                    refreshDailianOrders();
                }
                itemChangedTimes++;
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });

        Spinner spDailianTransaction = (Spinner)myView.findViewById(R.id.spDailianTransaction);
        dailianTransactionAdapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.transaction, R.layout.spinner_item);
        dailianTransactionAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
        spDailianTransaction.setAdapter(dailianTransactionAdapter);

        spDailianTransaction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(itemChangedTimes > 0) {
                    transactionStateFilter = (String)dailianTransactionAdapter.getItem(position);
                    customProgress.show(false);
                    refreshDailianOrders();
                }
                itemChangedTimes++;
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });

        Spinner spDailianOrderBy = (Spinner)myView.findViewById(R.id.spDailianOrderBy);
        dailianOrderByAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.orderby, R.layout.spinner_item);
        dailianOrderByAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
        spDailianOrderBy.setAdapter(dailianOrderByAdapter);

        spDailianOrderBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(itemChangedTimes > 0) {
                    priceDirection = (String)dailianOrderByAdapter.getItem(position);
                    customProgress.show(false);
                    refreshDailianOrders();
                }
                itemChangedTimes++;
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });

        dailianOrderAdapter = new DailianOrderAdapter(getActivity());
        lvDailianOrders = (PullToRefreshListView)myView.findViewById(R.id.lvDailianOrders);
        lvDailianOrders.setAdapter(dailianOrderAdapter);

        lvDailianOrders.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // Pulling from the top reloads page one; pulling from the bottom fetches the next
                // page with the same filters.
                if (lvDailianOrders.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    refreshDailianOrders();

                } else if (lvDailianOrders.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    readMoreDailianOrders();

                }
            }
        });

        lvDailianOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //position = 0 是刷新组件
                DailianOrder dailianOrderSelected = dailianOrderAdapter.getItem(position - 1);
                Bundle bundle = new Bundle();
                // The tapped order travels as a Serializable extra; the request code lets
                // onActivityResult recognise the detail result.
                bundle.putSerializable("shouyouxia.DailianOrder", dailianOrderSelected);
                Intent intent = new Intent(getActivity(), DailianOrderDetailActivity.class);
                intent.putExtras(bundle);

                // Cancels any pending list request and discards the service before leaving; the
                // next load gets a new one from getInstance.
                cancelRequest();
                startActivityForResult(intent, RequestCode.SUBMIT_DAILIAN_RECEIVE_REQUEST);

            }
        });

        tvDailianOrderReceiveGame = (TextView)myView.findViewById(R.id.tvDailianOrderReceiveGame);
        tvDailianOrderReceiveGame.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                //到游戏列表
                Intent intent = new Intent(getActivity(), GameListActivity.class);
                intent.putExtra("shouyouxia.PageFrom", PageFrom.map(getActivity()));
                // Sent as a flag alongside the origin page; a game returned with a null platform
                // is later shown with the all-games label.
                intent.putExtra("shouyouxia.GameWithAll", true);
                cancelRequest();
                startActivityForResult(intent, RequestCode.GAME_LIST_CODE);
            }
        });


        return myView;
    }

    /**
     * Runs on both hiding and showing: any pending request is cancelled and the refresh indicator
     * stopped.
     */
    @Override public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        cancelRequest();
    }

    @Override public void onResume() {
        super.onResume();
        // Page statistics are keyed by this class's simple name, started on resume and ended on
        // pause.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }


    @Override public void onResponse(int requestId, Status status, String data) {
        Log.info(getClass(), "onResponse response data " + requestId + " " + data + " " + status.toString());

        // The progress dialog is dismissed for success and failure alike.
        if(customProgress.isShowing())
            customProgress.dismiss();

        // A non-zero state is a failure: the mapped error is shown, the list keeps its current
        // rows and the pull indicator is stopped.
        if (status.getState() != 0) {
            Log.error(DailianOrderReceiveFragment.class, status.toString());
            ErrorCodeMapping.map(getActivity(), status);
            lvDailianOrders.onRefreshComplete();
            return;
        }

        List<DailianOrder> dailianOrders = DailianOrder.parseDailianOrdersObject(data);
        // Only the refresh request id replaces the rows; any other id appends them, which is how
        // read-more pages accumulate.
        if (requestId == RequestCode.HTTP_DAILIAN_ORDER_LIST_REFRESH) {
            dailianOrderAdapter.refreshDailianOrders(dailianOrders);

        } else {
            dailianOrderAdapter.addDailianOrders(dailianOrders);
        }

        // The placeholder follows the adapter's total count after the merge, so an empty later
        // page does not show it once earlier rows exist.
        if(dailianOrderAdapter.getCount() > 0)
            nothingInList.setVisibility(View.GONE);
        else
            nothingInList.setVisibility(View.VISIBLE);
        lvDailianOrders.onRefreshComplete();
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored.
        if (resultCode == Activity.RESULT_OK) {
            // 选择游戏回调
            if (requestCode == RequestCode.GAME_LIST_CODE) {
                // The chosen game replaces any earlier one and is applied from page one; its id
                // becomes the game filter.
                game = (Game) data.getSerializableExtra("shouyouxia.Game");
                tvDailianOrderReceiveGame.setText(game.getPlatform() == null ? getString(R.string.all_game) : Format.formatGamePlatform(game));
                customProgress.show(false);
                refreshDailianOrders();
            }

            // 代练详情回调
            if(requestCode == RequestCode.SUBMIT_DAILIAN_RECEIVE_REQUEST) {
                // An OK result from order detail closes the whole hosting activity, not just this
                // fragment.
                getActivity().finish();
            }
        }
    }

    /**
     * Reloads from page one with all current filters, using the refresh id so onResponse replaces
     * the list; the service is recreated here after cancelRequest has nulled it.
     */
    private void refreshDailianOrders() {
        if (dailianService == null)
            dailianService = DailianService.getInstance(this);

        // Game id 0 is sent while no game has been chosen.
        int gameId = (game == null)? 0 :game.getGameId();
        page  = 1;
        dailianService.listDailianOrders(RequestCode.HTTP_DAILIAN_ORDER_LIST_REFRESH, ShouYouXiaApplication.getCurrentUser().getId(),
                gameId, dltypeFilter, transactionStateFilter, priceDirection, page);
    }

    private void readMoreDailianOrders() {
        if (dailianService == null)
            dailianService = DailianService.getInstance(this);

        // Incremented before the call, so after a refresh at page 1 the first pull-up asks for
        // page 2.
        page ++;

        int gameId = (game == null)? 0 :game.getGameId();
        dailianService.listDailianOrders(RequestCode.HTTP_DAILIAN_ORDER_LIST_READMORE, ShouYouXiaApplication.getCurrentUser().getId(),
                gameId, dltypeFilter, transactionStateFilter, priceDirection, page);
    }

    private void cancelRequest() {
        if (dailianService != null) {
            dailianService.cancelRequest();
            dailianService = null;
        }
        // Also stops the pull indicator even when no service existed.
        lvDailianOrders.onRefreshComplete();
    }
}
