// Stand-in for the appunite video player (a renderer, not served here). It plays nothing: it
// shows the title and the stream address that it was opened with.
package com.appunite.appunitevideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class PlayerActivity extends Activity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";

    public static Intent getVideoPlayerIntent(Context context, String url, String title) {
        return new Intent(context, PlayerActivity.class)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_TITLE, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        TextView view = new TextView(this);
        view.setText(getIntent().getStringExtra(EXTRA_URL));
        setContentView(view);
    }
}
