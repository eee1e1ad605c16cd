/*
 * Collects pairs of a row position and a ScheduleRowData in two parallel lists. Index i of
 * getPositions matches index i in the getters.
 */
package com.sydato.android.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The sessions of one add to or removal from the user's schedule, each with its row position.
 */
public class MyScheduleData {
    private final List<Integer> mPositions = new ArrayList<>();
    private final List<ScheduleRowData> mRows = new ArrayList<>();

    /**
     * Appends to both lists together so they stay aligned. It returns this so calls can chain, and
     * entries keep the order they were added.
     */
    public MyScheduleData add(int position, ScheduleRowData row) {
        mPositions.add(position);
        mRows.add(row);
        return this;
    }

    public List<Integer> getPositions() {
        return mPositions;
    }

    public long getEventId(int index) {
        return mRows.get(index).getEventId();
    }

    public String getName(int index) {
        return mRows.get(index).getName();
    }

    public Date getStartDate(int index) {
        return mRows.get(index).getStartDate();
    }

    public Date getEndDate(int index) {
        return mRows.get(index).getEndDate();
    }
}
