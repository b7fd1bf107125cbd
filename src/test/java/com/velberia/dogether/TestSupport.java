package com.velberia.dogether;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.velberia.dogether.dogetherHome.DogetherApplication;
import com.velberia.dogether.dogetherHome.parsers.UserParser;
import com.velberia.dogether.hive.DaoSession;
import com.velberia.dogether.server.StubServer;
import com.velberia.dogether.utils.SessionManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** The helpers the screen tests share: the stub server and its logged-in user, the main looper, views, requests. */
public class TestSupport {

    protected TestSupport() {
    }

    /** Starts a fresh stub server and points the app at it; returns its address. */
    public static String startServer() {
        String server = StubServer.start();
        System.setProperty("dogether.server", server);
        return server;
    }

    /** The user of the token is logged in, as the app keeps it after a log-in. */
    public static void logIn(String token, long userId) {
        SessionManager s = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        s.setAuthToken(token);
        s.setUserId(String.valueOf(userId));
        s.setLoggedIn(true);
        s.setFirstTimeLaunch(false);
    }

    /** Facebook's answer to the next log-in: the user of this Graph "me" gives the app its permissions. */
    public static void facebookAnswers(JSONObject me) throws Exception {
        List<String> permissions = Arrays.asList("public_profile", "email", "user_friends");
        GraphRequest.setMeForTest(me);
        LoginManager.setNextResult(new LoginResult(new AccessToken("fb-token", me.getString("id"), permissions,
                Collections.<String>emptyList(), null), new HashSet<>(permissions), Collections.<String>emptySet()));
    }

    /** The user of the token as the log-in stores it on the device. */
    public static void storeUser(String token, long userId) throws Exception {
        DaoSession daoSession = ((DogetherApplication) RuntimeEnvironment.getApplication()).getAppComponent().daoSession();
        daoSession.getUserDao().insertOrReplace(UserParser.parseUser(call("GET", "/users/" + userId, token, null).getJSONObject("user")));
    }

    /** A plain activity in the app's theme, to show dialogs on. */
    public static AppCompatActivity host() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.Dogether_Theme);
        return controller.setup().get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper's due tasks, moving its clock on by the given time (for the screens' delays). */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the main looper run, for Volley's answers and the app's tasks, until the condition holds (at most 10 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(0, condition);
    }

    /** The same, moving the looper's clock on by the given time at each turn. */
    public static void waitFor(long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            if (millis == 0) {
                idle();
            } else {
                idle(millis);
            }
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** The first view under root showing exactly this text, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view under root of this type, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view as a finger would: only where it shows, with a size on the laid-out screen. */
    public static void tap(View view) {
        idle();
        assertTrue("not shown", view.isShown());
        assertTrue("no size", view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
        idle();
    }

    /** Taps the button of this text in the dialog shown last. */
    public static void clickDialogButton(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        withText(dialog.getWindow().getDecorView(), text).performClick();
        idle();
    }

    /** A request to the server as the user of the token (none if null), as another phone would send it. */
    public static HttpURLConnection send(String server, String method, String path, String token, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null) {
            connection.setRequestProperty("Authorization", "Token " + token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return connection;
    }

    /** The JSON the server answered (its error's where the request failed); {} for none. */
    public static JSONObject answer(HttpURLConnection connection) throws Exception {
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        try (Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "{}");
        }
    }

    /** A request to the stub server the app is pointed at that must succeed; its answer. */
    public static JSONObject call(String method, String path, String token, JSONObject body) throws Exception {
        return call(method, path, token, body, 200);
    }

    public static JSONObject call(String method, String path, String token, JSONObject body, int expectedStatus) throws Exception {
        HttpURLConnection connection = send(System.getProperty("dogether.server"), method, path, token, body);
        assertEquals(method + " " + path, expectedStatus, connection.getResponseCode());
        return answer(connection);
    }
}
