package com.obrovel.ugandanewstvandradio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * In-app browser. Loads the "url" extra, or for a home card the position-th (1-based) address of
 * the "section" array in res/values/arrays.xml, under the "title" extra as subtitle.
 */
public class BrowserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        Intent intent = getIntent();
        getSupportActionBar().setSubtitle(intent.getStringExtra("title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String url = intent.getStringExtra("url");
        String section = intent.getStringExtra("section");
        if(section != null){
            int array = getResources().getIdentifier(section, "array", getPackageName());
            url = getResources().getStringArray(array)[intent.getIntExtra("position", 1) - 1];
        }
        WebView webView = findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return true;
    }
}
