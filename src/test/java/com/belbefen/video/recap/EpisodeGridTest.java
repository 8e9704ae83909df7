/*
 * Robolectric tests of the DaisyDetails episode screen against pages from SampleSite. Each test
 * opens the screen with a show URL, a show image and a list of episodes, then drives it by taps,
 * menu items or direct fetch calls. Host waits on the main looper for the outcome: a closed
 * dialog's title, a started activity or a toast. Paging state lives in the static AppConstants
 * fields, which every test resets first.
 */
package com.belbefen.video.recap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.belbefen.video.recap.model.BusinessLinkResponse;
import com.belbefen.video.recap.model.ProductResponse;
import com.solrivan.video.recap.LinkActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EpisodeGridTest {

    /**
     * The stream address that the jiocdn pages are expected to yield; LinkListTest uses it too.
     */
    static final String STREAM = "https://cdn7.jiocdn.us/hls/lh2xvd6k4qwtzy3b7m9c/index-v1-a1.m3u8";
    /**
     * The toast text for a link whose player page gives no stream; shared with LinkListTest.
     */
    static final String GONE = "Sorry This video is no longer available!";

    @Before
    public void resetPaging() {
        // These fields are static, so clearing them keeps one test's paging from reaching the
        // next.
        AppConstants.NEXT = "";
        AppConstants.PREVIOUS = "";
    }

    private DaisyDetails open(ProductResponse... episodes) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DaisyDetails.class)
                .putExtra("HOME", SampleSite.url("/show.html"))
                .putExtra("image", SampleSite.url("/show.png"))
                .putParcelableArrayListExtra("serial", new ArrayList<>(Arrays.asList(episodes)));
        // setup() brings the activity to resumed and visible, so the grid can lay out.
        return Robolectric.buildActivity(DaisyDetails.class, intent).setup().get();
    }

    private static RecyclerView grid(DaisyDetails screen) {
        return screen.findViewById(R.id.recycler_view_serial);
    }

    private static List<String> names(DaisyDetails screen) throws Exception {
        RecyclerView grid = grid(screen);
        // Waits until every item has a laid-out child, which only happens when all cells fit on
        // screen; the names are then read in child order.
        Host.waitFor(() -> grid.getChildCount() == grid.getAdapter().getItemCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /** A finger's tap on the grid's cell at position, as the touch screen delivers it. */
    private static void tap(DaisyDetails screen, int position) throws Exception {
        // Called for its wait, so the cell at this position exists before findViewByPosition.
        names(screen);
        RecyclerView grid = grid(screen);
        View cell = grid.getLayoutManager().findViewByPosition(position);
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up at the cell's centre 50 ms apart, so a GestureDetector sees a single tap
        // rather than a long press.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static ProductResponse episode(String name, String path) throws Exception {
        // Episodes carry no image of their own here.
        return new ProductResponse(name, "", SampleSite.url(path));
    }

    @Test
    public void showsTheEpisodesInTwoColumnsWithTheShowImage() throws Exception {
        DaisyDetails screen = open(episode("One", "/episode.html"), episode("Two", "/episode.html"),
                episode("Three", "/episode.html"));
        assertEquals(Arrays.asList("One", "Two", "Three"), names(screen));
        RecyclerView grid = grid(screen);
        // Equal tops with a larger left for cell 1, and cell 2 lower down, mean two cells per row.
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(1).getTop());
        assertTrue(grid.getChildAt(1).getLeft() > grid.getChildAt(0).getLeft());
        assertTrue(grid.getChildAt(2).getTop() > grid.getChildAt(0).getTop());
        NetworkImageView image = grid.getChildAt(2).findViewById(R.id.image);
        // Waits until the image loaded through Volley has been set on the view.
        assertNotNull(Host.waitFor(image::getDrawable));
    }

    @Test
    public void tappingAnEpisodeOpensItsServerGroupsInTheLinkList() throws Exception {
        // Episode One points at a page the site does not serve, so it yields the failure toast
        // later.
        DaisyDetails screen = open(episode("One", "/no-such-page.html"), episode("Two", "/episode.html"));
        tap(screen, 1);
        // The dialog shown while loading carries the tapped episode's name as its title.
        assertEquals("Two", Host.closedDialogTitle());
        // nextStarted takes the intent off Robolectric's list, so later checks see only newer
        // ones.
        Intent links = Host.nextStarted(screen);
        assertEquals(LinkActivity.class.getName(), links.getComponent().getClassName());
        List<String> got = new ArrayList<>();
        for (ProductResponse link : links.<ProductResponse>getParcelableArrayListExtra("serial")) {
            got.add(link.getProductName() + "|" + link.getProductImageUrl() + "|" + link.getProductLinkUrl());
        }
        // A link without text keeps an empty name. The empty paragraph after the SpeedWatch link
        // ends that group: the link below it is left out.
        assertEquals(Arrays.asList("Server 1 (Excellent)||", "Part 1 |Watchvideo|" + SampleSite.url("/watchvideo.html"),
                "Server 2 (Good)||", "Part 1 |Vidwatch|" + SampleSite.url("/vidwatch.html"),
                "|Vidwatch|" + SampleSite.url("/vidwatch.html"),
                "Server 3 (Nice)||", "Part 1 |SpeedWatch|" + SampleSite.url("/speedwatch.html")), got);

        tap(screen, 0);
        assertEquals(GONE, Host.toast());
    }

    @Test
    public void anEpisodeWithoutLinksIsUpcoming() throws Exception {
        // show.html yields no links for an episode, so the screen toasts and starts nothing.
        DaisyDetails screen = open(episode("One", "/show.html"));
        tap(screen, 0);
        assertEquals("Sorry! Video is upcoming soon", Host.toast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void homeNextAndPreviousAppendTheirPagesAndTheirCellsOpen() throws Exception {
        DaisyDetails screen = open();
        // Home fetches the HOME extra, show.html, and appends its two episodes; its rel=next link
        // becomes NEXT.
        shadowOf(screen).clickMenuItem(R.id.home);
        assertEquals("Home Page", Host.closedDialogTitle());
        assertEquals(Arrays.asList("  Show Episode 1 ", "  Show Episode 2 "), names(screen));
        assertEquals(SampleSite.url("/show-2.html"), AppConstants.NEXT);

        shadowOf(screen).clickMenuItem(R.id.next);
        assertEquals("Next Page", Host.closedDialogTitle());
        // One cell from page 2 is appended after the first two.
        assertEquals(3, names(screen).size());
        // Page 2 has no rel=next: NEXT keeps its value, and its rel=prev, the home page, is PREVIOUS.
        assertEquals(SampleSite.url("/show-2.html"), AppConstants.NEXT);
        assertEquals(SampleSite.url("/show.html"), AppConstants.PREVIOUS);

        shadowOf(screen).clickMenuItem(R.id.previous);
        assertEquals("Home Page", Host.closedDialogTitle());
        // Previous loads the home page again and appends its two episodes, so the grid grows to
        // five rather than starting over.
        assertEquals(5, names(screen).size());

        // Position 2 is page 2's episode, so appended cells open the same way as the first ones.
        tap(screen, 2);
        assertEquals("  Show Episode 3 ", Host.closedDialogTitle());
        assertEquals(LinkActivity.class.getName(), Host.nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void emptyPreviousAndNextDoNothing() throws Exception {
        DaisyDetails screen = open(episode("One", "/episode.html"));
        shadowOf(screen).clickMenuItem(R.id.previous);
        shadowOf(screen).clickMenuItem(R.id.next);
        // No dialog at all shows that neither menu item fetched anything while both URLs were
        // empty.
        assertNull(Host.closedDialogTitle());
        assertEquals(Arrays.asList("One"), names(screen));
    }

    @Test
    public void fetchGameAppendsTheEntryTitles() throws Exception {
        DaisyDetails screen = open(episode("One", "/episode.html"));
        // The title given here becomes the dialog's title; the entries' titles, with their leading
        // space kept, follow the existing cell.
        screen.fetchGame(SampleSite.url("/only.html"), "Older");
        assertEquals("Older", Host.closedDialogTitle());
        assertEquals(Arrays.asList("One", " Show Episode 4", " Show Episode 5"), names(screen));
    }

    @Test
    public void aBusinessLinkReplyPlaysTheJiocdnStreamWithTheEpisodeTitle() throws Exception {
        DaisyDetails screen = open(episode("Two", "/episode.html"));
        tap(screen, 0);
        // Consumes the LinkActivity intent, so played sees the player's intent.
        Host.nextStarted(screen);
        // Calls onResponse directly with a BusinessLinkResponse; the player's title comes from the
        // episode tapped before.
        screen.onResponse(new BusinessLinkResponse("", "", SampleSite.url("/watchvideo.html")));
        assertEquals(STREAM, Host.played(screen, "Two"));
    }

    @Test
    public void aPlayerPageWithoutTheJiocdnTokensIsNoLongerAvailable() throws Exception {
        DaisyDetails screen = open();
        screen.fetchVideoUrl(SampleSite.url("/speedwatch.html"));
        // A null title skips the title check in Host.played.
        assertEquals(GONE, Host.played(screen, null));
    }

    @Test
    public void fetchVideoTakesThePlayerPagePath() throws Exception {
        DaisyDetails screen = open();
        screen.fetchVideo(SampleSite.url("/watchvideo.html"));
        assertEquals(STREAM, Host.played(screen, null));
    }
}
