/*
 * Shows a full-screen, vertical list of breaking news fetched from
 * MainActivity.URL_BREAKING_NEWS_ALL through the shared MainActivity.mRequestQueue. onCreate wires
 * the list, progress bar and error view, then starts the first load. addBreakingNewsData posts the
 * request, and readBreakingNewsResponse parses the JSON array into BreakingNews items that are
 * added one at a time to the adapter. The error view also works as a retry button that reruns the
 * same load, and the screen asks for external storage permissions when it opens.
 */
package com.obrovel.ugandanewstvandradio;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BreakingNewsActivity extends AppCompatActivity {

    private Context context;
    private RecyclerView breaking_news_rv;
    private BreakingNewsAdapter adapter;
    private ProgressBar breaking_progressBar;
    private RelativeLayout breaking_error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_breaking_news);

        getSupportActionBar().setSubtitle("Breaking News");
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = BreakingNewsActivity.this;

        breaking_news_rv = findViewById(R.id.breaking_news_all_rv);
        // The adapter lives as long as the activity, and every readable response appends to it
        // without clearing it first.
        adapter = new BreakingNewsAdapter(BreakingNewsActivity.this);
        breaking_news_rv.setLayoutManager(new LinearLayoutManager(BreakingNewsActivity.this, LinearLayoutManager.VERTICAL, false));
        breaking_news_rv.setAdapter(adapter);

        breaking_progressBar = findViewById(R.id.breaking_progressBar);
        breaking_error = findViewById(R.id.error_view);
        // A tap on the error view retries the load, and addBreakingNewsData hides the error view
        // again before the new request goes out.
        breaking_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addBreakingNewsData();
            }
        });
        // The list loads once on creation; after that, a load only happens when the user taps the
        // error view.
        addBreakingNewsData();

        //Check for permission
        checkUserPermissions();
    }

    private void addBreakingNewsData() {
        // Shows the loading state before the request is queued. The listeners below switch to the
        // error view on a network failure or an empty or unreadable result.
        breaking_error.setVisibility(View.GONE);
        breaking_progressBar.setVisibility(View.VISIBLE);
        // This is a POST with no body. Volley delivers both listeners on the main thread, so they
        // can change the views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, MainActivity.URL_BREAKING_NEWS_ALL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        readBreakingNewsResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                breaking_error.setVisibility(View.VISIBLE);
                breaking_progressBar.setVisibility(View.GONE);
            }
        });
        MainActivity.mRequestQueue.add(stringRequest);
    }

    private void readBreakingNewsResponse(String response){
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(response);
            // An empty array such as "[]" shows the error view. A non-empty array only hides the
            // spinner, and the loop below fills the list.
            if(jsonArray.length() == 0){
                breaking_error.setVisibility(View.VISIBLE);
                breaking_progressBar.setVisibility(View.GONE);
            }else{
                breaking_progressBar.setVisibility(View.GONE);
            }
            // A missing key makes getString throw. Items already added stay in the list and the
            // rest of the array is skipped; with none shown, the error view offers a retry.
            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                BreakingNews breakingNews = new BreakingNews(
                        jsonObject.getString("id"),
                        jsonObject.getString("title"),
                        jsonObject.getString("description"),
                        jsonObject.getString("link"),
                        jsonObject.getString("img"),
                        jsonObject.getString("day")
                );
                adapter.add(breakingNews);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The error view appears only when nothing is listed. For example, a body like "{}",
            // or a first entry without "img", leaves 0 items and shows the retry view. If only the
            // second entry lacks a key, the first entry stays and the error view stays hidden.
            if(adapter.getItemCount() == 0){
                breaking_error.setVisibility(View.VISIBLE);
            }
            breaking_progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // android.R.id.home is the action bar Up arrow enabled in onCreate, and tapping it
            // closes this screen. Every item returns true, whether it was handled or not.
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    //Request storage permissions if they are not granted yet
    public boolean checkUserPermissions() {
        // Returns true when read access is already granted. Otherwise it asks for both read and
        // write access and returns false at once, before the user answers. onCreate ignores the
        // result.
        int hasSdcardReadPermission =
                ContextCompat.checkSelfPermission(BreakingNewsActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (hasSdcardReadPermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        //request permission
        ActivityCompat.requestPermissions(BreakingNewsActivity.this, new String[]
                {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4321);
        return false;
    }
}
