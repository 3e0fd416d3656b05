package com.welnoto.ischool.view.wheel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The date wheels: numbers from min to max, and a current item that stays among them. */
@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    @Test
    public void itemsRunFromMinToMaxAndTheWheelStaysInTheRange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Runs 1 to 12 with "%02d", so item 0 reads "01" and the label is appended after it.
        NumericWheelAdapter months = new NumericWheelAdapter(activity, 1, 12, "%02d");
        months.setLabel(" 月");
        assertEquals(12, months.getItemsCount());
        assertEquals("01 月", months.getItemText(0));
        assertEquals("12 月", months.getItemText(11));

        WheelView wheel = new WheelView(activity);
        wheel.setViewAdapter(months);
        // Without cycling, out-of-range items clamp: 20 becomes 11 and -3 becomes 0.
        wheel.setCurrentItem(20);
        assertEquals(11, wheel.getCurrentItem());
        wheel.setCurrentItem(-3);
        assertEquals(0, wheel.getCurrentItem());
        wheel.setCyclic(true);
        // With cycling, items wrap: 13 of 12 items gives 1.
        wheel.setCurrentItem(13);
        assertEquals(1, wheel.getCurrentItem());

        // a month of 31 days chosen on day 31, then February: the day wheel ends on the 28th
        wheel.setViewAdapter(new NumericWheelAdapter(activity, 1, 31, "%02d"));
        wheel.setCurrentItem(30);
        // A shorter adapter pulls the current item 30 back to its last index, 27.
        wheel.setViewAdapter(new NumericWheelAdapter(activity, 1, 28, "%02d"));
        assertEquals(27, wheel.getCurrentItem());
    }
}
