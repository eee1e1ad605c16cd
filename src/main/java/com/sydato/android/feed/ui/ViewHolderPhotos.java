/*
 * Binds a photo card that shows up to three photos, each with its own like heart. configure sets
 * the header text from the view type and weights the grid's first column by photo count. It then
 * walks the photos and fills slots 1 to 3 with an image, like count, heart state and click
 * handlers. A heart tap runs likePhoto: a logged-out user gets a dialog that registers a one-shot
 * activity-result observer and starts login, retrying the like on success. A logged-in user sends
 * a like request; its callback flips the heart using the Boolean stored in the heart's tag,
 * adjusts the count and writes both the like cache and the feed cache. The static likeCache is
 * reassigned by configure and updateLikeCache and read by updateHeartDrawable.
 */
package com.sydato.android.feed.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.photos.GalleryActivity;
import com.sydato.android.app.activity.registration.LoginActivity;
import com.sydato.android.cache.FeedCache;
import com.sydato.android.cache.LikeCache;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.feed.FeedAdapterItem;
import com.sydato.android.feed.model.Photo;
import com.sydato.android.feed.model.card.Photos;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.LikeApi;
import com.sydato.android.rest.model.Like;
import com.sydato.android.rest.payload.LikePayload;
import com.sydato.android.util.ColorUtil;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.DeviceUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.PhotoAlbumUtil;
import com.sydato.android.util.ToastUtil;
import com.squareup.picasso.Picasso;

import retrofit2.Response;

public class ViewHolderPhotos extends RecyclerView.ViewHolder {

    /**
     * Request code for the login screen; the observer retries the like only when a result arrives
     * with this code.
     */
    private static final int LOGIN_REQUEST_CODE_LIKE = 11;
    /**
     * Static, so it is shared by every photo card and holds whichever cache was fetched last.
     */
    private static LikeCache likeCache;
    /**
     * First-column weights for the grid: 1 when the card has at most two photos, 2 when it has
     * more.
     */
    private static float FIRST_PHOTO_COLUMN_WEIGHT_2_PHOTOS = 1f;
    private static float FIRST_PHOTO_COLUMN_WEIGHT_3_PHOTOS = 2f;

    public ViewHolderPhotos(View itemView) {
        super(itemView);
    }

    public static ViewHolderPhotos create(ViewGroup parent) {
        ViewHolderPhotos viewHolderPhotos = new ViewHolderPhotos(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_card_photos, parent, false));
        // this card is always bound fresh instead of being recycled
        viewHolderPhotos.setIsRecyclable(false);
        return viewHolderPhotos;
    }

    public static void configure(RecyclerView.ViewHolder viewHolder, int viewType, Photos photos) {
        // A null or empty photo list returns before anything is touched, so the card keeps
        // whatever it showed before.
        if (photos == null || photos.getPhotos() == null || photos.getPhotos().isEmpty()) {
            return;
        }

        String text = "";
        final Resources res = viewHolder.itemView.getResources();
        TextView timeText = (TextView) viewHolder.itemView.findViewById(R.id.feedPhotoCardTime);
        // PHOTOS_ADDED shows its plural for the photo count and the age of the first photo.
        // PHOTOS_POPULAR shows its text and hides the time. Any other type leaves the text empty
        // and the time visibility unchanged.
        switch (viewType) {
            case FeedAdapterItem.PHOTOS_ADDED:
                text = res.getQuantityString(R.plurals.PHOTOS_ADDED, photos.getPhotos().size(), photos.getPhotos().size());
                // The age shown is that of the first photo in the list, even if that photo has no
                // image and is skipped below.
                timeText.setText(DateUtil.getTimeDifferenceFromNow(photos.getPhotos().get(0).getCreatedAt()));
                timeText.setVisibility(View.VISIBLE);
                break;
            case FeedAdapterItem.PHOTOS_POPULAR:
                text = res.getString(R.string.PHOTOS_POPULAR);
                timeText.setVisibility(View.GONE);
                break;
        }

        TextView photoCardTextView = (TextView) viewHolder.itemView.findViewById(R.id.feedPhotoCardText);
        photoCardTextView.setText(text);

        final ImageView imageView1 = (ImageView) viewHolder.itemView.findViewById(R.id.feedPhotoCardImage1);
        final ImageView imageView2 = (ImageView) viewHolder.itemView.findViewById(R.id.feedPhotoCardImage2);
        final ImageView imageView3 = (ImageView) viewHolder.itemView.findViewById(R.id.feedPhotoCardImage3);
        final View imageViewContainer1 = viewHolder.itemView.findViewById(R.id.feedPhotoCardImageContainer1);
        final View imageViewContainer2 = viewHolder.itemView.findViewById(R.id.feedPhotoCardImageContainer2);
        final View imageViewContainer3 = viewHolder.itemView.findViewById(R.id.feedPhotoCardImageContainer3);

        // Slots 2 and 3 start hidden and are shown again only as photos fill them, so a card with
        // one usable photo shows slot 1 alone.
        imageViewContainer2.setVisibility(View.GONE);
        imageViewContainer3.setVisibility(View.GONE);
        GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) imageViewContainer1.getLayoutParams();
        // The weight counts every photo, including those without an image: with 3 photos the first
        // column gets spec(0, 2f), with 2 it gets spec(0, 1f).
        layoutParams.columnSpec = GridLayout.spec(0, photos.getPhotos().size() > 2 ? FIRST_PHOTO_COLUMN_WEIGHT_3_PHOTOS : FIRST_PHOTO_COLUMN_WEIGHT_2_PHOTOS);
        imageViewContainer1.setLayoutParams(layoutParams);

        // Each heart container holds the same inner ids, so each lookup goes through its outer
        // container first to reach the right heart and count.
        final ImageView heartIcon1 = (ImageView)viewHolder.itemView.findViewById(R.id.feedPhotoCardHeart1).findViewById(R.id.feedPhotoHeart);
        final ImageView heartIcon2 = (ImageView)viewHolder.itemView.findViewById(R.id.feedPhotoCardHeart2).findViewById(R.id.feedPhotoHeart);
        final ImageView heartIcon3 = (ImageView)viewHolder.itemView.findViewById(R.id.feedPhotoCardHeart3).findViewById(R.id.feedPhotoHeart);
        final TextView heartText1 = (TextView)viewHolder.itemView.findViewById(R.id.feedPhotoCardHeart1).findViewById(R.id.feedPhotoLikeCount);
        final TextView heartText2 = (TextView)viewHolder.itemView.findViewById(R.id.feedPhotoCardHeart2).findViewById(R.id.feedPhotoLikeCount);
        final TextView heartText3 = (TextView)viewHolder.itemView.findViewById(R.id.feedPhotoCardHeart3).findViewById(R.id.feedPhotoLikeCount);

        // get like cache to check whether photo is liked
        likeCache = LikeCache.getLikeCacheForCurrentUser(viewHolder.itemView.getContext());
        final Context context = viewHolder.itemView.getContext();

        // i counts filled slots, not list positions; it rises only after a photo is placed, so
        // photos with a null image are skipped without using up a slot.
        int i = 1;
        for (final Photo photo: photos.getPhotos()) {
            if (photo.getImage() == null) {
                continue;
            }
            // Starts at slot 1's view; cases 2 and 3 switch to their own view and also reveal
            // their container.
            ImageView imageView = imageView1;
            switch (i) {
                case 1:
                    updateHeartDrawable(heartIcon1, photo);
                    setLikeText(context, heartText1, photo.getLikeCount());
                    heartIcon1.setOnClickListener(getLikeClickListener(photo, photos, heartText1));
                    break;
                case 2:
                    imageView = imageView2;
                    imageViewContainer2.setVisibility(View.VISIBLE);
                    setLikeText(context, heartText2, photo.getLikeCount());
                    updateHeartDrawable(heartIcon2, photo);
                    heartIcon2.setOnClickListener(getLikeClickListener(photo, photos, heartText2));
                    break;
                case 3:
                    imageView = imageView3;
                    imageViewContainer3.setVisibility(View.VISIBLE);
                    setLikeText(context, heartText3, photo.getLikeCount());
                    updateHeartDrawable(heartIcon3, photo);
                    heartIcon3.setOnClickListener(getLikeClickListener(photo, photos, heartText3));
                    break;
                default:
                    // Photos past the third have no slot.
                    continue;
            }
            // Opens the gallery at this photo within its album, with the guide id cast to int.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GalleryActivity.start(photo.getId(), photo.getAlbumId(),
                            (int) GlobalsUtil.GUIDE_ID, context);
                }
            });

            // The placeholder color is the secondary icon color darkened by a float read from a
            // dimension resource, with references resolved.
            final TypedValue outValue = new TypedValue();
            res.getValue(R.dimen.image_placeholder_bgd_darken_amount, outValue, true);
            float darkenAmount = outValue.getFloat();
            int placeholderColor = ColorUtil.darken(res.getColor(R.color.app_bgd_icon_secondary), darkenAmount);

            // fit and centerCrop size the large image to the view's bounds, cropping any overflow.
            Picasso.with(context).load(photo.getImage().getLargeUrl())
                    .placeholder(new ColorDrawable(placeholderColor))
                    .fit()
                    .centerCrop()
                    .into(imageView);
            ++i;
        }


        View viewAllPhotos = viewHolder.itemView.findViewById(R.id.viewAllPhotosButton);
        viewAllPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the URL of the first guide album; this assumes getGuideAlbums returns at
                // least one album.
                UriLauncher.launch(
                        PhotoAlbumUtil.getGuideAlbums(context).get(0).getUrl(),  context);
            }
        });

    }

    /**
     * Sets the filled or empty heart and stores the liked state as a Boolean tag; likePhoto and
     * its callback read that tag as the current state. A null cache counts as not liked.
     */
    private static void updateHeartDrawable(ImageView imageView, Photo photo) {
        boolean isLiked = likeCache != null && likeCache.isPhotoLiked(photo.getId());

        imageView.setImageDrawable(imageView.getResources()
                .getDrawable(isLiked ?
                        R.drawable.ic_photo_heart_filled :
                        R.drawable.ic_photo_heart_empty));
        imageView.setTag(isLiked);
    }

    /**
     * Wraps likePhoto in a click listener, passing the clicked heart view so the callback can flip
     * that heart.
     */
    private static View.OnClickListener getLikeClickListener(final Photo photo,
                                                             final Photos photos,
                                                             final TextView likeTextView) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                likePhoto(photo, photos, likeTextView, v);
            }
        };
    }

    /**
     * Registers a one-shot observer on the context, which must be an ObservableActivity for these
     * casts to work. The observer unregisters itself on any activity result. It retries the like
     * only for RESULT_OK with LOGIN_REQUEST_CODE_LIKE.
     */
    private static void attachObserver(final Photo photo, final Photos photos, final TextView likeText, final  View heartView) {
        final Context context = likeText.getContext();
        ActivityDelegate activityObserver = new ActivityDelegate.Observer() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && requestCode == LOGIN_REQUEST_CODE_LIKE) {
                    likePhoto(photo, photos, likeText, heartView);
                }
                ((ObservableActivity) context).activityObservable.unregister(this);
                // Returns whatever the base observer returns, so this observer does not claim the
                // result for itself.
                return super.onActivityResult(requestCode, resultCode, data);
            }
        };
        ((ObservableActivity) context).activityObservable.register(activityObserver);
    }


    /**
     * A logged-out user is asked to log in first; otherwise a like or unlike request goes out
     * asynchronously and the UI and caches change only in the success callback.
     */
    private static void likePhoto(final Photo photo, final Photos photos, final TextView likeText, final View heartView) {
        final Context context = likeText.getContext();
        if (!SessionState.getInstance(context)
                .isUserLoggedIn()) {

            new AlertDialog.Builder(context)
                    .setMessage(context.getResources()
                            .getString(R.string.LOGIN_TO_LIKE_PHOTO))
                    .setPositiveButton(R.string.LOG_IN, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            attachObserver(photo, photos, likeText, heartView);
                            // The observer is registered before login starts so the result cannot
                            // arrive unobserved; this casts the context to Activity for
                            // startForResult.
                            LoginActivity.startForResult((Activity) context, LOGIN_REQUEST_CODE_LIKE);
                        }
                    })
                    .setNegativeButton(R.string.CANCEL, null)
                    .show();
        } else {
            // The session data is sent as the header argument of the like call, alongside the
            // device id.
            String gbstHeader = SessionState.getInstance(context).getData();
            final RestClient client = new RestClient(LikePayload.class);

            RestClient.RestCallback likeCallback = new RestClient.RestCallback() {
                @Override
                public void onSuccess(Response<Object> response) {
                    if (response.body() != null) {
                        int likeCount = photo.getLikeCount();
                        // check and toggle heart icon on UI
                        boolean isLiked = false;
                        // Flips the tagged state: a TRUE tag becomes false and a FALSE tag becomes
                        // true. A missing or non-Boolean tag leaves isLiked false and the tag
                        // unchanged.
                        Object tagObject = heartView.getTag();
                        if (tagObject != null && tagObject instanceof Boolean) {
                            isLiked = !(Boolean) tagObject;
                            heartView.setTag(isLiked);
                        }
                        ((ImageView)heartView)
                                .setImageDrawable(context.getResources().getDrawable(isLiked ?
                                        R.drawable.ic_photo_heart_filled : R.drawable.ic_photo_heart_empty));
                        // With 4 likes and a tag of false, isLiked becomes true and the count goes
                        // to 5; an unlike from 5 goes back to 4.
                        likeCount += isLiked ? 1 : -1;
                        photo.setLikeCount(likeCount);

                        // update models locally
                        updateLikeCache(context, photo.getId(), isLiked);
                        // The whole Photos card is written so the cached feed carries the new
                        // count stored on the photo.
                        updateFeedCache(context, photos);

                        // update like count on UI
                        setLikeText(context, likeText, likeCount);
                    } else {
                        // A success response with no body changes nothing except showing an error
                        // toast.
                        ToastUtil.showToastBottom(context, R.string.ERROR);
                    }
                }

                @Override
                public void onFailure(Response<Object> response) {
                    client.onApiCallFailure(context, response.message());
                }

                @Override
                public void onFailure(Throwable t) {
                    client.onApiCallFailure(context, t.getLocalizedMessage());
                }
            };

            client.setCallback(likeCallback);

            client.requestAsync(LikeApi.class,
                    "like",
                    gbstHeader,
                    DeviceUtil.getDeviceId(context),
                    new LikePayload(photo.getId(), Like.ContentType.PHOTO, !Boolean.TRUE.equals(heartView.getTag())));
        }
    }

    /**
     * Zero likes shows the LIKE label; any other count uses the LIKES plural, so 1 and 7 each get
     * their own plural form filled with the number.
     */
    private static void setLikeText(Context context, TextView textView, int numLikes) {

        textView.setText(numLikes == 0 ? context.getResources().getString(R.string.LIKE) :
                context.getResources().getQuantityString(R.plurals.LIKES, numLikes, numLikes));
    }

    /**
     * Re-fetches the cache into the static field and updates this photo's Like. If none exists, a
     * new one is created with content type PHOTO and the photo id. The liked flag is then set, the
     * Like is written and the cache is closed.
     */
    private static void updateLikeCache(Context context, int photoId, boolean liked) {
        likeCache = LikeCache.getLikeCacheForCurrentUser(context);
        if (likeCache != null) {
            Like like = likeCache.getPhotoLike(photoId);
            if (like == null) {
                like = new Like();
                like.setContentType(Like.ContentType.PHOTO);
                like.setObjectId(photoId);
            }
            like.setLiked(liked);
            likeCache.write(like);
            likeCache.close();
        }
    }

    private static void updateFeedCache(Context context, Photos photos) {
        // Writes the updated card into the feed cache for the current guide id, then closes the
        // cache.
        FeedCache feedCache = new FeedCache(context, GlobalsUtil.GUIDE_ID);
        if (feedCache != null) {
            feedCache.write(photos);
            feedCache.close();
        }
    }
}
