package com.obrovel.ugandanewstvandradio;

import static com.obrovel.ugandanewstvandradio.BackendJobsTest.RAIN;
import static com.obrovel.ugandanewstvandradio.BackendJobsTest.row;
import static com.obrovel.ugandanewstvandradio.BackendJobsTest.section;
import static com.obrovel.ugandanewstvandradio.StubBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The taps that open BrowserActivity, and Back from a section, each started from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class BrowserJobsTest {

    @Rule
    public StubBackend backend = new StubBackend();

    /** Builds the browser that the last tap in the activity started. */
    static BrowserActivity browser(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    static String loaded(BrowserActivity browser) {
        return shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    static BrowserActivity assertOpens(Activity from, String subtitle, String url) {
        BrowserActivity browser = browser(from);
        assertEquals(subtitle, browser.getSupportActionBar().getSubtitle());
        assertEquals(url, loaded(browser));
        return browser;
    }

    @Test
    public void breakingNewsItemsOpenTheirLink() throws Exception {
        backend.table("breaking_news", RAIN).start();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        row(main, R.id.breaking_news_rv, 0).performClick();
        BrowserActivity browser = assertOpens(main, "Breaking News", "https://nilepost.co.ug/");
        shadowOf(browser).clickMenuItem(android.R.id.home);
        assertTrue(browser.isFinishing());

        main.findViewById(R.id.breaking_news_more).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        BreakingNewsActivity list = Robolectric.buildActivity(BreakingNewsActivity.class, intent).setup().get();
        row(list, R.id.breaking_news_all_rv, 0).performClick();
        assertOpens(list, "Breaking News", "https://nilepost.co.ug/");
    }

    @Test
    public void eachHomeCardOpensThePositionthAddressOfItsSection() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        String[] cards = {"i", "ii", "iii", "iv", "v", "vi"};
        for (String section : new String[]{"news", "tv", "radio"}) {
            String[] addresses = main.getResources().getStringArray(
                    main.getResources().getIdentifier(section, "array", main.getPackageName()));
            for (int position = 1; position <= 6; position++) {
                main.findViewById(main.getResources().getIdentifier(section + "_" + cards[position - 1],
                        "id", main.getPackageName())).performClick();
                assertEquals(section + " " + position, addresses[position - 1], loaded(browser(main)));
            }
        }
    }

    @Test
    public void gridTapsOpenTheChannelUnderItsName() throws Exception {
        backend.table("tv", "NTV Uganda\tntv.png\thttps://www.ntv.co.ug/", "UBC TV\tubc.png\t").start();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        section(main, R.id.more_tv_channels);
        row(main, R.id.tv_channel_recyclerview, 0).performClick();
        assertOpens(main, "NTV Uganda", "https://www.ntv.co.ug/");
        row(main, R.id.tv_channel_recyclerview, 1).performClick();
        assertOpens(main, "UBC TV", "");
    }

    @Test
    public void backFromEachSectionReturnsHome() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        for (int more : new int[]{R.id.more_tv_channels, R.id.more_news, R.id.more_radio}) {
            section(main, more);
            main.onBackPressed();
            waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        }
    }
}
