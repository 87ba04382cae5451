/*
 * Shared helpers for fragments: a progress dialog created on first use, toasts and snackbars,
 * activity launches with a common transition, soft-keyboard control, reading EditText values, INR
 * currency formatting, and pulling a message out of a server error body. The dialog is created
 * once and reused, so showProgressDialog and hideProgressDialog can be paired across many calls.
 * The instance helpers call getActivity(), so they need the fragment to be attached.
 */
package meldarel.smartmeter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class BaseFragment extends Fragment {
    private ProgressDialog mProgressDialog;

    private void initProgressDialog() {
        // Uses the app's MyTheme dialog style, and a touch outside the dialog cannot dismiss it.
        mProgressDialog = new ProgressDialog(getActivity(), R.style.MyTheme);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    public void showProgressDialog(String message) {
        if (mProgressDialog == null) {
            initProgressDialog();
        }
        mProgressDialog.show();
    }

    /**
     * Does nothing if the dialog was never created or is already hidden, so both the error path
     * and the result path can call it.
     */
    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void showToast(String message) {
        if (!TextUtils.isEmpty(message))
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }


    public void launchActivity(Class<?> className, @Nullable Bundle extras) {
        Intent intent = new Intent(getActivity(), className);
        if (extras != null) {
            intent.putExtras(extras);
        }
        this.startActivity(intent);
        // Applies the app's enter and exit animations instead of the default transition.
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    public void clearAllAndLaunchFreshActivity(Class<?> className, Bundle extras) {
        Intent intent = new Intent(getActivity(), className);
        // NEW_TASK with CLEAR_TASK empties the task, so the new activity is the only one left.
        // finish() also ends the host activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (extras != null) {
            intent.putExtras(extras);
        }
        this.startActivity(intent);
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
        getActivity().finish();
    }

    /**
     * Returns "" for any view that is not an EditText, or when its text is null. Plain text is
     * trimmed, so "  abc " becomes "abc".
     */
    public static String getValue(View v) {
        if (v instanceof EditText) {
            EditText name = (EditText) v;
            Editable editable = name.getText();

            if (editable == null) {
                return "";
            } else {
                // Password input types keep their surrounding whitespace
                int variation = name.getInputType() & InputType.TYPE_MASK_VARIATION;
                if (variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD || variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                        || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) {
                    return editable.toString();
                } else {
                    return editable.toString().trim();
                }
            }
        }
        return "";
    }

    /**
     * Needs a focused view to get the window token; without one, the keyboard is left as it is.
     */
    public static void hideKeyBoard(Activity activity) {
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

            //Find the currently focused view, so we can grab the correct window token from it.
            View view = activity.getCurrentFocus();

            if (view != null && imm != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public static void showKeyBoard(Activity activity) {
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

            //Find the currently focused view, so the keyboard opens for it.
            View view = activity.getCurrentFocus();

            if (view != null && imm != null) {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * Empty messages are skipped. The text is colored white through the support library's
     * snackbar_text view. Any exception is swallowed, so a snackbar that cannot be shown fails
     * without notice.
     */
    public void showSnackBar(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        try {
            View parentLayout = getActivity().findViewById(android.R.id.content);
            if (parentLayout != null) {
                Snackbar snackbar = Snackbar.make(parentLayout, message, Snackbar.LENGTH_SHORT);
                TextView tv = snackbar.getView()
                        .findViewById(R.id.snackbar_text);
                tv.setTextColor(Color.WHITE);
                snackbar.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Grouping and decimals follow the device's default locale, while the currency is always INR.
     */
    public String currencyFormatter(double price) {
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
        numberFormat.setCurrency(Currency.getInstance("INR"));
        return numberFormat.format(price);
    }

    /**
     * Handles three body shapes. An "error" object returns its message only for statusCode 404,
     * and a generic retry text otherwise. A "result" object returns its "msg". Any other body
     * returns its top-level "message". Any parse or read failure returns the exception's own
     * message.
     */
    public String getErrorMessage(ResponseBody errorBody) {
        try {
            JSONObject object = new JSONObject(errorBody.string());
            if (object.has("error")) {
                JSONObject errorObject = object.optJSONObject("error");
                if (errorObject.optInt("statusCode") == 404)
                    return errorObject.getString("message");

                return "Please try later!";
            } else if (object.has("result")) {
                return object.optJSONObject("result").getString("msg");

            } else
                return object.getString("message");
        } catch (Exception e) {
            return e.getMessage();
        }
    }
}
