package com.belbefen.video.recap.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One show, episode or link: its name, an image URL (or a host tag) and its link. Parcelable, so
 * lists of them travel between screens as the "serial" extra.
 */
public class ProductResponse implements Parcelable {
    private final String productName;
    private final String productImageUrl;
    private final String productLinkUrl;

    public ProductResponse(String productName, String productImageUrl, String productLinkUrl) {
        this.productName = productName;
        this.productImageUrl = productImageUrl;
        this.productLinkUrl = productLinkUrl;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductImageUrl() {
        return productImageUrl;
    }

    public String getProductLinkUrl() {
        return productLinkUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productName);
        dest.writeString(productImageUrl);
        dest.writeString(productLinkUrl);
    }

    public static final Creator<ProductResponse> CREATOR = new Creator<ProductResponse>() {
        @Override
        public ProductResponse createFromParcel(Parcel in) {
            return new ProductResponse(in.readString(), in.readString(), in.readString());
        }

        @Override
        public ProductResponse[] newArray(int size) {
            return new ProductResponse[size];
        }
    };
}
