/*
 * Holds process-wide, in-memory session state in one shared instance: the selected group, init
 * flags, new-message counts, the current interactive course and a client-certificate switch.
 * Nothing here is persisted, so the state resets with the process or through resetInstance. Every
 * field is volatile, so a write on one thread is visible to readers on others. Several setters are
 * synchronized, while all getters read without locking.
 */
package com.welnoto.ischool.config;

import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.NewMessageCount;

import java.util.List;

public class RuntimeConfig {

    private static RuntimeConfig mInstance = null;
    /**
     * null until setLastSelectedGroup is called, because the constructor does not set it.
     */
    private volatile Group mLastSelectedGroup;
    private volatile boolean mBeforeLoginInited;
    private volatile boolean mAfterLoginInited;
    private volatile boolean mMainInited;
    private volatile int mAskNewCount;
    /**
     * Starts as null, so readers of getStudentScoreNewMsgs must handle a null list.
     */
    private volatile List<NewMessageCount.StudInfoMsg> mStudentSocreMsgs;
    private volatile int mTabMeNewCount;
    private volatile boolean mIsInInteractiveCourse;
    private volatile String mCourseId;
    private volatile boolean mDisableClientCert;

    private RuntimeConfig() {
        mBeforeLoginInited = false;
        mAfterLoginInited = false;
        mMainInited = false;
        mAskNewCount = 0;
        mStudentSocreMsgs = null;
        mTabMeNewCount = 0;
        mIsInInteractiveCourse = false;
        // The course id starts as an empty string rather than null.
        mCourseId ="";
        mDisableClientCert = false;
    }

    public static RuntimeConfig getInstance() {
        if (mInstance == null) {
            mInstance = new RuntimeConfig();
        }
        return mInstance;
    }

    /**
     * Drops the shared instance so the next getInstance builds one with constructor defaults.
     * References obtained earlier still point at the old object.
     */
    public static void resetInstance() {
        mInstance = null;
    }

    public Group getLastSelectedGroup() {
        return mLastSelectedGroup;
    }

    public void setLastSelectedGroup(Group mLastSelectedGroup) {
        this.mLastSelectedGroup = mLastSelectedGroup;
    }

    public boolean getBeforeLoginInited() {
        return mBeforeLoginInited;
    }

    public void setBeforeLoginInited(boolean inited) {
        mBeforeLoginInited = inited;
    }

    public boolean getAfterLoginInited() {
        return mAfterLoginInited;
    }

    public void setAfterLoginInited(boolean inited) {
        mAfterLoginInited = inited;
    }

    public boolean getMainInited() {
        return mMainInited;
    }

    public void setMainInited(boolean inited) {
        mMainInited = inited;
    }

    public int getAskNewCount() {
        return mAskNewCount;
    }

    public synchronized void setAskNewCount(int askNewCount) {
        this.mAskNewCount = askNewCount;
    }

    public List<NewMessageCount.StudInfoMsg> getStudentScoreNewMsgs() {
        // Returns the stored list reference itself, not a copy.
        return mStudentSocreMsgs;
    }

    public synchronized void setStudentSocreNewMsgs(List<NewMessageCount.StudInfoMsg> msgs) {
        this.mStudentSocreMsgs = msgs;
    }

    public int getTabMeNewCount() {
        return mTabMeNewCount;
    }

    public synchronized void setTabMeNewCount(int count) {
        this.mTabMeNewCount = count;
    }

    public boolean getIsInInteractiveCourse() {
        return mIsInInteractiveCourse;
    }

    public synchronized void setInInInteractiveCourse(boolean isInInteractiveCourse) {
        this.mIsInInteractiveCourse = isInInteractiveCourse;
    }

    public String getCourseId() {
        return mCourseId;
    }

    public synchronized void setCourseId(String courseId) {
        this.mCourseId = courseId;
    }

    public boolean getDisableClientCert() {
        return mDisableClientCert;
    }

    public synchronized void setDisableClientCert(boolean disableClientCert) {
        this.mDisableClientCert = disableClientCert;
    }
}
