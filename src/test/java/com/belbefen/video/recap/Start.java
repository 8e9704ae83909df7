/*
 * Opens DaisyDetails with a home address, an image address and an empty serial list. It then
 * clicks the home menu item and prints the dialog title, each episode name in the grid and the
 * latest toast, if any. Home defaults to /show.html on the sample site.
 */
package com.belbefen.video.recap;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belbefen.video.recap.model.ProductResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * The start: does the host's part for the episode grid and prints what it shows. Not run by the
 * suite; run it with mvn -q test -Dtest=Start [-Dhome=URL, or a path on the sample site].
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        String home = System.getProperty("home", "/show.html");
        // A value that starts with "/" is taken as a path on the sample site; anything else is
        // used as a full URL.
        if (home.startsWith("/")) {
            home = SampleSite.url(home);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DaisyDetails.class)
                .putExtra("HOME", home)
                .putExtra("image", SampleSite.url("/show.png"))
                .putParcelableArrayListExtra("serial", new ArrayList<ProductResponse>());
        // setup() runs the activity through create, start and resume, so its menu and views exist
        // before the click.
        DaisyDetails screen = Robolectric.buildActivity(DaisyDetails.class, intent).setup().get();
        System.out.println("Home: " + home);
        // Clicking home is what starts the load, so the dialog title and the grid are read only
        // after it.
        shadowOf(screen).clickMenuItem(R.id.home);
        System.out.println("Dialog: " + Host.closedDialogTitle());
        RecyclerView grid = screen.findViewById(R.id.recycler_view_serial);
        // Waits until every adapter item has a child view, so the loop below sees them all. An
        // empty adapter passes at once, because 0 equals 0.
        Host.waitFor(() -> grid.getChildCount() == grid.getAdapter().getItemCount());
        System.out.println("Episodes in the grid: " + grid.getChildCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println("  " + ((TextView) grid.getChildAt(i).findViewById(R.id.name)).getText());
        }
        // Returns null when no toast was shown, so the toast line is printed only if one appeared.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
