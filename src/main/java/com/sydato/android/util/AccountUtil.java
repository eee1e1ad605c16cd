/*
 * Puts a user's avatar into an ImageView. When a URL is given, Picasso loads the picture. A
 * LetterDrawable showing the name's initial on a coloured circle is used when there is no URL,
 * while loading, and after a failed load. The drawable sizes itself to whatever bounds the view
 * gives it.
 */
package com.sydato.android.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sydato.android.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class AccountUtil {

    /**
     * Shows the avatar picture, loaded by Picasso; without a picture, or while and if it fails to
     * load, the first letter of the name on a round badge. skipMemoryCache loads the picture anew.
     */
    public static void setAvatarThumbnail(Context context, ImageView avatarView, String avatarUrl, String name, boolean skipMemoryCache) {
        Drawable letter = new LetterDrawable(context, name);
        if (TextUtils.isEmpty(avatarUrl)) {
            // Cancelling first keeps an earlier Picasso request for this same view, for example a
            // recycled row, from finishing later and replacing the letter.
            Picasso.with(context).cancelRequest(avatarView);
            avatarView.setImageDrawable(letter);
        } else {
            RequestCreator request = Picasso.with(context).load(avatarUrl).placeholder(letter).error(letter);
            if (skipMemoryCache) {
                // NO_CACHE skips the lookup in Picasso's memory cache, so a changed picture at an
                // unchanged URL is fetched again instead of showing the old bitmap.
                request.memoryPolicy(MemoryPolicy.NO_CACHE);
            }
            request.into(avatarView);
        }
    }

    /**
     * The first letter of a name, upper case, on a filled circle.
     */
    private static class LetterDrawable extends Drawable {
        private final String mLetter;
        private final Paint mBgdPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        LetterDrawable(Context context, String name) {
            // Takes the first character after trimming. A null, empty or all-blank name gives an
            // empty letter, because min(1, 0) is 0. Example: "  alice" gives "A".
            mLetter = TextUtils.isEmpty(name) ? "" : name.trim().substring(0, Math.min(1, name.trim().length())).toUpperCase();
            mBgdPaint.setColor(ContextCompat.getColor(context, R.color.avatar_letter_bgd));
            mTextPaint.setColor(ContextCompat.getColor(context, R.color.avatar_letter_text));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            // The circle fills the shorter side: bounds of 100 by 80 give radius 40, centred at
            // (50, 40).
            float radius = Math.min(bounds.width(), bounds.height()) / 2f;
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, mBgdPaint);
            // Text size equals the radius, so the letter scales with the badge. The baseline is
            // moved down by half of ascent plus descent (ascent is negative) to centre the glyph
            // vertically.
            mTextPaint.setTextSize(radius);
            canvas.drawText(mLetter, bounds.exactCenterX(),
                    bounds.exactCenterY() - (mTextPaint.ascent() + mTextPaint.descent()) / 2f, mTextPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            mBgdPaint.setAlpha(alpha);
            mTextPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            // Only the circle takes the colour filter; the letter keeps its own colour.
            mBgdPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent because the corners outside the circle are not drawn.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
