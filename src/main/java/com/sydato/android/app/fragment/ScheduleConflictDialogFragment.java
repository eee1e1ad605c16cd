/*
 * Builds the conflict question from the session names set before the dialog is shown. The
 * multiple-events flag picks between two message strings.
 */
package com.sydato.android.app.fragment;

import android.text.TextUtils;

import com.sydato.android.R;
import com.sydato.android.guide.GuideEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks whether to add sessions that overlap sessions already in the user's schedule.
 */
public class ScheduleConflictDialogFragment extends YesNoDialogFragment {
    private boolean mAddingMultipleEvents;
    private List<GuideEvent> mGuideEvents = new ArrayList<>();

    public void setAddingMultipleEvents(boolean addingMultipleEvents) {
        mAddingMultipleEvents = addingMultipleEvents;
    }

    public void setGuideEvents(List<GuideEvent> guideEvents) {
        mGuideEvents = guideEvents;
    }

    @Override
    protected String getMessage() {
        List<String> names = new ArrayList<>();
        for (GuideEvent event : mGuideEvents) {
            names.add(event.getName());
        }
        // Names are joined with a comma and a space, so sessions "Keynote" and "Lunch" fill the
        // string as "Keynote, Lunch". With no sessions the argument is an empty string.
        return getString(mAddingMultipleEvents ? R.string.SCHEDULE_CONFLICT_MULTIPLE : R.string.SCHEDULE_CONFLICT,
                TextUtils.join(", ", names));
    }
}
