/*
 * Displays an order summary card with an icon, text and price, and hands the order id to a
 * delegate when its send control is tapped. The setters fill the card, and the tap does nothing
 * until both a delegate and an order id are set.
 */
package com.elretro.shouyouxia.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elretro.shouyouxia.R;

import java.util.Locale;

public class OrderMessageView extends RelativeLayout {

    private ImageView ivIcon;
    private TextView tvOrderContent;
    private TextView tvOrderPrice;
    private String orderId;
    private OrderMessageViewDelegate delegate;

    public interface OrderMessageViewDelegate {
        void sendOrderMessage(String orderId);
    }

    public void setDelegate(OrderMessageViewDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Only a Context constructor exists, so the view is created in code rather than inflated from
     * an XML layout.
     */
    public OrderMessageView(Context context) {
        super(context);

        inflate(context, R.layout.layout_order_message_view, this);

        ivIcon = (ImageView) findViewById(R.id.ivIcon);
        tvOrderContent = (TextView) findViewById(R.id.tvOrderContent);
        tvOrderPrice = (TextView) findViewById(R.id.tvOrderPrice);

        View tvOrderSend = findViewById(R.id.tvOrderSend);
        tvOrderSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (delegate != null && orderId != null) {
                    delegate.sendOrderMessage(orderId);
                }
            }
        });

    }

    public void setOrderIcon(String icon) {
        // Shows the default image while loading or on failure, caches in memory only, and decodes
        // as RGB_565 to use two bytes per pixel; the shared ImageLoader must already be
        // initialised.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.advertisement_default)
                .showImageOnFail(R.drawable.advertisement_default)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().displayImage(icon, ivIcon, options);
    }

    public void setOrderContent(String key) {
        tvOrderContent.setText(key);
    }

    public void setOrderPrice(float price) {
        // Prefixes a yen sign and keeps two decimals, for example 12.5 becomes ¥12.50.
        tvOrderPrice.setText(String.format(Locale.CHINA, "\u00a5%.2f", price));
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
