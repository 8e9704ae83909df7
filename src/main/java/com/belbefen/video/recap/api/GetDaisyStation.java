/*
 * Parses a paged post listing into episode entries and records the paging links in shared static
 * fields. parseResponse first stores the hrefs of the rel next and rel prev elements in
 * AppConstants.NEXT and PREVIOUS. It then maps each post element that contains an underline
 * element to a ProductResponse. GetGameDetailsRequest and GetOnlyDaisyRequest write the same
 * fields, so those fields hold whatever the last parsed page set.
 */
package com.belbefen.video.recap.api;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belbefen.video.recap.AppConstants;
import com.belbefen.video.recap.model.ProductListResponse;
import com.belbefen.video.recap.model.ProductResponse;
import com.belbefen.video.recap.network.ZooPlusBaseRequest;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class GetDaisyStation extends ZooPlusBaseRequest<ProductListResponse> {
    private GetDaisyStation(Settings settings, Response.Listener<ProductListResponse> listener, Response.ErrorListener errorListener) {
        super(settings, listener, errorListener);
    }

    @Override
    public ProductListResponse parseResponse(final String response) throws VolleyError {
        ProductListResponse business;
        try {
            Document doc = Jsoup.parse(response);
            Elements element = doc.getElementsByClass("post");
            Elements newer = doc.getElementsByAttributeValue("rel", "next");
            Elements older = doc.getElementsByAttributeValue("rel", "prev");
            // Paging is stored before the list is built, so the fields are updated even when the
            // list step fails and the result is null.
            populateNewOlder(newer, older);
            business = populateProductList(element);
        } catch (Exception e) {
            Log.d("", "dfgfgfg");
            business = null;
        }
        return business;
    }

    private void populateNewOlder(Elements newer, Elements older) {
        try {
            // When a link is absent, its field is left as it was, so a value from an earlier page
            // can remain.
            if (newer.size() > 0) {
                AppConstants.NEXT = newer.get(0).attr("href");
            }
            if (older.size() > 0) {
                AppConstants.PREVIOUS = older.get(0).attr("href");
            }
        } catch (Exception e) {
            // If reading either link throws, both fields are cleared together.
            AppConstants.NEXT = "";
            AppConstants.PREVIOUS = "";
        }
    }


    private ProductListResponse populateProductList(Elements elements) {
        List<ProductResponse> productRespons = new ArrayList<ProductResponse>();
        for (int i = 0; i < elements.size(); i++) {

            // Posts without an underline element are skipped rather than causing a failure.
            Elements space = elements.get(i).getElementsByClass("underline");
            if (space.size() > 0) {
                // Reads the first child of the underline's first child, so the underline must
                // start with a link whose first node is its text. Otherwise this throws and the
                // whole result becomes null. For example, "Show Watch Online Episode HD" becomes
                // "Show ".
                ProductResponse product = new ProductResponse(space.get(0).childNode(0).childNode(0).toString().replace("Watch Online Episode HD", "").replace("Star", "").replace("Plus", ""),
                        "", space.get(0).childNode(0).attr("href"));
                productRespons.add(product);
            }
        }
        // The array keeps page order, and no matching posts gives an empty array.
        return new ProductListResponse(productRespons.toArray(new ProductResponse[productRespons.size()]));
    }

    public static class Builder {
        private String linkUrl;

        public Builder(String url) {
            linkUrl = url;
        }

        public GetDaisyStation build(Response.Listener<ProductListResponse> listener, Response.ErrorListener errorListener) {

            // Plain GET, with a desktop User-Agent.
            final Settings settings = new Settings(Request.Method.GET, linkUrl);
            settings.setHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X x.y; rv:42.0) Gecko/20100101 Firefox/42.0");
            return new GetDaisyStation(settings, listener, errorListener);
        }
    }
}
