/*
 * Builds the home screen: a horizontal breaking-news strip plus three groups of six shortcut
 * cards, for news, TV and radio. onAttach requires the host activity to implement
 * OnMoreButtonListener, and the three "more" buttons are forwarded to it. onCreateView binds every
 * view, starts the breaking-news load and sends all card and more-button taps to onClick. The load
 * posts to MainActivity.URL_BREAKING_NEWS on the shared MainActivity.mRequestQueue. A fully
 * readable response is passed to MainActivity.putBreakingNews, and on a network failure the string
 * from MainActivity.getBreakingNews is parsed instead.
 */
package com.obrovel.ugandanewstvandradio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener{

    /**
     * Eighteen shortcut cards, six per section. The roman suffix matches the position extra sent
     * in onClick: i to vi become 1 to 6.
     */
    private CardView news_i, news_ii,
            news_iii, news_iv, news_v,
            news_vi, tv_i, tv_ii, tv_iii,
            tv_iv, tv_v, tv_vi, radio_i, radio_ii,
            radio_iii, radio_iv, radio_v, radio_vi;
    private RelativeLayout more_news, more_tv, more_radio, breaking_news_more;
    private RecyclerView breaking_news;
    private BreakingNewsAdapter adapter;
    /**
     * Holds the host activity, cast in onAttach. onClick calls it for the three more buttons.
     */
    OnMoreButtonListener moreButtonListener;
    private ProgressBar breaking_progressBar;
    private RelativeLayout breaking_error;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try{
            // A host that does not implement the interface fails here at attach time, with the
            // activity's text as the message, rather than on the first more tap.
            moreButtonListener = (OnMoreButtonListener)activity;
        }catch (ClassCastException e){
            throw new ClassCastException(activity.toString());
        }
    }

    /**
     * Holds the view from the most recent onCreateView and is replaced each time the view is
     * rebuilt.
     */
    View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        news_i = rootView.findViewById(R.id.news_i);
        news_ii = rootView.findViewById(R.id.news_ii);
        news_iii = rootView.findViewById(R.id.news_iii);
        news_iv = rootView.findViewById(R.id.news_iv);
        news_v = rootView.findViewById(R.id.news_v);
        news_vi = rootView.findViewById(R.id.news_vi);
        tv_i = rootView.findViewById(R.id.tv_i);
        tv_ii = rootView.findViewById(R.id.tv_ii);
        tv_iii = rootView.findViewById(R.id.tv_iii);
        tv_iv = rootView.findViewById(R.id.tv_iv);
        tv_v = rootView.findViewById(R.id.tv_v);
        tv_vi = rootView.findViewById(R.id.tv_vi);
        radio_i = rootView.findViewById(R.id.radio_i);
        radio_ii = rootView.findViewById(R.id.radio_ii);
        radio_iii = rootView.findViewById(R.id.radio_iii);
        radio_iv = rootView.findViewById(R.id.radio_iv);
        radio_v = rootView.findViewById(R.id.radio_v);
        radio_vi = rootView.findViewById(R.id.radio_vi);
        more_news = rootView.findViewById(R.id.more_news);
        more_tv = rootView.findViewById(R.id.more_tv_channels);
        more_radio = rootView.findViewById(R.id.more_radio);
        breaking_news_more = rootView.findViewById(R.id.breaking_news_more);
        breaking_news = rootView.findViewById(R.id.breaking_news_rv);

        // Each new view gets a new adapter, so a rebuilt view starts with an empty strip and loads
        // again.
        adapter = new BreakingNewsAdapter(getActivity());
        // This strip scrolls horizontally, unlike the vertical list in BreakingNewsActivity. It
        // uses the same adapter and row layout.
        breaking_news.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        breaking_news.setAdapter(adapter);
        breaking_progressBar = rootView.findViewById(R.id.breaking_progressBar);
        breaking_error = rootView.findViewById(R.id.error_view);
        breaking_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addBreakingNewsData();
            }
        });
        // The load runs on every onCreateView, and a tap on the error view runs it again.
        addBreakingNewsData();

        more_news.setOnClickListener(this);
        more_tv.setOnClickListener(this);
        more_radio.setOnClickListener(this);

        // The header opens the full list screen, which fetches its own data from
        // MainActivity.URL_BREAKING_NEWS_ALL.
        breaking_news_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), BreakingNewsActivity.class));
            }
        });

        // All eighteen cards share this fragment's onClick, which tells them apart by comparing
        // the tapped view.
        news_i.setOnClickListener(this);
        news_ii.setOnClickListener(this);
        news_iii.setOnClickListener(this);
        news_iv.setOnClickListener(this);
        news_v.setOnClickListener(this);
        news_vi.setOnClickListener(this);

        tv_i.setOnClickListener(this);
        tv_ii.setOnClickListener(this);
        tv_iii.setOnClickListener(this);
        tv_iv.setOnClickListener(this);
        tv_v.setOnClickListener(this);
        tv_vi.setOnClickListener(this);

        radio_i.setOnClickListener(this);
        radio_ii.setOnClickListener(this);
        radio_iii.setOnClickListener(this);
        radio_iv.setOnClickListener(this);
        radio_v.setOnClickListener(this);
        radio_vi.setOnClickListener(this);

        return rootView;
    }

    private void addBreakingNewsData() {
        breaking_error.setVisibility(View.GONE);
        breaking_progressBar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, MainActivity.URL_BREAKING_NEWS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The raw response is stored after it is shown, and only when it could be
                        // read whole, so an unreadable one keeps the last good answer.
                        if(readBreakingNewsResponse(response)){
                            MainActivity.putBreakingNews(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On any network error the last stored response is rendered instead, after a short
                // no-connection toast while the fragment is still attached.
                if(isAdded()){
                    Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                }
                // The fallback string goes through the same parser. A stored empty array shows the
                // error view, and a stored list fills the strip. The result is ignored here, so
                // nothing is stored back.
                readBreakingNewsResponse(MainActivity.getBreakingNews());
            }
        });
        MainActivity.mRequestQueue.add(stringRequest);
    }

    /**
     * Returns true only when every entry was read, and the caller stores the response only then.
     * An empty array "[]" still returns true, after the error view is shown.
     */
    private boolean readBreakingNewsResponse(String response){
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(response);
            // An empty array shows the error view. Otherwise only the spinner is hidden, and the
            // loop adds the items.
            if(jsonArray.length() == 0){
                breaking_error.setVisibility(View.VISIBLE);
                breaking_progressBar.setVisibility(View.GONE);
            }else{
                breaking_progressBar.setVisibility(View.GONE);
            }
            // A missing key makes getString throw. Items already added stay and the remaining
            // entries are skipped; with none shown, the error view offers a retry.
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
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            // For example, if entry A is complete and entry B lacks "link", A is shown and the
            // error view stays hidden. Returning false then keeps the previously stored response.
            if(adapter.getItemCount() == 0){
                breaking_error.setVisibility(View.VISIBLE);
            }
            breaking_progressBar.setVisibility(View.GONE);
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        // The intent is built first but only started for card taps; the more buttons go through
        // the listener and never use it.
        Intent i = new Intent(getActivity(), BrowserActivity.class);
        if(v.equals(more_news)){
            moreButtonListener.onNewsMoreButtonClicked();
        }else if(v.equals(more_tv)){
            moreButtonListener.onTvMoreButtonClicked();
        }else if(v.equals(more_radio)){
            moreButtonListener.onRadioMoreButtonClicked();
        }else{
            // Each card sends a (section, position) pair, for example news_iii sends ("news", 3)
            // and radio_vi sends ("radio", 6). These replace the title and url extras that the
            // adapters send to BrowserActivity.
            if(v.equals(news_i)){
                i.putExtra("section", "news");
                i.putExtra("position", 1);
            }else if(v.equals(news_ii)){
                i.putExtra("section", "news");
                i.putExtra("position", 2);
            }else if(v.equals(news_iii)){
                i.putExtra("section", "news");
                i.putExtra("position", 3);
            }else if(v.equals(news_iv)){
                i.putExtra("section", "news");
                i.putExtra("position", 4);
            }else if(v.equals(news_v)){
                i.putExtra("section", "news");
                i.putExtra("position", 5);
            }else if(v.equals(news_vi)){
                i.putExtra("section", "news");
                i.putExtra("position", 6);
            }else if(v.equals(tv_i)){
                i.putExtra("section", "tv");
                i.putExtra("position", 1);
            }else if(v.equals(tv_ii)){
                i.putExtra("section", "tv");
                i.putExtra("position", 2);
            }else if(v.equals(tv_iii)){
                i.putExtra("section", "tv");
                i.putExtra("position", 3);
            }else if(v.equals(tv_iv)){
                i.putExtra("section", "tv");
                i.putExtra("position", 4);
            }else if(v.equals(tv_v)){
                i.putExtra("section", "tv");
                i.putExtra("position", 5);
            }else if(v.equals(tv_vi)){
                i.putExtra("section", "tv");
                i.putExtra("position", 6);
            }else if(v.equals(radio_i)){
                i.putExtra("section", "radio");
                i.putExtra("position", 1);
            }else if(v.equals(radio_ii)){
                i.putExtra("section", "radio");
                i.putExtra("position", 2);
            }else if(v.equals(radio_iii)){
                i.putExtra("section", "radio");
                i.putExtra("position", 3);
            }else if(v.equals(radio_iv)){
                i.putExtra("section", "radio");
                i.putExtra("position", 4);
            }else if(v.equals(radio_v)){
                i.putExtra("section", "radio");
                i.putExtra("position", 5);
            }else if(v.equals(radio_vi)){
                i.putExtra("section", "radio");
                i.putExtra("position", 6);
            }
            startActivity(i);
        }
    }
    /**
     * The host activity implements this; each method handles one section's more button.
     */
    interface OnMoreButtonListener{
        void onNewsMoreButtonClicked();
        void onRadioMoreButtonClicked();
        void onTvMoreButtonClicked();
    }
}
