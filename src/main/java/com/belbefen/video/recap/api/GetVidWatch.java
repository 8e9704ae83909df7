/*
 * Same flow as the other page requests: build makes GET Settings carrying a desktop Firefox
 * User-Agent, and ZooPlusBaseRequest turns the reply into text. parseResponse then takes the first
 * iframe src via GetVideoUrlRequest.embeddedPage.
 */
package com.belbefen.video.recap.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belbefen.video.recap.model.PlayerLinkResponse;
import com.belbefen.video.recap.network.ZooPlusBaseRequest;

/**
 * Reads a Vidwatch page and returns its embedded player page as a PlayerLinkResponse, or null.
 */
public class GetVidWatch extends ZooPlusBaseRequest<PlayerLinkResponse> {
    private GetVidWatch(Settings settings, Response.Listener<PlayerLinkResponse> listener, Response.ErrorListener errorListener) {
        super(settings, listener, errorListener);
    }

    @Override
    public PlayerLinkResponse parseResponse(final String response) throws VolleyError {
        String page = GetVideoUrlRequest.embeddedPage(response);
        // A page without a usable iframe yields null, which still reaches the listener as a
        // success.
        return page == null ? null : new PlayerLinkResponse("", "", page);
    }

    public static class Builder {
        private String linkUrl;

        public Builder(String url) {
            linkUrl = url;
        }

        public GetVidWatch build(Response.Listener<PlayerLinkResponse> listener, Response.ErrorListener errorListener) {

            // Built anew on every call, so one Builder can make several independent requests.
            final Settings settings = new Settings(Request.Method.GET, linkUrl);
            settings.setHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X x.y; rv:42.0) Gecko/20100101 Firefox/42.0");
            return new GetVidWatch(settings, listener, errorListener);
        }
    }
}
