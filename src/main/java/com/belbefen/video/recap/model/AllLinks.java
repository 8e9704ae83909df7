/*
 * Holds a mutable list of ProductResponse that starts out empty rather than null.
 */
package com.belbefen.video.recap.model;

import java.util.ArrayList;

public class AllLinks {
    private ArrayList<ProductResponse> products = new ArrayList<>();

    public ArrayList<ProductResponse> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<ProductResponse> products) {
        this.products = products;
    }
}
