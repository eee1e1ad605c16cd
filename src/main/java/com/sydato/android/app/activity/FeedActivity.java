/*
 * Entry screen. It reads the guide id and product identifier from the launching intent, falling
 * back to resource defaults, and stores a Guide built from them in GlobalsUtil; only then does it
 * show FeedFragment. The globals are set on every onCreate, before the fragment is added, so code
 * that reads GlobalsUtil.GUIDE after this screen is created finds the guide.
 */
package com.sydato.android.app.activity;

import android.os.Bundle;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.fragment.FeedFragment;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;

import org.joda.time.DateTimeZone;

/**
 * The start: sets the current guide from the intent's extras (defaults in res values) and shows
 * its feed.
 */
public class FeedActivity extends ObservableActivity {
    public static final String EXTRA_GUIDE_ID = "guideId";
    public static final String EXTRA_PRODUCT_IDENTIFIER = "productIdentifier";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int guideId = getIntent().getIntExtra(EXTRA_GUIDE_ID, getResources().getInteger(R.integer.default_guide_id));
        String productIdentifier = getIntent().getStringExtra(EXTRA_PRODUCT_IDENTIFIER);
        // getStringExtra gives null when the extra is absent, and only then is the string resource
        // used.
        if (productIdentifier == null) {
            productIdentifier = getString(R.string.default_product_identifier);
        }
        // The time zone and icon path always come from resources, whatever guide id the intent
        // carries.
        GlobalsUtil.GUIDE = new Guide(this, guideId, productIdentifier, new Guide.Summary(
                DateTimeZone.forID(getString(R.string.default_guide_time_zone)), getString(R.string.default_guide_icon_path)));
        GlobalsUtil.GUIDE_ID = guideId;

        // On a restore, the fragment manager brings back the old FeedFragment, so adding one again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new FeedFragment())
                    .commit();
        }
    }
}
