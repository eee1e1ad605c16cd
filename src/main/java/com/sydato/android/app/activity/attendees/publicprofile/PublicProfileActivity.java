/*
 * Shows one attendee passed in as a Parcelable PublicUser extra. The name is always shown,
 * position and company only when the user has an AppProfile, and the avatar is loaded through
 * Picasso with a placeholder. start builds the intent and launches it.
 */
package com.sydato.android.app.activity.attendees.publicprofile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.feed.model.AppProfile;
import com.sydato.android.model.PublicUser;

/**
 * One attendee: avatar, name, position and company.
 */
public class PublicProfileActivity extends ObservableActivity {
    public static final String EXTRA_USER = "user";

    /**
     * NEW_TASK lets a non-Activity context start the screen.
     */
    public static void start(Context context, PublicUser user, long guideId) {
        Intent intent = new Intent(context, PublicProfileActivity.class);
        // The user goes in as a Parcelable and is read back with getParcelableExtra in onCreate.
        intent.putExtra(EXTRA_USER, user);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.PROFILE);
        setContentView(R.layout.activity_public_profile);

        // Requires the user extra that start puts in.
        PublicUser user = getIntent().getParcelableExtra(EXTRA_USER);
        ((TextView) findViewById(R.id.profileName)).setText(user.getName());
        AppProfile appProfile = user.getAppProfile();
        // Without an app profile, the position and company views are left unset.
        if (appProfile != null) {
            ((TextView) findViewById(R.id.profilePosition)).setText(appProfile.getPosition());
            ((TextView) findViewById(R.id.profileCompany)).setText(appProfile.getCompany());
        }
        Picasso.with(this).load(user.getAvatarUrl()).placeholder(R.drawable.avatar_placeholder)
                .into((ImageView) findViewById(R.id.profileAvatar));
    }
}
