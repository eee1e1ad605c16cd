/*
 * Runs the feed screen end to end under Robolectric with native graphics. It starts the local
 * BackendServer, writes guide 1 with a photo album, signs a user in, creates one post and stores a
 * schedule, and only then launches FeedActivity, so all of that exists before the activity's first
 * feed request. After the loading overlay hides and the main looper has been idled, every adapter
 * row is bound to its own holder and its visible texts are printed. The window's decor view is
 * then drawn to a PNG and the server is stopped.
 */
package com.sydato.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydato.android.app.activity.FeedActivity;
import com.sydato.android.app.fragment.FeedFragmentTest;
import com.sydato.android.model.MyScheduleData;
import com.sydato.android.model.ScheduleRowData;
import com.sydato.android.persistence.MySchedulesModifier;
import com.sydato.android.persistence.migration.GuideGuideProvider;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.FeedApi;
import com.sydato.android.rest.payload.PostPayload;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.Guide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Date;

import backend.BackendServer;

/**
 * The program's start (see README): the launcher activity under Robolectric with the backend
 * stand-in running and a small guide, printing the feed's rows and leaving a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The server has to be up before sign-in and the post request below. It is stopped only on
        // the last line.
        BackendServer.start();
        FeedFragmentTest.writeGuide(context, true);
        BackendTestSupport.signIn("Ann Lee");
        // The post is sent synchronously with a GBST token built from the stored session. The
        // author id comes from the stored user id, parsed as an int, so this must follow signIn.
        new RestClient("https://builder.example/", (Class<?>) null).requestSync(FeedApi.class, "createPost",
                "GBST " + SessionState.getInstance(context).getData(), new PostPayload("guide-1", 1,
                        "Hello from the start!", Integer.parseInt(CurrentUserState.getUserId(context))));
        // Ann's schedule holds the keynote, which makes it a popular session.
        MySchedulesModifier.addMySchedules(new MyScheduleData().add(0, new ScheduleRowData(101, "Opening keynote",
                null, null, new Date(), new Date(), false, 0)), context, new GuideGuideProvider(new Guide(context, 1, "guide-1", null)), 0);
        // Lets BackendTestSupport's serial tasks finish before the activity is built, so the
        // activity does not start while they are still pending.
        BackendTestSupport.awaitSerialTasks();

        FeedActivity activity = Robolectric.buildActivity(FeedActivity.class).setup().get();
        View overlay = activity.findViewById(R.id.loading_overlay_feed);
        // The hidden overlay marks the end of the first load. The twenty 100 ms idles that follow
        // advance the main looper by two seconds of fake time, so work posted with delays up to
        // that long has run before the rows are read.
        BackendTestSupport.waitFor(() -> overlay.getVisibility() == View.GONE);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.feed_recycler_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Each row is created and bound directly through the adapter instead of being laid out by
        // the RecyclerView, so rows below the visible area are printed too.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            StringBuilder texts = new StringBuilder();
            appendTexts(holder.itemView, texts);
            System.out.println("FEED row " + i + " " + holder.getClass().getSimpleName() + ":" + texts);
        }

        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this relies on setup() having laid out
        // the decor view. ARGB_8888 keeps alpha for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The system property start.shot overrides the output path. The default path is relative
        // to the working directory, and its folder must already exist for FileOutputStream to open
        // it.
        File out = new File(System.getProperty("start.shot", "target/feed.png"));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("FEED screenshot " + out.getAbsolutePath());
        BackendServer.stop();
    }

    /**
     * Collects texts depth first in child order. A visible, non-empty TextView adds " [text]". A
     * hidden or empty TextView adds nothing and, not being a ViewGroup, is not descended into.
     * Only the TextView's own visibility is checked, so text under a hidden parent is still
     * listed. Example: a row with title "Hello" and an empty subtitle yields " [Hello]".
     */
    private static void appendTexts(View view, StringBuilder texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                appendTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
