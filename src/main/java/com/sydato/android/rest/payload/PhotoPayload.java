package com.sydato.android.rest.payload;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a photo upload: the guide's product identifier and the image file, Base64 encoded.
 */
public class PhotoPayload {
    @SerializedName("product_identifier")
    private final String mProductIdentifier;

    @SerializedName("image")
    private final String mImage;

    public PhotoPayload(String productIdentifier, String image) {
        mProductIdentifier = productIdentifier;
        mImage = image;
    }
}
