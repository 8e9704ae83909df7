/*
 * Parses a listing page whose entry-title elements each wrap a link into a list of entries. It
 * also stores the paging links from the next and prev classes in AppConstants. Each entry takes
 * its name from the link text, with some fixed words removed, and its URL from the link's href,
 * and the image field is left empty. A failure on any entry makes parseResponse return null.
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
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GetOnlyDaisyRequest extends ZooPlusBaseRequest<ProductListResponse> {
    private GetOnlyDaisyRequest(Settings settings, Response.Listener<ProductListResponse> listener, Response.ErrorListener errorListener) {
        super(settings, listener, errorListener);
    }

    @Override
    public ProductListResponse parseResponse(final String response) throws VolleyError {
        ProductListResponse business;
        try {
            Document doc = Jsoup.parse(response);
            Elements element = doc.getElementsByClass("entry-title");
            Elements eleNewer = doc.getElementsByClass("next");
            Elements eleOlder = doc.getElementsByClass("prev");
            // Paging is stored first, so it is kept even if building the list then fails.
            populateNewOlder(eleNewer, eleOlder);
            business = populateProductList(element);
        } catch (Exception e) {
            Log.d("", "dfgfgfg");
            business = null;
        }
        return business;
    }

    private void populateNewOlder(Elements eleNewer, Elements eleOlder) {
        try {
            // A missing link leaves its field as it was. Exceptions here are swallowed, so paging
            // never stops the list parse.
            if (eleNewer.size() > 0) {
                AppConstants.NEXT = eleNewer.get(0).attr("href");
            }
            if (eleOlder.size() > 0) {
                AppConstants.PREVIOUS = eleOlder.get(0).attr("href");
            }
        } catch (Exception e) {
        }
    }

    private ProductListResponse populateProductList(Elements elements) {
        List<ProductResponse> productRespons = new ArrayList<ProductResponse>();
        for (int i = 0; i < elements.size(); i++) {

            // childNode counts text nodes, so each title must begin directly with the link
            // element. If it begins with whitespace, the first child is a text node, its
            // childNode(0) throws and the result becomes null.
            Element elementP = elements.get(i);
            // For example, "Show Vijay Tv Serial" becomes "Show ". "Star" and "Plus" are then
            // removed anywhere in the text.
            ProductResponse product = new ProductResponse(elementP.childNode(0).childNode(0).toString().replace("Vijay Tv Serial", "").replace("Star", "").replace("Plus", ""),
                    "", elementP.childNode(0).attr("href"));
            productRespons.add(product);

        }
        // The array keeps page order, and no titles gives an empty array.
        return new ProductListResponse(productRespons.toArray(new ProductResponse[productRespons.size()]));
    }

    public static class Builder {
        private String linkUrl;

        public Builder(String url) {
            linkUrl = url;
        }

        public GetOnlyDaisyRequest build(Response.Listener<ProductListResponse> listener, Response.ErrorListener errorListener) {

            // Plain GET, with a desktop User-Agent.
            final Settings settings = new Settings(Request.Method.GET, linkUrl);
            settings.setHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X x.y; rv:42.0) Gecko/20100101 Firefox/42.0");
            return new GetOnlyDaisyRequest(settings, listener, errorListener);
        }
    }
}
