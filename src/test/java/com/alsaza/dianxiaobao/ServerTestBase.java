/*
 * Base for tests that talk to a local backend. Each test starts a BackendServer loaded from the
 * data file, points the stored IP and the AppConfig URLs at it, and logs in user 1; the server is
 * stopped after the test. The helpers open MainActivity, reach a fragment's list and its rows,
 * read texts, and look up users and alarms in the server's live state, which a test can also
 * change.
 */
package com.alsaza.dianxiaobao;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alsaza.dianxiaobao.config.AppConfig;
import com.alsaza.dianxiaobao.menu.MainActivity;
import com.alsaza.dianxiaobao.view.swipeRecyclerView.SwipeRecyclerView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import backend.BackendServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/** Runs each test against a fresh backend stand-in on 127.0.0.1, with user 1 logged in. */
public abstract class ServerTestBase extends AppTestBase {

    /** An address on this machine where nothing listens: requests to it fail at once. */
    protected static final String NOWHERE = "http://127.0.0.1:1/api/";

    protected BackendServer server;
    protected String host;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer(new File("stubs/server/data.json"));
        // The host string ends with the value start(0) returns.
        host = "127.0.0.1:" + server.start(0);
        // as ActivityIP stores the address
        prefs().edit().putString("IP", host).commit();
        // Both URLs are set directly as well as through the stored IP.
        AppConfig.baseUrl = "http://" + host + "/api/";
        AppConfig.historyUrl = "http://" + host + "/platform/api/v3/queryFromHbase";
        logIn("1", "zhangwei", "123456");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Stores a user's profile as ActivityLogin does after a successful login. */
    protected void logIn(String userId, String userName, String password) {
        JsonObject user = null;
        // Linear scan of the server's users; if the id is absent, user stays null and the later
        // reads throw, so the id must exist in the data.
        for (JsonElement element : server.state().getAsJsonArray("users")) {
            if (element.getAsJsonObject().get("userId").getAsString().equals(userId)) {
                user = element.getAsJsonObject();
            }
        }
        // User name and password come from the arguments; the real name and permissions come from
        // the server's record.
        prefs().edit().putString("userId", userId).putString("userName", userName).putString("passWord", password)
                .putString("realName", user.get("realName").getAsString())
                .putString("permssion", user.get("permssion").getAsString())
                .putBoolean("isLogin", true).commit();
    }

    /** The main screen as the app opens it after login. */
    protected MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A condition that is always true runs the looper for one step, so posted startup work
        // runs.
        waitFor(() -> true);
        return main;
    }

    protected static RecyclerView listOf(Fragment fragment) {
        // The fragment's view must contain a SwipeRecyclerView with this id.
        return ((SwipeRecyclerView) fragment.getView().findViewById(R.id.swipeRecyclerView)).getRecyclerView();
    }

    /** The row shown for an adapter position, scrolled into view. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Waits, for up to 10 s, until the row is laid out and bound.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected JsonObject alarm(String alarmId) {
        // Returns the first alarm with that id, or null.
        for (JsonElement element : server.state().getAsJsonArray("alarms")) {
            if (element.getAsJsonObject().get("alarmId").getAsString().equals(alarmId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }
}
