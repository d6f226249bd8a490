/*
 * Forms the base of the app's Robolectric tests. Each test opens activities from intents and
 * drives their views. waitFor pumps the main looper until background tasks finish, and started
 * reads the next intent, so a test follows the app to another screen. backendAnswers replaces a
 * page's answer for one test, and mendBackend removes those overrides afterwards. backend and
 * applied call the server directly with the app's HttpHandler to set up or check data.
 */
package com.example.dell2520.eblu_leave_mgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric against the backend stand-in that BackendListener starts.
 * Each test walks the app as a user would, screen by screen, through the intents it starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    Application app;
    /**
     * Paths overridden during the current test, undone by mendBackend.
     */
    final List<String> failing = new ArrayList<>();

    @Before
    public void startFirebase() {
        app = RuntimeEnvironment.getApplication();
        // Robolectric installs no content providers; on a device this one starts Firebase.
        if (FirebaseApp.getApps(app).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider.class);
        }
    }

    /** Has the backend answer that page with this status and body until the test ends, as a failing server would. */
    void backendAnswers(String page, int status, String body) {
        // The path matches the app's request path, so that page is replaced whatever query it
        // carries. The JDK HttpServer refuses a second context with the same path, so a page can
        // be overridden only once per test.
        String path = "/LMS/nbK_ps_lvmgm/" + page;
        ((HttpServer) System.getProperties().get("backend.server")).createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The exact byte length is sent as the content length. A 500 makes HttpHandler return
            // null, while a 200 with a non-JSON body reaches the app's parser.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        failing.add(path);
    }

    @After
    public void mendBackend() {
        for (String path : failing) ((HttpServer) System.getProperties().get("backend.server")).removeContext(path);
    }

    /** Runs the main looper until the condition holds, while background tasks and the backend answer. */
    static void waitFor(BooleanSupplier done) {
        // Twenty seconds in all, checked every 20 ms. The condition is tested right after idle, so
        // posted onPostExecute calls have already run.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity that the app starts, waited for. */
    Intent started() {
        Intent[] next = new Intent[1];
        // The array lets the lambda keep the intent. getNextStartedActivity removes it from the
        // queue, so each call returns the next one.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity that the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup takes the activity through create, start and resume, so onCreate has run and
            // its background task has started.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    Intent intent(Class<?> screen, String... extras) {
        Intent intent = new Intent(app, screen);
        // Extras come as key, value pairs: intent(x, "user_name", "1001") adds one extra, and an
        // odd count throws when extras[i + 1] is read.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return intent;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The text of the latest dialog's view with that id, once the dialog shows. */
    static String dialogText(int id) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    void offline() {
        // With no active network, the app's connectivity checks see null and report offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static String date(int daysFromToday) {
        // Same dd/MM/yyyy shape the app writes; date(-1) is yesterday.
        return LocalDate.now().plusDays(daysFromToday).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    /** Sends the backend a page request as the app does, and reads its JSON answer. */
    static JSONObject backend(String page) {
        try {
            return new JSONObject(new HttpHandler().makeServiceCall("https://leave-portal.example/LMS/nbK_ps_lvmgm/" + page));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Applies for a leave of that user in GPIL as apply_leave does, and returns its row number. */
    static String applied(String user, String type, String from, String to) throws JSONException {
        // Mirrors the query apply_leave sends, with ref_no 0 for a new leave.
        JSONObject answer = backend("applyleave.php?ref_no=0&uname=" + user + "&type=" + type + "&reason=Setup&fhalf=N&lhalf=N&txtFrom="
                + from + "&txtTo=" + to + "&plant=GPIL");
        // The server's message is the assertion text, so a refusal explains itself.
        assertEquals(answer.getString("message"), 1, answer.getInt("success"));
        // Takes the first history row, relying on the list being newest first.
        return backend("leave_history.php?user=" + user + "&plant=GPIL").getJSONArray("history_leave").getJSONObject(0).getString("rowno");
    }

    static boolean visible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
