/*
 * Shows a pull-to-refresh list of kaiju orders for the current user, narrowed by two spinners and
 * a separate filter screen. Spinner changes, filter results and pulls from the top all call
 * refreshKaijuOrders, which resets the page to 1 and asks KaijuService for a fresh list. Pulls
 * from the bottom call readMoreKaijuOrders for the next page. Replies arrive in onResponse, where
 * the request code decides whether adapter rows are replaced or appended. Every request reads the
 * filter, transaction-state and price-direction fields, and cancelRequest drops the service so the
 * next request builds a new one.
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
import com.elretro.shouyouxia.activity.KaijuContentActivity;
import com.elretro.shouyouxia.activity.KaijuFilterActivity;
import com.elretro.shouyouxia.adapter.KaijuOrderAdapter;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.customview.PullToRefresh.PullToRefreshBase;
import com.elretro.shouyouxia.customview.PullToRefresh.PullToRefreshListView;
import com.elretro.shouyouxia.http.ErrorCodeMapping;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.Status;
import com.elretro.shouyouxia.http.service.kaiju.KaijuService;
import com.elretro.shouyouxia.lib.Log;
import com.elretro.shouyouxia.lib.PageFrom;
import com.elretro.shouyouxia.lib.RequestCode;
import com.elretro.shouyouxia.model.KaijuOrder;
import com.elretro.shouyouxia.model.SuperKaijuFilter;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class KaijuBuyFragment extends Fragment implements ServiceListener {

	private TextView tvKaijuBuySupFilter;
	private Spinner spKaijuOrderBy;
	private Spinner spKaijuTransactionType;
	private PullToRefreshListView lvKaijuOrders;

	private ArrayAdapter kaijuTransactionAdapter;
	private ArrayAdapter kaijuOrderByAdapter;
	private KaijuService kaijuService;
	private KaijuOrderAdapter kaijuOrderAdapter;
	private SuperKaijuFilter superKaijuFilter;

	/**
	 * Sent as the sort direction: "asc" or "desc", or null for any other spinner position.
	 */
	private String priceDirection;
	/**
	 * Sent as the state filter: "new" or "other", or null for any other spinner position.
	 */
	private String transactionStateFilter;
	private int page = DEFAULT_PAGE;
	/**
	 * Both spinner listeners share this one counter, so only the first callback from either
	 * spinner is skipped. After that, every callback from either spinner triggers a refresh.
	 */
	private int itemChangedTimes = 0;
	private View nothingInList;
	private static final int DEFAULT_PAGE = 1;

	public static KaijuBuyFragment getInstance() {
		return new KaijuBuyFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_kaiju_buy, container, false);

		// A new filter is made each time the view is created, so a filter chosen earlier does not
		// outlive the view.
		superKaijuFilter = new SuperKaijuFilter();

		// The order matters: initViews sets the view fields that bindViewAdapter and initAction
		// use.
		initViews(fragmentView);
		bindViewAdapter();
		initAction();

		return fragmentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same class name, so analytics can time how
		// long the page is visible.
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Any request still in flight is dropped whenever the fragment is shown or hidden.
		cancelRequest();
	}

	private void initViews(View view) {
		tvKaijuBuySupFilter = (TextView) view.findViewById(R.id.tvKaijuBuySupFilter);
		spKaijuOrderBy = (Spinner) view.findViewById(R.id.spKaijuOrderBy);
		spKaijuTransactionType = (Spinner) view.findViewById(R.id.spKaijuTransactionType);
		lvKaijuOrders = (PullToRefreshListView) view.findViewById(R.id.lvKaijuOrders);

		nothingInList = view.findViewById(R.id.nothingInList);
		ImageView ivTextLabel = (ImageView) view.findViewById(R.id.ivTextLabel);
		ivTextLabel.setImageResource(R.drawable.no_accept_order);

		// The empty-list placeholder starts hidden; onResponse shows it only after a successful
		// reply leaves the adapter empty.
		nothingInList.setVisibility(View.GONE);
	}

	private void bindViewAdapter() {
		kaijuTransactionAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.transaction, R.layout.spinner_item);
		kaijuTransactionAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
		spKaijuTransactionType.setAdapter(kaijuTransactionAdapter);

		kaijuOrderByAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.orderby, R.layout.spinner_item);
		kaijuOrderByAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
		spKaijuOrderBy.setAdapter(kaijuOrderByAdapter);

		kaijuOrderAdapter = new KaijuOrderAdapter(getActivity());
		lvKaijuOrders.setAdapter(kaijuOrderAdapter);
	}

	private void initAction() {
		spKaijuTransactionType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// 这段代码是为了初始化时忽略itemSelected事件。
				if (itemChangedTimes <= 0) {
					itemChangedTimes++;
				} else {
					Log.debug(getClass(), "spKaijuTransactionType onItemSelected");
					transactionStateFilter = (String) kaijuTransactionAdapter.getItem(position);
					// Position 1 maps to "new" and position 2 to "other"; any other position maps
					// to null. This overwrites the value read from the adapter just above.
					switch (position) {
					case 1:
						transactionStateFilter = "new";
						break;
					case 2:
						transactionStateFilter = "other";
						break;
					default:
						transactionStateFilter = null;
						break;
					}
					refreshKaijuOrders();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		spKaijuOrderBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// 这段代码是为了初始化时忽略itemSelected事件。
				if (itemChangedTimes <= 0) {
					itemChangedTimes++;
				} else {
					switch (position) {
					case 1:
						priceDirection = "asc";
						break;
					case 2:
						priceDirection = "desc";
						break;
					default:
						priceDirection = null;
						break;
					}
					refreshKaijuOrders();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		lvKaijuOrders.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The pull direction chooses the call: from the start reloads page 1, and from the
				// end fetches the next page.
				if (lvKaijuOrders.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					refreshKaijuOrders();
				} else if (lvKaijuOrders.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					readMoreKaijuOrders();
				}
			}
		});

		lvKaijuOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), KaijuContentActivity.class);
				Bundle bundle = new Bundle();
				// The adapter index is the list position minus one, so list position 1 opens
				// adapter item 0.
				bundle.putSerializable("shouyouxia.KaijuOrder", kaijuOrderAdapter.getItem(position - 1));
				intent.putExtra("shouyouxia.KaijuOrder.showAccount", false);
				intent.putExtra("shouyouxia.PageFrom", PageFrom.map(getActivity()));
				intent.putExtras(bundle);
				// The in-flight request is cancelled before the detail screen opens, so its reply
				// cannot update the list while the user is away.
				cancelRequest();
				startActivityForResult(intent, RequestCode.BUY_KAIJU_ORDER);
			}
		});

		tvKaijuBuySupFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), KaijuFilterActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("shouyouxia.Kaiju.Filter", superKaijuFilter);
				intent.putExtras(bundle);
				cancelRequest();
				startActivityForResult(intent, RequestCode.KAIJU_FILTER);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, so a cancelled filter screen keeps the current
		// filter.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == RequestCode.BUY_KAIJU_ORDER) {
				// A successful purchase closes the host activity instead of refreshing the list.
				getActivity().finish();
			}
			if (requestCode == RequestCode.KAIJU_FILTER) {
				superKaijuFilter = (SuperKaijuFilter) data.getSerializableExtra("shouyouxia.Kaiju.Filter");
				Log.debug(getClass(), "receive filter: " + superKaijuFilter.toString());

				// The adapter is flagged as filtered only when the returned filter names a game.
				if (superKaijuFilter.getGame() == null) {
					kaijuOrderAdapter.setIsFiltered(false);
				} else {
					kaijuOrderAdapter.setIsFiltered(true);
				}

				// The label colour shows whether the filter differs from its initial state.
				if (superKaijuFilter.isInitialFilter()) {
					Log.debug(getClass(), "it is initial filter");
					tvKaijuBuySupFilter.setTextColor(getResources().getColor(R.color.content));
				} else {
					Log.debug(getClass(), "it is not initial filter");
					tvKaijuBuySupFilter.setTextColor(getResources().getColor(R.color.background));
				}
				refreshKaijuOrders();
			}
		}
	}

	@Override
	public void onResponse(int requestId, Status status, String data) {
		Log.info(getClass(), "onResponse response data " + requestId + " " + data + " " + status.toString());
		// A nonzero state is handed to ErrorCodeMapping, and the list is left unchanged.
		if (status.getState() != 0) {
			ErrorCodeMapping.map(getActivity(), status);
		} else {
			List<KaijuOrder> kaijuOrders = KaijuOrder.parseKaijuOrdersObject(data);
			// Only the refresh code replaces the rows and scrolls to the top; any other request id
			// appends rows.
			if (requestId == RequestCode.HTTP_KAIJU_ORDER_LIST_REFRESH) {
				kaijuOrderAdapter.refreshKaijuOrders(kaijuOrders);
				lvKaijuOrders.setSelection(0);
			} else {
				kaijuOrderAdapter.addKaijuOrders(kaijuOrders);
			}
			nothingInList.setVisibility(kaijuOrderAdapter.getCount() != 0 ? View.GONE : View.VISIBLE);
		}
		// This runs on both success and error, so the pull indicator always stops.
		lvKaijuOrders.onRefreshComplete();
	}

	private void refreshKaijuOrders() {
		// The service is created lazily because cancelRequest sets it to null.
		if (kaijuService == null) {
			kaijuService = KaijuService.getInstance(this);
		}
		// The page goes back to 1, so a later read-more continues from page 2.
		page = DEFAULT_PAGE;
		kaijuService.listKaijuOrders(RequestCode.HTTP_KAIJU_ORDER_LIST_REFRESH, ShouYouXiaApplication.getCurrentUser().getId(), superKaijuFilter, transactionStateFilter,
				priceDirection, page);
	}

	private void readMoreKaijuOrders() {
		if (kaijuService == null) {
			kaijuService = KaijuService.getInstance(this);
		}
		// The page is raised before the call; for example, after a refresh at page 1 the first
		// pull-up requests page 2.
		page++;
		kaijuService.listKaijuOrders(RequestCode.HTTP_KAIJU_ORDER_LIST_READMORE, ShouYouXiaApplication.getCurrentUser().getId(), superKaijuFilter, transactionStateFilter,
				priceDirection, page);
	}

	private void cancelRequest() {
		if (kaijuService != null) {
			kaijuService.cancelRequest();
			// Setting the service to null makes the next refresh or read-more get a new instance
			// from KaijuService.getInstance.
			kaijuService = null;
		}
		// The indicator is stopped here because a cancelled request never reaches onResponse to
		// stop it.
		lvKaijuOrders.onRefreshComplete();
	}

}
