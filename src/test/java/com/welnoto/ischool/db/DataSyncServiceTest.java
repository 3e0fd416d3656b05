/*
 * Checks DataSyncService.syncForFull against the logged-in user's database. The test starts from
 * stored groups 1 "a" and 2 "b". A new list of 1 "a2" and 3 "c" must rename 1, drop 2 and add 3,
 * both in the local list passed in and in the stored rows. The call returns true when something
 * changed and false when the same list is synced again.
 */
package com.welnoto.ischool.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welnoto.ischool.AppTest;
import com.welnoto.ischool.model.Group;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataSyncServiceTest extends AppTest {

    private static Group group(long gid, String name) {
        Group g = new Group();
        g.gid = gid;
        g.nickName = name;
        return g;
    }

    @Test
    public void aFullSyncUpdatesChangedRowsDropsGoneOnesAndAddsNewOnes() {
        login("teacher", "teach1234");
        UserDbService db = UserDbService.getCurrentUserInstance();
        List<Group> local = new ArrayList<>(Arrays.asList(group(1, "a"), group(2, "b")));
        // Syncing from an empty list seeds both groups as new rows.
        DataSyncService.syncForFull(new ArrayList<Group>(), local, true, db, -1);
        await(() -> names().equals(Arrays.asList("a", "b")));

        assertTrue(DataSyncService.syncForFull(local, Arrays.asList(group(1, "a2"), group(3, "c")), true, db, 0));

        // syncForFull edits the caller's local list in place: after it, the added c comes before
        // the renamed a2.
        assertEquals(Arrays.asList("c", "a2"), Arrays.asList(local.get(0).nickName, local.get(1).nickName));
        // The database reads back in a different order, a2 then c.
        await(() -> names().equals(Arrays.asList("a2", "c")));
        // The same list a second time changes nothing, so the call returns false.
        assertFalse(DataSyncService.syncForFull(local, Arrays.asList(group(1, "a2"), group(3, "c")), true, db, 0));
    }

    private static List<String> names() {
        Result<List<Group>> inDb = new Result<>();
        UserDbService.getCurrentUserInstance().getGroupListAsync(inDb);
        List<String> names = new ArrayList<>();
        for (Group g : inDb.get()) {
            names.add(g.nickName);
        }
        return names;
    }
}
