/*
 * Renders a quantity picker made of a price button that also acts as plus, a count label, a minus
 * control and a plus control. The count lives only in numIncDecValue's text. Every handler parses
 * it, changes it by one and restyles the controls, hiding the count and minus and greying the
 * price button at zero. Each real change is reported to an optional listener along with the stored
 * price, current price, order id and the on-screen position of the tapped control.
 */
package com.elretro.shouyouxia.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.lib.Format;

public class NumIncreaseDecrease extends LinearLayout {

    private OnNumOfPieceChangedListener onNumOfPieceChangedListener;
    private TextView tvPrice;
    private float price;
    private TextView numIncDecValue;
    /**
     * Hidden whenever the count is 0, so the count cannot be lowered below zero through the UI.
     */
    private FrameLayout flDecContainer;
    private FrameLayout flIncContainer;
    private String orderId;
    /**
     * Passed to the listener unchanged; set only through setCurPrice.
     */
    private float curPrice;

    public interface OnNumOfPieceChangedListener {
        /**
         * increase is +1 or -1; location holds the screen x and y of the plus or minus container
         * that was tapped.
         */
        void onPriceChanged(int increase, float price, float curPrice, String orderId, int[] location);
    }

    public NumIncreaseDecrease(Context context) {
        this(context, null);
    }

    public NumIncreaseDecrease(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.NumIncreaseDecrease);
        // Read as an integer, defaulting to 0, then widened to float.
        price = typedArray.getInt(R.styleable.NumIncreaseDecrease_nid2Price, 0);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.num_increase_decrease, this);
        tvPrice = (TextView) this.findViewById(R.id.tvPrice);
        numIncDecValue = (TextView) this.findViewById(R.id.numIncDecValue);
        flDecContainer = (FrameLayout) this
                .findViewById(R.id.flDecContainer);
        flIncContainer = (FrameLayout) this
                .findViewById(R.id.flIncContainer);
        initial_action();
        typedArray.recycle();
    }

    /**
     * Sets the count without notifying the listener; 0 switches to the empty look, any other
     * number to the active look.
     */
    public void setData(int num) {
        numIncDecValue.setText(String.valueOf(num));
        if(num == 0){
            numIncDecValue.setVisibility(GONE);
            flDecContainer.setVisibility(GONE);
            tvPrice.setBackgroundResource(R.drawable.button_grey_large_corners);
            tvPrice.setTextColor(getResources().getColor(R.color.content));
        }else{
            numIncDecValue.setVisibility(VISIBLE);
            flDecContainer.setVisibility(VISIBLE);
            tvPrice.setBackgroundResource(R.drawable.button_orange_unpressed_large_corners);
            tvPrice.setTextColor(Color.WHITE);
        }
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setCurPrice(float curPrice){
        this.curPrice = curPrice;
    }

    public void setDescription(String description) {
        // A null description shows the stored price formatted with the currency unit, so setPrice
        // should come first.
        if (description == null) {
            tvPrice.setText(Format.formatToFloatPriceTag(price,
                    getResources().getString(R.string.money_unit), false));
        } else {
            tvPrice.setText(description);
        }
    }

    public void setOnNumOfPieceChangedListener(
            OnNumOfPieceChangedListener onNumOfPieceChangedListener) {
        this.onNumOfPieceChangedListener = onNumOfPieceChangedListener;
    }

    public void setOrderId(String orderId){
        this.orderId = orderId;
    }

    private void initial_action() {
        // Tapping the price button behaves exactly like the plus control, including reporting the
        // plus container's position.
        tvPrice.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Integer.parseInt throws NumberFormatException on any non-integer text, so the
                // count label must already hold a number.
                int num = Integer.parseInt(numIncDecValue.getText()
                        .toString());
                num++;
                numIncDecValue.setText(String.valueOf(num));
                if (onNumOfPieceChangedListener != null) {
                    int location[] = new int[2];
                    flIncContainer.getLocationOnScreen(location);
                    onNumOfPieceChangedListener.onPriceChanged(1,price,curPrice,orderId,location);
                }
                numIncDecValue.setVisibility(VISIBLE);
                flDecContainer.setVisibility(VISIBLE);
                tvPrice.setBackgroundResource(R.drawable.button_orange_unpressed_large_corners);
                tvPrice.setTextColor(Color.WHITE);
            }
        });
        flDecContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int num = Integer.parseInt(numIncDecValue.getText()
                        .toString());
                // At zero the count stays 0 and no callback fires; otherwise, for example, 1
                // becomes 0 and the listener gets -1.
                if (num != 0) {
                    num--;
                    numIncDecValue.setText(String.valueOf(num));
                    if (onNumOfPieceChangedListener != null) {
                        int location[] = new int[2];
                        flDecContainer.getLocationOnScreen(location);
                        onNumOfPieceChangedListener.onPriceChanged(-1,price,curPrice,orderId,location);
                    }
                }
                // Runs even when nothing was decremented, so a tap at zero re-applies the empty
                // look.
                if(num == 0) {
                    numIncDecValue.setVisibility(GONE);
                    flDecContainer.setVisibility(GONE);
                    tvPrice.setBackgroundResource(R.drawable.button_grey_large_corners);
                    tvPrice.setTextColor(getResources().getColor(R.color.content));
                } else {
                    tvPrice.setBackgroundResource(R.drawable.button_orange_unpressed_large_corners);
                    tvPrice.setTextColor(Color.WHITE);
                }
            }
        });
        flIncContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int num = Integer.parseInt(numIncDecValue.getText()
                        .toString());
                // No upper bound: each tap adds one, for example 0 becomes 1, the listener gets
                // +1, and the minus control reappears.
                num++;
                numIncDecValue.setText(String.valueOf(num));
                if (onNumOfPieceChangedListener != null) {
                    int location[] = new int[2];
                    flIncContainer.getLocationOnScreen(location);
                    onNumOfPieceChangedListener.onPriceChanged(1,price,curPrice,orderId,location);
                }
                numIncDecValue.setVisibility(VISIBLE);
                flDecContainer.setVisibility(VISIBLE);
                tvPrice.setBackgroundResource(R.drawable.button_orange_unpressed_large_corners);
                tvPrice.setTextColor(Color.WHITE);
            }
        });
    }
}
