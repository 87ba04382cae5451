package meldarel.smartmeter;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.PicassoProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import meldarel.smartmeter.checkout.TermsAndCondition;
import meldarel.smartmeter.model.UserResp;
import stubserver.Server;

/**
 * Test helper: starts the server stand-in, asks it directly, signs a customer in, runs the main
 * looper until the app shows a result.
 */
public final class AppHost {

    private AppHost() {
    }

    public static void startServer() {
        try {
            Server.ensureRunning();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The test's own look at the server stand-in's data: the "result" of its answer to
     * /api/{apiPath} on loopback, to a GET, or to a POST of the JSON body when one is given.
     */
    public static JsonObject serverResult(String apiPath, String jsonBodyOrNull) {
        try {
            HttpURLConnection connection = (HttpURLConnection)
                    new URL("http://127.0.0.1:" + Server.port() + "/api/" + apiPath).openConnection();
            if (jsonBodyOrNull != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(jsonBodyOrNull.getBytes(UTF_8));
                }
            }
            try (InputStream in = connection.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), UTF_8)).getAsJsonObject()
                        .getAsJsonObject("result");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The customer as the server stand-in has it now (its flats in "projectUserData"). */
    public static JsonObject customerOnServer(String customerId) {
        return serverResult("customerData/getCustomerData?customerId=" + customerId, null);
    }

    /**
     * Starts the server stand-in and signs the customer it knows in as accepting the terms does
     * (TermsAndCondition on a LoginActivity; the home it then launches is taken off the queue);
     * creates Picasso's provider first, which Android creates from the manifest and Robolectric
     * does not. Returns the server's customer.
     */
    public static JsonObject signIn(String customerId) {
        startServer();
        Robolectric.setupContentProvider(PicassoProvider.class);
        JsonObject customer = customerOnServer(customerId);
        LoginActivity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
        DialogFragment terms = TermsAndCondition.newInstance(new Gson().fromJson(customer, UserResp.Result.class));
        terms.show(host.getSupportFragmentManager(), "terms");
        shadowOf(Looper.getMainLooper()).idle();
        terms.getDialog().findViewById(R.id.btnAccept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(host).getNextStartedActivity();
        return customer;
    }

    /** Runs the main looper until the condition holds (server answers arrive from other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what
                        + "; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Starts the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the shown TextViews (buttons, fields) under the view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
