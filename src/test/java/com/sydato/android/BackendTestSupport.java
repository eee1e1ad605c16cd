package com.sydato.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;


import com.sydato.android.network.Task;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.SessionApi;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Runs the backend stand-in for each test (backend.url points RestClient at it):
 * {@code @Rule public BackendTestSupport backend = new BackendTestSupport();}
 */
public class BackendTestSupport extends ExternalResource {
    public BackendServer server;

    @Override
    protected void before() {
        server = BackendServer.start();
    }

    @Override
    protected void after() {
        BackendServer.stop();
    }

    /** Runs the main looper until done holds; fails after about 5 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out waiting", done.getAsBoolean());
    }

    /** Waits until the tasks queued serially before now, such as the schedule's changes sent to the stand-in, are done. */
    public static void awaitSerialTasks() throws InterruptedException {
        boolean[] done = new boolean[1];
        new Task<Void>() {
            @Override
            protected Void execute() {
                return null;
            }

            @Override
            protected void onPostExecute() {
                done[0] = true;
            }
        }.queueSerial();
        waitFor(() -> done[0]);
    }

    /** Signs name in at the stand-in and stores the session as LoginActivity does. */
    public static CurrentUser signIn(String name) {
        Context context = RuntimeEnvironment.getApplication();
        SessionApi.Session session = (SessionApi.Session) new RestClient("https://accounts.example/", (RestClient.RestCallback) null)
                .requestSync(SessionApi.class, "signIn", new SessionApi.SignIn(name));
        SessionState.getInstance(context).setData(session.getSessionId());
        CurrentUserState.getInstance(context).setData(session.getUser());
        return session.getUser();
    }
}
