package com.obrovel.ugandanewstvandradio;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Launcher. Shows HomeFragment, holds the backend's addresses and the shared Volley queue, keeps
 * the last breaking news answer, and shows a section's grid in place of the home screen.
 */
public class MainActivity extends AppCompatActivity implements HomeFragment.OnMoreButtonListener {

    // The backend's address: the system property backend.url, else the stub backend on this machine.
    public static String URL = System.getProperty("backend.url", "http://localhost:8080/");
    public static String URL_IMG = URL + "img/";
    public static String URL_BREAKING_NEWS = URL + "get_breaking_news.php";
    public static String URL_BREAKING_NEWS_ALL = URL + "get_breaking_news_all.php";
    public static RequestQueue mRequestQueue;
    private static SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mRequestQueue = Volley.newRequestQueue(this);
        preferences = getSharedPreferences("main", MODE_PRIVATE);
        if(savedInstanceState == null){
            getSupportFragmentManager().beginTransaction().add(R.id.container, new HomeFragment()).commit();
        }
    }

    public static void putBreakingNews(String response){
        preferences.edit().putString("breaking_news", response).apply();
    }

    public static String getBreakingNews(){
        return preferences.getString("breaking_news", "[]");
    }

    private void showSection(Fragment fragment){
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment)
                .addToBackStack(null).commit();
    }

    @Override
    public void onNewsMoreButtonClicked() {
        showSection(new NewsFragment());
    }

    @Override
    public void onRadioMoreButtonClicked() {
        showSection(new RadioFragment());
    }

    @Override
    public void onTvMoreButtonClicked() {
        showSection(new TvChannelFragment());
    }
}
