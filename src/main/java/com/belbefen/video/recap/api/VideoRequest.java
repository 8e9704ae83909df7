/*
 * Follows the shared page-request flow: the Builder, GET Settings with a desktop Firefox
 * User-Agent, ZooPlusBaseRequest's decoding, then parseResponse on the text. The only difference
 * from GetVideoUrlRequest is the result type, a VideoResponse, which is a PlayerLinkResponse.
 */
package com.belbefen.video.recap.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belbefen.video.recap.model.VideoResponse;
import com.belbefen.video.recap.network.ZooPlusBaseRequest;

/**
 * Reads a video page and returns its embedded player page as a VideoResponse, or null.
 */
public class VideoRequest extends ZooPlusBaseRequest<VideoResponse> {
    private VideoRequest(Settings settings, Response.Listener<VideoResponse> listener, Response.ErrorListener errorListener) {
        super(settings, listener, errorListener);
    }

    @Override
    public VideoResponse parseResponse(final String response) throws VolleyError {
        String page = GetVideoUrlRequest.embeddedPage(response);
        // Name and image stay empty; only the link field carries the player page.
        return page == null ? null : new VideoResponse("", "", page);
    }

    public static class Builder {
        private String linkUrl;

        public Builder(String url) {
            linkUrl = url;
        }

        /**
         * The listener receives null as well as a VideoResponse, so it must check for it.
         */
        public VideoRequest build(Response.Listener<VideoResponse> listener, Response.ErrorListener errorListener) {

            final Settings settings = new Settings(Request.Method.GET, linkUrl);
            settings.setHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X x.y; rv:42.0) Gecko/20100101 Firefox/42.0");
            return new VideoRequest(settings, listener, errorListener);
        }
    }
}
