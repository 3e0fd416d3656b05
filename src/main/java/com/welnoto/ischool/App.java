/*
 * Holds the process-wide application instance and a handler on the main looper, both set in
 * onCreate, so the static getters and runOnMainThread only work once onCreate has run. onCreate
 * then prepares the resource helper and registers the native pages that page commands open, each
 * under a page name with version 1. It also keeps one flag for the start-up ad page.
 */
package com.welnoto.ischool;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welnoto.ischool.activity.ChatActivity;
import com.welnoto.ischool.activity.CircleDetailActivity;
import com.welnoto.ischool.activity.ContactListActivity;
import com.welnoto.ischool.activity.InteractiveClassActivity;
import com.welnoto.ischool.activity.QACommunityActivity;
import com.welnoto.ischool.activity.RecentMessageActivity;
import com.welnoto.ischool.activity.ScanQRCodeActivity;
import com.welnoto.ischool.activity.SchoolActivity;
import com.welnoto.ischool.activity.SendHonorActivity;
import com.welnoto.ischool.activity.ServiceListActivity;
import com.welnoto.ischool.activity.WeiKeDetialActivity;
import com.welnoto.ischool.mvp.module.attendance.manage.AttendanceManageActivity;
import com.welnoto.ischool.mvp.module.circle.NewCircleBaseActivity;
import com.welnoto.ischool.mvp.module.congestion_check.CongestionCheckActivity;
import com.welnoto.ischool.mvp.module.honor.HonorActivity;
import com.welnoto.ischool.mvp.module.ischool.safeMoment.SafeMomentActivity;
import com.welnoto.ischool.mvp.module.leavemsg.MyChildActivity;
import com.welnoto.ischool.mvp.module.qrcode.QRCodeActivity;
import com.welnoto.ischool.mvp.module.schoolmanage.home.SchoolManageActivity;
import com.welnoto.ischool.scheme.ISchoolPage;
import com.welnoto.ischool.util.ResourceHelper;

/**
 * The app's Application: the process-wide context and the main thread's handler.
 */
public class App extends Application {

    /**
     * Null until onCreate runs; getInstance returns it as is.
     */
    private static App mInstance;
    /**
     * Created in onCreate; a call to runOnMainThread from another thread before then finds it
     * null.
     */
    private static Handler mMainHandler;

    /**
     * Whether the start-up ad's H5 page is still to be shown; the web view turns it off.
     */
    private boolean mShowAdH5 = true;

    public static App getInstance() {
        return mInstance;
    }

    public static Context getAppContext() {
        // Dereferences the instance, so it must not be called before onCreate.
        return mInstance.getApplicationContext();
    }

    /**
     * Runs the action on the main thread: at once when called there, else posted to it.
     */
    public static void runOnMainThread(Runnable action) {
        // Comparing loopers tells whether the caller is on the main thread; only then does the
        // action run before this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            // Posted actions run later, in order with other messages on the main queue.
            mMainHandler.post(action);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance and handler are set before ResourceHelper.init and registerPages, so code
        // called from those can already use getAppContext and runOnMainThread.
        mInstance = this;
        mMainHandler = new Handler(Looper.getMainLooper());
        ResourceHelper.init(this);
        registerPages();
    }

    /** The native pages that ischool://page/{name}/{version}/... commands open. */
    private void registerPages() {
        // Every registration below uses this one shared page table.
        ISchoolPage pages = ISchoolPage.Factory.getInstance();
        // The private and group chat pages both open ChatActivity; every page here is registered
        // at version 1.
        pages.registerPage(this, ISchoolPage.PAGE_PRIVACY_CHAT, 1, ChatActivity.class);
        pages.registerPage(this, ISchoolPage.PAGE_GROUP_CHAT, 1, ChatActivity.class);
        pages.registerPage(this, ISchoolPage.PAGE_PUB_MSG_LIST, 1, ServiceListActivity.class);
        pages.registerPage(this, ISchoolPage.PAGE_IM_RECENT_CHAT, 1, RecentMessageActivity.class);
        pages.registerPage(this, ISchoolPage.PAGE_IM_CONTACT, 1, ContactListActivity.class);
        pages.registerPage(this, ISchoolPage.PAGE_TOPIC_DETAIL, 1, CircleDetailActivity.class);
        pages.registerPage(this, ISchoolPage.PAGE_TOPIC_LIST, 1, NewCircleBaseActivity.class);
        pages.registerPage(this, ISchoolPage.PAGE_INTERACTIVE_CLASS, 1, InteractiveClassActivity.class);
        pages.registerPage(this, ISchoolPage.PAGE_ATTENDANCE_DETAIL, 1, AttendanceManageActivity.class);
        pages.registerPage(this, ISchoolPage.PAGE_CONGESTION_CHECK, 1, CongestionCheckActivity.class);
        pages.registerPage(this, ISchoolPage.PAGE_SCHOOL_SECURITY, 1, SafeMomentActivity.class);
        pages.registerPage(this, ISchoolPage.PAGE_SCHOOL_MANAGE, 1, SchoolManageActivity.class);
        pages.registerPage(this, ISchoolPage.PAGE_HONOR_HOME, 1, HonorActivity.class);
        pages.registerPage(this, ISchoolPage.PAGE_HONOR_CREATE, 1, SendHonorActivity.class);
        pages.registerPage(this, ISchoolPage.PAGE_ASKS_HOME, 1, QACommunityActivity.class);
        pages.registerPage(this, ISchoolPage.PAGE_LEAVE_MESSAGE, 1, MyChildActivity.class);
        pages.registerPage(this, ISchoolPage.PAGE_QRCODE, 1, QRCodeActivity.class);
        pages.registerPage(this, ISchoolPage.PAGE_SCAN_GRAPHIC_CODE, 1, ScanQRCodeActivity.class);
        pages.registerPage(this, ISchoolPage.PAGE_TAB_SCHOOL_HOME, 1, SchoolActivity.class);
        // The course tab page is registered to WeiKeDetialActivity.
        pages.registerPage(this, ISchoolPage.PAGE_TAB_COURSE, 1, WeiKeDetialActivity.class);
    }

    /**
     * The flag lives on the instance, not in storage, so every new process starts with it true
     * again.
     */
    public void setShowAdH5(boolean showAdH5) {
        mShowAdH5 = showAdH5;
    }

    public boolean isShowAdH5() {
        return mShowAdH5;
    }
}
