/*
 * Binds a list of wallet transactions to rows of a ListView, using a view holder so each inflated
 * row looks up its five TextViews only once. getView reads the transaction's order type and pay
 * way code strings and compares them against the Converter constants to pick display labels. For a
 * few codes the label and text colour also depend on the sign of the total. addDetail appends a
 * page of transactions and refreshDetail replaces the whole list, and both notify the view so it
 * re-binds.
 */
package com.elretro.shouyouxia.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.lib.Format;
import com.elretro.shouyouxia.model.Transaction;

import java.util.ArrayList;
import java.util.List;

public class WalletDetailAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	/**
	 * Starts empty; addDetail appends to this list in place and refreshDetail swaps in a new copy.
	 */
	private List<Transaction> transactions;
	/**
	 * Kept for string, colour and resource lookups during binding.
	 */
	private Context context;

	public WalletDetailAdapter(Context context) {
		this.layoutInflater = LayoutInflater.from(context);
		this.transactions = new ArrayList<Transaction>();
		this.context = context;
	}

	@Override
	public int getCount() {
		return transactions.size();
	}

	@Override
	public Transaction getItem(int position) {
		return transactions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever refreshDetail or addDetail changes
		// the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		WalletDetailViewHolder walletDetailViewHolder;
		// A null convertView means a fresh row; otherwise the holder saved in the tag is reused,
		// so recycled rows keep text and colour from the row they showed before.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.wallet_detail_item,
					parent, false);
			walletDetailViewHolder = new WalletDetailViewHolder();

			walletDetailViewHolder.tvDetailPayFor = (TextView) convertView
					.findViewById(R.id.tv_detail_pay_for);
			walletDetailViewHolder.tvDetailPayWay = (TextView) convertView
					.findViewById(R.id.tv_detail_pay_way);
			walletDetailViewHolder.tvDetailPrice = (TextView) convertView
					.findViewById(R.id.tv_detail_price);
			walletDetailViewHolder.tvDetailDate = (TextView) convertView
					.findViewById(R.id.tv_detail_date);
			walletDetailViewHolder.tvDetailDiscount = (TextView) convertView
					.findViewById(R.id.tv_detail_discount);

			convertView.setTag(walletDetailViewHolder);
		} else {
			walletDetailViewHolder = (WalletDetailViewHolder) convertView
					.getTag();
		}

		Transaction transaction = transactions.get(position);

		// These checks are separate ifs rather than an else-if chain, so if two constants shared a
		// code, the later check would win. Each code compared here is unique, except the dlyjBack
		// and dlFeeBack cases handled below.
		if (transaction.getOrderType().equals(Converter.CZ.Pinyin())) {
			walletDetailViewHolder.tvDetailPayFor
					.setText(Converter.CZ.describe());
		}
		if (transaction.getOrderType().equals(Converter.DL.Pinyin())) {
			walletDetailViewHolder.tvDetailPayFor
					.setText(Converter.DL.describe());
		}
		if (transaction.getOrderType().equals(Converter.KJ.Pinyin())) {
			walletDetailViewHolder.tvDetailPayFor
					.setText(Converter.KJ.describe());
		}
		if (transaction.getOrderType().equals(Converter.KJOK.Pinyin())) {
			walletDetailViewHolder.tvDetailPayFor
					.setText(Converter.KJOK.describe());
		}
		if (transaction.getOrderType().equals(Converter.DLREVOKE.Pinyin())) {
			walletDetailViewHolder.tvDetailPayFor
					.setText(Converter.DLREVOKE.describe());
		}

		if (transaction.getOrderType().equals(Converter.WCZ.Pinyin())) {
			walletDetailViewHolder.tvDetailPayFor
					.setText(Converter.WCZ.describe());
		}
		if (transaction.getOrderType().equals(Converter.WTX.Pinyin())) {
			walletDetailViewHolder.tvDetailPayFor
					.setText(Converter.WTX.describe());
		}
		if (transaction.getOrderType().equals(Converter.DLHANDLE.Pinyin())) {
			walletDetailViewHolder.tvDetailPayFor
					.setText(Converter.DLHANDLE.describe());
		}
		if (transaction.getOrderType().equals(Converter.DLOK.Pinyin())) {
			walletDetailViewHolder.tvDetailPayFor
					.setText(Converter.DLOK.describe());
		}
		if (transaction.getOrderType().equals(Converter.DLYJ.Pinyin())) {
			walletDetailViewHolder.tvDetailPayFor
					.setText(Converter.DLYJ.describe());
		}

		if (transaction.getOrderType().equals(Converter.SC.Pinyin())) {
			walletDetailViewHolder.tvDetailPayFor
					.setText(Converter.SC.describe());
		}

		if (transaction.getOrderType().equals(Converter.KJCancelBuyer.Pinyin())) {
			walletDetailViewHolder.tvDetailPayFor
					.setText(Converter.KJCancelBuyer.describe());
		}

        // KJCancelSub and KJCancelBuyer have different codes but the same label, so both kinds of
        // cancellation read the same.
        if(transaction.getOrderType().equals(Converter.KJCancelSub.Pinyin())){
            walletDetailViewHolder.tvDetailPayFor.setText(Converter.KJCancelSub.describe());
        }
		if (transaction.getOrderType().equals(Converter.TiXianExpense.Pinyin())) {
			walletDetailViewHolder.tvDetailPayFor
					.setText(Converter.TiXianExpense.describe());
		}
		if (transaction.getOrderType().equals(Converter.OrderSMS.Pinyin())) {
			walletDetailViewHolder.tvDetailPayFor
					.setText(Converter.OrderSMS.describe());
		}


        // DLYJBackSub and DLYJBackDL share the code "dlyjBack", so the sign of the total picks the
        // label. For example, 30.0 shows DLYJBackSub's label, while -30.0 or 0 shows DLYJBackDL's.
        if (transaction.getOrderType().equals(Converter.DLYJBackSub.Pinyin()) && transaction.getTotal() > 0) {
            walletDetailViewHolder.tvDetailPayFor.setText(Converter.DLYJBackSub.describe());
        } else if (transaction.getOrderType().equals(Converter.DLYJBackSub.Pinyin()) && transaction.getTotal() <= 0) {
            walletDetailViewHolder.tvDetailPayFor.setText(Converter.DLYJBackDL.describe());
        }

        // "dlFeeBack" is shared by DlFeeBackDL and DlFeeBackSub. A positive total such as 5.0
        // shows DlFeeBackSub's label; zero or a negative total shows DlFeeBackDL's.
        if (transaction.getOrderType().equals(Converter.DlFeeBackDL.Pinyin()) && transaction.getTotal() > 0) {
            walletDetailViewHolder.tvDetailPayFor.setText(Converter.DlFeeBackSub.describe());
        } else if (transaction.getOrderType().equals(Converter.DlFeeBackDL.Pinyin()) && transaction.getTotal() <= 0) {
            walletDetailViewHolder.tvDetailPayFor.setText(Converter.DlFeeBackDL.describe());
        }
        
        if (transaction.getOrderType().equals(Converter.OrderTopFee.Pinyin())) {
			walletDetailViewHolder.tvDetailPayFor
					.setText(Converter.OrderTopFee.describe());
		}

		if (transaction.getPayWay().equals(Converter.ALI.Pinyin())) {
			walletDetailViewHolder.tvDetailPayWay
					.setText(Converter.ALI.describe());
		}
		if (transaction.getPayWay().equals(Converter.WEIXIN.Pinyin())) {
			walletDetailViewHolder.tvDetailPayWay
					.setText(Converter.WEIXIN.describe());
		}
		if (transaction.getPayWay().equals(Converter.UNION.Pinyin())) {
			walletDetailViewHolder.tvDetailPayWay
					.setText(Converter.UNION.describe());
		}

		// Internal wallet moves have no label of their own. An order type that brings money in is
		// labelled INTERNALIN; every other type, including a non-positive dlyjBack or dlFeeBack,
		// is labelled INTERNALOUT.
		if (transaction.getPayWay().equals(Converter.INTERNAL.Pinyin())) {
			if (transaction.getOrderType().equals(Converter.KJOK.Pinyin()) || transaction.getOrderType().equals(Converter.DLREVOKE.Pinyin())
					|| transaction.getOrderType().equals(Converter.DLOK.Pinyin()) || transaction.getOrderType().equals(Converter.DLYJ.Pinyin())||
					transaction.getOrderType().equals(Converter.KJCancelBuyer.Pinyin()) || (transaction.getOrderType().equals(Converter.DLYJBackSub.Pinyin())
					&& transaction.getTotal() > 0.0f)||(transaction.getOrderType().equals(Converter.DlFeeBackSub.Pinyin())
					&& transaction.getTotal() > 0.0f)) {
				walletDetailViewHolder.tvDetailPayWay
						.setText(Converter.INTERNALIN.describe());
			} else {
				walletDetailViewHolder.tvDetailPayWay
						.setText(Converter.INTERNALOUT.describe());
			}
		}

		// 提现方式
		if (transaction.getOrderType().equals(Converter.WTX.Pinyin())
				&& transaction.getPayWay().equals(Converter.ALI.Pinyin())) {
			walletDetailViewHolder.tvDetailPayWay.setText("支付宝收入");
		}
		if (transaction.getOrderType().equals(Converter.WTX.Pinyin())
				&& transaction.getPayWay().equals(Converter.UNION.Pinyin())) {
			walletDetailViewHolder.tvDetailPayWay.setText("银联收入");
		}

		// The absolute value is shown, so -12.5 and 12.5 print the same; direction is shown only
		// through the label and the colour set next.
		walletDetailViewHolder.tvDetailPrice.setText(Format
				.formatToFloatPriceTag(Math.abs(transaction.getTotal()),
						context.getString(R.string.CHN), true));

		// The default colour is applied on every bind before the income check, so a recycled row
		// that last showed income does not keep the income colour.
		Resources resource = context.getResources();
		walletDetailViewHolder.tvDetailPrice.setTextColor(resource
				.getColorStateList(R.color.title));

		// This is the same income set used for INTERNALIN, plus wallet top-up (WCZ). A dlyjBack or
		// dlFeeBack total must be strictly above 0.0f to count as income.
		if (transaction.getOrderType().equals(Converter.WCZ.Pinyin())
				|| transaction.getOrderType().equals(Converter.KJOK.Pinyin())
				|| transaction.getOrderType()
						.equals(Converter.DLREVOKE.Pinyin())
				|| transaction.getOrderType().equals(Converter.DLOK.Pinyin())
				|| transaction.getOrderType().equals(Converter.DLYJ.Pinyin())
				|| transaction.getOrderType().equals(Converter.KJCancelBuyer.Pinyin())
				|| (transaction.getOrderType().equals(Converter.DLYJBackSub.Pinyin())
				&& transaction.getTotal() > 0.0f)||
				(transaction.getOrderType()
				.equals(Converter.DlFeeBackSub.Pinyin())
				&& transaction.getTotal() > 0.0f)) {
			walletDetailViewHolder.tvDetailPrice.setTextColor(resource
					.getColorStateList(R.color.income));
		}

		// The discount is not passed through Math.abs, and the discount string resource is put
		// before the currency string to form the prefix.
		walletDetailViewHolder.tvDetailDiscount.setText(Format
				.formatToFloatPriceTag(transaction.getDiscount(), context
						.getString(R.string.discountString)
						+ context.getString(R.string.CHN), true));

		// The creation time is shown to the second in year-month-day order.
		walletDetailViewHolder.tvDetailDate.setText(Format.formatDate(
				"yyyy-MM-dd HH:mm:ss", transaction.getCreateTime()));

		return convertView;
	}

	/**
	 * Used to add further pages; entries are appended without any check for duplicates, and the
	 * whole list is re-bound.
	 */
	public void addDetail(List<Transaction> detailsList) {
		this.transactions.addAll(detailsList);
		this.notifyDataSetChanged();
	}

	public void refreshDetail(List<Transaction> detailsList) {
		// The ArrayList copy means later changes to the caller's list do not reach the adapter,
		// and later addDetail calls do not change the caller's list.
		this.transactions = new ArrayList<Transaction>(detailsList);
		this.notifyDataSetChanged();
	}

	/**
	 * Created once per inflated row and stored as the row's tag, so rebinding skips findViewById.
	 */
	private static final class WalletDetailViewHolder {
		TextView tvDetailPayFor;
		TextView tvDetailPayWay;
		TextView tvDetailPrice;
		TextView tvDetailDiscount;
		TextView tvDetailDate;
	}

	/**
	 * Each constant pairs a code string, as stored on Transaction, with a display label. The codes
	 * are not unique (dlyjBack and dlFeeBack each appear twice), so getView compares codes one by
	 * one instead of looking constants up by code.
	 */
	private enum Converter {
		CZ("cz", "游戏充值"), DL("dl", "发布代练"), KJ("kj", "购买账号"), KJOK("kjok",
				"出售账号"), DLREVOKE("dlrevoke", "代练撤销"), WCZ("wcz", "钱包充值"), WTX(
				"wtx", "钱包提现"), DLHANDLE("dlhandle", "支付代练押金"), DLOK("dlok",
				"成功代练"), DLYJ("dlyj", "退还代练押金"),SC("sc", "购买首充号"), KJCancelBuyer(
				"kjCancelBuyer", "游戏账号订单撤销"),KJCancelSub("kjCancelSub", "游戏账号订单撤销"), DLYJBackSub("dlyjBack", "代练订单押金收益"),
				DLYJBackDL("dlyjBack", "代练订单扣除押金"), DlFeeBackDL("dlFeeBack", "扣除代练佣金"),DlFeeBackSub("dlFeeBack", "退回代练佣金"), TiXianExpense(
				"tixianExpense", "提现手续费"), OrderSMS("orderSMS", "短信服务费"), OrderTopFee(
				"orderTopFee", "订单置顶服务费"),ALI("ali", "支付宝支付"), WEIXIN("weixin", "微信支付"), UNION(
				"union", "银联支付"), INTERNAL("internal", ""), INTERNALIN(
				"internalIn", "钱包收入"), INTERNALOUT("internalOut", "钱包支出");

		private String Pinyin;
		private String describe;

		private Converter(String Pinyin, String describe) {
			this.Pinyin = Pinyin;
			this.describe = describe;
		}

		public String Pinyin() {
			return Pinyin;
		}

		public String describe() {
			return describe;
		}

		/**
		 * Returns the code rather than the label, so string concatenation or logging shows values
		 * such as "kjok".
		 */
		@Override
		public String toString() {
			return Pinyin();
		}

	}
}
