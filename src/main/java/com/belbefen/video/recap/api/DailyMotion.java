/*
 * Pulls a direct mp4 video URL out of a page's inline scripts. parseResponse collects every script
 * element, and constructProduct looks for a script containing a "380" key followed by an array. It
 * parses that array as JSON and returns the URL of the last entry whose type contains mp4,
 * rewritten to https. An empty string comes back when no script matches or parsing fails.
 */
package com.belbefen.video.recap.api;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belbefen.video.recap.network.ZooPlusBaseRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DailyMotion extends ZooPlusBaseRequest<String> {
    private DailyMotion(Settings settings, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(settings, listener, errorListener);
    }

    @Override
    public String parseResponse(final String response) throws VolleyError {
        String game;
        try {
            Document doc = Jsoup.parse(response);
            Elements element = doc.select("script");
            game = constructProduct(element);
        } catch (Exception e) {
            Log.d("", "dfgfgfg");
            game = "";
        }
        return game;
    }

    private String constructProduct(Elements elements) {
        String vid_link = "";
        for (Element ele : elements) {
            if (ele.html().contains("\"380\":[")) {
                // Keeps the text after the first "380":[ match. The split on ']' below then cuts
                // the array at its first closing bracket, and the brackets are added back before
                // JSON parsing.
                String json = ele.html().split("\"380\":\\[")[1];
                String jsonMain[] = json.split("]");
                try {
                    JSONArray productArray = new JSONArray("[" + jsonMain[0] + "]");
                    // keep the last mp4 entry and force https
                    for (int i = 0; i < productArray.length(); i++) {
                        if (productArray.getJSONObject(i).get("type").toString().contains("mp4")) {
                            vid_link = productArray.getJSONObject(i).get("url").toString();
                        }
                    }
                    if (!vid_link.contains("https")) {
                        vid_link = vid_link.replace("http", "https");
                    }
                    // Returns after the first script whose array parses, even when it had no mp4
                    // entry, which gives an empty string.
                    return vid_link;
                } catch (JSONException e) {
                    // When the JSON fails to parse, the loop moves on to the next script.
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    public static class Builder {
        private String linkUrl;

        public Builder(String url) {
            linkUrl = url;
        }

        public DailyMotion build(Response.Listener<String> listener, Response.ErrorListener errorListener) {

            // Plain GET, with the same desktop User-Agent as the other requests.
            final Settings settings = new Settings(Request.Method.GET, linkUrl);
            settings.setHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X x.y; rv:42.0) Gecko/20100101 Firefox/42.0");
            return new DailyMotion(settings, listener, errorListener);
        }
    }
}
