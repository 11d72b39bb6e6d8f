/*
 * Fetches the TV channel list and shows each channel as a tile. The tile's logo comes from the
 * img/ path under MainActivity.URL, and a lock icon appears when the channel's url is empty. The
 * response is parsed in the listener straight into the fragment's items list. The inner
 * TvChannelAdapter reads that list directly for counts, binding and clicks, so every add must be
 * followed by a notify on the same adapter. Tapping a tile opens BrowserActivity with the
 * channel's title and url.
 */
package com.obrovel.ugandanewstvandradio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid of TV channels, three per row, loaded from get_tv.php. Each onCreateView creates a fresh
 * Volley queue of its own, stopped again in onDestroyView.
 */
public class TvChannelFragment extends Fragment {

    private static final String TAG = "TvChannelFragment";
    RequestQueue requestQueue;
    RecyclerView tv_channel_recyclerview;
    TvChannelAdapter adapter;
    /**
     * The response listener and the inner adapter share this list, and the adapter keeps no copy
     * of its own. The list and the adapter's notifications must change together.
     */
    ArrayList<Item> items  = new ArrayList<>();
    private ProgressBar progressBar;
    private RelativeLayout errorView;

    private ImageLoaderConfiguration config;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * The base address for logos; each tile appends its channel's img name.
     */
    private String url_images = MainActivity.URL + "img/";

    private View view;
    String url = MainActivity.URL + "get_tv.php";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tv_channel, container, false);
        requestQueue = Volley.newRequestQueue(getActivity());

        // This runs the same singleton init as BreakingNewsAdapter. These options turn on disk
        // caching only and set no placeholder for loading or failure.
        config = new ImageLoaderConfiguration.Builder(getActivity()).build();
        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().cacheOnDisk(true).build();

        tv_channel_recyclerview = view.findViewById(R.id.tv_channel_recyclerview);
        progressBar = view.findViewById(R.id.progressBar);
        errorView = view.findViewById(R.id.error_view);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner is shown and the error view hidden before the retry, because
                // prepareData changes neither until a reply arrives.
                progressBar.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                prepareData();
            }
        });
        // The fragment outlives its view on the back stack; each new view loads the list afresh.
        items.clear();
        adapter = new TvChannelAdapter(getActivity());
        // With a span count of 3, channel i sits in row i/3 and column i%3, so channel 7 is in row
        // 2, column 1.
        tv_channel_recyclerview.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        tv_channel_recyclerview.setAdapter(adapter);
        prepareData();
        return view;
    }

    private void prepareData() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The spinner hides on any reply, before parsing. An empty array "[]"
                        // leaves a blank grid with neither the spinner nor the error view.
                        progressBar.setVisibility(View.GONE);
                        JSONArray ja;
                        try {
                            ja = new JSONArray(response);
                            // A missing key makes getString throw. Channels already added stay and
                            // the rest are skipped; with none added, the error view offers a retry.
                            for(int i=0; i < ja.length(); i++){
                                JSONObject jo = ja.getJSONObject(i);
                                Item channel = new Item(
                                        jo.getString("name"),
                                        jo.getString("img"),
                                        jo.getString("url")
                                );
                                items.add(channel);
                                // Each channel is announced as it is added at the end; for
                                // example, the third add notifies position 2.
                                adapter.notifyItemInserted(items.size()-1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if(items.isEmpty()){
                                errorView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: CONNECTION CANNOT BE ESTABLISHED");
                progressBar.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        });
        requestQueue.add(stringRequest);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops this view's queue. The next onCreateView builds a fresh queue, so the stopped one
        // is never reused.
        requestQueue.stop();
    }

    class TvChannelAdapter extends RecyclerView.Adapter<TvChannelAdapter.TvChannelViewHolder>{

        Context context;

        public TvChannelAdapter(Context context) {
            this.context = context;
        }

        @Override
        public TvChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TvChannelViewHolder(LayoutInflater.from(context).inflate(R.layout.row_tv, parent, false));
        }

        @Override
        public void onBindViewHolder(TvChannelViewHolder holder, int position) {
            // The position indexes the fragment's items list directly.
            Item channel = items.get(position);
            holder.title.setText(channel.getTitle());
            imageLoader.displayImage(url_images + channel.getImg(), holder.img, options);
            // An empty url gets the lock icon, but the tile still opens on tap with an empty url
            // extra. Otherwise the drawable is cleared, because a recycled holder may still carry
            // the icon.
            if(channel.getUrl().isEmpty()){
                holder.img_status.setImageResource(R.drawable.ic_vpn_lock_black_24dp);
            }else{
                holder.img_status.setImageDrawable(null);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class TvChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            TextView title;
            ImageView img, img_status;
            public TvChannelViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.title);
                img = itemView.findViewById(R.id.img);
                img_status = itemView.findViewById(R.id.img_status);
                itemView.setOnClickListener(this);
            }
            @Override
            public void onClick(View v) {
                // getPosition indexes the same items list that binding used, and the channel's
                // title and url become the browser's extras.
                Item current = items.get(getPosition());
                Intent i = new Intent(getActivity(), BrowserActivity.class);
                i.putExtra("title", current.getTitle());
                i.putExtra("url", current.getUrl());
                startActivity(i);
            }
        }
    }
}
