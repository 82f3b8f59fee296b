/*
 * Sends one HTTP POST on a background thread and routes the outcome to a Callbacks object,
 * starting work as soon as the constructor runs if the device reports a connection. Callbacks are
 * invoked in a fixed order: preexecute on the UI thread, then preparePostData and processResponse
 * on the background thread, then postexecute on the UI thread. The "Users" preferences and a
 * PersistentCookieStore carry the session cookie and the CSRF cookie from one request to the next.
 * Login and registration responses refresh the stored session. A 401 or 402 result is handled here
 * instead of reaching postexecute.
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

import java.io.FileNotFoundException;
import java.net.SocketException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class PostRequest
{
    /**
     * Starts true and is set false by every catch block on the background thread. handleResult
     * reads it to decide whether postexecute gets the real url or the text "failed".
     */
    Boolean requestSucceeded = true;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor prefsEditor;

    public PostRequest(final Callbacks callbacks, final String url, final Context context)
    {
        sharedPrefs = context.getSharedPreferences("Users", Context.MODE_PRIVATE);
        prefsEditor = sharedPrefs.edit();

        // When offline, no task is created, so no Callbacks method is called at all.
        if (Utils.isConnectingToInternet(context))
        {
            class PostRequestTask extends AsyncTask<String, Void, Integer>
            {
                @Override
                protected Integer doInBackground(String... urls)
                {
                    return performRequest(urls);
                }

                @Override
                protected void onPostExecute(Integer status)
                {
                    handleResult(status);
                }

                /**
                 * The result is the HTTP status code, a local code below 100 for the caught
                 * failure types, or 0 when another exception is thrown before the status line is
                 * read.
                 */
                protected Integer performRequest(String... urls)
                {
                    int status = 0;
                    try
                    {
                        HttpResponse response;

                        BasicHttpParams httpParameters = new BasicHttpParams();

                        // This store is new for each request and receives only the cookies set by
                        // this response, because it is bound to httpContext and that context is
                        // passed to execute.
                        BasicCookieStore cookieStore = new BasicCookieStore();
                        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(context);
                        HttpContext httpContext = new BasicHttpContext();

                        httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

                        String shopUrl = sharedPrefs.getString("userName", "");

                        // The connect timeout is 10 s for every request.
                        int timeoutConnection = 10000;
                        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                        // The read timeout depends on the URL and the stored userName. For
                        // example, with userName "shop1", a URL containing "mobile/shop1/product/"
                        // or "mobile/shop1/category/" waits 45000 ms. Any other URL waits 15000
                        // ms. An empty userName always gets 15000 ms.
                        if (!shopUrl.equalsIgnoreCase("") && (url.contains("mobile/" + shopUrl + "/product/") || url.contains("mobile/" + shopUrl + "/category/")))
                        {
                            HttpConnectionParams.setSoTimeout(httpParameters, 45000);
                        }
                        else
                        {
                            HttpConnectionParams.setSoTimeout(httpParameters, 15000);
                        }
                        HttpClient client = new DefaultHttpClient(httpParameters);

                        HttpPost postRequest = new HttpPost(url);

                        postRequest.setHeader("Referer", url);
                        postRequest.setHeader("X-Requested-From", "auditionoffice");
                        postRequest.addHeader("X-Requested-With", "XMLHttpRequest");
                        // The token is the value of the first persisted cookie. If reading it
                        // throws, the generic catch below ends the request with status 0 before
                        // anything is sent.
                        postRequest.setHeader("X-CSRFToken", persistentCookieStore.getCookies().get(0).getValue());

                        try
                        {
                            // The stored sessionid already ends with ';', so the persisted cookie
                            // pair is appended directly. For example, "sessionid=abc;" plus
                            // csrftoken "xyz" gives "sessionid=abc;csrftoken=xyz;". Any failure
                            // here is swallowed, and the request is then sent without a Cookie
                            // header.
                            if (sharedPrefs.getString("sessionid", "").length() != 0)
                            {
                                postRequest.addHeader("Cookie", sharedPrefs.getString("sessionid", "") + persistentCookieStore.getCookies().get(0).getName() + "=" + persistentCookieStore.getCookies().get(0).getValue() + ";");
                            }
                            else
                            {
                                postRequest.addHeader("Cookie", persistentCookieStore.getCookies().get(0).getName() + "=" + persistentCookieStore.getCookies().get(0).getValue() + ";");
                            }
                        }
                        catch (Exception e)
                        {
                        }

                        // The callback can return a different request, for example one carrying a
                        // body. Null keeps the request built above.
                        HttpPost newPostRequest = callbacks.preparePostData(url, postRequest);
                        if (newPostRequest == null)
                        {
                            newPostRequest = postRequest;
                        }
                        response = client.execute(newPostRequest, httpContext);

                        List<Cookie> cookies = cookieStore.getCookies();
                        // The persisted store is emptied before the new csrftoken cookie is added,
                        // so it holds that single cookie. This is why get(0) above reads the
                        // latest token on the next request. Other response cookies are not
                        // persisted.
                        for (Cookie cook : cookies)
                        {
                            if (cook.getName().equals("csrftoken"))
                            {
                                persistentCookieStore.clear();
                                persistentCookieStore.addCookie(cook);
                            }
                        }
                        status = response.getStatusLine().getStatusCode();
                        try
                        {
                            // Only login and registration URLs update the stored session. The
                            // first Set-Cookie header containing "sessionid" wins. "sessionidfull"
                            // keeps the whole header, including its attributes. Errors here are
                            // swallowed, so the status is still returned.
                            if (url.contains("login") || url.contains("registration"))
                            {
                                Header cook[] = response.getHeaders("Set-Cookie");
                                if (cook != null)
                                {
                                    for (int k = 0; k < cook.length; k++)
                                    {
                                        if (cook[k].getValue().contains("sessionid"))
                                        {
                                            // Keeps the text up to the first ';' and ends it with
                                            // one. "sessionid=abc; Path=/" and "sessionid=abc" are
                                            // both stored as "sessionid=abc;".
                                            prefsEditor.putString("sessionid", cook[k].getValue().split(";")[0] + ";");
                                            prefsEditor.putString("sessionidfull", cook[k].getValue());
                                            prefsEditor.commit();
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        catch (Exception e)
                        {
                        }

                        // processResponse runs on the background thread while the connection is
                        // still open, so it must finish reading the response before returning. If
                        // it throws, the generic catch marks the request failed while status keeps
                        // the HTTP code already read.
                        callbacks.processResponse(response, url);
                        client.getConnectionManager().shutdown();
                    }
                    catch (final ClientProtocolException e)
                    {
                        // The local codes 90, 80, 70 and 60 are below the HTTP range, so callers
                        // can tell a transport failure from a server reply.
                        status = 90;
                        requestSucceeded = false;
                        e.printStackTrace();
                        // Let them know the response failed
                        Sentry.captureEvent(new Sentry.SentryEventBuilder(e, Sentry.SentryEventBuilder.SentryEventLevel.WARNING));
                        Sentry.captureMessage(e.getMessage());
                    }
                    catch (SocketException e)
                    {
                        status = 80;
                        requestSucceeded = false;
                        e.printStackTrace();
                        // Let them know the response failed
                        Sentry.captureEvent(new Sentry.SentryEventBuilder(e, Sentry.SentryEventBuilder.SentryEventLevel.WARNING));
                        Sentry.captureMessage(e.getMessage());
                    }
                    catch (ConnectTimeoutException e)
                    {
                        requestSucceeded = false;
                        e.printStackTrace();
                        Sentry.captureEvent(new Sentry.SentryEventBuilder(e, Sentry.SentryEventBuilder.SentryEventLevel.WARNING));
                        status = 70;
                        requestSucceeded = false;
                        e.printStackTrace();
                        // Let them know the response failed
                        Sentry.captureEvent(new Sentry.SentryEventBuilder(e, Sentry.SentryEventBuilder.SentryEventLevel.WARNING));
                        Sentry.captureMessage(e.getMessage());
                    }
                    catch (FileNotFoundException e)
                    {
                        status = 60;
                        requestSucceeded = false;
                        e.printStackTrace();
                        // Let them know the response failed
                        Sentry.captureEvent(new Sentry.SentryEventBuilder(e, Sentry.SentryEventBuilder.SentryEventLevel.WARNING));
                        Sentry.captureMessage(e.getMessage());
                    }
                    catch (Exception e)
                    {
                        // Status is not reset here, so it stays 0 unless the exception came after
                        // the status line was read.
                        requestSucceeded = false;
                        e.printStackTrace();
                        // Let them know the response failed
                        Sentry.captureEvent(new Sentry.SentryEventBuilder(e, Sentry.SentryEventBuilder.SentryEventLevel.WARNING));
                        Sentry.captureMessage(e.getMessage());
                    }
                    finally
                    {
                        // Always report the last known status, even when an error escapes
                        return status;
                    }
                }

                @Override
                protected void onPreExecute()
                {
                    // Runs on the UI thread before doInBackground starts.
                    callbacks.preexecute(url);
                    super.onPreExecute();
                }

                /**
                 * Runs on the UI thread. A 401 from any URL except the cancel-order one clears
                 * has_session, wipes the "Users_shop" preferences and opens Login with
                 * "reauthorize" set. A 402 only shows a toast. In both cases postexecute is not
                 * called.
                 */
                protected void handleResult(Integer status)
                {
                    if (status == 401 && !url.contains("/user/cancel-order-mobile/"))
                    {
                        Utils.showToast("Your Session is expired, attempting to create new session", context);

                        Intent myIntent = new Intent(context, Login.class);
                        prefsEditor.putBoolean("has_session", false);
                        prefsEditor.commit();

                        SharedPreferences bookingDetails = context.getSharedPreferences("Users_shop", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = bookingDetails.edit();

                        editor.clear().commit();

                        myIntent.putExtra("reauthorize", true);
                        // NEW_TASK lets startActivity work when context is not an Activity.
                        // CLEAR_TOP, together with CLEAR_TASK where available, keeps stale screens
                        // from being left behind Login.
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // FLAG_ACTIVITY_CLEAR_TASK exists only from API 11.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        {
                            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        }
                        context.startActivity(myIntent);
                    }
                    else if (status == 402)
                    {
                        Utils.showToast("Your account has been temporarily suspended, please make your payment", context);
                    }
                    else if (requestSucceeded)
                    {
                        callbacks.postexecute(url, status);
                    }
                    else
                    {
                        callbacks.postexecute("failed", status);
                    }
                }
            }
            new PostRequestTask().execute();
        }
    }
}
