/*
 * Shows a list of video sources passed in by the launching intent and turns a tapped entry into a
 * playable URL for the player activity. Each entry's image-URL field picks the route: it is handed
 * straight to the player, its page is scraped on the device by RetreiveUrlSourceTask, or it is
 * resolved through a DailyMotion request whose result comes back through onResponse or
 * onErrorResponse. The Title field and the single progress dialog are shared across these routes:
 * a tap sets both, and the callback that ends the route dismisses the dialog before launching the
 * player or showing a toast.
 */
package com.solrivan.video.recap;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.appunite.appunitevideoplayer.PlayerActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.belbefen.video.recap.AppController;
import com.belbefen.video.recap.CustomAdapter;
import com.belbefen.video.recap.api.DailyMotion;
import com.belbefen.video.recap.api.GetSpeedWatchRequest;
import com.belbefen.video.recap.api.GetVidWatch;
import com.belbefen.video.recap.api.GetVideoUrlRequest;
import com.belbefen.video.recap.model.PlayerLinkResponse;
import com.belbefen.video.recap.model.ProductResponse;
import com.belbefen.video.recap.model.VideoResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Acts as both Volley listeners, so every request built here with (this, this) reports back to the
 * same two methods whatever request type produced the result.
 */
public class DaisyLink extends AppCompatActivity implements
        Response.ErrorListener, Response.Listener {

    ListView listView;
    AdView mAdView;
    private CustomAdapter mAdapter;
    public ArrayList<ProductResponse> mProductList;
    /**
     * Holds only the most recently shown dialog; StartProgress replaces the reference, so
     * StopProgress can dismiss only the last one started.
     */
    private ProgressDialog pd;

    /**
     * Builds a fresh modal spinner on each call; because the user cannot cancel it, the list stays
     * blocked until a callback calls StopProgress.
     */
    private void StartProgress(String Messeage) {
        pd = new ProgressDialog(this);
        pd.setTitle(Messeage);
        pd.setMessage("Please wait.");
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.show();
    }

    /**
     * The null check covers a callback arriving before any dialog was ever started.
     */
    private void StopProgress() {
        if (pd != null) {
            pd.dismiss();
        }
    }

    /**
     * Set on each tap and read later, when a callback launches the player, so the title shown
     * belongs to the last tapped entry.
     */
    String Title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_main);
        listView = findViewById(R.id.recycler_view_serial);
        mAdView = findViewById(R.id.adView);
        getSupportActionBar();
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        mAdView.loadAd(adRequest);
        // The launching intent must supply the list under "serial"; the click handler below
        // indexes this same list by the tapped position.
        mProductList = getIntent().getParcelableArrayListExtra("serial");
        mAdapter = new CustomAdapter(this);
        // Entries keep their list order; a name containing "Server" becomes a section header, so
        // "Server 1" is a header while "Episode 3" is an item.
        for (ProductResponse response : mProductList) {
            if (response.getProductName().contains("Server")) {
                mAdapter.addSectionHeaderItem(response);
            } else {
                mAdapter.addItem(response);
            }
        }
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // "EleTube" entries go straight to the player with their link URL, with no dialog
                // and no network step here.
                if (mProductList.get(position).getProductImageUrl().equals("EleTube")) {
                    Title = mProductList.get(position).getProductName();
                    startActivity(PlayerActivity.getVideoPlayerIntent(DaisyLink.this,
                            mProductList.get(position).getProductLinkUrl(), Title));
                } else if (mProductList.get(position).getProductImageUrl().equals("Vidwatch")) {
                    Title = mProductList.get(position).getProductName();
                    // Shown here because RetreiveUrlSourceTask opens no dialog of its own; its
                    // onPostExecute dismisses it.
                    StartProgress(Title);
                    RetreiveUrlSourceTask task = new RetreiveUrlSourceTask();
                    task.execute(mProductList.get(position).getProductLinkUrl());
                } else {
                    Title = mProductList.get(position).getProductName();
                    StartProgress(Title);
                    // fetchSpeedWatchVideoUrl opens no dialog, so the one started just above is
                    // what onResponse or onErrorResponse later closes; the title reaches the
                    // player through the Title field.
                    fetchSpeedWatchVideoUrl(mProductList.get(position).getProductLinkUrl(), "");
                }

            }
        });

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Any failed request from any fetch method ends here: the dialog closes and a generic
        // message is shown without inspecting the VolleyError.
        StopProgress();
        Toast.makeText(this, "Sorry This video is no longer available!", Toast.LENGTH_LONG).show();
        Log.d("", "Error in API");
    }

    @Override
    public void onResponse(Object response) {
        // Dispatch is by runtime type because one listener serves every request kind; a
        // PlayerLinkResponse carries a page URL that is scraped on a background thread, and the
        // dialog stays up until that task finishes.
        if (response instanceof PlayerLinkResponse) {
            RetreiveUrlSourceTask task = new RetreiveUrlSourceTask();
            task.execute(((PlayerLinkResponse) response).getProductLinkUrl());
        } else if (response instanceof VideoResponse) {
            StopProgress();
            startActivity(PlayerActivity.getVideoPlayerIntent(this,
                    ((PlayerLinkResponse) response).getProductLinkUrl(), Title));
        } else if (response instanceof ProductResponse) {
            // A ProductResponse starts a further DailyMotion request with the dialog still
            // showing, so one tap can take two network round trips before the player opens.
            fetchSpeedWatchVideoUrl(((ProductResponse)response).getProductLinkUrl(), "");
        } else if (response instanceof String){
            StopProgress();
            // An empty String counts as no result and gets the toast rather than launching the
            // player with an empty URL.
            if(((String)response).isEmpty()){
                Toast.makeText(this, "Sorry This video is no longer available!", Toast.LENGTH_LONG).show();
            }else {
                startActivity(PlayerActivity.getVideoPlayerIntent(this, response.toString(), Title));
            }
        } else {
            // Any other type, including a null response, closes the dialog and reports the video
            // as unavailable.
            StopProgress();
            Toast.makeText(this, "Sorry This video is no longer available!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows a dialog, then queues a GetVideoUrlRequest; the result arrives later at onResponse or
     * onErrorResponse, which close the dialog.
     */
    public void fetchVideoUrl(String Link, String Title) {
        StartProgress(Title);
        GetVideoUrlRequest request = new GetVideoUrlRequest.Builder(Link)
                .build(this, this);
        AppController.getInstance().addToRequestQueue(request, "videourl");

    }

    /**
     * Opens no dialog, unlike the other fetch methods; it is reached from a tap and from a chained
     * ProductResponse, both of which already have one showing.
     */
    public void fetchSpeedWatchVideoUrl(String Link, String Title) {
        DailyMotion request = new DailyMotion.Builder(Link).build(this, this);
        AppController.getInstance().addToRequestQueue(request, "videourl");
    }

    /**
     * Same pattern as fetchVideoUrl with a GetSpeedWatchRequest.
     */
    public void fetchSpeedWatch(String Link, String Title) {
        StartProgress(Title);
        GetSpeedWatchRequest request = new GetSpeedWatchRequest.Builder(Link)
                .build(this, this);
        AppController.getInstance().addToRequestQueue(request, "videourl");

    }

    /**
     * Same pattern with a GetVidWatch request.
     */
    public void fetchVidWatch(String Link, String Title) {
        StartProgress(Title);
        GetVidWatch request = new GetVidWatch.Builder(Link)
                .build(this, this);
        AppController.getInstance().addToRequestQueue(request, "videourl");
    }





    @Override
    public void onResume() {
        // The null check covers an ad view missing from the layout; the ad is resumed before the
        // activity's own resume.
        if (mAdView != null) {
            mAdView.resume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /**
     * Downloads a page off the main thread and, back on the main thread, pulls a 360-labelled
     * stream URL out of an inline player script.
     */
    class RetreiveUrlSourceTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... address) {
            // Stays empty if connecting or reading fails, which onPostExecute turns into the
            // unavailable toast; a malformed address ends the same way, since
            // MalformedURLException is an IOException.
            String urlSource = "";
            HttpURLConnection conn = null;
            try {
                URL url = new URL(address[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // Sends a desktop Opera User-Agent in place of the platform default.
                conn.setRequestProperty("User-Agent", "Opera/9.80 (X11; Linux x86_64) Presto/2.12.388 Version/12.11");
                InputStream iS = conn.getInputStream();
                InputStreamReader iSR = new InputStreamReader(iS);
                BufferedReader bR = new BufferedReader(iSR);
                String inputLine = bR.readLine();
                while (inputLine != null) {

                    // readLine strips line breaks, so the page is joined into one line of text for
                    // parsing.
                    urlSource += inputLine;
                    Log.d("getURLSource", inputLine);
                    inputLine = bR.readLine();
                }
                bR.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return urlSource;
        }

        @Override
        protected void onPostExecute(String response) {
            // The dialog closes before parsing starts, so a parse failure still leaves the list
            // usable.
            StopProgress();
            try {
                Document docs = Jsoup.parse(response);
                Elements links = docs.select("script");
                String VideoLink = "";
                for (Element link : links) {
                    // Scripts are checked in order; a later script with a 360 entry overwrites an
                    // earlier match, while one without a match leaves it unchanged.
                    if (link.html().contains("sources:")) {
                        // Keeps the text from after "sources:" up to the first "]" and rewraps it,
                        // e.g. sources: [{file:"v.mp4",label:"360p"}], x becomes { sources:
                        // [{file:"v.mp4",label:"360p"}]}; org.json accepts the unquoted keys, and
                        // a "]" inside an entry cuts the array short so the parse throws.
                        String jsonObj[] = link.html().split("sources:")[1].split("]");
                        String JsonString = "{ sources:" + jsonObj[0] + "]}";
                        JSONObject json = new JSONObject(JsonString);
                        JSONArray sources = json.getJSONArray("sources");
                        for (int i = 0; i < sources.length(); i++) {
                            JSONObject explrObject = sources.getJSONObject(i);
                            // Takes the first entry whose label contains "360", such as "360p"; a
                            // matching entry without a "file" key throws into the catch.
                            if (explrObject.has("label") && explrObject.get("label").toString().contains("360")) {
                                VideoLink = explrObject.get("file").toString();
                                break;
                            }
                        }

                    }
                }
                // Empty here means no script held "sources:" or no entry had a 360 label.
                if (!VideoLink.isEmpty()) {
                    startActivity(PlayerActivity.getVideoPlayerIntent(DaisyLink.this,
                            VideoLink, Title));
                } else {
                    Toast.makeText(DaisyLink.this, "Sorry This video is no longer available!", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Any failure from splitting, parsing or JSON access ends here; e.g. "sources:" at
                // the very end of a script leaves no second split part and throws.
                Toast.makeText(DaisyLink.this, "Sorry This video is no longer available!", Toast.LENGTH_LONG).show();
            }


        }
    }

}
