/*
 * Turns an HTML page into a flat list of video links grouped under server headings. parseResponse
 * selects the elements with class "thecontent", and populateList walks the child nodes of the
 * first one. At each odd index whose element mentions Watchvideo, Vidwatch or Speedwatch, it adds
 * a heading entry, then one entry for each href-bearing element in the node two places later. The
 * Builder creates a POST request for a given URL with a desktop browser User-Agent header.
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

public class BusinessLinkRequest extends ZooPlusBaseRequest<AllLinks> {
    private BusinessLinkRequest(Settings settings, Response.Listener<AllLinks> listener, Response.ErrorListener errorListener) {
        super(settings, listener, errorListener);
    }

    @Override
    public AllLinks parseResponse(final String response) throws VolleyError {
        AllLinks business;
        try {
            Document doc = Jsoup.parse(response);
            Elements element = doc.getElementsByClass("thecontent");
            // If no element has class thecontent, elements.get(0) in populateList throws, and that
            // method catches it and returns null.
            business = populateList(element);
        } catch (Exception e) {
            Log.d("", "dfgfgfg");
            // A parse failure reaches the listener as a null result rather than as a thrown
            // VolleyError.
            business = null;
        }
        return business;
    }

    private AllLinks populateList(Elements elements) {
        AllLinks allLinks = null;
        try {
            ArrayList<ProductResponse> eleProducts = new ArrayList<>();
            // Only the first thecontent element is scanned, and its children are read by index.
            Element allele = elements.get(0);
            // each server heading is followed two nodes later by the block holding its links
            for (int i = 0; i < allele.childNodes().size(); i++) {
                // childNodes counts text nodes as well as elements. With whitespace between tags,
                // elements sit at odd indices, for example text 0, heading 1, text 2, link block
                // 3, and index 3 is the i + 2 read below.
                if (i % 2 == 1) {
                    // Text nodes that fall on odd indices are skipped by this check.
                    if (allele.childNodes().get(i) instanceof Element) {
                        Element ele = (Element) allele.childNodes().get(i);
                        // The three checks are independent, so a heading whose html holds two
                        // keywords adds two groups that both read the same block at i + 2.
                        // Matching is case sensitive.
                        if (ele.html().contains("Watchvideo")) {
                            ProductResponse pres1 = new ProductResponse("Server 1 (Good)", "", "");
                            eleProducts.add(pres1);
                            // The node at i + 2 must be an Element. If it is a text node, or i + 2
                            // runs past the last child, the cast or get throws and the whole
                            // result becomes null.
                            Elements links = ((Element) allele.childNodes().get(i + 2)).getElementsByAttribute("href");
                            for (Element eleVid : links) {
                                // The entry name is the link's first child node as a string, the
                                // type is the server keyword and the URL is the href. A link with
                                // no child nodes throws here.
                                ProductResponse pres = new ProductResponse(eleVid.childNodes().get(0).toString(), "Watchvideo", eleVid.attr("href"));
                                eleProducts.add(pres);
                            }
                        }
                        if (ele.html().contains("Vidwatch")) {
                            ProductResponse pres1 = new ProductResponse("Server 2 (Excellent)", "", "");
                            eleProducts.add(pres1);
                            Elements links = ((Element) allele.childNodes().get(i + 2)).getElementsByAttribute("href");
                            for (Element eleVid : links) {
                                ProductResponse pres = new ProductResponse(eleVid.childNodes().get(0).toString(), "Vidwatch", eleVid.attr("href"));
                                eleProducts.add(pres);
                            }
                        }
                        if (ele.html().contains("Speedwatch")) {
                            ProductResponse pres1 = new ProductResponse("Server 3", "", "");
                            eleProducts.add(pres1);
                            Elements links = ((Element) allele.childNodes().get(i + 2)).getElementsByAttribute("href");
                            for (Element eleVid : links) {
                                ProductResponse pres = new ProductResponse(eleVid.childNodes().get(0).toString(), "Speedwatch", eleVid.attr("href"));
                                eleProducts.add(pres);
                            }
                        }
                    }
                }
            }
            // When no heading matches, the result is an AllLinks with an empty list, not null.
            allLinks = new AllLinks();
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

    /**
     * Holds the target URL until build pairs it with the listeners.
     */
    public static class Builder {
        private String linkUrl;

        public Builder(String url) {
            linkUrl = url;
        }

        public BusinessLinkRequest build(Response.Listener<AllLinks> listener, Response.ErrorListener errorListener) {

            // The request is sent as POST, while DailyMotion and DesiSerialList use GET.
            final ZooPlusBaseRequest.Settings settings = new ZooPlusBaseRequest.Settings(Request.Method.POST, linkUrl);
            settings.setHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X x.y; rv:42.0) Gecko/20100101 Firefox/42.0");
            return new BusinessLinkRequest(settings, listener, errorListener);
        }
    }
}
