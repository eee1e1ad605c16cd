/*
 * Drives a card that shows a list of sessions in a RecyclerView with a progress view, and turns
 * row taps and add-to-schedule taps into schedule changes. setAdapter wires in the adapter, hides
 * the progress view and registers this object as the adapter's two listeners, so later taps arrive
 * here. An add tap either removes the entry (after an unregister confirmation when the item is
 * limited) or adds it, first through an optional conflict dialog and then through a reminder menu
 * whose choice becomes a minute count. Each saved change flags the connections request for a
 * forced refresh and calls notifyDataSetChanged on the adapter. myScheduleData carries the pending
 * entry from addToSchedule to the reminder menu.
 */
package com.sydato.android.feed.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.session.EventActivity;
import com.sydato.android.app.fragment.ScheduleConflictDialogFragment;
import com.sydato.android.app.fragment.UnregisterDialogFragment;
import com.sydato.android.app.fragment.YesNoDialogFragment;
import com.sydato.android.controller.Now;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.model.MyScheduleData;
import com.sydato.android.network.ScheduleConnectionsRequest;
import com.sydato.android.persistence.MySchedulesModifier;
import com.sydato.android.persistence.migration.GuideGuideProvider;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.ScheduleUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.joda.time.LocalDate;

public class SessionCardView implements
        ScheduleRecyclerCursorAdapter.onAddToMyScheduleListener,
        ScheduleRecyclerCursorAdapter.onRowSelectionListener,
        YesNoDialogFragment.YesNoListener {
    /**
     * Menu codes stored against each reminder label; getAlertValue turns them into minutes before
     * the start, with CONTEXT_MENU_NONE giving 0 and CONTEXT_MENU_CANCEL giving -1.
     */
    private static final int CONTEXT_MENU_TEN = 0;
    private static final int CONTEXT_MENU_FIFTEEN = 1;
    private static final int CONTEXT_MENU_THIRTY = 2;
    private static final int CONTEXT_MENU_SIXTY = 3;
    private static final int CONTEXT_MENU_DAY = 4;
    private static final int CONTEXT_MENU_DAYS = 5;
    private static final int CONTEXT_MENU_WEEK = 6;
    private static final int CONTEXT_MENU_WEEKS = 7;
    private static final int CONTEXT_MENU_NONE = 8;
    private static final int CONTEXT_MENU_CANCEL = 9;
    private final RecyclerView mListView;
    private final View progress;
    private Context mContext;
    private ScheduleRecyclerCursorAdapter mAdapter;
    private final RecyclerView.ViewHolder mViewHolder;
    /**
     * Last toast made by showToastHelper, kept so a new one is not made while it is still on
     * screen.
     */
    private Toast toast;
    /**
     * Unregister confirmation, created on first need and reused for later removals; onPositive and
     * onNegative act on it.
     */
    private UnregisterDialogFragment dialog;
    /**
     * Entry being added, set by addToSchedule and read by showAlertMenuOrSetAlarm,
     * getScheduleItems and the reminder menu's click handler; cleared once a reminder choice is
     * saved.
     */
    private MyScheduleData myScheduleData;

    /**
     * Queues a ScheduleConnectionsRequest at most once per 20-second window, unless needRefresh
     * has flagged a forced update.
     */
    private ScheduleConnectionsUpdater scheduleConnectionsUpdater = new ScheduleConnectionsUpdater() {
        // 20,000,000,000 ns, that is 20 seconds, compared against System.nanoTime differences.
        private final long FREQUENCY = 20000000000L;
        private long lastUpdate = 0L;
        private boolean forceUpdate = false;

        @Override
        public void refresh() {
            performUpdate();
        }

        @Override
        public void needRefresh() {
            forceUpdate = true;
        }

        private void performUpdate() {
            // Example: a refresh 5 s after the last request is skipped unless forceUpdate is set,
            // while one 25 s after runs. The flag is cleared only when a request is actually
            // queued, so with a null context it stays pending.
            if ((!needToThrottle()) || (forceUpdate)) {
                if (mContext != null) {
                    new ScheduleConnectionsRequest(mContext, GlobalsUtil.GUIDE).queue();
                    lastUpdate = System.nanoTime();
                    forceUpdate = false;
                }
            }
        }

        private boolean needToThrottle() {
            // Throttled while 20 s or less have passed since the last queued request; nanoTime is
            // a monotonic clock, so wall-clock changes do not affect the window.
            return (FREQUENCY >= (System.nanoTime() - lastUpdate));
        }
    };

    /**
     * Lets the card ask for a connections update (throttled) or mark the next one as forced.
     */
    private interface ScheduleConnectionsUpdater {
        void refresh();

        void needRefresh();
    }

    /**
     * Reports to Now only when the adapter places the now row after the first position; a position
     * of 0 or less reports nothing.
     */
    public void showNowTime() {

        if (mAdapter != null) {
            int nowPosition = mAdapter.getNowPosition();
            if (nowPosition > 0) {
                Now.onNowTimeShown();
            }
        }
    }

    /**
     * Shows either the progress view or the list, never both. The Now check runs only when loading
     * ends, because the && stops at show being true; the constructors pass a null date only
     * together with show true.
     */
    public void showLoading(boolean show, LocalDate date) {
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
        mListView.setVisibility(!show ? View.VISIBLE : View.GONE);

        if (!show && Now.isNowTimePending(date)) {
            showNowTime();
        }
    }

    /**
     * Binds to the popular-sessions list and reuses an adapter the holder already has; viewHolder
     * must be a ViewHolderPopularSession, or the cast throws ClassCastException.
     */
    public SessionCardView(View view, Context context, RecyclerView.ViewHolder viewHolder) {

        mContext = context;
        mViewHolder = viewHolder;
        mListView = (RecyclerView) view.findViewById(R.id.popularSessionsView);
        progress = view.findViewById(R.id.progress);

        if (((ViewHolderPopularSession) viewHolder).getAdapter() == null) {
            showLoading(true, null);
        } else {
            setAdapter(((ViewHolderPopularSession) viewHolder).getAdapter(), ((ViewHolderPopularSession) viewHolder).getDate());
        }
    }

    /**
     * Binds to the upcoming-session list; a null adapter leaves the progress view showing until
     * setAdapter is called.
     */
    public SessionCardView(View view, Context context, RecyclerView.ViewHolder viewHolder, ScheduleRecyclerCursorAdapter adapter, LocalDate date) {
        mContext = context;
        mViewHolder = viewHolder;
        mListView = (RecyclerView) view.findViewById(R.id.upcomingSessionView);
        progress = view.findViewById(R.id.upComingSessionProgress);

        if (adapter == null) {
            showLoading(true, null);
        } else {
            setAdapter(adapter, date);
        }
    }

    /**
     * A new LinearLayoutManager is set on each call. adapter must be non-null, since the listener
     * calls below go through mAdapter.
     */
    public void setAdapter(ScheduleRecyclerCursorAdapter adapter, LocalDate date) {

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mListView.getContext());
        mListView.setLayoutManager(layoutManager);
        mListView.setAdapter(adapter);
        mAdapter = adapter;
        showLoading(false, date);
        // Queues a connections request only if 20 s have passed since the last one or a change has
        // forced it.
        scheduleConnectionsUpdater.refresh();
        mAdapter.setOnAddToMyScheduleListener(this);
        mAdapter.setOnRowSelectionListener(this);
    }

    @Override
    public void onItemClicked(Context context, int position) {
        // Disallowed rows show the adapter's toast message; allowed rows open EventActivity with
        // the row's item id.
        if (!mAdapter.isCheckItemAllowed(position)) {
            showToastHelper(context, position);
        } else {
            Intent intent = EventActivity.getIntent(context, GlobalsUtil.GUIDE.getGuideId(), mAdapter.getItemId(position));
            mContext.startActivity(intent);
        }
    }

    private void showToastHelper(Context context, int position) {
        // Skips a new toast while the previous one is still on screen, so repeated taps do not
        // stack toasts.
        boolean toastIsShowing = (toast != null && toast.getView().isShown());
        if (!toastIsShowing) {
            String msg = mAdapter.getItemClickToastMessage(position);
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            // An empty or null message leaves the toast made but not shown.
            if (!TextUtils.isEmpty(msg)) {
                toast.show();
            }
        }
    }

    @Override
    public void onAddToMySchedule(Context context, int position) {
        // Three outcomes: added and limited asks for confirmation before removing, added without a
        // limit removes at once, and not yet added starts the add flow.
        if (!mAdapter.isCheckItemAllowed(position)) {
            showToastHelper(context, position);
        } else {

            final boolean isAdded =
                    ScheduleUtil.isAddedToMySchedule(context, this.mAdapter.getItemId(position));
            final boolean isLimited = this.mAdapter.getIsItemLimited(position);

            if (isAdded && isLimited) {
                showConfirmation(this.mAdapter.getMyScheduleDataFrom(position), context);

            } else if (isAdded) {
                removeSchedule(context, this.mAdapter.getMyScheduleDataFrom(position));

            } else {
                addToSchedule(this.mAdapter.getMyScheduleDataFrom(position));
            }
        }
    }

    @Override
    public void onPositive() {
        // The stored entry is removed only while the dialog is still attached to an activity; the
        // dialog is dismissed either way.
        if (dialog != null) {
            final MyScheduleData data = dialog.getScheduleToRemove();
            if (data != null && dialog.getActivity() != null) {
                removeSchedule(dialog.getActivity(), dialog.getScheduleToRemove());
            }
            dialog.dismiss();
        }
    }

    @Override
    public void onNegative() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * setRetainInstance keeps the dialog fragment across configuration changes; the pending entry
     * is replaced on every call, so a reused dialog removes the latest tapped entry.
     */
    private void showConfirmation(final MyScheduleData data, Context context) {
        if (dialog == null) {
            dialog = UnregisterDialogFragment.create();
            dialog.setRetainInstance(true);
            dialog.setListener(this);
        }
        dialog.setScheduleToRemove(data);

        // Showing needs a FragmentActivity; with any other context the cast fails and the tap has
        // no effect.
        try {
            FragmentActivity activity = (FragmentActivity) context;
            dialog.show(activity.getSupportFragmentManager(), "UNREGISTER_DIALOG");
        } catch (ClassCastException e) {
            // not an activity context; the dialog is not shown
        }
    }

    /**
     * Stores the entry for the later steps, then checks it against the schedule; any conflict
     * shows the conflict dialog first, whose positive answer continues to the reminder step.
     */
    public void addToSchedule(MyScheduleData myScheduleData) {
        this.myScheduleData = myScheduleData;

        List<GuideEvent> conflicts = ScheduleUtil.getMyScheduleConflict(mContext,
                myScheduleData, GlobalsUtil.GUIDE);
        if (conflicts.size() > 0) {
            showConflictDialog(conflicts, myScheduleData);
        } else {
            showAlertMenuOrSetAlarm();
        }
    }

    private void showAlertMenuOrSetAlarm() {

        // When all of the entry's events are already past, it is added at once with a reminder of
        // 0 minutes and no menu is shown.
        if (ScheduleUtil.isAllEventsInPast(myScheduleData)) {
            scheduleConnectionsUpdater.needRefresh();
            MySchedulesModifier
                    .addMySchedules(myScheduleData, mContext,
                            new GuideGuideProvider(GlobalsUtil.GUIDE), 0);
            mAdapter.notifyDataSetChanged();
        } else {
            // show menu
            AlertDialog.Builder builderSingle = new AlertDialog.Builder(mContext);
            builderSingle.setTitle(mContext.getString(R.string.EVENT_MAKE_REMINDER_TITLE));

            // setup menu items ...
            final HashMap<String, HashMap<String, Integer>> myMenuItems = getScheduleItems();
            // HashMap keeps no key order, so the menu labels may appear in any order.
            String[] displayMenuItems = myMenuItems.keySet().toArray(new String[myMenuItems.keySet().size()]);

            final ArrayAdapter<String> arrayAdapter =
                    new ArrayAdapter<>(mContext, R.layout.reminder_dialog_item);
            arrayAdapter.addAll(displayMenuItems);

            // Add Adapter to the builder
            builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String selection = arrayAdapter.getItem(which);
                    // Each outer value holds a single entry keyed by the same label, so the label
                    // is looked up twice to reach its menu code.
                    HashMap<String, Integer> mySelectionMap = myMenuItems.get(selection);
                    Integer mySelection = mySelectionMap.get(selection);
                    int reminderValue = getAlertValue(mySelection);
                    // Cancel gives -1 and saves nothing; None gives 0 and saves without a
                    // reminder.
                    if (reminderValue != -1) {
                        scheduleConnectionsUpdater.needRefresh();
                        MySchedulesModifier.addMySchedules(myScheduleData, mContext,
                                new GuideGuideProvider(GlobalsUtil.GUIDE), reminderValue);
                        myScheduleData = null;
                        mAdapter.notifyDataSetChanged();
                        // Notification permission is asked only for a positive reminder, not for
                        // None.
                        if (reminderValue > 0) {
                            requestNotificationPermission();
                        }
                    }
                }
            });

            AlertDialog alertDialog = builderSingle.create();

            DisplayMetrics metrics = builderSingle.getContext().getResources()
                    .getDisplayMetrics();
            // Dialog window is 90% of the screen width and the full screen height; for example,
            // 1080 px wide gives 972.
            int maxWidth = (int) (metrics.widthPixels * 0.90);
            int maxHeight = metrics.heightPixels;
            alertDialog.getWindow().setLayout(maxWidth, maxHeight);

            alertDialog.show();
        }
    }

    /**
     * On Android 13 and later, asks for the permission that the reminder's notification needs
     * when the app does not hold it.
     */
    private void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            try {
                ActivityCompat.requestPermissions((Activity) mContext,
                        new String[] {Manifest.permission.POST_NOTIFICATIONS}, 0);
            } catch (ClassCastException e) {
                // not an activity context; nothing is asked
            }
        }
    }

    /**
     * Builds label to (label to menu code) maps from string and plural resources; two options with
     * the same text would overwrite each other, since the label is the key.
     */
    private HashMap<String, HashMap<String, Integer>> getScheduleItems() {
        Resources res = mContext.getResources();
        final HashMap<String, Integer> mapAsc = new HashMap<>();
        mapAsc.put(mContext.getString(R.string.EVENT_REMINDER_NONE),
                CONTEXT_MENU_NONE);// key = menu item names / value = ctx value associated with that name
        final HashMap<String, HashMap<String, Integer>> map = new HashMap<>();
        map.put(mContext.getString(R.string.EVENT_REMINDER_NONE), mapAsc);

        Calendar todaysDate = Calendar.getInstance();

        // Seconds between the entry's first start date (index 0) and now; for example, a start 3
        // days away gives 259200, which falls in the one-day branch.
        long timeDelta = (myScheduleData.getStartDate(0).getTime() - todaysDate.getTime().getTime()) / 1000;
        long oneDayInSeconds = 86400;
        // More than 1209600 s (two weeks) away: hour, day, week and two-week reminders. More than
        // a week: a week. More than a day: a day. Anything sooner, including past starts: 10, 15,
        // 30 minutes and one hour. "None" and Cancel are always added.
        if (timeDelta > oneDayInSeconds) {
            // Exactly 604800 s (seven days) still falls to the one-day option.
            if (timeDelta > 604800) {
                // Exactly 1209600 s (fourteen days) still counts as the one-week case.
                if (timeDelta <= 1209600) {

                    final HashMap<String, Integer> map2Asc = new HashMap<>();
                    map2Asc.put(res.getQuantityString(R.plurals.EVENT_REMINDER_WEEKS, 1, 1),
                            CONTEXT_MENU_WEEK);
                    map.put(res.getQuantityString(R.plurals.EVENT_REMINDER_WEEKS, 1, 1),
                            map2Asc);
                } else {

                    final HashMap<String, Integer> map2Asc = new HashMap<>();
                    map2Asc.put(res.getQuantityString(R.plurals.EVENT_REMINDER_HOURS, 1, 1),
                            CONTEXT_MENU_SIXTY);
                    map.put(res.getQuantityString(R.plurals.EVENT_REMINDER_HOURS, 1, 1),
                            map2Asc);

                    final HashMap<String, Integer> map3Asc = new HashMap<>();
                    map3Asc.put(res.getQuantityString(R.plurals.EVENT_REMINDER_DAYS, 1, 1),
                            CONTEXT_MENU_DAY);
                    map.put(res.getQuantityString(R.plurals.EVENT_REMINDER_DAYS, 1, 1),
                            map3Asc);

                    final HashMap<String, Integer> map4Asc = new HashMap<>();
                    map4Asc.put(res.getQuantityString(R.plurals.EVENT_REMINDER_WEEKS, 1, 1),
                            CONTEXT_MENU_WEEK);
                    map.put(res.getQuantityString(R.plurals.EVENT_REMINDER_WEEKS, 1, 1),
                            map4Asc);

                    final HashMap<String, Integer> map5Asc = new HashMap<>();
                    map5Asc.put(res.getQuantityString(R.plurals.EVENT_REMINDER_WEEKS, 2, 2),
                            CONTEXT_MENU_WEEKS);
                    map.put(res.getQuantityString(R.plurals.EVENT_REMINDER_WEEKS, 2, 2),
                            map5Asc);
                }
            } else {
                final HashMap<String, Integer> map2Asc = new HashMap<>();
                map2Asc.put(res.getQuantityString(R.plurals.EVENT_REMINDER_DAYS, 1, 1),
                        CONTEXT_MENU_DAY);
                map.put(res.getQuantityString(R.plurals.EVENT_REMINDER_DAYS, 1, 1),
                        map2Asc);
            }
        } else {

            final HashMap<String, Integer> map2Asc = new HashMap<>();
            map2Asc.put(res.getQuantityString(R.plurals.EVENT_REMINDER_MINUTES, 10, 10),
                    CONTEXT_MENU_TEN);
            map.put(res.getQuantityString(R.plurals.EVENT_REMINDER_MINUTES, 10, 10),
                    map2Asc);

            final HashMap<String, Integer> map3Asc = new HashMap<>();
            map3Asc.put(res.getQuantityString(R.plurals.EVENT_REMINDER_MINUTES, 15, 15),
                    CONTEXT_MENU_FIFTEEN);
            map.put(res.getQuantityString(R.plurals.EVENT_REMINDER_MINUTES, 15, 15),
                    map3Asc);

            final HashMap<String, Integer> map4Asc = new HashMap<>();
            map4Asc.put(res.getQuantityString(R.plurals.EVENT_REMINDER_MINUTES, 30, 30),
                    CONTEXT_MENU_THIRTY);
            map.put(res.getQuantityString(R.plurals.EVENT_REMINDER_MINUTES, 30, 30),
                    map4Asc);

            final HashMap<String, Integer> map5Asc = new HashMap<>();
            map5Asc.put(res.getQuantityString(R.plurals.EVENT_REMINDER_HOURS, 1, 1),
                    CONTEXT_MENU_SIXTY);
            map.put(res.getQuantityString(R.plurals.EVENT_REMINDER_HOURS, 1, 1),
                    map5Asc);
        }

        final HashMap<String, Integer> mapCancelAsc = new HashMap<>();
        mapCancelAsc.put(mContext.getString(R.string.CANCEL),
                CONTEXT_MENU_CANCEL);
        map.put(mContext.getString(R.string.CANCEL), mapCancelAsc);

        return map;
    }

    /**
     * The removal uses the application context, so the passed context only needs to supply it;
     * afterwards the connections refresh is forced and the list redrawn.
     */
    public void removeSchedule(Context context, MyScheduleData myScheduleData) {
        scheduleConnectionsUpdater.needRefresh();
        MySchedulesModifier.removeSchedules(myScheduleData,
                context.getApplicationContext(), GlobalsUtil.GUIDE.getProductIdentifier());
        mAdapter.notifyDataSetChanged();
    }

    private void showConflictDialog(final List<GuideEvent> conflicts, final MyScheduleData data) {
        // More than one position in the entry marks the conflict dialog as adding multiple events.
        final boolean isAddingMultipleEvents = data.getPositions().size() > 1;
        final ScheduleConflictDialogFragment dialog = new ScheduleConflictDialogFragment();
        final YesNoDialogFragment.YesNoListener dialogListener = new YesNoDialogFragment.YesNoListener() {
            @Override
            public void onPositive() {
                // Continues with myScheduleData, which addToSchedule set before calling here,
                // rather than with the data argument.
                showAlertMenuOrSetAlarm();
                dialog.dismiss();
            }

            @Override
            public void onNegative() {
                dialog.dismiss();
            }
        };
        dialog.setListener(dialogListener);
        dialog.setAddingMultipleEvents(isAddingMultipleEvents);
        dialog.setGuideEvents(conflicts);
        dialog.setRetainInstance(true);

        try {
            // Uses mContext, unlike showConfirmation, which uses the context of the tap; a
            // non-FragmentActivity context leaves the add unfinished.
            FragmentActivity activity = (FragmentActivity) mContext;
            dialog.show(activity.getSupportFragmentManager(), "FRAGMENT_SCHEDULE_CONFLICT");
        } catch (ClassCastException e) {
            // not an activity context; the dialog is not shown
        }
    }

    /**
     * Maps a menu code to minutes before the start; for example, CONTEXT_MENU_WEEK gives 24*60*7 =
     * 10080 and CONTEXT_MENU_WEEKS gives 20160. Unknown codes give 0, the same as None.
     */
    private static int getAlertValue(int anItem) {
        int alertValue = 0;
        switch (anItem) {
            case CONTEXT_MENU_TEN:
                alertValue = 10;
                break;
            case CONTEXT_MENU_FIFTEEN:
                alertValue = 15;
                break;
            case CONTEXT_MENU_THIRTY:
                alertValue = 30;
                break;
            case CONTEXT_MENU_SIXTY:
                alertValue = 60;
                break;
            case CONTEXT_MENU_DAY:
                alertValue = 24 * 60;
                break;
            case CONTEXT_MENU_DAYS:
                alertValue = 24 * 60 * 2;
                break;
            case CONTEXT_MENU_WEEK:
                alertValue = 24 * 60 * 7;
                break;
            case CONTEXT_MENU_WEEKS:
                alertValue = 24 * 60 * 7 * 2;
                break;
            case CONTEXT_MENU_NONE:
                alertValue = 0;
                break;
            case CONTEXT_MENU_CANCEL:
                alertValue = -1;
                break;
        }

        return alertValue;
    }

}
