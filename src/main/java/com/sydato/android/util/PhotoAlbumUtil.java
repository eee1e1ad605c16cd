package com.sydato.android.util;

import android.content.Context;

import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.guide.GuideMenuItemDao;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The photo albums of the current guide: the menu items whose URL is an album's,
 * "guide://albums/<albumId>", in menu order.
 */
public class PhotoAlbumUtil {
    private static final String ALBUM_URL_PREFIX = "guide://albums/";
    private static final Pattern ALBUM_URL_PATTERN = Pattern.compile(Pattern.quote(ALBUM_URL_PREFIX) + "(\\d+)");

    public static List<GuideMenuItem> getGuideAlbums(Context context) {
        return GlobalsUtil.GUIDE.getDatabase(context).getSession().getGuideMenuItemDao().queryBuilder()
                .where(GuideMenuItemDao.Properties.Url.like(ALBUM_URL_PREFIX + "%"))
                .orderAsc(GuideMenuItemDao.Properties.Id)
                .list();
    }

    public static List<Long> getGuideAlbumIds(Context context) {
        List<Long> albumIds = new ArrayList<>();
        for (GuideMenuItem album : getGuideAlbums(context)) {
            albumIds.add(getAlbumId(album.getUrl()));
        }
        return albumIds;
    }

    /**
     * The album id of an album's URL, null for any other URL.
     */
    public static Long getAlbumId(String url) {
        Matcher matcher = ALBUM_URL_PATTERN.matcher(url);
        return matcher.matches() ? Long.valueOf(matcher.group(1)) : null;
    }
}
