package com.velberia.dogether.profile;

import com.velberia.dogether.TestSupport;
import com.velberia.dogether.server.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

/** The logged-in ann against a fresh stub server, and the helpers the profile tests share. */
abstract class ProfileTestBase extends TestSupport {

    String ann;
    long annId;

    @Before
    public void logIn() {
        startServer();
        ann = StubServer.addUser("ann", "Ann Archer");
        annId = StubServer.userId("ann");
        logIn(ann, annId);
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    JSONObject user(long id, String token) throws Exception {
        return call("GET", "/users/" + id, token, null).getJSONObject("user");
    }
}
