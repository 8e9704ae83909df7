/*
 * Subclasses supply parseResponse and are built from a Settings that holds the method, URL and
 * headers. Volley calls parseNetworkResponse on its worker thread, which decodes the body and runs
 * parseResponse there. The result is cached by the reply's headers and later handed to
 * deliverResponse, on the main thread with Volley's default delivery, which passes it to the
 * listener.
 */
package com.belbefen.video.recap.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of every page request: sends the headers of its Settings, decodes the reply's body as text
 * and hands it to parseResponse. Whatever that returns, null too, goes to the listener.
 */
public abstract class ZooPlusBaseRequest<T> extends Request<T> {
    private final Response.Listener<T> listener;
    private final Map<String, String> headers;

    public ZooPlusBaseRequest(Settings settings, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(settings.method, settings.url, errorListener);
        this.listener = listener;
        // This is the Settings' own map, shared rather than copied, so a later setHeader on that
        // Settings changes what this request sends.
        this.headers = settings.headers;
    }

    public abstract T parseResponse(String response) throws VolleyError;

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, with Volley's ISO-8859-1 default
            // when none is named. An unknown charset name throws UnsupportedEncodingException,
            // which is turned into a ParseError.
            String page = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(parseResponse(page), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (VolleyError e) {
            return Response.error(e);
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    public static class Settings {
        private final int method;
        private final String url;
        private final Map<String, String> headers = new HashMap<>();

        public Settings(int method, String url) {
            this.method = method;
            this.url = url;
        }

        public void setHeader(String name, String value) {
            headers.put(name, value);
        }
    }
}
