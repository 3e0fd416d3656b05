/*
 * Signs in through AppTest.login and checks what a session leaves behind: the user's id and name,
 * the deploy address, and interface settings that are still there after AppService is rebuilt. A
 * wrong password returns the server's code 2 with its message and leaves no one signed in.
 */
package com.welnoto.ischool.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.welnoto.ischool.AppTest;
import com.welnoto.ischool.util.DeployHelper;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void theRightPasswordSavesTheUserAndAppliesTheDeploySettings() {
        assertEquals(0, login("teacher", "teach1234").resultCode);

        assertEquals(1001, AppService.getInstance().getCurrentUser().uid);
        assertEquals("王明", AppService.getInstance().getCurrentUser().userName);
        // DeployHelper.getATT must equal the backend URL the tests point at.
        assertEquals(backendUrl, DeployHelper.getATT());

        AppService.resetInstance(); // a restart reads the saved session back
        assertEquals(1001, AppService.getInstance().getCurrentUser().uid);
        assertEquals("127.0.0.1", AppService.getInstance().getInterfaceConfig().imServerIp);
    }

    @Test
    public void aWrongPasswordReportsTheServersError() {
        ApiResult result = login("teacher", "wrong");

        assertEquals(2, result.resultCode);
        assertEquals("用户名或密码错误", result.resultMsg);
        assertFalse(AppService.getInstance().isLogined());
    }
}
