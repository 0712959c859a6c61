package com.belrevik;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrevik.stub.StubServer;

import java.util.function.BooleanSupplier;

/** Starts the stubs/ server once per JVM and points "server.url" at it; waits on the main looper. */
public final class TestSupport {

    private TestSupport() {
    }

    public static synchronized String server() throws Exception {
        if (System.getProperty("server.url") == null) {
            int port = StubServer.start(0).getAddress().getPort();
            System.setProperty("server.url", "http://localhost:" + port);
        }
        return System.getProperty("server.url");
    }

    /** Runs the main looper until the condition holds (network and AsyncTask work arrive there). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            Thread.sleep(20);
        }
    }
}
