package com.sydato.android.activity;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each activity result to the observers registered on activityObservable.
 */
public class ObservableActivity extends AppCompatActivity {
    public final ActivityObservable activityObservable = new ActivityObservable();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A copy, since observers may unregister themselves while the result is handed on.
        for (ActivityDelegate observer : new ArrayList<>(activityObservable.mObservers)) {
            observer.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static class ActivityObservable {
        private final List<ActivityDelegate> mObservers = new ArrayList<>();

        public void register(ActivityDelegate observer) {
            mObservers.add(observer);
        }

        public void unregister(ActivityDelegate observer) {
            mObservers.remove(observer);
        }
    }
}
