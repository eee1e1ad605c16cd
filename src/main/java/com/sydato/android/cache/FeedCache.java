/*
 * Caches the FeedCard objects of one guide in a database named "feed:<guideId>", under keys of the
 * form "feed:<guideId>:<score>:<cardType>". getCards lists the keys under that prefix and takes
 * the card type from the last key segment. It looks up the concrete class in
 * GetFeedResponse.sFeedCardTypeMap, reads each card as that class, and sorts the cards by score,
 * highest first.
 */
package com.sydato.android.cache;

import android.content.Context;

import com.sydato.android.feed.model.card.FeedCard;
import com.sydato.android.rest.response.GetFeedResponse;
import com.snappydb.SnappydbException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedCache extends Cache {
    private static final String DB_NAME = "feed";
    /**
     * Greedy groups leave group 1 as the text after the last colon: "feed:7:2.5:comment" gives
     * "comment".
     */
    private static final Pattern CARD_TYPE_FROM_KEY_PATTERN = Pattern.compile(".*:.*:.*:(.*)");

    public FeedCache(Context context, long guideId) {
        super(context, String.format("%s:%s", DB_NAME, guideId));
    }

    public List<FeedCard> getCards() {
        List<FeedCard> feedCards = new ArrayList<FeedCard>();

        try {
            // Uses the handle opened by the constructor; no open() precedes this loop.
            for (String key : mDb.findKeys(mDbName)) {
                String cardType = parseCardTypeFromKey(key);
                if (GetFeedResponse.sFeedCardTypeMap.containsKey(cardType)) {
                    // Keys whose type is not in sFeedCardTypeMap are skipped.
                    feedCards.add(0, (FeedCard) read(key, GetFeedResponse.sFeedCardTypeMap.get(cardType)));
                }
            }
            // The keys' order is not the scores' order: the feed's order is highest score first.
            Collections.sort(feedCards, new Comparator<FeedCard>() {
                @Override
                public int compare(FeedCard a, FeedCard b) {
                    // Comparing b to a makes the order descending: cards scored 1.0 and 3.0 come
                    // out as 3.0 then 1.0.
                    return Double.compare(b.getScore(), a.getScore());
                }
            });
        } catch (SnappydbException e) {
            e.printStackTrace();
        }

        return feedCards;
    }

    @Override
    protected String generateKey(Object object) {
        FeedCard feedCard = (FeedCard) object;
        // A card with score 2.5 and type "comment" yields "2.5:comment"; two cards sharing both
        // values overwrite each other.
        return String.format("%s:%s", feedCard.getScore(), feedCard.getCardType());
    }

    /**
     * Returns null when the key has fewer than three colons, and that card type is not found in
     * the map.
     */
    private String parseCardTypeFromKey(String key) {
        String cardType;

        Matcher m = CARD_TYPE_FROM_KEY_PATTERN.matcher(key);
        if (m.find()) {
            cardType = m.group(1);
        } else {
            cardType = null;
        }

        return cardType;
    }
}
