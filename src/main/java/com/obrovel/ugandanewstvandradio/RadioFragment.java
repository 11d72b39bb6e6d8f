package com.obrovel.ugandanewstvandradio;

/**
 * The channel grid for radio stations, loaded from get_radio.php.
 */
public class RadioFragment extends TvChannelFragment {
    {
        url = MainActivity.URL + "get_radio.php";
    }
}
