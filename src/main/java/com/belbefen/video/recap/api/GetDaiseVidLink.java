/*
 * Turns a post page into a flat list of video links grouped by server. parseResponse takes the
 * first element with class post-content, and populateList scans its paragraphs. A paragraph naming
 * SpeedWatch, Vidwatch or Watch Video adds a heading entry and sets a flag. Later paragraphs whose
 * first child has rel noopener add one entry for each noopener link, tagged from the flags, and
 * any other paragraph clears the flags. Parsing errors give null, and the Builder sends a POST
 * with a desktop User-Agent.
 */
package com.belbefen.video.recap.api;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belbefen.video.recap.model.AllLinks;
import com.belbefen.video.recap.model.BusinessLinkResponse;
import com.belbefen.video.recap.model.ProductResponse;
import com.belbefen.video.recap.network.ZooPlusBaseRequest;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GetDaiseVidLink extends ZooPlusBaseRequest<AllLinks> {
    private GetDaiseVidLink(Settings settings, Response.Listener<AllLinks> listener, Response.ErrorListener errorListener) {
        super(settings, listener, errorListener);
    }

    @Override
    public AllLinks parseResponse(final String response) throws VolleyError {
        AllLinks business;
        try {
            Document doc = Jsoup.parse(response);
            Elements elementWatchVid = doc.getElementsByClass("post-content");
            business = populateList(elementWatchVid);
        } catch (Exception e) {
            Log.d("", "dfgfgfg");
            business = null;
        }
        return business;
    }

    private AllLinks populateList(Elements elements) {
        AllLinks allLinks = null;
        try {
            ArrayList<ProductResponse> eleProducts = new ArrayList<>();
            // These flags are the only state carried from one paragraph to the next. They decide
            // whether a link paragraph is kept and which server tag its links get.
            boolean isSpeedWatchFound =false,isVidWatchFound=false,isWatchVidFound=false;
            // With no post-content element, the result is an AllLinks with an empty list rather
            // than null.
            if (elements.size() > 0) {
                Elements allele = elements.get(0).getElementsByTag("p");
                for (Element ele : allele) {
                    // The checks are exclusive and run in order, so a paragraph containing both
                    // SpeedWatch and Watch Video counts only as SpeedWatch. Matching is case
                    // sensitive, so "Speedwatch" does not match here.
                    if (ele.html().contains("SpeedWatch")) {
                        ProductResponse pres1 = new ProductResponse("Server 3 (Nice)", "", "");
                        eleProducts.add(pres1);
                        isSpeedWatchFound=true;
                    }else if (ele.html().contains("Vidwatch")) {
                        ProductResponse pres1 = new ProductResponse("Server 2 (Good)", "", "");
                        eleProducts.add(pres1);
                        isVidWatchFound=true;
                    } else if (ele.html().contains("Watch Video")) {
                        ProductResponse pres1 = new ProductResponse("Server 1 (Excellent)", "", "");
                        eleProducts.add(pres1);
                        isWatchVidFound=true;
                    } else {
                        // link paragraphs belong to the server heading seen before them
                        if (ele.childNodeSize() > 0 && ele.childNode(0).attr("rel").equals("noopener") && (isSpeedWatchFound || isVidWatchFound || isWatchVidFound)) {
                            // Takes every noopener element inside the paragraph, not only the
                            // first child.
                            Elements links1 = ele.getElementsByAttributeValue("rel", "noopener");
                            for (Element lin : links1) {
                                // The tag follows flag precedence SpeedWatch, Vidwatch,
                                // Watchvideo. A new heading does not clear earlier flags. For
                                // example, "Video Watch Online – Episode 5" (jsoup gives the
                                // en dash as a character) is trimmed to " Episode 5"; a link
                                // without text gets an empty name.
                                ProductResponse pres = new ProductResponse((lin.childNodeSize() > 0 ? lin.childNode(0).toString() : "").replace("Video Watch Online –", "").replace("Watch Online", ""), isSpeedWatchFound?"SpeedWatch":isVidWatchFound?"Vidwatch":"Watchvideo", lin.attr("href"));
                                eleProducts.add(pres);
                            }
                        }else
                        {
                            // A paragraph that is neither a heading nor a link list ends the
                            // current group. For example, in heading, links, plain paragraph,
                            // links, only the first links are kept.
                            isSpeedWatchFound =false;isVidWatchFound=false;isWatchVidFound=false;
                        }
                    }
                }
            }
            allLinks = new AllLinks();
            // The list keeps document order, so each heading entry comes right before its links.
            allLinks.setProducts(eleProducts);
        } catch (Exception e) {
            Log.d("dcdsd", e.getMessage());
            allLinks = null;
        }
        return allLinks;
    }

    private BusinessLinkResponse populateProductList(Elements elements) {
        // Wraps the href of the first element in a BusinessLinkResponse whose other two fields are
        // empty. An empty selection throws.
        BusinessLinkResponse businessLink = new BusinessLinkResponse("", "", elements.get(0).attr("href"));
        return businessLink;
    }

    public static class Builder {
        private String linkUrl;

        public Builder(String url) {
            linkUrl = url;
        }

        public GetDaiseVidLink build(Response.Listener<AllLinks> listener, Response.ErrorListener errorListener) {

            // The request is sent as POST, the same as BusinessLinkRequest.
            final ZooPlusBaseRequest.Settings settings = new ZooPlusBaseRequest.Settings(Request.Method.POST, linkUrl);
            settings.setHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X x.y; rv:42.0) Gecko/20100101 Firefox/42.0");
            return new GetDaiseVidLink(settings, listener, errorListener);
        }
    }
}
