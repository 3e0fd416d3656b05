package com.welnoto.ischool.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.welnoto.ischool.AppTest;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.core.netty.MessageSendListener;
import com.welnoto.ischool.im.model.SXIMMessage;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Base of the IM jobs' tests: the teacher signed in as the app signs in, the app's push service run
 * as Android runs it (each intent the app starts it with is handed to it while waiting), and other
 * users' IM clients (ImPeer).
 */
public abstract class ImTest extends AppTest {
    /**
     * The app the tests run in; set again before each test.
     */
    protected Application app;
    /** The ids of the packets the app sent, and of those the server acked. */
    protected final Set<Integer> sentPackets = ConcurrentHashMap.newKeySet();
    protected final Set<Integer> ackedPackets = ConcurrentHashMap.newKeySet();
    private ServiceController<NettyPushService> service;
    /**
     * Raised before each startCommand, so the first delivered intent gets start id 1 and each
     * later one a higher id, as Android gives them.
     */
    private int startId;
    private final List<ImPeer> peers = new ArrayList<>();

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        ChatManager.mChatList.clear(); // no chat open yet
        login("teacher", "teach1234");
        // the home screen has the user's database open before it starts the push service
        UserDbService.getCurrentUserInstance();
    }

    @After
    public void signOut() {
        // The service is only built once an intent for it was delivered; a test that never started
        // it has nothing to stop.
        if (service != null) {
            NettyPushService.stop(app);
            // The service is destroyed only after the server has the account offline; while
            // waiting, awaitIm keeps handing the service the intents sent meanwhile.
            awaitIm(() -> !imServer().isOnline("1001"));
            service.destroy();
        }
        for (ImPeer peer : peers) {
            peer.close();
        }
    }

    /** Starts the push service as the home screen does, and waits for it to be signed in. */
    protected void startPushService() {
        NettyPushService.start(app);
        // Both sides must agree: the server has 1001 online and the client calls itself logged in.
        awaitIm(() -> imServer().isOnline("1001") && NettyPushService.mImClient.isLogined());
    }

    protected NettyPushService pushService() {
        return service.get();
    }

    /** Hands the push service each intent the app started it with, as Android does. */
    protected void deliverServiceIntents() {
        // Drains the queue of started services; each call takes the next intent, and the loop ends
        // on null.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            // Intents for other services are taken off the queue and dropped.
            if (NettyPushService.class.getName().equals(intent.getComponent().getClassName())) {
                if (service == null) {
                    // The service is built once, from the first intent; later intents only reach
                    // startCommand. The listener is wrapped right after create, before any command
                    // runs.
                    service = Robolectric.buildService(NettyPushService.class, intent).create();
                    watchPackets(service.get().mSendListener);
                }
                service.withIntent(intent).startCommand(0, ++startId);
            }
        }
    }

    /** Lets the time pass, a second at a time (the app's timers run on it), while the IM works. */
    protected void pass(Duration time) {
        // Whole seconds only: 1.5 s passes one tick, and less than a second passes none.
        for (long s = 0; s < time.getSeconds(); s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            deliverServiceIntents();
            try {
                // Idling the main looper moves no other thread; the real 30 ms gives the IM's
                // other threads time to act between ticks.
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Sees what the client tells the service of its packets, then tells the service. */
    private void watchPackets(final MessageSendListener serviceListener) {
        NettyPushService.mImClient.setMessageSendListener(new MessageSendListener() {
            @Override
            public void onMessageSendSuccess(int msgId) {
                // Recorded before the service hears of it, so a test never sees the service react
                // to an id missing from the set.
                sentPackets.add(msgId);
                serviceListener.onMessageSendSuccess(msgId);
            }

            @Override
            public void onMessageSendFailed(int msgId) {
                // Failed packets are forwarded but go in neither set.
                serviceListener.onMessageSendFailed(msgId);
            }

            @Override
            public void onMessageAckReceived(int msgId) {
                ackedPackets.add(msgId);
                serviceListener.onMessageAckReceived(msgId);
            }
        });
    }

    protected void awaitIm(BooleanSupplier done) {
        await(() -> {
            deliverServiceIntents();
            return done.getAsBoolean();
        });
    }

    /** Another user, signed in to the IM server with their own client. */
    protected ImPeer peer(String account, String password) throws Exception {
        ImPeer peer = new ImPeer(backendUrl, account, password);
        // Kept so signOut closes every peer a test made.
        peers.add(peer);
        return peer;
    }

    /** The next message of the type the peer receives. */
    protected <T extends SXIMMessage> T receivedBy(ImPeer peer, Class<T> type) {
        AtomicReference<T> message = new AtomicReference<>();
        awaitIm(() -> {
            // Once a message is held, the supplier returns true and awaitIm stops, so no further
            // message is taken from the peer.
            message.compareAndSet(null, peer.poll(type));
            return message.get() != null;
        });
        return message.get();
    }
}
