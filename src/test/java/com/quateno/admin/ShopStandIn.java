package com.quateno.admin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.IOException;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.robolectric.Robolectric;

/**
 * Starts the shop stand-in (stubs/shop_server.py) on port 80 unless one is listening there, and
 * runs the main looper while requests and image loads finish in the background.
 */
final class ShopStandIn {

    static final String TEMPLATE_URL = "http://shop.example/store/api/data/customtemplate/?format=json&limit=10";

    static void start() throws Exception {
        // A server that already listens, from an earlier test or started by hand, is reused
        // instead of starting a second one.
        if (listening()) {
            return;
        }
        final Process server = new ProcessBuilder("python3", "stubs/shop_server.py").inheritIO().start();
        // The shutdown hook stops the Python process when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Polls at most 100 times at 100 ms, about 10 s in all; if nothing listens by then, start
        // still returns, and the first request fails.
        for (int i = 0; i < 100 && !listening(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean listening() {
        // Any program that accepts a connection on port 80 counts as the server.
        try (Socket socket = new Socket("127.0.0.1", 80)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The launcher once the featured row and the first page of categories are shown.
     */
    static MainActivity openStoreFront() throws InterruptedException {
        // Six rows means the featured row plus five categories, the first page.
        return awaitRows(Robolectric.buildActivity(MainActivity.class).setup().get(), 6);
    }

    /**
     * Waits until the store front's list has this many rows and no request is running.
     */
    static MainActivity awaitRows(MainActivity store, final int rows) throws InterruptedException {
        final RecyclerView list = store.findViewById(R.id.catList);
        final View progressBar = store.findViewById(R.id.progressBar);
        // The progress bar being GONE is the sign that no request is running.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows && progressBar.getVisibility() == View.GONE);
        return store;
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 20 s of wall time, not of the looper's clock.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Moves the clock on too, for work that is delayed, such as Picasso's batches.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition that turns true on the last pass still
            // succeeds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The real sleep gives background threads time to finish their requests.
            Thread.sleep(20);
        }
    }

    /**
     * Keeps what postexecute was given.
     */
    static class Recorder implements Callbacks {
        String url;
        /**
         * Stays -1 until postexecute runs, which tells it apart from the 0 of a failed request.
         */
        int responseCode = -1;

        @Override
        public void preexecute(String url) {
        }

        @Override
        public void processResponse(HttpResponse response, String url) {
        }

        @Override
        public void postexecute(String url, int responseCode) {
            this.url = url;
            this.responseCode = responseCode;
        }

        @Override
        public HttpPost preparePostData(String url, HttpPost post) {
            return null;
        }
    }
}
