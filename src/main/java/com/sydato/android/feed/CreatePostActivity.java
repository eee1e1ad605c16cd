/*
 * Lets the user write a feed post and shows the characters remaining out of 255. A text watcher
 * keeps the count, the post button's opacity and its enabled state in step with the text. The
 * button's view exists only after the menu is built, so a background thread polls for it and then
 * applies the initial state on the UI thread. Tapping post sends the text through RestClient with
 * a session header; mPostPending, set until a callback runs, keeps the watcher from re-enabling
 * the button meanwhile. On success with a body, a sticky CREATED FeedEvent is published and the
 * screen finishes; every outcome re-enables the button.
 */
package com.sydato.android.feed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.CurrentUser;
import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.messaging.event.FeedEvent;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.FeedApi;
import com.sydato.android.rest.payload.PostPayload;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.ToastUtil;

import de.greenrobot.event.EventBus;

import retrofit2.Response;

public class CreatePostActivity extends ObservableActivity {
    /**
     * Opacity of the post button while the text is empty; a non-empty text shows it at 1.0.
     */
    private static float POST_TEXT_EMPTY_ALPHA = 0.4F;
    private RestClient mClient;
    private EditText mPostText;
    private TextView mCharacterCount;
    private TextWatcher mTextWatcher;
    private View mPostMenuItemTextButton;
    private PostButtonOpacityThread mPostButtonOpacityThread;
    private MenuItem mPostButtonMenuItem;
    /**
     * Set just before the request is sent and cleared first in every callback, so the watcher's
     * enable check sees the final state.
     */
    private boolean mPostPending;

    private RestClient.RestCallback mCreatePostCallback = new RestClient.RestCallback() {
        @Override
        public void onSuccess(Response<Object> response) {
            mPostPending = false;
            if (response.body() != null) {
                Post post = (Post)response.body();
                post.setCardType("comment");
                // A sticky event stays held by EventBus, so subscribers that register after this
                // screen closes still receive the new post.
                EventBus.getDefault().postSticky(new FeedEvent(post, FeedEvent.EventType.CREATED));
                // The screen closes only when a body came back; a null body keeps the text so the
                // user can retry.
                finish();
            }
            else {
                ToastUtil.showToastBottom(getApplicationContext(), R.string.ERROR);
            }

            setPostButtonMenuItemEnabled(true);
        }

        @Override
        public void onFailure(Response<Object> response) {
            mPostPending = false;
            // The response's message goes to the client's failure handling; the Throwable overload
            // below passes the exception's message instead.
            mClient.onApiCallFailure(getApplicationContext(), response.message());
            setPostButtonMenuItemEnabled(true);
        }

        @Override
        public void onFailure(Throwable t) {
            mPostPending = false;
            mClient.onApiCallFailure(getApplicationContext(), t.getLocalizedMessage());
            setPostButtonMenuItemEnabled(true);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_post_create);

        mCharacterCount = (TextView) findViewById(R.id.footer_text);
        // Starts at the full allowance because the field starts empty (255 - 0).
        mCharacterCount.setText("255 characters remaining");

        mPostText = (EditText) this.findViewById(R.id.post_text);
        mTextWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) { }
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // 10 characters give 245 remaining; text past 255 characters gives a negative
                // count, e.g. 260 gives -5.
                int charactersRemaining = 255 - charSequence.length();
                mCharacterCount.setText(String.format("%s characters remaining", charactersRemaining));
            }

            public void afterTextChanged(Editable editable) {
                // The button view stays null until PostButtonOpacityThread finds it. Edits made
                // before then change neither alpha nor enabled state, and edits made while a post
                // is pending leave the button disabled.
                if (mPostMenuItemTextButton != null) {
                    mPostMenuItemTextButton.setAlpha(editable.length() > 0
                            ? 1.0F
                            : POST_TEXT_EMPTY_ALPHA);

                    setPostButtonMenuItemEnabled(editable.length() > 0 && !mPostPending);
                }
            }
        };
        mPostText.addTextChangedListener(mTextWatcher);

        CurrentUser currentUser = CurrentUserState.getInstance(getApplicationContext()).getData();
        if (currentUser != null) {
            ImageView avatar = (ImageView) findViewById(R.id.postAvatar);
            String avatarUrl = currentUser.getAvatarUrl();
            AccountUtil.setAvatarThumbnail(getApplicationContext(), avatar, avatarUrl, currentUser.getFirstName(), false);
        }

        // Every request sent through this client reports to mCreatePostCallback.
        mClient = new RestClient("https://builder.example/", mCreatePostCallback);

        // The Handler is created on the main thread here, so runnables posted to it from the
        // polling thread run on the UI thread.
        mPostButtonOpacityThread = new PostButtonOpacityThread(new Handler());
        mPostButtonOpacityThread.start();
    }

    @Override
    protected void onDestroy() {
        if (mPostText != null && mTextWatcher != null) {
            mPostText.removeTextChangedListener(mTextWatcher);
        }

        // Interrupting wakes the polling thread if it is still sleeping; its catch branch then
        // quits that thread's looper.
        mPostButtonOpacityThread.interrupt();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.feed_post_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu item is known only after the menu is prepared; until then
        // setPostButtonMenuItemEnabled does nothing.
        mPostButtonMenuItem = menu.findItem(R.id.menu_post);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.menu_post:
                // Taps are ignored while the item is disabled, that is, while the text is empty or
                // a post is pending.
                if (mPostButtonMenuItem != null && mPostButtonMenuItem.isEnabled()) {
                    createPost();
                }
                break;

            default:
                success = super.onOptionsItemSelected(item);
                break;
        }

        return success;
    }

    private void createPost() {
        // TextUtils.isEmpty only rejects zero length, so whitespace-only text is still sent.
        if (!TextUtils.isEmpty(mPostText.getText().toString())) {
            // Disable the post button until the request completes.
            setPostButtonMenuItemEnabled(false);

            String sessionId = SessionState.getInstance(getApplicationContext()).getData();
            // The header value is the stored session id after a fixed scheme word and a space.
            String gbstHeader = "GBST " + sessionId;

            CurrentUser currentUser = CurrentUserState.getInstance(getApplicationContext()).getData();
            // With no current user stored nothing is sent; the user is asked to log in.
            if (currentUser == null) {
                ToastUtil.showToastBottom(getApplicationContext(), R.string.LOGIN_TO_CREATE_POST);
                setPostButtonMenuItemEnabled(true);
                return;
            }
            // The stored id must parse as an int, or parseInt throws.
            mPostPending = true;
            // The payload carries the guide's product identifier, the guide id narrowed to int,
            // the post text and the user's numeric id.
            mClient.requestAsync(FeedApi.class, "createPost", gbstHeader, new PostPayload(
                    GlobalsUtil.GUIDE.getProductIdentifier(),
                    (int)GlobalsUtil.GUIDE_ID,
                    mPostText.getText().toString(),
                    Integer.parseInt(currentUser.getId())
            ));
        }
    }

    private void setPostButtonMenuItemEnabled(boolean enabled) {
        // A null item means the menu is not prepared yet; the enabled state is then applied later,
        // by the polling thread or the watcher.
        if (mPostButtonMenuItem != null) {
            mPostButtonMenuItem.setEnabled(enabled);
        }
    }

    /**
     * Runs one polling task on its own Looper and then quits it, which ends the thread.
     */
    private class PostButtonOpacityThread extends Thread {

        private Handler mUiHandler;

        public PostButtonOpacityThread(Handler uiHandler) {
            mUiHandler = uiHandler;
        }

        public void run() {
            // A Looper must be prepared on this thread before a Handler can be created here.
            Looper.prepare();

            Handler threadHandler = new Handler();
            threadHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Poll until the menu's post button view exists.
                        while (true) {
                            mPostMenuItemTextButton = findViewById(R.id.menu_post);
                            // Polls every 10 ms until the menu's view is found.
                            if (mPostMenuItemTextButton != null || mPostText == null) {
                                break;
                            } else {
                                Thread.sleep(10);
                            }
                        }

                        // The alpha and the enabled state are posted to the UI handler rather than
                        // set from this thread.
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mPostMenuItemTextButton.setAlpha(mPostText.getText().length() > 0
                                        ? 1.0F
                                        : POST_TEXT_EMPTY_ALPHA);
                                setPostButtonMenuItemEnabled(mPostText.getText().length() > 0);
                            }
                        });

                        // Quitting the looper ends Looper.loop() below, so run() returns and the
                        // thread exits.
                        Looper.myLooper().quit();
                    }

                    catch (InterruptedException ie) {
                        ie.printStackTrace();
                        Looper.myLooper().quit();
                    }
                }
            });

            // Blocks here running the posted task until one of the quit calls ends the loop.
            Looper.loop();
        }
    }
}
