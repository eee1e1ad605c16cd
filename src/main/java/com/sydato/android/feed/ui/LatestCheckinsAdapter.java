/*
 * Narrows the guide's attendee list to the people named in a set of check-ins. refresh resets the
 * inherited state and queues an attendee search over GlobalsUtil.GUIDE. onSearchAttendeesFinished
 * takes the attendees found and drops each one that matches no Attendance user. It then shows the
 * rest, merged with the user's connections when logged in. With no guide, refresh shows an empty
 * list instead.
 */
package com.sydato.android.feed.ui;

import android.content.Context;

import com.sydato.android.app.activity.attendees.AttendeesAdapter;
import com.sydato.android.app.activity.attendees.connectionuser.ConnectionUser;
import com.sydato.android.app.activity.attendees.connectionuser.GetConnectionUsers;
import com.sydato.android.feed.model.Author;
import com.sydato.android.feed.model.card.Attendance;
import com.sydato.android.model.PublicUser;
import com.sydato.android.persistence.SearchAllAsync;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.GlobalsUtil;

import java.util.Iterator;
import java.util.List;

/**
 * Lists the guide attendees that appear in the given check-ins.
 */
public class LatestCheckinsAdapter extends AttendeesAdapter {

    private List<Attendance> mAttendanceList;

    public LatestCheckinsAdapter(final Context context, List<Attendance> attendanceList) {
        super(context, null, false);
        mAttendanceList = attendanceList;
    }

    public void refresh() {
        // Inherited counters, items and connection map are reset so results from an earlier
        // refresh do not mix with the new search.
        mNumIncomingRequestsToShow = 0;
        mItemListAll.clear();
        mConnectionUserMap.clear();

        if (GlobalsUtil.GUIDE != null) {
            mCurrentSearch = new SearchAllAsync("", 0, GlobalsUtil.GUIDE, mContext);
            mCurrentSearch.setListener(searchAttendeesAsyncListener);
            mCurrentSearch.queue();

        } else {
            setAllItems(null);
        }
    }

    @Override
    protected void onSearchAttendeesFinished(final List<PublicUser> attendees) {
        // With a null attendance list nothing is set, so the rows keep what they had.
        if (mAttendanceList != null) {
            //Filter out people who we don't care about
            Iterator<PublicUser> iterator = attendees.iterator();
            while (iterator.hasNext()) {
                PublicUser publicUser = iterator.next();
                boolean isMatch = false;
                if (publicUser != null) {
                    for (Attendance attendance : mAttendanceList) {
                        if (attendance != null && attendance.getUser() != null) {
                            Author user = attendance.getUser();
                            int publicUserId = -1;
                            // A non-numeric attendee id leaves publicUserId at -1, so only the
                            // legacy id comparison can match that attendee.
                            try {
                                publicUserId = Integer.parseInt(publicUser.getId());
                            } catch (NumberFormatException e) {
                            }

                            if (user.getId() == publicUserId || user.getIdLegacy().equals(publicUser.getIdLegacy())) {
                                isMatch = true;
                            }
                        }
                    }

                    // An attendee is kept if any attendance user matches. For users with ids 5 and
                    // 9, attendee "9" stays, and "12" is removed unless a legacy id is equal.
                    if (!isMatch) {
                        iterator.remove();
                    }

                } else {
                    iterator.remove();
                }
            }

            if (SessionState.getInstance(mContext).isUserLoggedIn()) {
                // Only get the connections after we know the attendee info
                // we need that so we can match up connections with attendees
                new GetConnectionUsers(mContext, true, GlobalsUtil.GUIDE_ID) {
                    protected void onPostExecute(List<ConnectionUser> connectionUsers) {
                        // A null connection list leaves the adapter unchanged, so the filtered
                        // attendees are not shown.
                        if(connectionUsers != null){
                            setAttendeeAndConnectionItems(attendees, connectionUsers, false);
                        }

                    }
                }.execute();
            } else {
                setAllItems(attendees);
            }
        }
    }
}
