/*
 * Builder stores a URL, and build wraps it in GET Settings with a desktop Firefox User-Agent
 * header. It passes those Settings to the private constructor, so requests are only made through
 * the Builder. ZooPlusBaseRequest decodes the reply and calls parseResponse, which asks
 * GetVideoUrlRequest.embeddedPage for the iframe src.
 */
package com.belbefen.video.recap.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belbefen.video.recap.model.ProductResponse;
import com.belbefen.video.recap.network.ZooPlusBaseRequest;

/**
 * Reads a SpeedWatch page and returns its embedded video page as a ProductResponse, which the
 * screens hand on to DailyMotion; null when the page has none.
 */
public class GetSpeedWatchRequest extends ZooPlusBaseRequest<ProductResponse> {
    private GetSpeedWatchRequest(Settings settings, Response.Listener<ProductResponse> listener, Response.ErrorListener errorListener) {
        super(settings, listener, errorListener);
    }

    @Override
    public ProductResponse parseResponse(final String response) throws VolleyError {
        String page = GetVideoUrlRequest.embeddedPage(response);
        // The src goes into the link field, with name and image left empty.
        return page == null ? null : new ProductResponse("", "", page);
    }

    public static class Builder {
        private String linkUrl;

        public Builder(String url) {
            linkUrl = url;
        }

        public GetSpeedWatchRequest build(Response.Listener<ProductResponse> listener, Response.ErrorListener errorListener) {

            // A fresh Settings is made on each build, so each request gets its own header map.
            final Settings settings = new Settings(Request.Method.GET, linkUrl);
            settings.setHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X x.y; rv:42.0) Gecko/20100101 Firefox/42.0");
            return new GetSpeedWatchRequest(settings, listener, errorListener);
        }
    }
}
