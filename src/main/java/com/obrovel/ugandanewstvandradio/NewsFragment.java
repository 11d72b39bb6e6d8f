package com.obrovel.ugandanewstvandradio;

/**
 * The channel grid for news outlets, loaded from get_news.php.
 */
public class NewsFragment extends TvChannelFragment {
    {
        url = MainActivity.URL + "get_news.php";
    }
}
