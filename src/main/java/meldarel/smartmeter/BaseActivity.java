/*
 * Base activity that gives its subclasses shared UI helpers: a progress dialog created on first
 * use, toast and snackbar messages that skip empty text, toolbar setup with an up arrow, and
 * screen navigation. Every public launch method goes through the private three-argument
 * launchActivity, which adds optional extras and intent flags and applies one enter/exit
 * animation. The launch methods differ only in their flags and in whether the current screen
 * finishes. getErrorMessage turns a failed response's JSON body into a message to show.
 */
package meldarel.smartmeter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {
    /**
     * Null until the first showProgressDialog call, then reused for every later show, which is why
     * hideProgressDialog checks for null.
     */
    private ProgressDialog mProgressDialog;

    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(this, R.style.MyTheme);
        // Taps outside the dialog do not dismiss it, so the screen stays blocked until
        // hideProgressDialog runs.
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    public void showProgressDialog(String message) {
        if (mProgressDialog == null) {
            initProgressDialog();
        }
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        // A dialog that was never created or is already dismissed is skipped.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void showToast(String message) {
        // TextUtils.isEmpty is true for both null and "", so neither one shows a toast.
        if (!TextUtils.isEmpty(message))
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showToolbar(String title) {
        // The current layout must hold a view with id toolbar, so call this after setContentView.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    public void launchActivity(Class<?> className, @Nullable Bundle extras) {
        launchActivity(className, extras, 0);
    }

    private void launchActivity(Class<?> className, @Nullable Bundle extras, int flags) {
        Intent intent = new Intent(this, className);
        // addFlags ORs the given flags into the intent, so a value of 0 leaves it as a plain
        // launch.
        intent.addFlags(flags);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        // The transition is set right after startActivity so it applies to this launch.
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    public void launchActivityAndFinish(Class<?> className, @Nullable Bundle extras) {
        launchActivity(className, extras);
        // The current screen finishes after launching, so Back from the new screen does not return
        // here.
        finish();
    }

    public void launchActivityAndClearFlags(Class<?> className, @Nullable Bundle extras) {
        // With CLEAR_TOP, if the target is already in the task, the activities above it are closed
        // instead of a new copy being stacked.
        launchActivity(className, extras, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        finish();
    }

    public void clearAllAndLaunchFreshActivity(Class<?> className, @Nullable Bundle extras) {
        // CLEAR_TASK with NEW_TASK removes every activity of the task before the target starts, so
        // it becomes the only screen; TermsAndCondition uses this to open MainActivity after
        // login.
        launchActivity(className, extras, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
    }

    public void showSnackBar(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        try {
            // The window's content root is the parent the snackbar attaches to.
            View parentLayout = findViewById(android.R.id.content);
            if (parentLayout != null) {
                Snackbar snackbar = Snackbar.make(parentLayout, message, Snackbar.LENGTH_SHORT);
                // The snackbar's message view is looked up by the design library's id so its text
                // can be made white.
                TextView tv = snackbar.getView()
                        .findViewById(R.id.snackbar_text);
                tv.setTextColor(Color.WHITE);
                snackbar.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the body once as JSON, since an OkHttp body can be consumed only once.
     * {"error":{"statusCode":404,"message":"Not found"}} gives "Not found", any other error status
     * gives "Please try later!", {"result":{"msg":"x"}} gives "x", and anything else gives the
     * top-level "message".
     */
    public String getErrorMessage(ResponseBody errorBody) {
        try {
            JSONObject object = new JSONObject(errorBody.string());
            if (object.has("error")) {
                JSONObject errorObject = object.optJSONObject("error");
                // optInt returns 0 for a missing statusCode, so only an explicit 404 shows the
                // server's own text.
                if (errorObject.optInt("statusCode") == 404)
                    return errorObject.getString("message");

                return "Please try later!";
            } else if (object.has("result")) {
                return object.optJSONObject("result").getString("msg");

            } else
                return object.getString("message");
        } catch (Exception e) {
            // Bad JSON or a missing key lands here, and the exception's own message is returned
            // instead.
            return e.getMessage();
        }
    }
}
