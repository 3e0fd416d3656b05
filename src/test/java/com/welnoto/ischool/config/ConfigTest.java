/*
 * Checks two settings stores. The per-user UserConfig must keep the last selected group after save
 * and a reload. AppConfig's saved values must not appear as plain text in the "app_config" shared
 * preferences, yet must read back once its singleton is cleared. Before that, the first test fills
 * the user's database from the server's group list, the way the login screen does.
 */
package com.welnoto.ischool.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.welnoto.ischool.App;
import com.welnoto.ischool.AppTest;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.db.DataSyncService;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.model.Group;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConfigTest extends AppTest {

    @Test
    public void theUsersGroupsLoadIntoItsDatabaseAndItsChoiceIsKept() {
        login("teacher", "teach1234");
        Result<ApiDataResult<List<Group>>> groups = new Result<>();
        AppService.getInstance().getGroupListAsync(groups);

        // as the login screen keeps them
        DataSyncService.syncForFull(new ArrayList<Group>(), groups.get().data, true,
                UserDbService.getCurrentUserInstance(), -1);
        // The database write is asynchronous, so await polls until the three groups appear in this
        // order.
        await(() -> groupNames().equals(Arrays.asList("一年级1班", "一年级2班", "示范小学")));

        UserConfig.getCurrentUserInstance().setLastSelectedGroupId(201);
        UserConfig.getCurrentUserInstance().save();
        // Dropping the cached instance forces the next getCurrentUserInstance to read what save
        // stored.
        UserConfig.resetInstance();
        assertEquals(201, UserConfig.getCurrentUserInstance().getLastSelectedGroupId());
    }

    @Test
    public void encryptedSettingsSurviveARestart() throws Exception {
        AppConfig.getInstance().setLastLoginUserName("teacher");
        AppConfig.getInstance().save();

        String stored = App.getAppContext().getSharedPreferences("app_config", Context.MODE_PRIVATE)
                .getAll().toString();
        // The whole stored map is searched as text, so the name must appear in no key and no
        // value.
        assertFalse(stored.contains("teacher"));
        // Clearing the singleton field makes getInstance load and decrypt the stored settings
        // again.
        resetStatic(AppConfig.class, "mInstance");
        assertEquals("teacher", AppConfig.getInstance().getLastLoginUserName());
    }

    static List<String> groupNames() {
        Result<List<Group>> inDb = new Result<>();
        UserDbService.getCurrentUserInstance().getGroupListAsync(inDb);
        List<String> names = new ArrayList<>();
        for (Group g : inDb.get()) {
            names.add(g.nickName);
        }
        return names;
    }
}
