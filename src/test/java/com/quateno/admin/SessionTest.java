package com.quateno.admin;

import static com.quateno.admin.ShopStandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.DataBase.PostRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric gives each test a fresh application, so these preferences start empty in every
     * test.
     */
    private final SharedPreferences users = app.getSharedPreferences("Users", Context.MODE_PRIVATE);

    @Before
    public void startShop() throws Exception {
        ShopStandIn.start();
    }

    private ShopStandIn.Recorder get(String url) throws InterruptedException {
        final ShopStandIn.Recorder recorder = new ShopStandIn.Recorder();
        new GetRequest(recorder, url, app);
        // postexecute sets url whether the request succeeded or not, so a non-null url only means
        // the request has finished.
        await(() -> recorder.url != null);
        return recorder;
    }

    private Login signIn(Login login, String userName, String password) {
        ((EditText) login.findViewById(R.id.userName)).setText(userName);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    @Test
    public void signInKeepsTheSessionAndWrongPasswordIsRefused() throws Exception {
        get(ShopStandIn.TEMPLATE_URL);
        final Login login = Robolectric.buildActivity(Login.class).setup().get();

        signIn(login, "admin", "wrong");
        await(() -> "Sign in failed".equals(ShadowToast.getTextOfLatestToast()));
        // A refused sign-in stores no session.
        assertFalse(users.getBoolean("has_session", false));

        signIn(login, "admin", "s3cret");
        // Login finishes itself after a successful sign-in, and the next activity it starts is
        // MainActivity.
        await(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(users.getBoolean("has_session", false));
        assertEquals("admin", users.getString("userName", ""));
        // The stored session is kept in cookie form: "sessionid=", word characters, then ";".
        assertTrue(users.getString("sessionid", "").matches("sessionid=\\w+;"));
        // The server knows the kept session.
        assertEquals(200, get(ShopStandIn.TEMPLATE_URL).responseCode);
    }

    @Test
    public void unknownSessionWipesShopDataAndReopensLogin() throws Exception {
        // commit writes synchronously, so MainActivity reads these values when it starts.
        users.edit().putString("sessionid", "sessionid=forgotten;").putString("userName", "admin")
                .putBoolean("has_session", true).commit();
        // An entry in Users_shop, so the test can see the wipe.
        app.getSharedPreferences("Users_shop", Context.MODE_PRIVATE).edit().putString("orders", "3").commit();

        Robolectric.buildActivity(MainActivity.class).setup();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
        // still take it.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Login.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("reauthorize", false));
        assertEquals("Your Session is expired, attempting to create new session", ShadowToast.getTextOfLatestToast());
        assertTrue(app.getSharedPreferences("Users_shop", Context.MODE_PRIVATE).getAll().isEmpty());
        assertFalse(users.getBoolean("has_session", true));
        Login login = Robolectric.buildActivity(Login.class, intent).setup().get();
        // Login fills in the kept user name, even though has_session has been cleared.
        assertEquals("admin", ((EditText) login.findViewById(R.id.userName)).getText().toString());
    }

    @Test
    public void suspendedAccountIsTold() throws Exception {
        get(ShopStandIn.TEMPLATE_URL);
        signIn(Robolectric.buildActivity(Login.class).setup().get(), "latepayer", "s3cret");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your account has been temporarily suspended, please make your payment", ShadowToast.getTextOfLatestToast());
        // A suspended account gets no session.
        assertFalse(users.getBoolean("has_session", false));
    }

    @Test
    public void postWithoutCsrfTokenFails() throws Exception {
        final ShopStandIn.Recorder recorder = new ShopStandIn.Recorder();
        new PostRequest(recorder, Login.LOGIN_URL, app);
        await(() -> recorder.url != null);
        // A POST that cannot complete reaches postexecute with "failed" as the url and 0 as the
        // code.
        assertEquals("failed", recorder.url);
        assertEquals(0, recorder.responseCode);
    }
}
