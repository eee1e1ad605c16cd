/*
 * Builds and wires the feed card that lets a user check in to the guide. create inflates the card,
 * and configure attaches a button listener that hides the card's body text, shows an in-process
 * message and hands off to performCheckInAction. That method either asks a logged-out user to log
 * in, or pulses the icon while CheckInAction runs. On success the pulse is ended after a delay,
 * which fires the animator listener that posts a sticky CHECKED_IN FeedEvent; on error the card is
 * put back as it was. The static fields are shared by every card of this type.
 */
package com.sydato.android.feed.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.popup.ActionResponseCallback;
import com.sydato.android.app.activity.attendees.popup.action.CheckInAction;
import com.sydato.android.app.activity.registration.LoginActivity;
import com.sydato.android.component.ComponentButton;
import com.sydato.android.feed.model.card.CheckIn;
import com.sydato.android.messaging.event.FeedEvent;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.ToastUtil;

import de.greenrobot.event.EventBus;

public class CheckInCardViewHolder extends RecyclerView.ViewHolder {

    /**
     * Request code handed to LoginActivity.startForResult so the result of this login can be told
     * apart from other requests.
     */
    protected static final int LOGIN_REQUEST_CODE = 10;

    private static CheckIn mCheckIn;
    private static Context mContext;
    /**
     * Main-looper handler that onSuccess posts its delayed work to; because it is static, each
     * configure call replaces the one every card uses.
     */
    private static Handler mHandler;

    public CheckInCardViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Inflates check_in_card without attaching it to the parent, because RecyclerView attaches a
     * new holder's view itself.
     */
    public static CheckInCardViewHolder create(ViewGroup parent) {
        return new CheckInCardViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.check_in_card, parent, false));
    }

    /**
     * Runs on every bind, and setOnClickListener replaces the previous listener, so a recycled
     * holder always checks in the card it was last bound to.
     */
    public static void configure(final RecyclerView.ViewHolder viewHolder, final CheckIn checkIn) {

        final ImageView checkInIcon = (ImageView) viewHolder.itemView.findViewById(R.id.checkInIcon);
        final TextView checkInConnectText = (TextView) viewHolder.itemView.findViewById(R.id.checkInConnectText);
        final TextView checkInText = (TextView) viewHolder.itemView.findViewById(R.id.checkInText);

        // The application context outlives any Activity, so holding it in a static field does not
        // pin one in memory.
        mContext = viewHolder.itemView.getContext().getApplicationContext();
        mCheckIn = checkIn;
        mHandler = new Handler(Looper.getMainLooper());

        ComponentButton checkInCardButton = (ComponentButton) viewHolder.itemView.findViewById(R.id.checkInCardButton);
        checkInCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The body text is hidden so only the in-process message shows; onError makes it
                // visible again.
                checkInText.setVisibility(View.GONE);
                checkInConnectText.setText(v.getContext().getString(R.string.CHECK_IN_IN_PROCESS));
                performCheckInAction(v.getContext(), checkIn, checkInConnectText, checkInIcon, v);
            }
        });

    }

    /*
     * Check if the user is logged in. If not, ask them to log in. If yes, then check in the user.
     */
    private static void performCheckInAction(final Context context, final CheckIn checkIn, final TextView textView, final ImageView
            imageView, final View view) {

        if (!SessionState.getInstance(context).isUserLoggedIn()) {
            new AlertDialog.Builder(context).
                    setMessage(context.getResources().getString(R.string.LOGIN_TO_CHECK_IN)).
                    setPositiveButton(R.string.LOG_IN, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The cast only works when the clicked view's context is an Activity.
                            LoginActivity.startForResult((Activity) context, LOGIN_REQUEST_CODE);
                        }
                    })
                    .setNegativeButton(R.string.CANCEL, null)
                    .show();
        } else {

            //Start the check in animation.
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.6f);
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.6f);
            final ObjectAnimator
                    scaleAnimation = ObjectAnimator.ofPropertyValuesHolder(imageView, pvhX, pvhY);
            // INFINITE with REVERSE pulses the icon 1 → 1.6 → 1 until end() is called. Only
            // onSuccess calls end(); onError cancels it without the listener.
            scaleAnimation.setRepeatCount(ObjectAnimator.INFINITE);
            scaleAnimation.setRepeatMode(ObjectAnimator.REVERSE);
            // The pulse starts before the network call so progress shows at once; the listener
            // added next still receives the later end, since listeners are consulted when the end
            // happens.
            scaleAnimation.start();

            //When the animation ends, notify the feed that the user checked in.
            scaleAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                // Reached when onSuccess calls end(); onError removes this listener first, so a
                // failed check-in never posts the event.
                @Override
                public void onAnimationEnd(Animator animation) {

                    //Check in network call returned a success. Ask the adapter to delete this check in from the list.
                    Handler handler = new Handler();
                    // The extra 500 ms adds to onSuccess's 600 ms, so the CHECKED_IN event goes
                    // out about 1.1 s after the call succeeds. Posting it sticky keeps it with
                    // EventBus for subscribers that register afterwards.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().postSticky(new FeedEvent(checkIn, FeedEvent.EventType.CHECKED_IN));
                        }
                    }, 500);


                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            // The action runs for GlobalsUtil.GUIDE_ID, not for anything read from the CheckIn
            // card.
            CheckInAction checkInAction = new CheckInAction(context, GlobalsUtil.GUIDE_ID);
            checkInAction.run(new ActionResponseCallback() {
                @Override
                public void onSuccess() {
                    // The success colour and text are applied 600 ms later on the main thread.
                    // end() then stops the pulse and triggers onAnimationEnd above.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setColorFilter(view.getResources().getColor(R.color.card_icon_primary));
                            textView.setText(view.getContext().getString(R.string.CHECK_IN_SUCCESS_MESSAGE));
                            textView.setTextColor(context.getResources().getColor(R.color.card_icon_primary));
                            scaleAnimation.end();
                        }
                    }, 600);
                }

                @Override
                public void onError() {
                    // The pulse stops without the check-in event, and the card shows its text
                    // again.
                    scaleAnimation.removeAllListeners();
                    scaleAnimation.cancel();
                    // cancel() leaves the icon at whatever scale the pulse had reached, so both
                    // axes are set back to 1.
                    imageView.setScaleX(1f);
                    imageView.setScaleY(1f);
                    textView.setText(R.string.CHECK_IN_CARD_TITLE);
                    ((View) textView.getParent()).findViewById(R.id.checkInText).setVisibility(View.VISIBLE);
                    ToastUtil.showToastBottom(context, "Error");
                }
            });

        }

    }
}
