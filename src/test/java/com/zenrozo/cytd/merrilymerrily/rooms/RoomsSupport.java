package com.zenrozo.cytd.merrilymerrily.rooms;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrozo.cytd.merrilymerrily.TestSupport;
import com.zenrozo.cytd.merrilymerrily.app.AppUrl;
import com.zenrozo.cytd.merrilymerrily.fragment.MyFragment;
import com.zenrozo.cytd.merrilymerrily.utils.EncryptUtils;
import com.zenrozo.cytd.merrilymerrily.utils.SPUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** Logs the seeded user in at the server stand-in as the app does, and waits for the app's answers. */
final class RoomsSupport {
    private RoomsSupport() {
    }

    static Context login() throws Exception {
        // The server must be running before the first request.
        stub.server.AppServer.ensureStarted();
        HttpURLConnection c = (HttpURLConnection) new URL(AppUrl.LOGIN).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The password is sent as its SHA-384 hash, the same form the app sends.
            out.write(("from=android&tel=13800138000&password=" + EncryptUtils.encryptSHA384ToString("123456")).getBytes("UTF-8"));
        }
        // The "\\A" delimiter makes the whole reply one token.
        JSONObject data = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getJSONObject("data");
        Context app = RuntimeEnvironment.getApplication();
        // These preference keys are what the activities read to treat the user as logged in.
        SPUtils.put(app, "userid", data.getString("user_id"));
        SPUtils.put(app, "token", data.getString("user_token"));
        SPUtils.put(app, "isLogin", true);
        // a rejected sign logs out through the home screen's title views
        MyFragment.index_title_login = new TextView(app);
        MyFragment.index_title_news = new ImageView(app);
        return app;
    }

    /** Settles the main looper until done holds: on a busy machine an answer can come after a quiet spell. */
    static void until(BooleanSupplier done) {
        // The 30-second cap ends the loop anyway. A condition that never holds fails at the
        // assertion that follows instead of hanging.
        long end = System.currentTimeMillis() + 30000;
        do {
            // The loop always settles at least once, even when the condition already holds.
            TestSupport.settle();
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
    }
}
