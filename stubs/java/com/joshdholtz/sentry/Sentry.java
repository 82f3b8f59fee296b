/*
 * Unlike the real reporter, it sends nothing to a server; events only reach Android's log.
 */
package com.joshdholtz.sentry;

import android.util.Log;

/**
 * Stand-in for the Sentry error reporter, which no registry serves: it only logs what it is given.
 */
public class Sentry {

    public static void captureEvent(SentryEventBuilder builder) {
        Log.w("Sentry", builder.level + ": " + Log.getStackTraceString(builder.throwable));
    }

    public static void captureMessage(String message) {
        Log.w("Sentry", String.valueOf(message));
    }

    public static class SentryEventBuilder {

        public enum SentryEventLevel { WARNING }

        final Throwable throwable;
        final SentryEventLevel level;

        public SentryEventBuilder(Throwable throwable, SentryEventLevel level) {
            this.throwable = throwable;
            this.level = level;
        }
    }
}
