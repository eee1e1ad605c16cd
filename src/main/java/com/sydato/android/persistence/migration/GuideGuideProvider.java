package com.sydato.android.persistence.migration;

import com.sydato.android.util.Guide;

/**
 * Hands a guide's identity to the code that stores schedule items for it.
 */
public class GuideGuideProvider {
    private final Guide mGuide;

    public GuideGuideProvider(Guide guide) {
        mGuide = guide;
    }

    public int getGuideId() {
        return mGuide.getGuideId();
    }

    public String getProductIdentifier() {
        return mGuide.getProductIdentifier();
    }
}
