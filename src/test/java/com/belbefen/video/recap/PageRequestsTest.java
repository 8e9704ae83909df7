/*
 * Checks that each page request turns a sample page from SampleSite into the expected result. Each
 * test builds a request whose success and error listeners both store into the one shared reply,
 * then queues it through AppController and compares what comes back. If an error arrives, the cast
 * to the expected response type throws, so the test fails. lines() flattens products into
 * name|image|link strings, so a whole list can be checked with one assertEquals.
 */
package com.belbefen.video.recap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belbefen.video.recap.api.BusinessLinkRequest;
import com.belbefen.video.recap.api.DailyMotion;
import com.belbefen.video.recap.api.DesiSerialList;
import com.belbefen.video.recap.api.GetGameDetailsRequest;
import com.belbefen.video.recap.model.AllLinks;
import com.belbefen.video.recap.model.ProductListResponse;
import com.belbefen.video.recap.model.ProductResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PageRequestsTest {

    /**
     * Holds whatever either listener delivered last; both the response and the error object land
     * in this one slot.
     */
    private final AtomicReference<Object> reply = new AtomicReference<>();
    private final Response.ErrorListener failed = reply::set;

    /**
     * Generic, so one method supplies the success listener for any response type, whether
     * ProductListResponse, AllLinks or a String.
     */
    private <T> Response.Listener<T> replied() {
        return reply::set;
    }

    /** Queues the request as the screens do and waits for what reaches its listener. */
    private Object queue(Request<?> request) throws Exception {
        AppController.getInstance().addToRequestQueue(request, "test");
        // Whatever Host.waitFor yields from reply is returned untyped, so each caller casts it to
        // the response type it expects.
        return Host.waitFor(reply::get);
    }

    private static List<String> lines(List<ProductResponse> products) {
        List<String> lines = new ArrayList<>();
        for (ProductResponse product : products) {
            // A null field prints as "null" and an empty one as nothing, so a product with no
            // image gives "Show||link", as in the game details test.
            lines.add(product.getProductName() + "|" + product.getProductImageUrl() + "|" + product.getProductLinkUrl());
        }
        return lines;
    }

    @Test
    public void desiSerialListReadsTheCaptions() throws Exception {
        ProductListResponse shows = (ProductListResponse) queue(
                new DesiSerialList.Builder(SampleSite.url("/serials.html")).build(replied(), failed));
        // The expected names keep the spacing the parser leaves in them, such as the leading space
        // in " Show".
        assertEquals(Arrays.asList(" Show|http://www.desi-serials.tv/images/show.png|" + SampleSite.url("/show.html"),
                "Another Show|http://www.desi-serials.tv/images/another.png|" + SampleSite.url("/only.html")),
                lines(Arrays.asList(shows.getProducts())));
    }

    @Test
    public void gameDetailsReadsThePostsAndClearsAMissingPreviousLink() throws Exception {
        // PREVIOUS is seeded with a non-empty value, so the last assertion proves that the request
        // cleared it to "" and did not just leave it unset.
        AppConstants.PREVIOUS = "an earlier page";
        ProductListResponse posts = (ProductListResponse) queue(
                new GetGameDetailsRequest.Builder(SampleSite.url("/latest.html")).build(replied(), failed));
        assertEquals(Arrays.asList("  Show |" + "|" + SampleSite.url("/episode.html"),
                "Another Show ||" + SampleSite.url("/episode.html")), lines(Arrays.asList(posts.getProducts())));
        // NEXT and PREVIOUS are static, so what the request writes here outlives this test.
        assertEquals(SampleSite.url("/latest-2.html"), AppConstants.NEXT);
        assertEquals("", AppConstants.PREVIOUS);
    }

    @Test
    public void businessLinksGroupTheLinksUnderTheirServers() throws Exception {
        AllLinks links = (AllLinks) queue(
                new BusinessLinkRequest.Builder(SampleSite.url("/business.html")).build(replied(), failed));
        // A server heading comes through as a product with an empty image and link, for example
        // "Server 1 (Good)||". Its part links follow it, and each carries the server name in the
        // image field.
        assertEquals(Arrays.asList("Server 1 (Good)||", "Part 1|Watchvideo|" + SampleSite.url("/watchvideo.html"),
                "Part 2|Watchvideo|" + SampleSite.url("/watchvideo.html"),
                "Server 3||", "Part 1|Speedwatch|" + SampleSite.url("/speedwatch.html")), lines(links.getProducts()));
    }

    @Test
    public void aHeadingNamingTwoServersGivesBothGroupsAndAPageWithoutContentGivesNull() throws Exception {
        // Nothing is fetched from this address, because parseResponse is called directly on inline
        // HTML.
        BusinessLinkRequest request = new BusinessLinkRequest.Builder("http://127.0.0.1/").build(replied(), failed);
        AllLinks links = request.parseResponse("<div class=\"thecontent\">\n<h3>Watchvideo or Vidwatch</h3>\n"
                + "<p><a href=\"http://127.0.0.1/p\">Part 1</a></p>\n</div>");
        // The same part link is repeated under each named server, and only the image field
        // changes, from Watchvideo to Vidwatch.
        assertEquals(Arrays.asList("Server 1 (Good)||", "Part 1|Watchvideo|http://127.0.0.1/p",
                "Server 2 (Excellent)||", "Part 1|Vidwatch|http://127.0.0.1/p"), lines(links.getProducts()));
        assertNull(request.parseResponse("<p>No servers today.</p>"));
    }

    @Test
    public void dailyMotionReadsThe380Mp4OverHttpsAndElseAnswersEmpty() throws Exception {
        assertEquals(SampleSite.url("/video-380.mp4").replace("http:", "https:"),
                queue(new DailyMotion.Builder(SampleSite.url("/embed.html")).build(replied(), failed)));
        // The shared slot is cleared, so the value the second queue call returns comes from the
        // second request and not the first.
        reply.set(null);
        assertEquals("", queue(new DailyMotion.Builder(SampleSite.url("/player.html")).build(replied(), failed)));
    }
}
