package com.belbefen.video.recap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.appunite.appunitevideoplayer.PlayerActivity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.Supplier;

/**
 * The host's part in the tests and the start: lets Volley replies and AsyncTask results reach the
 * main looper, bounded in time.
 */
final class Host {

    /** Idles the main looper until done gives a value, for at most ten seconds; null past that. */
    static <T> T waitFor(Supplier<T> done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T value = done.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        return null;
    }

    static Intent nextStarted(Activity activity) throws InterruptedException {
        return waitFor(() -> shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Waits for the player or the toast: the stream address that the player got, after checking
     * that it opened PlayerActivity (with the title, unless null), or the toast's text.
     */
    static String played(Activity activity, String title) throws InterruptedException {
        Object shown = waitFor(() -> {
            Intent started = shadowOf(activity).getNextStartedActivity();
            return started != null ? started : ShadowToast.getTextOfLatestToast();
        });
        if (!(shown instanceof Intent)) {
            return (String) shown;
        }
        Intent player = (Intent) shown;
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        if (title != null) {
            assertEquals(title, player.getStringExtra(PlayerActivity.EXTRA_TITLE));
        }
        return player.getStringExtra(PlayerActivity.EXTRA_URL);
    }

    static String toast() throws InterruptedException {
        return waitFor(ShadowToast::getTextOfLatestToast);
    }

    /** Waits until the latest dialog is closed; its title, or null when none was opened. */
    static CharSequence closedDialogTitle() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null) {
            return null;
        }
        waitFor(() -> !dialog.isShowing());
        return shadowOf(dialog).getTitle();
    }
}
