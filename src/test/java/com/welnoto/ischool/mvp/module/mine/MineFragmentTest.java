/*
 * Checks that choosing another class in MineFragment's class-switch dialog changes the class shown
 * on screen, stores the choice in both the user settings and the runtime settings, sends one
 * switch broadcast and closes the dialog. Host embeds the fragment the way a home screen tab
 * would, and the test logs in first as a teacher.
 */
package com.welnoto.ischool.mvp.module.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.ScreenTest;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.ConstantUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class MineFragmentTest extends ScreenTest {

    /** A screen that shows the fragment as a tab of a home screen does. */
    public static class Host extends ActivityBase {
        @Override
        protected int getContentViewLayoutID() {
            // Any existing layout will do, because init adds the fragment to android.R.id.content
            // on top of it.
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void init(Bundle savedInstanceState) {
            // commitNow attaches the fragment synchronously, so its views can be found through
            // host.findViewById as soon as setup() returns.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineFragment()).commitNow();
        }
    }

    @Test
    public void switchingTheClassSavesItAndTellsTheApp() {
        login("teacher", "teach1234");
        List<String> told = new ArrayList<>();
        // The receiver is registered before the screen is built, so a switch broadcast sent while
        // the screen starts would also land in told and break the single-broadcast check.
        BroadcastUtil.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent.getAction());
            }
        }, new IntentFilter(ConstantUtils.ACTION_SWITCH_CLASS_SUCCEED));
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        TextView current = host.findViewById(R.id.tv_user_grade);
        // Waits until the fragment shows the first class before the switch button is pressed.
        await(() -> "一年级1班".equals(current.getText().toString()));

        click(host.findViewById(R.id.btn_class_switch));
        Dialog classes = ShadowDialog.getLatestDialog();
        ListView list = classes.findViewById(R.id.list_dialog_list);
        // The row is found by its text rather than by a fixed position, and the scan only covers
        // rows the list has already laid out.
        int second = 0;
        while (!texts(list.getChildAt(second)).contains("一年级2班")) {
            second++;
        }
        // The found index serves as both the position and the id of the click.
        list.performItemClick(list.getChildAt(second), second, second);
        // Lets the work started by the click finish before anything is checked.
        settle();

        assertEquals("一年级2班", current.getText().toString());
        // The chosen group's id, 202, must reach both the saved user settings and the in-memory
        // runtime settings.
        assertEquals(202, UserConfig.getCurrentUserInstance().getLastSelectedGroupId());
        assertEquals(202, RuntimeConfig.getInstance().getLastSelectedGroup().gid);
        assertEquals(1, told.size());
        assertFalse(classes.isShowing());
    }
}
