/*
 * A ProductResponse subtype that adds nothing; only its type sets it apart.
 */
package com.belbefen.video.recap.model;

public class BusinessLinkResponse extends ProductResponse {
    public BusinessLinkResponse(String productName, String productImageUrl, String productLinkUrl) {
        super(productName, productImageUrl, productLinkUrl);
    }
}
