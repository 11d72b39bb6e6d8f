package com.obrovel.ugandanewstvandradio;

import static com.obrovel.ugandanewstvandradio.StubBackend.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;

import com.android.volley.RequestQueue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The jobs that read the backend, each started from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {

    static final String RAIN = "3\tRain in the east\tFloods around Mbale\thttps://nilepost.co.ug/\t\t2026-12-16 07:45:00";
    static final String CRANES = "2\tCranes qualify\tA win in Kampala\thttps://www.newvision.co.ug/\tcranes.png\t2026-12-15 18:05:00";

    @Rule
    public StubBackend backend = new StubBackend();

    static View row(Activity activity, int list, int position) throws InterruptedException {
        RecyclerView recyclerView = activity.findViewById(list);
        waitFor(() -> recyclerView.getAdapter().getItemCount() > position);
        recyclerView.scrollToPosition(position);
        waitFor(() -> recyclerView.findViewHolderForAdapterPosition(position) != null);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static int count(Activity activity, int list) {
        return ((RecyclerView) activity.findViewById(list)).getAdapter().getItemCount();
    }

    static boolean shows(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void homeStripShowsEachItemAndStoresTheAnswer() throws Exception {
        backend.table("breaking_news", CRANES, RAIN).start();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        View rain = row(activity, R.id.breaking_news_rv, 0);
        assertEquals("Rain in the east", text(rain, R.id.breaking_title));
        assertEquals("Floods around Mbale", text(rain, R.id.breaking_description));
        assertEquals("2026-12-16", text(rain, R.id.breaking_day));
        assertEquals(View.GONE, rain.findViewById(R.id.breaking_img).getVisibility());
        View cranes = row(activity, R.id.breaking_news_rv, 1);
        assertEquals("2026-12-15", text(cranes, R.id.breaking_day));
        assertEquals(View.VISIBLE, cranes.findViewById(R.id.breaking_img).getVisibility());
        waitFor(() -> backend.requests.contains("GET /img/cranes.png"));
        assertTrue(MainActivity.getBreakingNews().startsWith("[{\"id\":\"3\",\"title\":\"Rain in the east\""));
        assertTrue(!shows(activity, R.id.breaking_progressBar) && !shows(activity, R.id.error_view));
    }

    @Test
    public void homeStripWithoutNetworkShowsTheStoredAnswerOrTheErrorView() throws Exception {
        String offline = RuntimeEnvironment.getApplication().getString(R.string.no_internet_connection);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> shows(activity, R.id.error_view));
        assertEquals(offline, ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(activity, R.id.breaking_news_rv));

        // An empty or unreadable list shows the error view too; a tap loads again.
        backend.table("breaking_news").start();
        activity.findViewById(R.id.error_view).performClick();
        waitFor(() -> backend.requests.contains("POST /get_breaking_news.php") && shows(activity, R.id.error_view));
        backend.table("breaking_news", "1\tNo text");
        activity.findViewById(R.id.error_view).performClick();
        waitFor(() -> shows(activity, R.id.error_view) && !shows(activity, R.id.breaking_progressBar));
        backend.table("breaking_news", RAIN);
        activity.findViewById(R.id.error_view).performClick();
        assertEquals("Rain in the east", text(row(activity, R.id.breaking_news_rv, 0), R.id.breaking_title));

        // The stored answer outlives a restart.
        backend.stop();
        ShadowToast.reset();
        MainActivity restarted = Robolectric.setupActivity(MainActivity.class);
        assertEquals("Rain in the east", text(row(restarted, R.id.breaking_news_rv, 0), R.id.breaking_title));
        assertEquals(offline, ShadowToast.getTextOfLatestToast());
        assertTrue(!shows(restarted, R.id.error_view));

        // The request fails only after the user has left the app.
        boolean[] finished = {false};
        try (ServerSocket silent = new ServerSocket(backend.port, 1, InetAddress.getLoopbackAddress())) {
            ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity.mRequestQueue.addRequestEventListener((request, event) ->
                    finished[0] |= event == RequestQueue.RequestEvent.REQUEST_FINISHED);
            left.pause().stop().destroy();
        }
        waitFor(() -> finished[0]);
    }

    @Test
    public void breakingNewsMoreOpensTheFullList() throws Exception {
        String[] rows = new String[11];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = i + "\tNews " + i + "\tText\thttps://observer.ug/" + i + "\t\t2026-12-" + (10 + i) + " 08:00:00";
        }
        backend.table("breaking_news", rows);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.breaking_news_more).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BreakingNewsActivity.class.getName(), intent.getComponent().getClassName());
        BreakingNewsActivity activity = Robolectric.buildActivity(BreakingNewsActivity.class, intent).setup().get();
        assertEquals("Breaking News", activity.getSupportActionBar().getSubtitle());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(4321, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        waitFor(() -> shows(activity, R.id.error_view));

        backend.start();
        activity.findViewById(R.id.error_view).performClick();
        assertEquals("News 10", text(row(activity, R.id.breaking_news_all_rv, 0), R.id.breaking_title));
        assertEquals(11, count(activity, R.id.breaking_news_all_rv));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());

        // An answer that can't be read shows the error view too.
        backend.table("breaking_news", "12\tNo text");
        BreakingNewsActivity unread = Robolectric.buildActivity(BreakingNewsActivity.class, intent).setup().get();
        waitFor(() -> shows(unread, R.id.error_view) && !shows(unread, R.id.breaking_progressBar));

        // With read access granted, nothing is asked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        BreakingNewsActivity granted = Robolectric.buildActivity(BreakingNewsActivity.class, intent).setup().get();
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }

    static Fragment section(MainActivity activity, int more) throws InterruptedException {
        activity.findViewById(more).performClick();
        waitFor(() -> !(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment));
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void tvMoreShowsTheChannelGrid() throws Exception {
        backend.table("tv", "NTV Uganda\tntv.png\thttps://www.ntv.co.ug/", "UBC TV\tubc.png\t");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View more = activity.findViewById(R.id.more_tv_channels);
        Fragment first = section(activity, R.id.more_tv_channels);
        assertSame(TvChannelFragment.class, first.getClass());
        waitFor(() -> shows(activity, R.id.error_view));
        assertTrue(!shows(activity, R.id.progressBar));

        backend.start();
        activity.findViewById(R.id.error_view).performClick();
        View ntv = row(activity, R.id.tv_channel_recyclerview, 0);
        View ubc = row(activity, R.id.tv_channel_recyclerview, 1);
        RecyclerView grid = activity.findViewById(R.id.tv_channel_recyclerview);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(2, count(activity, R.id.tv_channel_recyclerview));
        assertEquals("NTV Uganda", text(ntv, R.id.title));
        assertEquals("UBC TV", text(ubc, R.id.title));
        assertNull(((ImageView) ntv.findViewById(R.id.img_status)).getDrawable());
        assertNotNull(((ImageView) ubc.findViewById(R.id.img_status)).getDrawable());
        waitFor(() -> backend.requests.contains("GET /img/ntv.png") && backend.requests.contains("GET /img/ubc.png"));
        // A locked channel's row, recycled for an open channel, loses the lock.
        RecyclerView.ViewHolder recycled = grid.findViewHolderForAdapterPosition(1);
        grid.getAdapter().bindViewHolder(recycled, 0);
        assertNull(((ImageView) recycled.itemView.findViewById(R.id.img_status)).getDrawable());

        // A double tap stacks a second grid on the first; Back shows the first again, each channel once.
        more.performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) != first);
        row(activity, R.id.tv_channel_recyclerview, 1);
        activity.onBackPressed();
        waitFor(() -> !shows(activity, R.id.progressBar));
        assertEquals(2, count(activity, R.id.tv_channel_recyclerview));
    }

    @Test
    public void newsAndRadioMoreShowTheirGrids() throws Exception {
        backend.table("news", "Daily Monitor\tmonitor.png\thttps://www.monitor.co.ug/")
                .table("radio", "Capital FM\tcapital.png\thttps://capitalfm.co.ug/").start();
        MainActivity news = Robolectric.setupActivity(MainActivity.class);
        assertSame(NewsFragment.class, section(news, R.id.more_news).getClass());
        assertEquals("Daily Monitor", text(row(news, R.id.tv_channel_recyclerview, 0), R.id.title));
        MainActivity radio = Robolectric.setupActivity(MainActivity.class);
        assertSame(RadioFragment.class, section(radio, R.id.more_radio).getClass());
        assertEquals("Capital FM", text(row(radio, R.id.tv_channel_recyclerview, 0), R.id.title));
    }
}
