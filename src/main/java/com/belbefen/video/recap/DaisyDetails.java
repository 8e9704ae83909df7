/*
 * Shows a two-column grid of items passed in by intent and resolves a tapped item, through a chain
 * of Volley requests, into a playable stream. Every request built here passes this activity as
 * both listener and error listener, so onResponse dispatches on the runtime type of the parsed
 * result. An AllLinks result opens LinkActivity, a BusinessLinkResponse chains to fetchVideoUrl, a
 * PlayerLinkResponse starts RetreiveUrlSourceTask to download the page, and a ProductListResponse
 * is handed to the grid adapter. The menu loads listing pages through fetchGameDetails using the
 * AppConstants links and the HOME extra. One ProgressDialog field is opened at the start of a
 * chain and closed by whichever step ends it.
 */
package com.belbefen.video.recap;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.appunite.appunitevideoplayer.PlayerActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.belbefen.video.recap.api.GetDaiseVidLink;
import com.belbefen.video.recap.api.GetDaisyStation;
import com.belbefen.video.recap.api.GetOnlyDaisyRequest;
import com.belbefen.video.recap.api.GetVideoUrlRequest;
import com.belbefen.video.recap.api.VideoRequest;
import com.belbefen.video.recap.model.AllLinks;
import com.belbefen.video.recap.model.BusinessLinkResponse;
import com.belbefen.video.recap.model.PlayerLinkResponse;
import com.belbefen.video.recap.model.ProductListResponse;
import com.belbefen.video.recap.model.ProductResponse;
import com.belbefen.video.recap.model.VideoResponse;
import com.solrivan.video.recap.LinkActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

public class DaisyDetails extends AppCompatActivity implements Response.ErrorListener, Response.Listener {


    /**
     * Items from the "serial" extra; the tap handler reads the tapped row's name and link from
     * this list by position.
     */
    public ArrayList<ProductResponse> mProductList;
    RecyclerView mRecyclerView;
    public String imageUrl="";
    private RecyclerView.LayoutManager mLayoutManager;
    AdView mAdView;
    /**
     * Name of the most recently tapped item, kept so the player launched at the end of a request
     * chain is titled with it.
     */
    private String Title;
    private SerialDaisyAdapter songAdapter;
    /**
     * Listing link from the "HOME" extra; the menu compares AppConstants links against it to label
     * the request "Home Page".
     */
    private String HOME = "";
    /**
     * Only the latest dialog is referenced: StartProgress overwrites this field, so StopProgress
     * dismisses whichever dialog was opened last.
     */
    private ProgressDialog pd;
    View rootView;
    private String baseUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.serial_main);
        mRecyclerView = findViewById(R.id.recycler_view_serial);
        mAdView = findViewById(R.id.adView);
        getSupportActionBar();


        // Registers one test device so that ad requests from it are served as test ads; the ad is
        // loaded once here and paused and resumed with the activity below.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();

        mAdView.loadAd(adRequest);


        mProductList = getIntent().getParcelableArrayListExtra("serial");
        imageUrl = getIntent().getStringExtra("image");
        HOME = getIntent().getStringExtra("HOME");

        if (mRecyclerView != null) {
            mRecyclerView.setHasFixedSize(true);
        }

        // Two items per row.
        mLayoutManager = new GridLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(mLayoutManager);
        songAdapter = new SerialDaisyAdapter(mProductList,this,imageUrl);
        mRecyclerView.setAdapter(songAdapter);

        // The listener turns touches into item positions; each tap starts a request chain with the
        // item's link, and the chain continues in onResponse.
        mRecyclerView.addOnItemTouchListener(new GameListClickListner(this, new GameListClickListner.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                baseUrl = mProductList.get(position).getProductLinkUrl();
                Title = mProductList.get(position).getProductName();
                fetchSerialDetailsUrl(mProductList.get(position).getProductLinkUrl(), mProductList.get(position).getProductName());

            }
        }));

        songAdapter.notifyDataSetChanged();

    }


    /**
     * Builds a new dialog on every call; the user cannot cancel it, so each chain has to reach
     * StopProgress, directly or through onErrorResponse, to close it.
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
    public void onResume() {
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Previous and Next do nothing when their AppConstants link is empty and load the link
     * labelled "Home Page" when it equals HOME; Home does nothing when HOME is empty. Returning
     * true marks every selection as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.previous) {

            if(!AppConstants.PREVIOUS.isEmpty()){
                if (AppConstants.PREVIOUS.equals(HOME)) {
                    fetchGameDetails(HOME, "Home Page");
                } else {
                    fetchGameDetails(AppConstants.PREVIOUS, "Previous Page");
                }
            }

        } else if (id == R.id.next) {

            if(!AppConstants.NEXT.isEmpty()){

                if (AppConstants.NEXT.equals(HOME)) {
                    fetchGameDetails(HOME, "Home Page");
                } else {
                    fetchGameDetails(AppConstants.NEXT, "Next Page");
                }

            }

        } else if (id == R.id.home) {

            if(!HOME.isEmpty()){
                fetchGameDetails(HOME, "Home Page");
            }

        }


        return true;
    }

    /**
     * Failures of every request queued here arrive at this method: the open dialog is closed and
     * one generic toast is shown.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

        StopProgress();
        Toast.makeText(this,"Sorry This video is no longer available!",Toast.LENGTH_LONG).show();
        Log.d("", "Error in API");
    }

    /**
     * Dispatches on the runtime type of the parsed result, since every request built in this
     * activity passes it as the listener.
     */
    @Override
    public void onResponse(Object response) {

        if (response instanceof AllLinks) {
            StopProgress();
            // An empty link list shows a toast instead of opening LinkActivity; a non-empty one is
            // copied into a new list and passed under the same "serial" key this activity reads.
            if(((AllLinks) response).getProducts().size() > 0) {

                Intent intent = new Intent(this, LinkActivity.class);
                ArrayList<ProductResponse> mProductList = new ArrayList<>();
                mProductList.addAll(((AllLinks) response).getProducts());
                intent.putParcelableArrayListExtra("serial", mProductList);
                startActivity(intent);
            }else{
                Toast.makeText(this,"Sorry! Video is upcoming soon",Toast.LENGTH_LONG).show();
            }

        }

        else if (response instanceof BusinessLinkResponse) {

            // The dialog stays open here because the chain continues: the link is resolved again
            // through fetchVideoUrl, which opens no dialog of its own.
            fetchVideoUrl(((BusinessLinkResponse) response).getProductLinkUrl());

        }else if (response instanceof PlayerLinkResponse) {
            // The page is downloaded off the main thread, and its dialog is closed in
            // onPostExecute.
            RetreiveUrlSourceTask widgetTask = new RetreiveUrlSourceTask();
            widgetTask.execute(((PlayerLinkResponse) response).getProductLinkUrl());

        }else if (response instanceof VideoResponse) {
            // Closes the dialog, opens the player with the response's link and Title, then also
            // queues fetchVideo for the same link.
            StopProgress();
            startActivity(PlayerActivity.getVideoPlayerIntent(this, ((PlayerLinkResponse) response).getProductLinkUrl(), Title));
            fetchVideo(((PlayerLinkResponse) response).getProductLinkUrl());


        }  else if (response instanceof ProductListResponse) {
            StopProgress();
            // This list is local and separate from the field; the response array is handed to the
            // adapter's addSongList and the grid is refreshed.
            ArrayList<ProductResponse> mProductList = new ArrayList<>();
            ProductResponse[] products = ((ProductListResponse) response).getProducts();
            mProductList.addAll(Arrays.asList(products));
            songAdapter.addSongList(mProductList);
            songAdapter.notifyDataSetChanged();

        }
        else {
            // Any other result type ends the chain with the generic toast.
            StopProgress();
            Toast.makeText(this,"Sorry This video is no longer available!",Toast.LENGTH_LONG).show();
        }

}


    /**
     * First step of a tap: opens the dialog titled with the item name and queues a GetDaiseVidLink
     * request tagged "business".
     */
    public void fetchSerialDetailsUrl(String Link,String Message){
        StartProgress(Message);
        GetDaiseVidLink getGameRequest = new GetDaiseVidLink
                .Builder(Link)
                .build(this, this);
        AppController.getInstance().addToRequestQueue(getGameRequest, "business");
    }

    /**
     * Loads a listing page for the menu; the result arrives in onResponse, where a
     * ProductListResponse is handed to the adapter.
     */
    public void fetchGameDetails(String Link,String Message){
        StartProgress(Message);
        GetDaisyStation getGameRequest = new GetDaisyStation
                .Builder(Link)
                .build(this, this);
        AppController.getInstance().addToRequestQueue(getGameRequest, "Game");
    }

    /**
     * Same dialog and "Game" tag as fetchGameDetails, but builds a GetOnlyDaisyRequest.
     */
    public void fetchGame(String Link,String Message){
        StartProgress(Message);
        GetOnlyDaisyRequest getGameRequest = new GetOnlyDaisyRequest
                .Builder(Link)
                .build(this, this);
        AppController.getInstance().addToRequestQueue(getGameRequest, "Game");
    }



    /**
     * Opens no dialog, so it relies on the one opened at the start of the chain.
     */
    public void fetchVideoUrl(String Link){
        GetVideoUrlRequest fetchVideoRequest = new GetVideoUrlRequest
                .Builder(Link)
                .build(this, this);
        AppController.getInstance().addToRequestQueue(fetchVideoRequest, "videourl");
    }


    /**
     * Also opens no dialog; queued under the "video" tag.
     */
    public void fetchVideo(String Link){
        VideoRequest fetchVideoRequest = new VideoRequest
                .Builder(Link)
                .build(this, this);
        AppController.getInstance().addToRequestQueue(fetchVideoRequest, "video");
    }


    /**
     * Downloads a page body on a background thread and, back on the main thread, builds an HLS
     * address from markers in it.
     */
    class RetreiveUrlSourceTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... address) {
            // Lines are appended without separators, so the result has no line breaks and the
            // parsing below relies only on text markers.
            String urlSource = "";
            HttpURLConnection conn = null;
            try {
                URL url = new URL(address[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // Sends a desktop browser User-Agent instead of the platform default.
                conn.setRequestProperty("User-Agent", "Opera/9.80 (X11; Linux x86_64) Presto/2.12.388 Version/12.11");
                InputStream inputStream = conn.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String inputLine = bufferedReader.readLine();
                while (inputLine != null) {
                    urlSource += inputLine;
                    Log.d("getURLSource", inputLine);
                    inputLine = bufferedReader.readLine();
                }
                bufferedReader.close();

            } catch (IOException e) {
                // On an I/O failure the text read so far, possibly empty, is still returned;
                // onPostExecute then finds no markers and shows the toast.
                e.printStackTrace();


            } finally {
                // The connection is released on both the success and the failure path.
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return urlSource;
        }

        @Override
        protected void onPostExecute(String element) {

            // Runs on the main thread, so the dialog can be dismissed and the player started here.
            StopProgress();
            String ActualVideo = "";
            try {
                // Build the HLS address from the video id and CDN name found in the page source
                if (element.contains("360") && element.contains("720") && element.contains("m3u8") && element.contains("jiocdn")) {
                    String[] video = element.split("\\|720")[0].split("360\\|");
                    String[] cdn = element.split("\\|html")[0].split("jiocdn\\|\\|");
                    ActualVideo = "https://" +  cdn[1] + ".jiocdn.us/hls/" + video[1] + "/index-v1-a1.m3u8";
                    startActivity(PlayerActivity.getVideoPlayerIntent(DaisyDetails.this, ActualVideo, Title));
                } else {
                    Toast.makeText(DaisyDetails.this,"Sorry This video is no longer available!",Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Any parse failure, such as a split giving fewer than two pieces, lands here with
                // the same toast.
                Toast.makeText(DaisyDetails.this,"Sorry This video is no longer available!",Toast.LENGTH_LONG).show();
            }


        }

    }



}
