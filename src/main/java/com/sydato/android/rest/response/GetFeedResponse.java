/*
 * Gson model of a feed reply: a count and the list of cards. The cards array goes through
 * CardsDeserializer, which reads each element's card_type, looks it up in sFeedCardTypeMap and has
 * the Gson context build that FeedCard subclass. Unknown or missing types fall back to FeedCard
 * itself. The map is filled once when the class loads and then wrapped read-only, so lookups work
 * but additions throw.
 */
package com.sydato.android.rest.response;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.sydato.android.feed.model.card.AdminPost;
import com.sydato.android.feed.model.card.CheckIn;
import com.sydato.android.feed.model.card.FeedCard;
import com.sydato.android.feed.model.card.LatestCheckIn;
import com.sydato.android.feed.model.card.MostPopularSessions;
import com.sydato.android.feed.model.card.Photos;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.feed.model.card.UpcomingSession;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The feed of a guide: its cards, newest first, and how many there are. Each card is read into
 * the class that sFeedCardTypeMap gives for its card_type; other types are read as a plain
 * FeedCard.
 */
public class GetFeedResponse {

    public static final Map<String, Class<? extends FeedCard>> sFeedCardTypeMap;
    static {
        Map<String, Class<? extends FeedCard>> map = new HashMap<>();
        map.put("comment", Post.class);
        map.put("admin_post", AdminPost.class);
        map.put("check_in", CheckIn.class);
        map.put("latest_check_in", LatestCheckIn.class);
        map.put("most_recent_photo", Photos.class);
        // Both photo card types are read into the same Photos class.
        map.put("most_popular_photo", Photos.class);
        map.put("upcoming_session", UpcomingSession.class);
        map.put("most_popular_session", MostPopularSessions.class);
        // join_the_fun has no subclass; mapping it to FeedCard gives the same result as the
        // fallback and only marks it as a known type.
        map.put("join_the_fun", FeedCard.class);
        sFeedCardTypeMap = Collections.unmodifiableMap(map);
    }

    @SerializedName("count")
    private int mCount;

    /**
     * JsonAdapter routes only this field through CardsDeserializer; count is read by Gson's
     * default handling.
     */
    @SerializedName("cards")
    @JsonAdapter(CardsDeserializer.class)
    private List<FeedCard> mCards;

    public int getCount() {
        return mCount;
    }

    public List<FeedCard> getCards() {
        return mCards;
    }

    static class CardsDeserializer implements JsonDeserializer<List<FeedCard>> {
        @Override
        public List<FeedCard> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            List<FeedCard> cards = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray()) {
                // A missing or JSON-null card_type gives a null class, as does a type absent from
                // the map, and both cases end as a plain FeedCard. Example: "check_in" gives
                // CheckIn, while "poll" or no card_type gives FeedCard. getAsJsonObject requires
                // every array element to be an object.
                JsonElement cardType = element.getAsJsonObject().get("card_type");
                Class<? extends FeedCard> clazz = cardType != null && !cardType.isJsonNull() ?
                        sFeedCardTypeMap.get(cardType.getAsString()) : null;
                // The context reads the whole element with the chosen class, so the subclass's own
                // fields are filled; cards keep the array's order.
                cards.add((FeedCard) context.deserialize(element, clazz != null ? clazz : FeedCard.class));
            }
            return cards;
        }
    }
}
