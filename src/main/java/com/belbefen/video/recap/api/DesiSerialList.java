/*
 * Builds a list of serial entries from a listing page fetched with GET. Each element with class
 * caption becomes one ProductResponse. Its name is the alt text of the caption's first pic
 * element, with some channel words stripped. Its image URL is that element's src appended to a
 * fixed site host, and its link is the href of the caption's first anchor.
 */
package com.belbefen.video.recap.api;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belbefen.video.recap.model.ProductListResponse;
import com.belbefen.video.recap.model.ProductResponse;
import com.belbefen.video.recap.network.ZooPlusBaseRequest;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DesiSerialList extends ZooPlusBaseRequest<ProductListResponse> {
    private DesiSerialList(Settings settings, Response.Listener<ProductListResponse> listener, Response.ErrorListener errorListener) {
        super(settings, listener, errorListener);
    }

    @Override
    public ProductListResponse parseResponse(final String response) throws VolleyError {
        ProductListResponse game;
        try {
            Document doc = Jsoup.parse(response);
            Elements element = doc.getElementsByClass("caption");
            // If any caption lacks a pic element or an anchor, get(0) throws and the result is
            // null instead of a partial list.
            game = populateProductList(element);
        } catch (Exception e) {
            Log.d("", "dfgfgfg");
            game = null;
        }
        return game;
    }

    private ProductListResponse populateProductList(Elements elements) {
        List<ProductResponse> productRespons = new ArrayList<ProductResponse>();
        for (int i = 0; i < elements.size(); i++) {
            Element ele = elements.get(i);
            Elements imageElement = ele.getElementsByClass("pic");
            Elements Link = ele.getElementsByTag("a");
            // The replacements run in order, so "Star Plus Show" first loses "Star Plus". Any
            // later "Star" or "Plus" is removed even inside a word, so "Starlight" becomes
            // "light". Surrounding spaces are kept. The src value is concatenated after the host
            // exactly as it appears.
            ProductResponse product = new ProductResponse(imageElement.get(0).attr("alt").replace("Star Plus", "").replace("Star", "").replace("Plus", ""), "http://www.desi-serials.tv" + imageElement.get(0).attr("src"), Link.get(0).attr("href"));
            productRespons.add(product);
        }
        // The array keeps page order. A page with no captions gives an empty array, not null.
        return new ProductListResponse(productRespons.toArray(new ProductResponse[productRespons.size()]));
    }

    /**
     * Holds the listing URL until build creates the GET request.
     */
    public static class Builder {
        private String linkUrl;

        public Builder(String url) {
            linkUrl = url;
        }

        public DesiSerialList build(Response.Listener<ProductListResponse> listener, Response.ErrorListener errorListener) {

            final Settings settings = new Settings(Request.Method.GET, linkUrl);
            settings.setHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X x.y; rv:42.0) Gecko/20100101 Firefox/42.0");
            return new DesiSerialList(settings, listener, errorListener);
        }
    }
}
