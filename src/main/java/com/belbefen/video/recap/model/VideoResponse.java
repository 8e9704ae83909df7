package com.belbefen.video.recap.model;

/**
 * Every screen casts a VideoResponse to PlayerLinkResponse, so it is one.
 */
public class VideoResponse extends PlayerLinkResponse {
    public VideoResponse(String productName, String productImageUrl, String productLinkUrl) {
        super(productName, productImageUrl, productLinkUrl);
    }
}
