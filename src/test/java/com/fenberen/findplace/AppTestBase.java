/*
 * Base class for the app's Robolectric tests. It starts one HTTP server on a free local port,
 * points both base-URL system properties at it, and resets the app's static state before every
 * test. Helpers let tests wait on the main looper, read the latest toast and launch the next
 * started activity. Others read verification codes from the server log, log a phone in directly at
 * the backend, and send form posts as another client would.
 */
package com.fenberen.findplace;

import android.app.Activity;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.selvivik.media.AppUpdater;
import com.selvivik.media.PrefsUtils;
import com.selvivik.media.SoundUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import start.Phone;
import stubs.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Points the app at one stand-in server on 127.0.0.1 and gives each test a logged-out app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Built once when the class initialises, before any test runs, and shared by every subclass.
     */
    protected static final StandInServer SERVER = startServer();

    private static StandInServer startServer() {
        try {
            // Port 0 lets the operating system pick a free port; url() reports the port that was
            // chosen.
            StandInServer server = StandInServer.start(0, "9.9.9", false);
            // Set during static initialisation, so the values are in place before any test creates
            // app code.
            System.setProperty("findplace.baseUrl", server.url());
            System.setProperty("amap.track.baseUrl", server.url());
            return server;
        } catch (Exception e) {
            // Wrapped in an unchecked exception because static initialisation cannot throw checked
            // ones; a failure here surfaces as ExceptionInInitializerError.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app's statics outlive Robolectric's application between tests; a new process starts
     * without them.
     */
    @Before
    public void freshProcess() {
        ReflectionHelpers.setStaticField(PrefsUtils.class, "prefs", null);
        ReflectionHelpers.setStaticField(AppUpdater.class, "isDialogShowing", false);
        ReflectionHelpers.setStaticField(AppUpdater.class, "isDownloading", false);
        ReflectionHelpers.setStaticField(SoundUtils.class, "soundPool", null);
        // FileProvider keeps a static cache map; clearing it stops one test's entries from
        // reaching the next test.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * Runs the main looper until the condition holds, at most 5 s.
     */
    protected static boolean await(BooleanSupplier until) {
        return Phone.idle(until, 5000);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Activity next(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start;
        // when nothing was started, the result is null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : Phone.launch(intent);
    }

    /**
     * The code that the stand-in made for the phone, read from its log.
     */
    protected static String codeFor(String phone) {
        List<String> log = SERVER.log();
        // Scans from the newest line, so when several codes went to one phone the latest wins. A
        // line made of the phone, one space and the code yields the text after that space.
        for (int i = log.size() - 1; i >= 0; i--) {
            if (log.get(i).startsWith(phone + " ")) {
                return log.get(i).substring(phone.length() + 1);
            }
        }
        // Null when the log holds no code for the phone.
        return null;
    }

    /**
     * Logs the phone in at the backend directly and stores the user as LoginActivity does;
     * returns the user id.
     */
    protected static String loginAs(String phone) throws Exception {
        post("/qingbaofeng/base/sendVerifyCode", "phone", phone);
        String body = post("/qingbaofeng/user/loginByPhone", "phone", phone, "verifyCode", codeFor(phone));
        // The greedy .* keeps the last "id" member of the body; if the pattern does not match at
        // all, replaceAll returns the whole body unchanged.
        String id = body.replaceAll(".*\"id\":\"([^\"]*)\".*", "$1");
        PrefsUtils.putString("key_sp_userid", id);
        PrefsUtils.putString("key_sp_mobile", phone);
        // The service id is taken from the trackId member of the same login answer.
        PrefsUtils.putString("key_sp_serviceId", body.replaceAll(".*\"trackId\":\"([^\"]*)\".*", "$1"));
        return id;
    }

    /**
     * A form POST to the stand-in, as another phone would send it; returns the body.
     */
    protected static String post(String path, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        // params are name-value pairs, so an odd count makes params[i + 1] throw. Only values are
        // URL-encoded; names go in as written.
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER.url() + path).openConnection();
        // Enabling output makes HttpURLConnection send the request as a POST.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The response is read only after the body is written. An error status makes
        // getInputStream throw IOException instead of returning the error body.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString("UTF-8");
        }
    }

    protected static String appContextString(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }
}
