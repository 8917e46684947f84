/*
 * Decides at launch whether to skip the login form. Otherwise it posts the typed login and
 * password to the server. An "ok" status stores the access token and the whole login response in
 * the shared session, then moves on. Any other status shows the server's localized message. A
 * network or HTTP failure is logged and shown as a generic error. The launch extras travel on to
 * MainActivity in both the logged-in and the fresh-login paths.
 */
package pl.torderix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.torderix.TordeRix;
import pl.torderix.R;
import pl.torderix.rest.dto.LoginResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The launcher: a logged-in user goes straight on to MainActivity, anyone else logs in here
 * first.
 */
public class LoginActivity extends AppCompatActivity {

    private static final Logger LOGGER = LoggerFactory.getLogger(LoginActivity.class);

    private EditText loginView;
    private EditText passwordView;

    @Override
    protected void onCreate(Bundle inState) {
        super.onCreate(inState);
        // Checked before setContentView, so a logged-in user never inflates the form. The early
        // return leaves the view fields unset, but login() cannot run then because no click
        // listener is attached.
        if (TordeRix.session.isLoggedIn()) {
            showMainActivity();
            return;
        }
        setContentView(R.layout.activity_login);
        loginView = (EditText) findViewById(R.id.login);
        passwordView = (EditText) findViewById(R.id.password);
        findViewById(R.id.loginButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    /**
     * Sends both fields exactly as typed, with no trimming and no empty checks. On Android,
     * Retrofit delivers the callback on the main thread, so it may toast and start activities
     * directly.
     */
    private void login() {
        String login = loginView.getText().toString();
        String password = passwordView.getText().toString();
        TordeRix.api.login(login, password, new Callback<LoginResponse>() {
            @Override
            public void success(LoginResponse loginResponse, Response response) {
                if ("ok".equals(loginResponse.status)) {
                    // The token is stored before MainActivity starts, so its first requests
                    // already carry it through the RestClient interceptor.
                    TordeRix.session.create(loginResponse.accessToken);
                    TordeRix.session.putLoginResponse(loginResponse);
                    showMainActivity();
                } else {
                    Toast.makeText(LoginActivity.this, loginResponse.getLocalizedMessage(LoginActivity.this), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                LOGGER.error("login rest error", error);
                Toast.makeText(LoginActivity.this, R.string.error_unexpected_try_later, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Hands on the launch intent's extras, e.g. the "message" of a tapped notification.
     */
    private void showMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        // finish() takes the login screen off the back stack, so pressing back in MainActivity
        // does not return here.
        finish();
    }
}
