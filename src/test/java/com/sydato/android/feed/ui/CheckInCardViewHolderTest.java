/*
 * Robolectric tests that drive the check-in feed card through its button against the backend from
 * the BackendTestSupport rule. setUp resets the global guide id and attendance, clears sticky
 * EventBus events, then creates the holder inside a live activity and binds a fresh check_in card.
 * The first test signs in and follows a successful check-in through the card text, the server's
 * feed and the sticky event. The second test covers a refused session, where the card resets and
 * shows a toast, and then no session at all, where a login dialog leads to LoginActivity.
 */
package com.sydato.android.feed.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sydato.android.BackendTestSupport;
import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.registration.LoginActivity;
import com.sydato.android.feed.model.card.CheckIn;
import com.sydato.android.feed.model.card.FeedCard;
import com.sydato.android.feed.model.card.LatestCheckIn;
import com.sydato.android.messaging.event.FeedEvent;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.FeedApi;
import com.sydato.android.rest.response.GetFeedResponse;
import com.sydato.android.util.GlobalsUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class CheckInCardViewHolderTest {
    @Rule
    public BackendTestSupport backend = new BackendTestSupport();

    private ObservableActivity mActivity;
    private CheckIn mCard;
    private View mItem;
    private TextView mText;

    @Before
    public void setUp() {
        // The guide id and the attendance singleton are process-wide static state, so they are
        // reset before every test; starting attendance at false means a later true can only come
        // from this test's click.
        GlobalsUtil.GUIDE_ID = 7;
        CurrentUserAttendingEvents.getInstance().setAttendance(7, false);
        // Sticky events survive between tests on the default bus, so they are cleared here;
        // getStickyEvent later can then only return what this test's click posted.
        EventBus.getDefault().removeAllStickyEvents();
        mActivity = Robolectric.setupActivity(ObservableActivity.class);
        FrameLayout parent = new FrameLayout(mActivity);
        // The holder's view is added to a parent set as the activity content, so the item is
        // attached to the window like a row in a real list.
        mActivity.setContentView(parent);
        CheckInCardViewHolder holder = CheckInCardViewHolder.create(parent);
        parent.addView(holder.itemView);
        // mCard is kept so the test can check that the posted event carries this same instance.
        mCard = new CheckIn();
        mCard.setCardType("check_in");
        CheckInCardViewHolder.configure(holder, mCard);
        mItem = holder.itemView;
        mText = (TextView) mItem.findViewById(R.id.checkInConnectText);
    }

    @Test
    public void checkInShowsSuccessAndPostsStickyEvent() throws Exception {
        // Signing in first gives the click a session to check in with, and the id is kept to
        // compare with the attendee the feed reports.
        String userId = BackendTestSupport.signIn("Ann").getId();

        mItem.findViewById(R.id.checkInCardButton).performClick();
        // The in-process text is expected right after the click, before any reply from the
        // backend.
        assertEquals(mActivity.getString(R.string.CHECK_IN_IN_PROCESS), mText.getText().toString());
        // The request completes off the test thread, so this polls until attendance for guide 7
        // turns true.
        BackendTestSupport.waitFor(() -> CurrentUserAttendingEvents.getInstance().getAttendance(7));

        // A synchronous read of the event-7 feed confirms the server recorded the check-in: its
        // first card is the latest check-in, whose first attendee is the signed-in user with guide
        // count 7.
        GetFeedResponse feed = (GetFeedResponse) new RestClient("https://feed-service.example/", GetFeedResponse.class)
                .requestSync(FeedApi.class, "getFeed", "event-7");
        LatestCheckIn latest = (LatestCheckIn) feed.getCards().get(0);
        assertEquals(userId, String.valueOf(latest.getAttendanceList().get(0).getUser().getId()));
        assertEquals(7, (int) latest.getAttendanceList().get(0).getGuideCount());

        // The main looper's clock is paused, so it is advanced by hand: after 700 ms the success
        // text and primary colour are expected, and after a further 600 ms (1300 ms in all) the
        // sticky event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(mActivity.getString(R.string.CHECK_IN_SUCCESS_MESSAGE), mText.getText().toString());
        assertEquals(mActivity.getResources().getColor(R.color.card_icon_primary), mText.getCurrentTextColor());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        FeedEvent event = EventBus.getDefault().getStickyEvent(FeedEvent.class);
        assertEquals(FeedEvent.EventType.CHECKED_IN, event.getEventType());
        // assertSame checks identity, so the event must carry the bound card object itself, not a
        // copy.
        assertSame(mCard, event.getFeedItem());
    }

    @Test
    public void errorShowsToastAndLoggedOutUserIsAskedToLogIn() throws Exception {
        Context context = mActivity.getApplicationContext();
        // A session value the backend does not know makes the check-in request fail instead of
        // leading to the login prompt.
        SessionState.getInstance(context).setData("no-such-session");
        mItem.findViewById(R.id.checkInCardButton).performClick();
        // After the failure the toast reads "Error", attendance stays false, and the title, the
        // checkInText view and the icon scale of 1 are all restored.
        BackendTestSupport.waitFor(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, CurrentUserAttendingEvents.getInstance().getAttendance(7));
        assertEquals(mActivity.getString(R.string.CHECK_IN_CARD_TITLE), mText.getText().toString());
        assertEquals(View.VISIBLE, mItem.findViewById(R.id.checkInText).getVisibility());
        assertEquals(1f, mItem.findViewById(R.id.checkInIcon).getScaleX(), 0f);

        // With the session cleared, the click is expected to ask the user to log in rather than
        // send a request.
        SessionState.getInstance(context).setData(null);
        mItem.findViewById(R.id.checkInCardButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mActivity.getString(R.string.LOGIN_TO_CHECK_IN), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog button's work is queued on the main looper, so it is run before the started
        // activity is read; the login is started for result with request code 10.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(10, started.requestCode);
    }
}
