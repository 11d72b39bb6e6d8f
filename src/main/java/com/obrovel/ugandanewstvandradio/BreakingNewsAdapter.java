/*
 * Turns BreakingNews items into row_news_of_week rows, for both the full breaking-news screen and
 * the home fragment's horizontal strip. Items only grow through add, which notifies the one
 * inserted position. Binding fills in the title, the description, the part of day before the first
 * space, and an image loaded from MainActivity.URL_IMG plus the item's img name. Tapping a row
 * opens BrowserActivity on that item's link.
 */
package com.obrovel.ugandanewstvandradio;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class BreakingNewsAdapter extends RecyclerView.Adapter<BreakingNewsAdapter.BreakingNewsHolder> {

    /**
     * Nothing in this adapter ever clears the list; list index i is row i in the view.
     */
    List<BreakingNews> breakingNewsList = new ArrayList<>();
    Context context;
    private ImageLoaderConfiguration config;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public BreakingNewsAdapter(Context context) {
        this.context = context;

        // init runs on the shared ImageLoader singleton every time an adapter is built, using a
        // configuration made from this adapter's context.
        config = new ImageLoaderConfiguration.Builder(context).build();
        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();
        // Disk caching lets later binds reuse downloaded images. The two drawables show while an
        // image loads and when it fails.
        options = new DisplayImageOptions.Builder().cacheOnDisk(true)
                .showImageOnLoading(R.drawable.img_loading)
                .showImageOnFail(R.drawable.img_failed)
                .build();
    }
    public void add(BreakingNews breakingNews){
        breakingNewsList.add(breakingNews);
        // Only the new last index is notified, so one insert animates instead of every row
        // rebinding. For example, when add makes the size 3, position 2 is notified.
        notifyItemInserted(breakingNewsList.size()-1);
    }
    @Override
    public BreakingNewsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BreakingNewsHolder(LayoutInflater.from(context).inflate(R.layout.row_news_of_week, parent, false));
    }
    @Override
    public void onBindViewHolder(BreakingNewsHolder holder, int position) {
        BreakingNews breakingNews = breakingNewsList.get(position);
        holder.breaking_title.setText(breakingNews.title);
        holder.breaking_description.setText(breakingNews.description);
        holder.breaking_day.setText(getDate(breakingNews.day));
        // An empty img name hides the picture, so the loader is never given the bare
        // MainActivity.URL_IMG.
        if(breakingNews.img.isEmpty()){
            holder.breaking_img.setVisibility(View.GONE);
        }else{
            // recycled holders may have had the image hidden
            holder.breaking_img.setVisibility(View.VISIBLE);
            imageLoader.displayImage(MainActivity.URL_IMG+breakingNews.img, holder.breaking_img, options);
        }
    }

    private String getDate(String day) {
        // Keeps the text before the first space, so "day time" gives "day". A value with no space
        // comes back whole.
        return day.split(" ")[0];
    }

    @Override
    public int getItemCount() {
        return breakingNewsList.size();
    }

    class BreakingNewsHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView breaking_title, breaking_description, breaking_day;
        ImageView breaking_img;
        public BreakingNewsHolder(View itemView) {
            super(itemView);

            breaking_img = itemView.findViewById(R.id.breaking_img);
            breaking_title = itemView.findViewById(R.id.breaking_title);
            breaking_description = itemView.findViewById(R.id.breaking_description);
            breaking_day = itemView.findViewById(R.id.breaking_day);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current index, which selects the link. The
            // adapter's own context starts the browser.
            Intent i = new Intent(context, BrowserActivity.class);
            i.putExtra("title", "Breaking News");
            i.putExtra("url", breakingNewsList.get(getAdapterPosition()).link);
            context.startActivity(i);
        }
    }
}
