/*
 * Handles sign-in. A click reads the trimmed name, disables the button and sends a signIn request
 * through a RestClient built with mSignInCallback. On success the callback stores the returned
 * session and user and finishes with RESULT_OK. On failure it reports the error and enables the
 * button again for another try. The start methods open the screen for a result, so the caller
 * learns when sign-in has finished.
 */
package com.sydato.android.app.activity.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.SessionApi;
import com.sydato.android.util.ToastUtil;

import retrofit2.Response;

/**
 * Sign-in screen: a name gets a session from the backend, which is stored through SessionState and
 * CurrentUserState; the screen then finishes with RESULT_OK.
 */
public class LoginActivity extends ObservableActivity {
    private EditText mNameView;
    private Button mLoginButton;
    private RestClient mClient;

    /**
     * Launches from an activity, and the result comes back to that activity's onActivityResult
     * with requestCode.
     */
    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
    }

    /**
     * Fragment variant, so the result is delivered to the fragment's onActivityResult.
     */
    public static void startForResult(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), LoginActivity.class), requestCode);
    }

    /**
     * Created with the activity, yet it uses mClient and the button. It only runs after a click
     * has sent a request, and by then onCreate has set both.
     */
    private RestClient.RestCallback mSignInCallback = new RestClient.RestCallback() {
        @Override
        public void onSuccess(Response<Object> response) {
            // The body is cast to SessionApi.Session, so the signIn call must produce that type.
            SessionApi.Session session = (SessionApi.Session) response.body();
            // Both stores are written before setResult, so the caller finds the session and user
            // stored when it gets RESULT_OK.
            SessionState.getInstance(getApplicationContext()).setData(session.getSessionId());
            CurrentUserState.getInstance(getApplicationContext()).setData(session.getUser());
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onFailure(Response<Object> response) {
            mClient.onApiCallFailure(getApplicationContext(), response.message());
            // Each failure path enables the button again. On success the screen finishes, so the
            // button stays disabled.
            mLoginButton.setEnabled(true);
        }

        @Override
        public void onFailure(Throwable t) {
            mClient.onApiCallFailure(getApplicationContext(), t.getLocalizedMessage());
            mLoginButton.setEnabled(true);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mNameView = (EditText) findViewById(R.id.login_name);
        mLoginButton = (Button) findViewById(R.id.login_button);
        mClient = new RestClient("https://accounts.example/", mSignInCallback);

        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so a name of only spaces counts as empty and shows the toast instead of
                // sending a request.
                String name = mNameView.getText().toString().trim();
                if (name.isEmpty()) {
                    ToastUtil.showToastBottom(getApplicationContext(), R.string.LOGIN_NAME_REQUIRED);
                    return;
                }
                // Disabled before the request so repeated clicks cannot send more sign-ins while
                // one is pending.
                mLoginButton.setEnabled(false);
                mClient.requestAsync(SessionApi.class, "signIn", new SessionApi.SignIn(name));
            }
        });
    }
}
