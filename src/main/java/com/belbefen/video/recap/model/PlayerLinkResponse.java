/*
 * A ProductResponse subtype with no fields of its own; VideoResponse extends it.
 */
package com.belbefen.video.recap.model;

public class PlayerLinkResponse extends ProductResponse {
    public PlayerLinkResponse(String productName, String productImageUrl, String productLinkUrl) {
        super(productName, productImageUrl, productLinkUrl);
    }
}
