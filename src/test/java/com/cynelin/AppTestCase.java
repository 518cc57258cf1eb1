/*
 * Shared base for the app's Robolectric tests. A static initializer starts one AppServer for the
 * whole JVM on a system-chosen port and publishes its loopback URL in the hry.root system
 * property, and every test begins with a server reset. waitFor and settle let request threads
 * finish and their replies run on the main looper. login signs the sample member in over HTTP and
 * stores the member in the application, and toast reads the latest toast text.
 */
package com.cynelin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.cynelin.controller.MemberController;
import com.cynelin.hry.MyApplication;
import com.cynelin.tool.httpclient.HttpClientHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stub.server.AppServer;

/**
 * Runs the app's screens against the stand-in server, started once on a free loopback port
 * before any app class reads Constants.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static final String MOBILE = "13800000000", PASSWORD = "123456", PAY_PASSWORD = "654321";
    protected static AppServer server;

    static {
        try {
            // Port 0 lets the system pick a free port; getPort then reports the one that was
            // chosen.
            server = new AppServer(0);
            server.start();
        } catch (Exception e) {
            // A failed start aborts class initialization, so no test of any subclass runs without
            // the server.
            throw new IllegalStateException(e);
        }
        System.setProperty("hry.root", "http://127.0.0.1:" + server.getPort());
    }

    @Before
    public void resetServer() {
        // Runs before every test so that state left on the shared server by one test does not
        // carry into the next.
        server.reset();
    }

    /** Lets the replies of the app's threads reach their handlers until cond holds. */
    protected static void waitFor(BooleanSupplier cond) {
        // The limit is 15 seconds. The condition is checked after each idle, so one that already
        // holds returns on the first pass without sleeping.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits until every request thread of the app has ended, then lets the main looper handle their replies. */
    protected static void settle() {
        // A thread counts as busy while any frame of its stack belongs to a class whose name
        // starts with com.cynelin.Post. The wait ends when no live thread has such a frame.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> Arrays.stream(t.getStackTrace())
                .anyMatch(f -> f.getClassName().startsWith("com.cynelin.Post"))));
        // A last idle handles any reply that was posted just as the final thread ended.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** Signs the sample member in, as LoginActivity does. */
    protected void login() {
        Map<String, String> params = new HashMap<String, String>();
        params.put(MemberController.Login.PARAMS.LOGIN_NAME, MOBILE);
        params.put(MemberController.Login.PARAMS.LOGIN_PASS, PASSWORD);
        try {
            // Posts the login directly and reads userId from the reply's object field. Any
            // failure, including a reply without that field, ends as an IllegalStateException.
            String reply = HttpClientHelper.post(MemberController.Login.url, params);
            app().setUserName(MOBILE);
            app().setUserId(JSON.parseObject(reply).getJSONObject("object").getString("userId"));
            app().setLoginStation(true);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
