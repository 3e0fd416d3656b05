/*
 * Drives the group detail screen through Robolectric. It opens the screen with the extras the
 * group chat passes, reads the member grid and taps its add tile. It then renames the group
 * through the edit screen and hands that screen's result back by hand. The new name is checked
 * three ways: in the UI, in the result the detail screen sets for its opener, and by querying
 * AppService directly. The rename intent captured from the detail screen must be kept, because the
 * result is delivered against it.
 */
package com.welnoto.ischool.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ChatGroupDetailInfoActivity;
import com.welnoto.ischool.activity.ContactListActivity;
import com.welnoto.ischool.activity.EditGroupNameActivity;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.im.model.ChatGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatGroupDetailTest extends ImTest {

    @Test
    public void aGroupsDetailsListItsMembersAndItsNewNameIsSaved() {
        // as the group chat opens it: the group, its name and the user's rights in it
        Intent intent = new Intent(app, ChatGroupDetailInfoActivity.class)
                .putExtra("GroupID", "5001").putExtra("GroupName", "一年级1班老师群").putExtra("GroupPermission", 855L);
        // setup() takes the activity through create, start and resume, so its views can be looked
        // up at once; the members arrive later, hence the wait below.
        ChatGroupDetailInfoActivity details = Robolectric.buildActivity(ChatGroupDetailInfoActivity.class, intent).setup().get();

        GridView members = details.findViewById(R.id.mGV_DataList);
        // A count of 4 means three members plus the add tile; waiting for that exact count rather
        // than a non-null adapter avoids reading a half-filled grid.
        awaitIm(() -> members.getAdapter() != null && members.getAdapter().getCount() == 4);
        List<String> names = new ArrayList<>();
        // Only positions 0 to 2 are read, since position 3 is the add tile and has no member name.
        for (int i = 0; i < 3; i++) {
            names.add(((TextView) members.getAdapter().getView(i, null, members).findViewById(R.id.mTv_Name)).getText().toString());
        }
        assertEquals(List.of("王明", "李华", "张伟"), names); // and the add tile last
        // the add tile opens the picker and stays, for the picker may come back with no one
        members.getAdapter().getView(3, null, members).findViewById(R.id.mIv_HeadView).performClick();
        assertEquals(ContactListActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        assertEquals(4, members.getAdapter().getCount());

        details.findViewById(R.id.mView_GroupName).performClick();
        // This intent is kept, not just inspected, because receiveResult below must be given the
        // request the result answers.
        Intent rename = shadowOf(details).getNextStartedActivity();
        assertEquals(EditGroupNameActivity.class.getName(), rename.getComponent().getClassName());
        // Built from the captured intent, the edit screen gets whatever extras the detail screen
        // sent, which is how the current name reaches the field checked next.
        EditGroupNameActivity edit = Robolectric.buildActivity(EditGroupNameActivity.class, rename).setup().get();
        EditText name = edit.findViewById(R.id.edit_group_name);
        assertEquals("一年级1班老师群", name.getText().toString());
        name.setText("一年级老师群");
        edit.findViewById(R.id.title_view_right).performClick();
        // The edit screen finishes only once its save is done, so finishing is the signal to
        // collect its result.
        awaitIm(edit::isFinishing);
        // Separately built activities are not linked, so the edit screen's result code and data
        // are passed to the detail screen by hand.
        shadowOf(details).receiveResult(rename, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        TextView shown = details.findViewById(R.id.group_name);
        awaitIm(() -> "一年级老师群".equals(shown.getText().toString()));
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        assertEquals("一年级老师群", shadowOf(details).getResultIntent().getStringExtra("GroupName"));
        // the server keeps it
        Result<ApiDataResult<List<ChatGroup>>> onServer = new Result<>();
        // The long 5001 matches the "GroupID" string extra; Result serves as the callback, and
        // get() yields the response.
        AppService.getInstance().getGroupChatInfoByIDAsync(Collections.singletonList(5001L), onServer);
        assertEquals("一年级老师群", onServer.get().data.get(0).name);
    }
}
