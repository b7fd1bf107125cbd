package com.velberia.dogether.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velberia.dogether.server.StubServer;
import com.velberia.dogether.utils.SessionManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** The logged-in ann against a fresh stub server, and the helpers the profile tests share. */
abstract class ProfileTestBase {

    String server;
    String ann;
    long annId;

    @Before
    public void logIn() {
        server = StubServer.start();
        System.setProperty("dogether.server", server);
        ann = StubServer.addUser("ann", "Ann Archer");
        annId = StubServer.userId("ann");
        SessionManager s = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        s.setAuthToken(ann);
        s.setUserId(String.valueOf(annId));
        s.setLoggedIn(true);
        s.setFirstTimeLaunch(false);
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run, for Volley's answers, until the condition holds (at most 10 s). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** The first view under root showing exactly this text. */
    static View withText(View root, String text) {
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

    /** Taps the button of this text in the dialog shown last (a ConfirmDialog). */
    static void answerLatestDialog(String button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        withText(dialog.getWindow().getDecorView(), button).performClick();
        idle();
    }

    /** A request to the stub server as the user of the token, as another phone would send it. */
    JSONObject call(String method, String path, String token, JSONObject body) throws Exception {
        return call(method, path, token, body, 200);
    }

    JSONObject call(String method, String path, String token, JSONObject body, int expectedStatus) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Token " + token);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(method + " " + path, expectedStatus, connection.getResponseCode());
        InputStream in = expectedStatus == 200 ? connection.getInputStream() : connection.getErrorStream();
        try (Scanner scanner = new Scanner(in, "UTF-8")) {
            String text = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "{}";
            return new JSONObject(text);
        }
    }

    JSONObject user(long id, String token) throws Exception {
        return call("GET", "/users/" + id, token, null).getJSONObject("user");
    }
}
