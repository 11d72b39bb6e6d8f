package com.obrovel.ugandanewstvandradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsHomeScreenWithItsCards() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        assertNotNull(MainActivity.mRequestQueue);
        TextView card = (TextView) ((android.view.ViewGroup) activity.findViewById(R.id.tv_i)).getChildAt(0);
        assertEquals("NTV Uganda", card.getText().toString());
        assertNotNull(activity.findViewById(R.id.radio_vi));
    }
}
