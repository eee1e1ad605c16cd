/*
 * Binds the upcoming-sessions card. It looks up a GuideEvent for each upcoming session id and
 * shows the time until the first one starts, or "NOW" when that event or its parsed date is
 * missing. The title is formatted with the number of ids. A "view all" link opens the schedule,
 * and an UpcomingSessionsAdapterView is built for the holder.
 */
package com.sydato.android.feed.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.ScheduleActivity;
import com.sydato.android.controller.Now;
import com.sydato.android.feed.model.card.UpcomingSession;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideEventDao;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.ScheduleUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;

public class ViewHolderUpcomingSession extends RecyclerView.ViewHolder {

    public static ViewHolderUpcomingSession create(ViewGroup parent) {
        return new ViewHolderUpcomingSession(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_card_upcoming_session, parent, false));
    }

    public static void configure(RecyclerView.ViewHolder viewHolder, UpcomingSession upcomingSession) {
        // Neither the context nor the holder is kept in a static field, which would outlive the
        // activity.
        Context context = viewHolder.itemView.getContext();
        DaoSession daoSession = GlobalsUtil.GUIDE.getDatabase(context).getSession();
        GuideEventDao guideEventDao = daoSession.getGuideEventDao();

        List<GuideEvent> events = new ArrayList<>();

        // unique() is called once per id, and an id with no row adds null, so the list keeps the
        // same size and order as the ids.
        for (Integer eventId : upcomingSession.getUpcomingSessionIds()) {
            events.add(guideEventDao.queryBuilder().where(GuideEventDao.Properties.Id.eq(eventId)).unique());
        }

        TextView upcomingSessionTitle = (TextView)viewHolder.itemView.findViewById(R.id.upcomingSessionTitle);
        TextView upcomingSessionStartTime = (TextView)viewHolder.itemView.findViewById(R.id.upcomingSessionTime);
        Date date = null;
        // events.get(0) needs at least one id. An empty id list throws IndexOutOfBoundsException
        // here.
        if (events.get(0) != null){
            date = DateUtil.getLocalizedDate(context, events.get(0).getLocalStartTimeString());

        }

        // "NOW" is used when there is no first event or DateUtil returns no date.
        upcomingSessionStartTime.setText(date != null? DateUtil.getFutureTimeDifferenceFromNow(date) : "NOW");

        TextView viewAllSessionView = (TextView)viewHolder.itemView.findViewById(R.id.viewAllSessions);
        viewAllSessionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewAllSessions(v.getContext());
            }
        });

        // The count comes from the ids, not the events found, so ids without a row still count.
        upcomingSessionTitle.setText(String.format(upcomingSessionTitle.getContext().getResources()
                .getString(R.string.UPCOMING_SESSION), upcomingSession.getUpcomingSessionIds().size()));

        // The instance is not stored here; it receives the context, holder and card data.
        new UpcomingSessionsAdapterView(context, viewHolder, upcomingSession);

    }

    public ViewHolderUpcomingSession(View itemView) {
        super(itemView);
    }

    /**
     * Opens the schedule for the current guide, passing the id as an int under "guideId".
     * Afterwards it saves today as the last viewed schedule date and passes today to
     * Now.showNowTime.
     */
    private static void viewAllSessions(Context context) {
        Intent intent = new Intent(context, ScheduleActivity.class);
        intent.putExtra("guideId", (int) GlobalsUtil.GUIDE_ID);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        ScheduleUtil.setLastViewedDate(context, LocalDate.now(), GlobalsUtil.GUIDE.getGuideId());
        Now.showNowTime(LocalDate.now());
    }

}
