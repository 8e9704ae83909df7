/*
 * Holds the iframe lookup that all four page requests share, alongside its own request. The
 * Builder makes GET Settings with a desktop Firefox User-Agent; after ZooPlusBaseRequest decodes
 * the reply, parseResponse wraps embeddedPage's result.
 */
package com.belbefen.video.recap.api;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belbefen.video.recap.model.PlayerLinkResponse;
import com.belbefen.video.recap.network.ZooPlusBaseRequest;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Reads a Watchvideo page and returns its embedded player page (the first iframe's src) as a
 * PlayerLinkResponse, or null when the page has none.
 */
public class GetVideoUrlRequest extends ZooPlusBaseRequest<PlayerLinkResponse> {
    private GetVideoUrlRequest(Settings settings, Response.Listener<PlayerLinkResponse> listener, Response.ErrorListener errorListener) {
        super(settings, listener, errorListener);
    }

    @Override
    public PlayerLinkResponse parseResponse(final String response) throws VolleyError {
        String player = embeddedPage(response);
        return player == null ? null : new PlayerLinkResponse("", "", player);
    }

    /**
     * The src of the page's first iframe that has one, or null.
     */
    static String embeddedPage(String response) {
        try {
            // No base URI is given, so attr returns the src as written, and a relative src stays
            // relative.
            Document doc = Jsoup.parse(response);
            Elements frames = doc.select("iframe[src]");
            // get(0) throws IndexOutOfBoundsException when no iframe has a src, and the catch
            // turns that into null. Example: an iframe without src followed by one with
            // src="/p.html" gives "/p.html", since the selector skips the first.
            return frames.get(0).attr("src");
        } catch (Exception e) {
            Log.d("", "no player page");
            return null;
        }
    }

    public static class Builder {
        private String linkUrl;

        public Builder(String url) {
            linkUrl = url;
        }

        public GetVideoUrlRequest build(Response.Listener<PlayerLinkResponse> listener, Response.ErrorListener errorListener) {

            final Settings settings = new Settings(Request.Method.GET, linkUrl);
            settings.setHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X x.y; rv:42.0) Gecko/20100101 Firefox/42.0");
            return new GetVideoUrlRequest(settings, listener, errorListener);
        }
    }
}
