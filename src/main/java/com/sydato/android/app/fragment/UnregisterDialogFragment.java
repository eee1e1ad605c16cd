package com.sydato.android.app.fragment;

import com.sydato.android.R;
import com.sydato.android.model.MyScheduleData;

/**
 * Asks before a session with limited seats is taken out of the user's schedule.
 */
public class UnregisterDialogFragment extends YesNoDialogFragment {
    private MyScheduleData mScheduleToRemove;

    public static UnregisterDialogFragment create() {
        return new UnregisterDialogFragment();
    }

    public void setScheduleToRemove(MyScheduleData data) {
        mScheduleToRemove = data;
    }

    public MyScheduleData getScheduleToRemove() {
        return mScheduleToRemove;
    }

    @Override
    protected String getMessage() {
        return getString(R.string.SCHEDULE_UNREGISTER, mScheduleToRemove.getName(0));
    }
}
