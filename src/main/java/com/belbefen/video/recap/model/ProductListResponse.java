/*
 * Wraps a ProductResponse array as given; the getter returns that same array, not a copy.
 */
package com.belbefen.video.recap.model;

public class ProductListResponse {
    private final ProductResponse[] products;

    public ProductListResponse(ProductResponse[] products) {
        this.products = products;
    }

    public ProductResponse[] getProducts() {
        return products;
    }
}
