/*
 * Checks the group picker: SelectGroupActivity, opened with the current group's name as an extra,
 * lists the signed-in teacher's groups and shows the tick only on the row whose alias matches that
 * name. On a row tap it finishes with RESULT_OK and the chosen group's id.
 */
package com.welnoto.ischool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welnoto.ischool.App;
import com.welnoto.ischool.AppTest;
import com.welnoto.ischool.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SelectGroupActivityTest extends AppTest {

    @Test
    public void listsTheTeachersGroupsTicksTheCurrentOneAndReturnsTheTappedOne() {
        // The test signs in first; result code 0 means the login succeeded, as LoginTest also
        // checks.
        assertEquals(0, login("teacher", "teach1234").resultCode);
        Intent intent = new Intent(App.getAppContext(), SelectGroupActivity.class)
                .putExtra(SelectGroupActivity.EXTRA_GROUP_NAME, "一年级1班");
        ActivityController<SelectGroupActivity> controller =
                Robolectric.buildActivity(SelectGroupActivity.class, intent).setup();
        SelectGroupActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.mLV_DataList);
        // The groups load asynchronously, and this account has three of them.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Measuring and laying out the list at 480 by 1600 px creates its row views, so their
        // children can be read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);

        int row = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            String alias = ((TextView) child.findViewById(R.id.mTv_AliasName)).getText().toString();
            boolean ticked = child.findViewById(R.id.mIv_Checked).getVisibility() == View.VISIBLE;
            // On each row, the tick is visible exactly when the alias equals the name passed in.
            assertEquals(alias.equals("一年级1班"), ticked);
            if (alias.equals("一年级2班")) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        // The tap is given the row's index as both position and id.
        list.performItemClick(list.getChildAt(row), row, row);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result carries the group id 202; the default of 0 keeps a missing extra from
        // matching.
        assertEquals(202, shadowOf(activity).getResultIntent().getLongExtra(SelectGroupActivity.RESULT_GROUP_ID, 0));
    }
}
