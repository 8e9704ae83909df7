/*
 * Robolectric tests of three link-list screens: LinkActivity and the two DaisyLink classes. Each
 * test opens a screen with ProductResponse links as the serial extra and clicks a row. Through
 * Host.played it then reads either the stream address handed to the player or the toast shown
 * instead; the pages come from SampleSite.
 */
package com.belbefen.video.recap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belbefen.video.recap.model.ProductResponse;
import com.solrivan.video.recap.LinkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LinkListTest {

    private static <T extends Activity> T open(Class<T> screen, ProductResponse... links) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putParcelableArrayListExtra("serial", new ArrayList<>(Arrays.asList(links)));
        // setup() brings the screen to resumed, so its list and adapter exist before any rows are
        // read or clicked.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static ProductResponse link(String name, String host, String path) throws Exception {
        // The host name goes in the image-URL field.
        return new ProductResponse(name, host, SampleSite.url(path));
    }

    /**
     * Opens the screen with a header and the link, clicks the link's row and waits for the
     * player, which must get the link's name: the stream address, or else the toast.
     */
    private static String play(Class<? extends Activity> screen, ProductResponse link) throws Exception {
        // A header first puts the link at position 1, which is the row clicked.
        Activity activity = open(screen, new ProductResponse("Server 1", "", ""), link);
        shadowOf((ListView) activity.findViewById(R.id.recycler_view_serial)).performItemClick(1);
        // The link's name must reach the player as its title; a toast's text is returned
        // unchecked.
        return Host.played(activity, link.getProductName());
    }

    private static String stream(Class<? extends Activity> screen, String host, String path) throws Exception {
        return play(screen, link("Part 1", host, path));
    }

    @Test
    public void listsTheLinksWithServersAsHeadersInTheGivenOrder() throws Exception {
        for (Class<? extends Activity> screen : Arrays.asList(LinkActivity.class, DaisyLink.class,
                com.solrivan.video.recap.DaisyLink.class)) {
            ListView list = open(screen, link("Server 1 (Excellent)", "", ""), link("Part 1", "Watchvideo", "/a"),
                    link("Part 2", "Watchvideo", "/b"), link("Server 3 (Nice)", "", "")).findViewById(R.id.recycler_view_serial);
            String shown = "";
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // A null convertView makes the adapter inflate a fresh row for each position.
                TextView row = (TextView) list.getAdapter().getView(i, null, list);
                // View type 1 marks a header; the two Server entries, with empty host and link,
                // must come out that way.
                shown += row.getText() + (list.getAdapter().getItemViewType(i) == 1 ? " [header]" : "") + "; ";
            }
            assertEquals("Server 1 (Excellent) [header]; Part 1; Part 2; Server 3 (Nice) [header]; ", shown);
        }
    }

    @Test
    public void aWatchvideoLinkPlaysThe360Source() throws Exception {
        assertEquals(SampleSite.url("/hls/360.m3u8"), stream(LinkActivity.class, "Watchvideo", "/watchvideo.html"));
    }

    @Test
    public void aVidwatchLinkPlaysThe360Source() throws Exception {
        assertEquals(SampleSite.url("/hls/360.m3u8"), stream(LinkActivity.class, "Vidwatch", "/vidwatch.html"));
    }

    @Test
    public void aSpeedWatchLinkPlaysTheEmbeddedMp4OverHttps() throws Exception {
        // The screen must switch the source's http scheme to https; the expected value is the site
        // URL with that one change.
        assertEquals(SampleSite.url("/video-380.mp4").replace("http:", "https:"),
                stream(LinkActivity.class, "SpeedWatch", "/speedwatch.html"));
    }

    @Test
    public void aPlayerPageWithout360IsNoLongerAvailable() throws Exception {
        // A Watchvideo link that points at the SpeedWatch page, which lacks a 360 source, ends in
        // the toast.
        assertEquals(EpisodeGridTest.GONE, stream(LinkActivity.class, "Watchvideo", "/speedwatch.html"));
    }

    @Test
    public void daisyLinkPlaysEachKindOfLink() throws Exception {
        // An EleTube link's URL is played as it is.
        assertEquals("https://example.org/direct.mp4",
                play(DaisyLink.class, new ProductResponse("Part 1", "EleTube", "https://example.org/direct.mp4")));
        assertEquals(SampleSite.url("/hls/360.m3u8"), stream(DaisyLink.class, "Vidwatch", "/player.html"));
        // packed.html has no plain 360 source, yet DaisyLink still gets the jiocdn stream from it.
        assertEquals(EpisodeGridTest.STREAM, stream(DaisyLink.class, "Vidwatch", "/packed.html"));
        assertEquals(SampleSite.url("/video-380.mp4").replace("http:", "https:"),
                stream(DaisyLink.class, "Speedwatch", "/embed.html"));
    }

    @Test
    public void daisyLinkAnswersAnEmptyOrFailedResultWithTheToast() throws Exception {
        // A page without a source and a page the site does not serve both end in the same toast.
        assertEquals(EpisodeGridTest.GONE, stream(DaisyLink.class, "Speedwatch", "/player.html"));
        assertEquals(EpisodeGridTest.GONE, stream(DaisyLink.class, "Speedwatch", "/no-such-page.html"));
    }

    @Test
    public void daisyLinksPublicFetchesStartTheirRequests() throws Exception {
        // Opened with no links; the three fetch calls are made directly.
        DaisyLink screen = open(DaisyLink.class);
        screen.fetchVideoUrl(SampleSite.url("/watchvideo.html"), "A");
        // Each played call takes the started intent off the list, so the next check sees only the
        // next player.
        assertEquals(SampleSite.url("/hls/360.m3u8"), Host.played(screen, null));
        screen.fetchVidWatch(SampleSite.url("/vidwatch.html"), "B");
        assertEquals(SampleSite.url("/hls/360.m3u8"), Host.played(screen, null));
        screen.fetchSpeedWatch(SampleSite.url("/speedwatch.html"), "C");
        assertEquals(SampleSite.url("/video-380.mp4").replace("http:", "https:"), Host.played(screen, null));
    }

    @Test
    public void theOtherDaisyLinkPlaysSourcesButHasNoJiocdnFallback() throws Exception {
        // The same player page plays here, but the packed page, which DaisyLink turns into the
        // jiocdn stream, gives the toast.
        assertEquals(SampleSite.url("/hls/360.m3u8"),
                stream(com.solrivan.video.recap.DaisyLink.class, "Vidwatch", "/player.html"));
        assertEquals(EpisodeGridTest.GONE, stream(com.solrivan.video.recap.DaisyLink.class, "Vidwatch", "/packed.html"));
    }
}
