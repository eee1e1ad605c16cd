package com.sydato.android.feed;

import static com.sydato.android.BackendTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sydato.android.BackendTestSupport;
import com.sydato.android.R;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.messaging.event.FeedEvent;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreatePostActivityTest {
    @Rule public BackendTestSupport backend = new BackendTestSupport();

    private CreatePostActivity mActivity;
    private View mButton;
    private EditText mText;

    @Before
    public void setUp() throws Exception {
        GlobalsUtil.GUIDE = new Guide(RuntimeEnvironment.getApplication(), 7, "event-7", null);
        GlobalsUtil.GUIDE_ID = 7;
        BackendTestSupport.signIn("Ada Lovelace");
        EventBus.getDefault().removeAllStickyEvents();
        mActivity = Robolectric.buildActivity(CreatePostActivity.class).setup().get();
        waitFor(() -> mActivity.findViewById(R.id.menu_post) != null);
        mButton = mActivity.findViewById(R.id.menu_post);
        mText = (EditText) mActivity.findViewById(R.id.post_text);
    }

    @Test
    public void countsDownDimsTheEmptyPostAndPostsIt() throws Exception {
        TextView count = (TextView) mActivity.findViewById(R.id.footer_text);
        assertEquals("255 characters remaining", count.getText().toString());
        waitFor(() -> !mButton.isEnabled());
        assertEquals(0.4f, mButton.getAlpha(), 0.001);

        mText.setText("Hello all");
        assertEquals("246 characters remaining", count.getText().toString());
        assertTrue(mButton.isEnabled());
        assertEquals(1f, mButton.getAlpha(), 0.001);
        mText.setText("");
        assertFalse(mButton.isEnabled());
        assertEquals(0.4f, mButton.getAlpha(), 0.001);

        mText.setText("Hello all");
        shadowOf(mActivity).clickMenuItem(R.id.menu_post);
        assertFalse(mButton.isEnabled());
        waitFor(() -> mActivity.isFinishing());
        FeedEvent event = EventBus.getDefault().getStickyEvent(FeedEvent.class);
        assertEquals(FeedEvent.EventType.CREATED, event.getEventType());
        Post post = (Post) event.getFeedItem();
        assertEquals("comment", post.getCardType());
        assertEquals(1, post.getCardViewType());
        assertEquals("Hello all", post.getText());
        assertEquals("Ada", post.getAuthor().getFirstName());
        assertTrue(post.getId() > 0);
    }

    @Test
    public void anErrorAnswerReenablesThePostButtonAndTellsTheUser() throws Exception {
        mText.setText("   ");
        waitFor(() -> mButton.isEnabled());
        shadowOf(mActivity).clickMenuItem(R.id.menu_post);
        assertFalse(mButton.isEnabled());
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(mButton.isEnabled());
        assertFalse(mActivity.isFinishing());
        assertEquals(null, EventBus.getDefault().getStickyEvent(FeedEvent.class));
    }
}
