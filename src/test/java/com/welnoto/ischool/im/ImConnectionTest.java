package com.welnoto.ischool.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welnoto.ischool.config.AppConfig;

import org.junit.Test;

import java.time.Duration;

public class ImConnectionTest extends ImTest {

    @Test
    public void afterLoginThePushServiceKeepsItsHeartbeatAndReconnectsWhenDropped() {
        startPushService();

        // a minute and more without traffic: the client beats after 10 s of quiet and the server
        // answers each beat, so the count of unanswered beats never passes 1 (at 3 the client
        // would close the connection)
        pass(Duration.ofSeconds(75));
        assertEquals(1, AppConfig.getInstance().getHeartBeatCount());
        assertTrue(NettyPushService.mImClient.isLogined());
        assertTrue(imServer().isOnline("1001"));

        imServer().drop("1001");
        // Wait for the client to see the drop first; otherwise isOnline could still be true for
        // the old session.
        awaitIm(() -> !NettyPushService.mImClient.isConnected());
        // the service signs in again after its back-off (1 s the first time)
        awaitIm(() -> {
            // Each poll idles the main looper 100 ms so the reconnect timer can fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return imServer().isOnline("1001") && NettyPushService.mImClient.isLogined();
        });
    }
}
