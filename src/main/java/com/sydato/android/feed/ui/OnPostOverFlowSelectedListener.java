/*
 * Handles a tap on a feed post's overflow button, for either a regular post or an admin post. A
 * logged-out user gets a dialog offering login. A logged-in user gets a popup menu that offers
 * delete only on their own regular post and report otherwise. Each menu action sends an
 * asynchronous REST call. Deletes announce success on the event bus, reports show a toast, and
 * failures of either show an error toast.
 */
package com.sydato.android.feed.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.sydato.android.CurrentUser;
import com.sydato.android.R;
import com.sydato.android.app.activity.registration.LoginActivity;
import com.sydato.android.feed.model.card.AdminPost;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.messaging.event.FeedEvent;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.FeedApi;
import com.sydato.android.rest.payload.ReportPayload;
import com.sydato.android.util.DeviceUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnPostOverFlowSelectedListener implements View.OnClickListener {
    private static String TAG = "OnPostOverFlowSelectedListener";

    /**
     * At most one of these two is set, chosen by the runtime type given to the constructor; if the
     * object is neither type, both stay null.
     */
    private Post mFeedItem;
    private AdminPost mAdminFeedItem;
    /**
     * The constructor's context anchors the popup and serves session lookups and toasts, while the
     * login dialog uses the clicked view's own context.
     */
    private Context mContext;

    public OnPostOverFlowSelectedListener(Context context, Object feedItem) {
        this.mContext = context;
        if(feedItem instanceof Post) {
            this.mFeedItem = (Post) feedItem;
        } else if(feedItem instanceof AdminPost) {
            this.mAdminFeedItem = (AdminPost) feedItem;
        }
    }

    @Override
    public void onClick(final View view) {

        // This context is cast to Activity when login starts, so the clicked view must belong to
        // an Activity.
        final Context context = view.getContext();
        if(!SessionState.getInstance(view.getContext()).isUserLoggedIn()) {
            new AlertDialog.Builder(view.getContext())
                    .setMessage(
                            view.getContext().getResources().getString(
                                    R.string.LOGIN_TO_INTERACT_WITH_POST))
                    .setPositiveButton(
                            R.string.LOG_IN, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Starts login for a result with request code 12, so the
                                    // hosting Activity receives the outcome under that code.
                                    LoginActivity.startForResult((Activity) context, 12);
                                }
                            })
                    .setNegativeButton(R.string.CANCEL, null)
                    .show();
        } else {
            // Returning true consumes the click, so Cancel only closes the menu.
            PopupMenu popupMenu = new PopupMenu(mContext, view, Gravity.CENTER);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.post_delete:
                            deletePost();
                            return true;

                        case R.id.post_report:
                            reportPost();
                            return true;

                        case R.id.post_cancel:
                            return true;

                        default:
                            return false;
                    }
                }
            });
            // Inflating after the listener is set is fine, but the findItem lookups below must
            // follow inflation because the items exist only afterwards.
            popupMenu.inflate(R.menu.post_overflow_menu);

            MenuItem itemDelete = popupMenu.getMenu().findItem(R.id.post_delete);
            MenuItem itemReport = popupMenu.getMenu().findItem(R.id.post_report);
            // Delete is shown only for a regular post whose author id equals the stored user id
            // parsed as an int; admin posts always get report. A non-numeric stored id makes
            // parseInt throw here.
            if ((mFeedItem != null) && mFeedItem.getAuthor().getId() == Integer.parseInt(CurrentUserState.getUserId(mContext))) {
                itemDelete.setVisible(true);
                itemReport.setVisible(false);
            }else{
                itemDelete.setVisible(false);
                itemReport.setVisible(true);
            }
            // The popup is shown first so its internal list popup exists before the reflection
            // below reads and moves it.
            popupMenu.show();

            // PopupMenu has no offset API, so reach into its internal list popup to shift it
            try {
                // The field name "mPopup" is looked up twice, first on PopupMenu and then on its
                // helper object. Any missing field or method lands in the catch, which leaves the
                // popup at its default position.
                Field fMenuHelper = PopupMenu.class.getDeclaredField("mPopup");
                fMenuHelper.setAccessible(true);
                Object menuHelper = fMenuHelper.get(popupMenu);
                Field fListPopup = menuHelper.getClass().getDeclaredField("mPopup");
                fListPopup.setAccessible(true);
                Object listPopup = fListPopup.get(menuHelper);
                Class<?>[] paramTypes = {int.class};

                Class<?> listPopupClass = listPopup.getClass();
                int width = (Integer)listPopupClass.getDeclaredMethod("getWidth").invoke(listPopup);
                // Example: a 200 px wide, 50 px tall list gives a horizontal offset of -200 and a
                // vertical offset of 100.
                int height = (Integer)listPopupClass.getDeclaredMethod("getHeight").invoke(listPopup) * 2;

                listPopupClass.getDeclaredMethod("setHorizontalOffset", paramTypes).invoke(listPopup, -1 * width);
                listPopupClass.getDeclaredMethod("setVerticalOffset", paramTypes).invoke(listPopup, height);
                // Calling show again re-lays out the already open popup so the new offsets take
                // effect.
                listPopupClass.getDeclaredMethod("show").invoke(listPopup);

            } catch (Exception e) {
                Log.w(TAG, "Unable to force offset", e);
            }
        }
    }

    private void deletePost() {
        RestClient restClient = new RestClient("https://feed-api.example/", Post.class);
        FeedApi restService = restClient.getClient().create(FeedApi.class);
        final String gbstHeader = SessionState.getInstance(mContext).getData();

        // The session data is sent with a "GBST " prefix as the authorization value for the delete
        // call.
        String gbst = "GBST " + gbstHeader;
        // A regular post's id is preferred; the admin post's id is used only when no regular post
        // was given.
        int id = mFeedItem != null ? mFeedItem.getId() : mAdminFeedItem.getId();

        Call<ResponseBody> call = restService.deletePost(gbst, id);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // Posting sticky keeps the DELETED event on the bus, so subscribers that
                    // register later still receive it. The event carries whichever item is set.
                    EventBus.getDefault().postSticky(new FeedEvent(mFeedItem != null ? mFeedItem : mAdminFeedItem, FeedEvent.EventType.DELETED));
                } else {
                    // A completed call with a non-success status shows the generic error, while
                    // transport failures reach onFailure below.
                    ToastUtil.showToastBottom(mContext, R.string.ERROR);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtil.showToastBottom(mContext, R.string.ERROR_CHECK_CONNECTION);
            }
        });
    }

    private void reportPost() {

        RestClient restClient = new RestClient("https://feed-api.example/", Post.class);
        FeedApi restService = restClient.getClient().create(FeedApi.class);
        int id = mFeedItem != null ? mFeedItem.getId() : mAdminFeedItem.getId();
        // Unlike delete, the report identifies the caller by device id rather than session data
        // and sends a payload with the product identifier alongside the post id.
        Call<ResponseBody> call = restService.reportComment(DeviceUtil.getDeviceId(mContext),
                                                                            id,
                                                                            new ReportPayload(GlobalsUtil.GUIDE.getProductIdentifier()));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // On success the current user's name is formatted into the reported-post
                    // message shown to them.
                    CurrentUser currentUser = CurrentUserState.getInstance(mContext).getData();
                    String reportedPost = String.format(mContext.getResources()
                            .getString(R.string.POST_REPORTED), currentUser.getName(mContext));
                    ToastUtil.showToastBottom(mContext, reportedPost);
                } else {
                    ToastUtil.showToastBottom(mContext, R.string.ERROR);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network or conversion failures show the connection error, the same handling as
                // in deletePost.
                ToastUtil.showToastBottom(mContext, R.string.ERROR_CHECK_CONNECTION);
            }
        });
    }
}
