/*
 * Lists the source links for one item, grouped under server headers, and turns a tapped link into
 * a player launch. The image-url field of each item picks the route: "EleTube" plays the link
 * directly, "Vidwatch" downloads the page with RetreiveUrlSourceTask, and anything else queues a
 * Volley request through fetchSpeedWatchVideoUrl whose parsed result comes back to onResponse.
 * onResponse plays a non-empty String, downloads the page for a PlayerLinkResponse, or chains a
 * ProductResponse into another request. The page parser first looks for a 360p entry in a script's
 * "sources:" array, and otherwise rebuilds an HLS address from a pipe-separated script and the
 * host of the vplayer element. Title and the dialog field are shared across these steps.
 */
package com.belbefen.video.recap;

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
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DaisyLink extends AppCompatActivity implements Response.ErrorListener, Response.Listener {

    /**
     * Rows of this list are matched to mProductList by position in the click handler.
     */
    ListView listView;
    public ArrayList<ProductResponse> mProductList;
    AdView mAdView;
    private CustomAdapter mAdapter;
    /**
     * Only the most recent dialog is referenced; StartProgress replaces it before every request
     * that opens one.
     */
    private ProgressDialog pd;
    /**
     * Name of the tapped link, reused as the player title when a later response or page parse
     * yields a stream.
     */
    String Title = "";
    /**
     * Records which route the last tap took, "vidwatch" or "speedwatch".
     */
    String Link = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_main);
        listView = findViewById(R.id.recycler_view_serial);
        mAdView = findViewById(R.id.adView);
        getSupportActionBar();


        // Ad requests from this one registered test device are served as test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();

        mAdView.loadAd(adRequest);
        mProductList = getIntent().getParcelableArrayListExtra("serial");
        mAdapter = new CustomAdapter(this);


        // Names containing "Server" become section headers and all others plain rows, added in
        // list order. The click handler indexes mProductList by row position, so it counts on one
        // row per item in this same order.
        for (ProductResponse song : mProductList) {
            if(song.getProductName().contains("Server")){
                mAdapter.addSectionHeaderItem(song);
            }else {
                // Standard Item
                mAdapter.addItem(song);
            }
        }

        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                // The image-url field selects the route. Header rows stay in mProductList and are
                // routed by the same check when tapped.
                if(mProductList.get(position).getProductImageUrl().equals("EleTube")){
                    Title = mProductList.get(position).getProductName();
                    // Plays the stored link directly, with no dialog and no request.
                    startActivity(PlayerActivity.getVideoPlayerIntent(DaisyLink.this, mProductList.get(position).getProductLinkUrl(), Title));
                }
                else if(mProductList.get(position).getProductImageUrl().equals("Vidwatch")){
                    Link = "vidwatch";
                    Title = mProductList.get(position).getProductName();
                    // The page is downloaded and parsed by the task itself, and the dialog is
                    // closed in onPostExecute.
                    StartProgress(Title);
                    RetreiveUrlSourceTask widgetTask = new RetreiveUrlSourceTask();
                    widgetTask.execute(mProductList.get(position).getProductLinkUrl());


                }else {
                    Title = mProductList.get(position).getProductName();
                    // The dialog is opened here because fetchSpeedWatchVideoUrl does not open one;
                    // the result returns through onResponse.
                    StartProgress(Title);
                    Link = "speedwatch";
                    fetchSpeedWatchVideoUrl(mProductList.get(position).getProductLinkUrl(), "");
                }

            }
        });
    }

    /**
     * Builds a new dialog that the user cannot cancel; only StopProgress, reached directly or
     * through onErrorResponse or the task, closes it.
     */
    private void StartProgress(String Messeage) {


        pd = new ProgressDialog(this);
        pd.setTitle(Messeage);
        pd.setMessage("Please wait.");
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.show();
    }

    private void StopProgress() {
        if (pd != null) {
            pd.dismiss();
        }
    }



    @Override
    public void onErrorResponse(VolleyError error) {

        // Failures of every request queued here share this path: the dialog is closed and the
        // generic toast is shown.
        StopProgress();
        Toast.makeText(this,"Sorry This video is no longer available!",Toast.LENGTH_LONG).show();
        Log.d("", "Error in API");
    }

    @Override
    public void onResponse(Object response) {



    if (response instanceof PlayerLinkResponse) {
            // A player link is downloaded and parsed by the task; the dialog stays open until
            // onPostExecute.
            RetreiveUrlSourceTask widgetTask = new RetreiveUrlSourceTask();
            widgetTask.execute(((PlayerLinkResponse) response).getProductLinkUrl());

        }else if (response instanceof VideoResponse) {
            // Closes the dialog and opens the player with the response's link.
            StopProgress();
            startActivity(PlayerActivity.getVideoPlayerIntent(this, ((PlayerLinkResponse) response).getProductLinkUrl(), Title));


        }else if (response instanceof ProductResponse) {
            // Chains another request with the returned link; the dialog stays open across it.
            fetchSpeedWatchVideoUrl(((ProductResponse) response).getProductLinkUrl(), "");

        }else if (response instanceof String) {
            // A String result is taken as the final stream address: an empty one shows the toast,
            // anything else is played.
            StopProgress();
            if (((String) response).isEmpty()) {
                Toast.makeText(this, "Sorry This video is no longer available!", Toast.LENGTH_LONG).show();
            } else {
                startActivity(PlayerActivity.getVideoPlayerIntent(this, response.toString(), Title));
            }
        }
        else {
            // Any other result type ends with the generic toast.
            StopProgress();
            Toast.makeText(this,"Sorry This video is no longer available!",Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Opens its own dialog, then queues a GetVideoUrlRequest.
     */
    public void fetchVideoUrl(String Link,String Title){
        StartProgress(Title);
        GetVideoUrlRequest fetchVideoRequest = new GetVideoUrlRequest
                .Builder(Link)
                .build(this, this);
        AppController.getInstance().addToRequestQueue(fetchVideoRequest, "videourl");
    }

    /**
     * Opens no dialog: the click handler opens it before the first call, and the ProductResponse
     * branch calls this again while that dialog is still showing. All four request methods here
     * use the same "videourl" tag.
     */
    public void fetchSpeedWatchVideoUrl(String Link,String Title){
        DailyMotion fetchVideoRequest = new DailyMotion
                .Builder(Link)
                .build(this, this);
        AppController.getInstance().addToRequestQueue(fetchVideoRequest, "videourl");
    }

    /**
     * fetchVideoUrl, fetchSpeedWatch and fetchVidWatch each open their own dialog before
     * queueing.
     */
    public void fetchSpeedWatch(String Link,String Title){
        StartProgress(Title);
        GetSpeedWatchRequest fetchVideoRequest = new GetSpeedWatchRequest
                .Builder(Link)
                .build(this, this);
        AppController.getInstance().addToRequestQueue(fetchVideoRequest, "videourl");
    }

    public void fetchVidWatch(String Link,String Title){
        StartProgress(Title);
        GetVidWatch fetchVideoRequest = new GetVidWatch
                .Builder(Link)
                .build(this, this);
        AppController.getInstance().addToRequestQueue(fetchVideoRequest, "videourl");
    }


    @Override
    public void onResume() {
        // The ad view is resumed and paused together with the activity.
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
     * Downloads a video page in the background and extracts a playable address from its scripts on
     * the main thread.
     */
    class RetreiveUrlSourceTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... address) {
            String urlSource = "";
            HttpURLConnection conn = null;
            try {
                URL url = new URL(address[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setRequestProperty("User-Agent", "Opera/9.80 (X11; Linux x86_64) Presto/2.12.388 Version/12.11");
                InputStream inputStream = conn.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String inputLine = bufferedReader.readLine();
                while (inputLine != null) {
                    // Lines are joined without separators, so each script ends up on one line and
                    // only text markers guide the parsing.
                    urlSource += inputLine;
                    Log.d("getURLSource", inputLine);
                    inputLine = bufferedReader.readLine();
                }
                bufferedReader.close();

            } catch (IOException e) {
                // On failure the partial or empty text is still returned, and onPostExecute then
                // reaches the toast.
                e.printStackTrace();
                StopProgress();


            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return urlSource;
        }

        @Override
        protected void onPostExecute(String response) {

            // The dialog is closed before parsing, so every outcome below starts with it
            // dismissed.
            StopProgress();

            try {
                Document doc = Jsoup.parse(response);
                Elements elements = doc.select("script");
                String VideoLink = "";
                // Look for a player "sources:" array and take its 360p file
                for (Element element : elements) {


                    if (element.html().contains("sources:")) {
                        // Takes the text between the first "sources:" and the next "]" and wraps
                        // it as an object so org.json, which accepts unquoted keys, can parse it.
                        // Example: sources:[{file:"a.m3u8",label:"360p"}], becomes {
                        // sources:[{file:"a.m3u8",label:"360p"}]}. A "]" inside an entry cuts the
                        // array early, and the parse then throws into the outer catch.
                        String[] jsonObj = element.html().split("sources:")[1].split("]");
                        String JsonString = "{ sources:" + jsonObj[0] + "]}";

                        JSONObject jsnobject = new JSONObject(JsonString);
                        JSONArray jsonArray = jsnobject.getJSONArray("sources");
                        // The first entry whose label contains "360" wins; the outer loop keeps
                        // scanning, so a later script with its own 360 entry replaces it.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject explrObject = jsonArray.getJSONObject(i);
                            if (explrObject.has("label") && explrObject.get("label").toString().contains("360")) {
                                VideoLink = explrObject.get("file").toString();
                                break;
                            }

                        }
                    }

                }

                // Without a 360 entry the page is tried again as the pipe-separated HLS format.
                if(!VideoLink.isEmpty()){
                    startActivity(PlayerActivity.getVideoPlayerIntent(DaisyLink.this, VideoLink, Title));
                }else{
                    try {
                        // Both branches run identical steps; the first is taken when the page also
                        // mentions "720", the second when it does not.
                        if (response.contains("360") && response.contains("720") && response.contains("m3u8") && response.contains("jiocdn")) {
                            String videoActual = "";
                            Elements scriptelements = doc.select("script");

                            for (Element element : scriptelements) {

                                String html = element.html();

                                // Takes the first script that contains all three markers and uses
                                // its longest "|" piece as the video id.
                                if(html.contains("360") && html.contains("m3u8") && html.contains("jiocdn")){

                                    String[] res = html.split("\\|");
                                    // Example: "a|abc123def|m3u8|360" splits into a, abc123def,
                                    // m3u8 and 360, and the longest, abc123def, becomes the id.
                                    videoActual = getLongestIndex(res);

                                    break;
                                }

                            }

                            Element cdnelements = doc.getElementById("vplayer");
                            String cdnUrl = "";
                            if (cdnelements.childNodeSize() > 0) {
                                try {
                                    String cdnValue = cdnelements.childNode(0).attr("src");
                                    // A malformed src is caught right here and leaves cdnUrl
                                    // empty, which leads to the toast below.
                                    URI uri = new URI(cdnValue);
                                    String domain = uri.getHost();
                                    cdnUrl =  domain.replace("www.", "");
                                } catch (URISyntaxException e) {

                                }

                            }
                            if(!videoActual.isEmpty() && !cdnUrl.isEmpty()){
                                String ActualVideo =  "https://" +  cdnUrl + "/hls/" + videoActual + "/index-v1-a1.m3u8";
                                startActivity(PlayerActivity.getVideoPlayerIntent(DaisyLink.this, ActualVideo, Title));
                            }else{
                                Toast.makeText(DaisyLink.this,"Sorry This video is no longer available!",Toast.LENGTH_LONG).show();
                            }

                        }else if (response.contains("360") && response.contains("m3u8") && response.contains("jiocdn")) {
                            // Same steps as the branch above, for pages that do not mention "720".
                            String videoActual = "";
                            Elements scriptelements = doc.select("script");

                            for (Element element : scriptelements) {

                                String html = element.html();

                                if(html.contains("360") && html.contains("m3u8") && html.contains("jiocdn")){

                                    String[] res = html.split("\\|");
                                    videoActual = getLongestIndex(res);

                                    break;
                                }

                            }

                            Element cdnelements = doc.getElementById("vplayer");
                            String cdnUrl = "";
                            if (cdnelements.childNodeSize() > 0) {
                                try {
                                    String cdnValue = cdnelements.childNode(0).attr("src");
                                    URI uri = new URI(cdnValue);
                                    String domain = uri.getHost();
                                    cdnUrl =  domain.replace("www.", "");
                                } catch (URISyntaxException e) {

                                }

                            }
                            if(!videoActual.isEmpty() && !cdnUrl.isEmpty()){
                                String ActualVideo =  "https://" +  cdnUrl + "/hls/" + videoActual + "/index-v1-a1.m3u8";
                                startActivity(PlayerActivity.getVideoPlayerIntent(DaisyLink.this, ActualVideo, Title));
                            }else{
                                Toast.makeText(DaisyLink.this,"Sorry This video is no longer available!",Toast.LENGTH_LONG).show();
                            }

                        } else {
                            // None of the known page formats matched.
                            Toast.makeText(DaisyLink.this,"Sorry This video is no longer available!",Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // Catches failures of the fallback parsing, including a missing vplayer
                        // element and short splits.
                        Toast.makeText(DaisyLink.this,"Sorry This video is no longer available!",Toast.LENGTH_LONG).show();
                    }
                }


            } catch (Exception e) {
                // Catches failures of the "sources:" parsing, such as malformed JSON; in that case
                // the fallback is never attempted.
                Toast.makeText(DaisyLink.this,"Sorry This video is no longer available!",Toast.LENGTH_LONG).show();


            }

        }

        // Returns the longest entry, skipping the first element
        private String getLongestIndex(String[] array) {
            // Only a strictly longer entry replaces the current one, so ties keep the earlier
            // index; for ["x","ab","cd","efg"] the result is "efg". With fewer than two entries,
            // array[1] throws and the caller's catch shows the toast.
            String longestString = array[1];
            int index = 1;
            for (int i = 2; i < array.length; i++) {
                if (array[i].length() > longestString.length()) {
                    longestString = array[i];
                    index = i;
                }
            }
            return array[index];
        }

    }

}
