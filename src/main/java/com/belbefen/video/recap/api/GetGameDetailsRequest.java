/*
 * Parses a listing page into entries and stores its paging links in AppConstants. The first
 * elements with class next and prev supply NEXT and PREVIOUS. Every element with class
 * latestPost-content must hold a post-image element, whose title and href become one
 * ProductResponse with an empty image field. The request is sent as POST with a desktop
 * User-Agent.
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

public class GetGameDetailsRequest extends ZooPlusBaseRequest<ProductListResponse> {
    private GetGameDetailsRequest(Settings settings, Response.Listener<ProductListResponse> listener, Response.ErrorListener errorListener) {
        super(settings, listener, errorListener);
    }

    @Override
    public ProductListResponse parseResponse(final String response) throws VolleyError {
        ProductListResponse game;
        try {
            Document doc = Jsoup.parse(response);
            Elements element = doc.getElementsByClass("latestPost-content");
            Elements eleNext = doc.getElementsByClass("next");
            Elements elePrevious = doc.getElementsByClass("prev");
            // Paging is recorded before the list is built, so it stands even when the list parse
            // fails.
            fillupNextPrevious(eleNext, elePrevious);
            game = populateProductList(element);
        } catch (Exception e) {
            Log.d("", "dfgfgfg");
            game = null;
        }
        return game;
    }

    private void fillupNextPrevious(Elements eleNext, Elements elePrevious) {
        try {
            // A missing link resets the field to an empty string, so no link from an earlier page
            // remains, unlike in GetDaisyStation.
            if (eleNext != null && eleNext.size() > 0) {
                AppConstants.NEXT = eleNext.get(0).attr("href");
            } else {
                AppConstants.NEXT = "";
            }
        } catch (Exception e) {
            AppConstants.NEXT = "";
        }
        // Separate try blocks keep a failure on one link from clearing the other.
        try {
            if (elePrevious != null && elePrevious.size() > 0) {
                AppConstants.PREVIOUS = elePrevious.get(0).attr("href");
            } else {
                AppConstants.PREVIOUS = "";
            }
        } catch (Exception e) {
            AppConstants.PREVIOUS = "";
        }
    }

    private ProductListResponse populateProductList(Elements elements) {
        List<ProductResponse> productRespons = new ArrayList<ProductResponse>();
        for (int i = 0; i < elements.size(); i++) {
            // Each content block must contain a post-image element. A block without one throws on
            // get(0), and the whole result becomes null.
            Elements Link = elements.get(i).getElementsByClass("post-image");
            // Words are removed in order and spaces are kept. For example, "Show Watch Online Star
            // Plus" becomes "Show  Star Plus", then "Show   Plus", then "Show" followed by three
            // spaces.
            ProductResponse product = new ProductResponse(Link.get(0).attr("title").replace("Watch Online","").replace("Star", "").replace("Plus", ""), "", Link.get(0).attr("href"));
            productRespons.add(product);
        }
        // An empty selection gives an empty array, not null.
        return new ProductListResponse(productRespons.toArray(new ProductResponse[productRespons.size()]));
    }

    public static class Builder {
        private String linkUrl;

        public Builder(String url) {
            linkUrl = url;
        }

        public GetGameDetailsRequest build(Response.Listener<ProductListResponse> listener, Response.ErrorListener errorListener) {

            // The request is sent as POST.
            final Settings settings = new Settings(Request.Method.POST, linkUrl);
            settings.setHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X x.y; rv:42.0) Gecko/20100101 Firefox/42.0");
            return new GetGameDetailsRequest(settings, listener, errorListener);
        }
    }
}
