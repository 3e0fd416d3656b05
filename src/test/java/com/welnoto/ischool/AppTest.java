package com.welnoto.ischool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.ProjectVersion;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.db.GlobalDbService;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.model.Group;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.ImServer;

/**
 * Base of the tests that run the app's own classes: the backend stand-in (started once per test
 * JVM, http on a free port, https on 443 and http on 80 for the app's fixed hosts) with the IM stand-in whose
 * address its login reply hands out, the app pointed at it
 * through its deploy setting, and the app's singletons dropped so each test starts fresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected String backendUrl;
    private static ImServer imServer;

    @Before
    public void startApp() throws Exception {
        backendUrl = backend();
        // the device's id, which a phone has and Robolectric's device lacks
        Settings.Secure.putString(App.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e7b21d864");
        AppService.resetInstance();
        RuntimeConfig.resetInstance();
        UserConfig.resetInstance();
        UserDbService.resetInstance();
        resetStatic(AppConfig.class, "mInstance");
        resetStatic(GlobalDbService.class, "mInstance");
        // FileProvider keeps the folders it hands out, and each test has its own
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        AppConfig.getInstance().setDeployApi(backendUrl);
        AppConfig.getInstance().save();
    }

    /** The stand-in's address; Robolectric may load this class more than once, the server runs once. */
    private static synchronized String backend() throws Exception {
        String url = System.getProperty("backend.url");
        if (url == null) {
            BackendServer server = BackendServer.start(0);
            server.serveTls(443, System.getProperty("backend.keystore"), "backend");
            server.serveHttp(80);
            imServer = ImServer.start(0, server);
            server.setImPort(imServer.port());
            url = server.url();
            System.setProperty("backend.url", url);
        }
        return url;
    }

    /** The IM stand-in (as the backend, once per JVM; null in a class loader that did not start it). */
    protected static ImServer imServer() {
        return imServer;
    }

    protected static void resetStatic(Class<?> type, String field) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Logs in as the app's login screen does (the encrypted sign-on of this flavour). */
    protected static ApiResult login(String userName, String password) {
        Result<ApiResult> result = new Result<>();
        AppService.getInstance().loginAsync(userName, password, ProjectVersion.isCMHSCHOOL(), null, true, result);
        return result.get();
    }

    /** Chooses class (group) gid of the signed-in user's groups, as the home screen keeps the last one picked. */
    protected static void selectGroup(long gid) {
        Result<ApiDataResult<List<Group>>> groups = new Result<>();
        AppService.getInstance().getGroupListAsync(groups);
        for (Group g : groups.get().data) {
            if (g.gid == gid) {
                RuntimeConfig.getInstance().setLastSelectedGroup(g);
            }
        }
        assertEquals(gid, RuntimeConfig.getInstance().getLastSelectedGroup().gid);
    }

    /** Runs the main looper (where the app's callbacks land) until done, for 10 s at most. */
    protected static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A callback that keeps its result (or fails the test on an error). */
    public static class Result<T> implements IAsyncCallback<T> {
        final AtomicReference<T> value = new AtomicReference<>();
        volatile boolean done;

        @Override
        public void onComplete(T t) {
            value.set(t);
            done = true;
        }

        @Override
        public void onError(ErrorInfo e) {
            throw new AssertionError(e.error);
        }

        public T get() {
            await(() -> done);
            return value.get();
        }
    }
}
