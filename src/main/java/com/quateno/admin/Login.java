/*
 * Collects the user name and password and posts them through PostRequest. On a 200 it stores the
 * name, marks the session live and opens MainActivity. The credentials are copied into fields on
 * the click, and preparePostData reads them on the request's background thread. postexecute
 * decides the outcome from the status code alone.
 */
package com.quateno.admin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.quateno.admin.DataBase.PostRequest;

import java.util.Arrays;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Makes a new session: sends the user name and password to the shop and, on success, opens the
 * store front. Opened with "reauthorize" when a session has expired.
 */
public class Login extends AppCompatActivity implements Callbacks {

    static final String LOGIN_URL = "http://shop.example/store/api/v3/user/login/";
    private EditText userName;
    private EditText password;
    // Read on the UI thread when the button is pressed; preparePostData runs in the background.
    private String sentUserName;
    private String sentPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        userName = findViewById(R.id.userName);
        password = findViewById(R.id.password);
        if (getIntent().getBooleanExtra("reauthorize", false)) {
            // On reauthorization only the user name is prefilled; the password must be typed
            // again.
            userName.setText(getSharedPreferences("Users", MODE_PRIVATE).getString("userName", ""));
        }
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sentUserName = userName.getText().toString();
                sentPassword = password.getText().toString();
                // The request starts itself, and this activity serves as both its callbacks and
                // its context.
                new PostRequest(Login.this, LOGIN_URL, Login.this);
            }
        });
    }

    @Override
    public void preexecute(String url) {
    }

    @Override
    public void processResponse(HttpResponse response, String url) {
    }

    @Override
    public void postexecute(String url, int responseCode) {
        // Any other code counts as a failed sign-in.
        if (responseCode == 200) {
            SharedPreferences.Editor editor = getSharedPreferences("Users", MODE_PRIVATE).edit();
            // GetRequest uses the stored name to pick longer timeouts, and reauthorization
            // prefills it; commit writes before MainActivity starts.
            editor.putString("userName", sentUserName).putBoolean("has_session", true).commit();
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            Utils.showToast("Sign in failed", this);
        }
    }

    @Override
    public HttpPost preparePostData(String url, HttpPost post) {
        // Sends the fields as a UTF-8 form body, so characters outside ASCII in the name or
        // password are kept.
        post.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("username", sentUserName),
                new BasicNameValuePair("password", sentPassword)), Consts.UTF_8));
        return post;
    }
}
