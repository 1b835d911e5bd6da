/*
 * Turns server and network failures into short on-screen toast messages. mapVolleyError2Status
 * first converts a Volley failure into a Status whose state is 96, 97 or 98. map then picks a
 * string resource by that state, so both kinds of failure reach the user through the same switch.
 * map keeps no state and returns nothing; it only shows the toast, and any state it does not list
 * falls back to a generic error text.
 */
package com.elretro.shouyouxia.http;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.elretro.shouyouxia.R;

public class ErrorCodeMapping {

    /**
     * Looks up status.getState() in the switch and shows the matching string as a
     * Toast.LENGTH_SHORT toast through the given context. A null status throws
     * NullPointerException before anything is shown. Toast.makeText needs a thread with a Looper,
     * which in practice means calling this from the main thread.
     */
    public static void map(Context context, Status status) {
        switch(status.getState()) {
            // States 98, 97 and 96 are the only values mapVolleyError2Status produces, so a Volley
            // failure always lands in one of these three cases.
            case 98:
                Toast.makeText(context,
                        context.getString(R.string.generic_server_error),
                        Toast.LENGTH_SHORT).show();
                break;
            case 97:
                Toast.makeText(context,
                        context.getString(R.string.generic_server_down),
                        Toast.LENGTH_SHORT).show();
                break;
            case 96:
                Toast.makeText(context,
                        context.getString(R.string.no_internet),
                        Toast.LENGTH_SHORT).show();
                break;
            //user-login&reg
            case 1:
                Toast.makeText(context,
                        context.getString(R.string.user_not_exist),
                        Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(context,
                        context.getString(R.string.user_already_exist),
                        Toast.LENGTH_SHORT).show();
                break;
            // State 3 shares the sys_busy text with states 60, 61, 80 and 90 to 92, so the user
            // cannot tell these apart from the toast alone.
            case 3:
                Toast.makeText(context,
                        context.getString(R.string.sys_busy),
                        Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Toast.makeText(context,
                        context.getString(R.string.user_password_incorrect),
                        Toast.LENGTH_SHORT).show();
                break;
            // State 5 and state 11 both show validation_sys_error.
            case 5:
                Toast.makeText(context,
                        context.getString(R.string.validation_sys_error),
                        Toast.LENGTH_SHORT).show();
                break;
            case 8:
                Toast.makeText(context,
                        context.getString(R.string.black_list),
                        Toast.LENGTH_SHORT).show();
                break;

            //user-validation
            case 10:
                Toast.makeText(context,
                        context.getString(R.string.incorrect_validation_code),
                        Toast.LENGTH_SHORT).show();
                break;
            case 11:
                Toast.makeText(context,
                        context.getString(R.string.validation_sys_error),
                        Toast.LENGTH_SHORT).show();
                break;
            case 12:
                Toast.makeText(context,
                        context.getString(R.string.validation_expired),
                        Toast.LENGTH_SHORT).show();
                break;
            case 13:
                Toast.makeText(context,
                        context.getString(R.string.incorrect_phone_number),
                        Toast.LENGTH_SHORT).show();
                break;

            //wallet
            case 24:
                Toast.makeText(context,
                        context.getString(R.string.wallet_no_enough_money),
                        Toast.LENGTH_SHORT).show();
                break;
            case 28:
                Toast.makeText(context,
                        context.getString(R.string.over_quota),
                        Toast.LENGTH_SHORT).show();
                break;

            //kaiju pay
            case 45:
                Toast.makeText(context,
                        context.getString(R.string.kaiju_account_in_sell),
                        Toast.LENGTH_SHORT).show();
                break;
            case 46:
                Toast.makeText(context,
                        context.getString(R.string.order_lock),
                        Toast.LENGTH_SHORT).show();
                break;
            case 51:
                Toast.makeText(context,
                        context.getString(R.string.kaiju_account_cannot_buy),
                        Toast.LENGTH_SHORT).show();
                break;
            case 52:
                Toast.makeText(context,
                        context.getString(R.string.order_not_exist),
                        Toast.LENGTH_SHORT).show();
                break;

            //daili
            case 80:
                Toast.makeText(context,
                        context.getString(R.string.sys_busy),
                        Toast.LENGTH_SHORT).show();
                break;
            // Case order has no effect on matching: 80 sits before 60 here, yet each value still
            // reaches only its own label.
            case 60:
                Toast.makeText(context,
                        context.getString(R.string.sys_busy),
                        Toast.LENGTH_SHORT).show();
                break;
            case 61:
                Toast.makeText(context,
                        context.getString(R.string.sys_busy),
                        Toast.LENGTH_SHORT).show();
                break;
            // Listing 90, 91 and 92 together lets all three fall through to one toast. A missing
            // break anywhere else in this switch would also run the next case and show a second
            // toast.
            case 90:
            case 91:
            case 92:
                Toast.makeText(context,
                        context.getString(R.string.sys_busy),
                        Toast.LENGTH_SHORT).show();
                break;

            case 70:
                Toast.makeText(context,
                        context.getString(R.string.no_dailian_error),
                        Toast.LENGTH_SHORT).show();
                break;
            case 72:
                Toast.makeText(context,
                        context.getString(R.string.dailian_no_sup_error),
                        Toast.LENGTH_SHORT).show();
                break;
            case 73:
                Toast.makeText(context,
                        context.getString(R.string.dailian_order_conflict),
                        Toast.LENGTH_SHORT).show();
                break;
            case 74:
                Toast.makeText(context,
                        context.getString(R.string.dailian_order_conflict_kaiju),
                        Toast.LENGTH_SHORT).show();
                break;
            case 75:
                Toast.makeText(context,
                        context.getString(R.string.kaiju_order_conflict_dailian),
                        Toast.LENGTH_SHORT).show();
                break;
            case 85:
                Toast.makeText(context,
                        context.getString(R.string.user_in_black_list),
                        Toast.LENGTH_SHORT).show();
                break;
            case 101:
                Toast.makeText(context,
                        context.getString(R.string.IS_ALREADY_KIUNPAYORDER),
                        Toast.LENGTH_SHORT).show();
                break;
            case 102:
                Toast.makeText(context,
                        context.getString(R.string.UNDER_SHELF),
                        Toast.LENGTH_SHORT).show();
                break;
            // Any state without its own label, for example 7 or 99, shows the generic sys_error
            // text. This case has no break, which does no harm because it is last.
            default:
                Toast.makeText(context,
                        context.getString(R.string.sys_error),
                        Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Checks the error type in a fixed order: a TimeoutError gives 97, a NetworkError or
     * NoConnectionError gives 96, and everything else gives 98. A null error also gives 98,
     * because instanceof is false for null. Each Status carries an empty message, and map reads
     * only the state.
     */
    public static Status mapVolleyError2Status(VolleyError error){

        // A timeout is reported to the user as generic_server_down, not as no_internet.
        if (error instanceof TimeoutError)
            return new Status(97, "");
        else if (isNetworkProblem(error))
            return new Status(96, "");
        else
            return new Status(98, "");
    }

    /**
     * Takes Object rather than VolleyError, so it accepts any argument; it returns true only for
     * the two Volley connection error types.
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }
}
