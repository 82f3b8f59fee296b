/*
 * Small shared helpers: a connectivity check, a short toast and a reader that turns a UTF-8 stream
 * into text.
 */
package com.quateno.admin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class Utils {

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a missing active network both count as offline.
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static String convertInputStreamToString(InputStream inputStream) throws IOException {
        Reader reader = new InputStreamReader(inputStream, "UTF-8");
        StringBuilder result = new StringBuilder();
        char[] buffer = new char[4096];
        // read returns -1 at the end of the stream; otherwise it returns the number of chars it
        // filled, and that many are appended.
        for (int read; (read = reader.read(buffer)) != -1; ) {
            result.append(buffer, 0, read);
        }
        // Closing the reader also closes the given stream.
        reader.close();
        return result.toString();
    }
}
