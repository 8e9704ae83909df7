/*
 * Lists the video sources handed over by the launching intent and resolves a tapped one into a
 * playable URL. A tap picks one of three server-side lookups by the entry's image-URL field, and
 * each lookup opens the progress dialog and reports through this activity's Volley callbacks.
 * Those callbacks launch the player with the shared Title, chain a further DailyMotion lookup, or
 * pass a page URL to RetreiveUrlSourceTask for on-device scraping; whichever step ends the chain
 * closes the dialog.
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
 * Being its own success and error listener lets each fetch method pass (this, this) to its
 * builder, so the response type alone tells onResponse which request finished.
 */
public class LinkActivity extends AppCompatActivity implements
        Response.ErrorListener, Response.Listener {

    ListView listView;
    AdView mAdView;
    private CustomAdapter mAdapter;
    public ArrayList<ProductResponse> mProductList;
    /**
     * Only the latest dialog is kept, because StartProgress overwrites this reference on every
     * call.
     */
    private ProgressDialog pd;

    /**
     * Non-cancellable, so taps on the list are blocked until a callback dismisses it.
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
     * Guards against a callback running before any dialog was created.
     */
    private void StopProgress() {
        if (pd != null) {
            pd.dismiss();
        }
    }

    /**
     * Written on each tap and read when a callback later starts the player, so the player title is
     * that of the last tapped entry.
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
        // The intent must carry the list under "serial"; taps below index it by position.
        mProductList = getIntent().getParcelableArrayListExtra("serial");
        mAdapter = new CustomAdapter(this);
        // Items go in list order, and those whose name contains "Server" are added as section
        // headers.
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
                // Every branch sets Title first and then calls a fetch method that opens the
                // dialog itself, so no dialog is started in this handler.
                if (mProductList.get(position).getProductImageUrl().equals("Watchvideo")) {
                    Title = mProductList.get(position).getProductName();
                    fetchVideoUrl(mProductList.get(position).getProductLinkUrl(), Title);
                } else if (mProductList.get(position).getProductImageUrl().equals("Vidwatch")) {
                    Title = mProductList.get(position).getProductName();
                    fetchVidWatch(mProductList.get(position).getProductLinkUrl(), Title);
                } else {
                    Title = mProductList.get(position).getProductName();
                    fetchSpeedWatch(mProductList.get(position).getProductLinkUrl(), Title);
                }
            }
        });

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Every failed request ends here with the dialog closed and one generic message, whichever
        // fetch method sent it.
        StopProgress();
        Toast.makeText(this, "Sorry This video is no longer available!", Toast.LENGTH_LONG).show();
        Log.d("", "Error in API");
    }

    /**
     * A single listener receives every request's result, so dispatch is by runtime type. A
     * PlayerLinkResponse page is scraped on the device, and a ProductResponse chains a
     * DailyMotion request with the dialog still showing. Any String, including an empty one,
     * is passed to the player as the URL.
     */
    @Override
    public void onResponse(Object response) {
        if (response instanceof PlayerLinkResponse) {
            RetreiveUrlSourceTask task = new RetreiveUrlSourceTask();
            // The dialog opened by the tap stays up across the scrape and is closed in
            // onPostExecute.
            task.execute(((PlayerLinkResponse) response).getProductLinkUrl());
        } else if (response instanceof VideoResponse) {
            StopProgress();
            startActivity(PlayerActivity.getVideoPlayerIntent(this,
                    ((PlayerLinkResponse) response).getProductLinkUrl(), Title));
        } else if (response instanceof ProductResponse) {
            // The chained DailyMotion request opens no dialog of its own; the tap's dialog is
            // still showing and is closed by the chain's final callback.
            fetchSpeedWatchVideoUrl(((ProductResponse)response).getProductLinkUrl(), "");
        } else if (response instanceof String){
            StopProgress();
            // Title is still the value from the tap that started the chain.
            startActivity(PlayerActivity.getVideoPlayerIntent(this, response.toString(), Title));
        } else {
            StopProgress();
            Toast.makeText(this, "Sorry This video is no longer available!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the dialog, then queues a GetVideoUrlRequest whose outcome reaches onResponse or
     * onErrorResponse.
     */
    public void fetchVideoUrl(String Link, String Title) {
        StartProgress(Title);
        GetVideoUrlRequest request = new GetVideoUrlRequest.Builder(Link)
                .build(this, this);
        AppController.getInstance().addToRequestQueue(request, "videourl");

    }

    /**
     * The one fetch method without StartProgress; its only caller here is the ProductResponse
     * branch, where a dialog is already open.
     */
    public void fetchSpeedWatchVideoUrl(String Link, String Title) {
        DailyMotion request = new DailyMotion.Builder(Link).build(this, this);
        AppController.getInstance().addToRequestQueue(request, "videourl");
    }

    /**
     * Dialog first, then a GetSpeedWatchRequest on the shared queue.
     */
    public void fetchSpeedWatch(String Link, String Title) {
        StartProgress(Title);
        GetSpeedWatchRequest request = new GetSpeedWatchRequest.Builder(Link)
                .build(this, this);
        AppController.getInstance().addToRequestQueue(request, "videourl");

    }

    /**
     * Dialog first, then a GetVidWatch request on the shared queue.
     */
    public void fetchVidWatch(String Link, String Title) {
        StartProgress(Title);
        GetVidWatch request = new GetVidWatch.Builder(Link)
                .build(this, this);
        AppController.getInstance().addToRequestQueue(request, "videourl");
    }





    @Override
    public void onResume() {
        // The ad is resumed before and paused before the activity's own lifecycle calls; the null
        // checks cover a missing ad view.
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
     * Runs the download in doInBackground and the parsing plus player launch in onPostExecute on
     * the main thread.
     */
    class RetreiveUrlSourceTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... address) {
            // Returned empty or partial when the request throws, which leads to the unavailable
            // toast.
            String urlSource = "";
            HttpURLConnection conn = null;
            try {
                URL url = new URL(address[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setRequestProperty("User-Agent", "Opera/9.80 (X11; Linux x86_64) Presto/2.12.388 Version/12.11");
                // A 4xx or 5xx status throws here, leaving urlSource empty.
                InputStream iS = conn.getInputStream();
                InputStreamReader iSR = new InputStreamReader(iS);
                BufferedReader bR = new BufferedReader(iSR);
                String inputLine = bR.readLine();
                while (inputLine != null) {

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
            StopProgress();
            try {
                // Parsing an empty page yields no script elements, so the empty-link toast
                // follows.
                Document docs = Jsoup.parse(response);
                Elements links = docs.select("script");
                String VideoLink = "";
                for (Element link : links) {
                    if (link.html().contains("sources:")) {
                        // Slices from after "sources:" to the first "]" and adds braces and the
                        // closing bracket back, turning sources: [{file:"a.mp4",label:"360p"}]
                        // into valid input for JSONObject.
                        String jsonObj[] = link.html().split("sources:")[1].split("]");
                        String JsonString = "{ sources:" + jsonObj[0] + "]}";
                        JSONObject json = new JSONObject(JsonString);
                        JSONArray sources = json.getJSONArray("sources");
                        for (int i = 0; i < sources.length(); i++) {
                            JSONObject explrObject = sources.getJSONObject(i);
                            // The first entry whose label contains "360" wins within a script,
                            // though a later script can still replace it.
                            if (explrObject.has("label") && explrObject.get("label").toString().contains("360")) {
                                VideoLink = explrObject.get("file").toString();
                                break;
                            }
                        }

                    }
                }
                // An empty link covers both no "sources:" script and no 360 entry.
                if (!VideoLink.isEmpty()) {
                    startActivity(PlayerActivity.getVideoPlayerIntent(LinkActivity.this,
                            VideoLink, Title));
                } else {
                    Toast.makeText(LinkActivity.this, "Sorry This video is no longer available!", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(LinkActivity.this, "Sorry This video is no longer available!", Toast.LENGTH_LONG).show();
            }


        }
    }

}
