/*
 * Collects a top-up amount as a whole number of one to four digits and hands it to
 * OrderSubmitActivity. A TextWatcher cleans the input as it is typed; the next-step button refuses
 * an empty field and otherwise sends the amount as a float with a page-from tag. When the order
 * screen returns RESULT_OK, this activity passes RESULT_OK back to its caller and closes.
 */
package com.elretro.shouyouxia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.lib.Log;
import com.elretro.shouyouxia.lib.PageFrom;
import com.elretro.shouyouxia.lib.RequestCode;
import com.elretro.shouyouxia.lib.Toast;

/*
 * 充值
 */
public class WalletChongzhiActivity extends Activity
{
    private EditText etWalletChongzhiMoney;
    /**
     * Hidden when the field is empty and shown once a non-zero amount is entered.
     */
    private TextView tvWalletChongzhiMoneyUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_chongzhi);

        etWalletChongzhiMoney = (EditText) findViewById(R.id.etWalletChongzhiMoney);
        tvWalletChongzhiMoneyUnit = (TextView) findViewById(R.id.tvWalletChongzhiMoneyUnit);

        etWalletChongzhiMoney.addTextChangedListener(new TextWatcher()
        {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count)
            {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {
            }

            // Each setText below re-enters this watcher with the new text, so a cleared field
            // comes back through the empty branch and hides the unit label; for example, typing
            // "0" clears the field, then the label is hidden.
            public void afterTextChanged(Editable s)
            {
                try
                {
                    if (s.length() == 0)
                    {
                        tvWalletChongzhiMoneyUnit.setVisibility(View.GONE);
                    } else if (s.length() == 1 && s.toString().equals("0"))
                    {
                        etWalletChongzhiMoney.setText(null);
                    } else if (Integer.valueOf(s.toString()).intValue() == 0)
                    {
                        etWalletChongzhiMoney.setText(null);
                    } else
                    {
                        tvWalletChongzhiMoneyUnit.setVisibility(View.VISIBLE);
                        // matches needs the whole text to be one to four digits, so a fifth digit
                        // is dropped: "12345" becomes "1234". Leading zeros pass, so "007" is
                        // kept.
                        if (!s.toString().matches("^\\d{1,4}"))
                        {
                            etWalletChongzhiMoney.setText(s.toString().substring(0, s.length() - 1));
                            etWalletChongzhiMoney.setSelection(s.length() - 1);
                        }
                    }
                } catch (Exception e)
                {
                    Log.info(getClass(), e.toString());
                }
            }
        });

        final View tvWalletChongzhiNextStep = findViewById(R.id.tvWalletChongzhiNextStep);
        tvWalletChongzhiNextStep.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                // An empty field shows the amount hint as a toast and does not leave the screen.
                if (etWalletChongzhiMoney.getText().toString().equals("")) {
                    Toast.show(
                            WalletChongzhiActivity.this,
                            WalletChongzhiActivity.this.getString(R.string.wallet_chongzhi_money_hint));
                    return;
                }
                Intent intent = new Intent(WalletChongzhiActivity.this, OrderSubmitActivity.class);
                intent.putExtra("shouyouxia.PageFrom", PageFrom.map(WalletChongzhiActivity.this));
                // The text holds only digits here, so "25" is sent as 25.0f.
                intent.putExtra("shouyouxia.TotalMoney", Float.parseFloat(etWalletChongzhiMoney.getText().toString()));
                startActivityForResult(intent, RequestCode.WALLET_ACTION);
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK)
        {
            // Passes the success on so WalletActivity, which started this screen under
            // WALLET_ACTION, refreshes its balance.
            setResult(RESULT_OK);
            finish();
        }
    }
}
