/*
 * Runs one GET on an AsyncTask as soon as it is constructed, but only when the device is online;
 * with no connection nothing runs and no callback fires. preexecute runs on the UI thread.
 * performRequest then builds and sends the request in the background and hands the response to
 * processResponse. Back on the UI thread, handleResult restarts login, warns of suspension or
 * reports to postexecute. The session string comes from the "Users" preferences and the csrftoken
 * from PersistentCookieStore.
 */
package com.quateno.admin.DataBase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.quateno.admin.Callbacks;
import com.quateno.admin.Login;
import com.quateno.admin.PersistentCookieStore;
import com.quateno.admin.Utils;
import com.joshdholtz.sentry.Sentry;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * The GET twin of PostRequest: the same connection check, timeouts, headers, cookies, callbacks
 * and session handling, without the CSRF header and post data that only a POST needs.
 */
public class GetRequest {

    private final Callbacks callbacks;
    private final String url;
    private final Context context;
    private final SharedPreferences sharedPrefs;
    /**
     * Stays true unless performRequest throws; handleResult then reports "failed" instead of the
     * url.
     */
    private boolean requestSucceeded = true;

    public GetRequest(Callbacks callbacks, String url, Context context) {
        this.callbacks = callbacks;
        this.url = url;
        this.context = context;
        sharedPrefs = context.getSharedPreferences("Users", Context.MODE_PRIVATE);
        if (Utils.isConnectingToInternet(context)) {
            // The task starts from the constructor, so callers only create the object, and each
            // instance sends its request once.
            new GetRequestTask().execute();
        }
    }

    private int performRequest() {
        int status = 0;
        try {
            BasicHttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
            String shopUrl = sharedPrefs.getString("userName", "");
            // Product and category pages of the signed-in shop get a longer read timeout. For user
            // name "abc", a url containing "mobile/abc/product/" waits 45 s and others wait 15 s.
            // With no stored name, no url is slow.
            boolean slow = !shopUrl.isEmpty() && (url.contains("mobile/" + shopUrl + "/product/") || url.contains("mobile/" + shopUrl + "/category/"));
            HttpConnectionParams.setSoTimeout(httpParameters, slow ? 45000 : 15000);
            // Collects this response's cookies; the persistent store keeps the csrftoken between requests.
            BasicCookieStore cookieStore = new BasicCookieStore();
            PersistentCookieStore persistentCookieStore = new PersistentCookieStore(context);
            HttpContext httpContext = new BasicHttpContext();
            httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

            // A URI may not hold '|', so it is sent encoded.
            HttpGet getRequest = new HttpGet(url.replace("|", "%7C"));
            getRequest.setHeader("Referer", url);
            getRequest.setHeader("X-Requested-From", "auditionoffice");
            getRequest.addHeader("X-Requested-With", "XMLHttpRequest");
            // The stored session ("sessionid=x;") and csrftoken, whichever exist.
            String cookies = sharedPrefs.getString("sessionid", "");
            for (Cookie stored : persistentCookieStore.getCookies()) {
                // Each stored cookie is appended as name=value;. With session "sessionid=x;" and
                // token t, the header reads "sessionid=x;csrftoken=t;".
                cookies += stored.getName() + "=" + stored.getValue() + ";";
            }
            if (!cookies.isEmpty()) {
                getRequest.addHeader("Cookie", cookies);
            }
            DefaultHttpClient client = new DefaultHttpClient(httpParameters);
            HttpResponse response = client.execute(getRequest, httpContext);
            for (Cookie cook : cookieStore.getCookies()) {
                if (cook.getName().equals("csrftoken")) {
                    // Clearing first leaves the newest csrftoken as the store's only cookie.
                    persistentCookieStore.clear();
                    persistentCookieStore.addCookie(cook);
                }
            }
            status = response.getStatusLine().getStatusCode();
            // Runs on the background thread before the connection manager is shut down, so the
            // callback must consume the body before it returns.
            callbacks.processResponse(response, url);
            client.getConnectionManager().shutdown();
        } catch (Exception e) {
            // Any failure, a timeout included, leaves status at 0 and is reported to Sentry.
            requestSucceeded = false;
            e.printStackTrace();
            Sentry.captureEvent(new Sentry.SentryEventBuilder(e, Sentry.SentryEventBuilder.SentryEventLevel.WARNING));
            Sentry.captureMessage(e.getMessage());
        }
        return status;
    }

    private void handleResult(int status) {
        // On a 401 or a 402 the caller's postexecute is never called. A 401 on the cancel-order
        // path is the exception and is passed on like any other status.
        if (status == 401 && !url.contains("/user/cancel-order-mobile/")) {
            Utils.showToast("Your Session is expired, attempting to create new session", context);
            sharedPrefs.edit().putBoolean("has_session", false).commit();
            context.getSharedPreferences("Users_shop", Context.MODE_PRIVATE).edit().clear().commit();
            // NEW_TASK lets a context that is not an activity start the login screen. CLEAR_TOP,
            // with CLEAR_TASK added only from Honeycomb where that flag exists, leaves login as
            // the only screen in the task.
            Intent myIntent = new Intent(context, Login.class).putExtra("reauthorize", true)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            context.startActivity(myIntent);
        } else if (status == 402) {
            Utils.showToast("Your account has been temporarily suspended, please make your payment", context);
        } else {
            // A failed request arrives as ("failed", 0).
            callbacks.postexecute(requestSucceeded ? url : "failed", status);
        }
    }

    private class GetRequestTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            callbacks.preexecute(url);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return performRequest();
        }

        @Override
        protected void onPostExecute(Integer status) {
            handleResult(status);
        }
    }
}
