/*
 * Maps command names from scheme URLs to Activity classes and opens those screens. SchoolPageImpl,
 * obtained through Factory, keeps each registration in a static SparseArray keyed by a
 * split-string hash of the command name, along with the application context captured at
 * registration. startPage looks a command up: most commands start their registered Activity with
 * the argument and name as extras, while group chat, private chat and public-account messages
 * first load data asynchronously and then open a fixed chat or list screen. registerPage must run
 * before startPage, because only registerPage sets mContext.
 */
package com.welnoto.ischool.scheme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.widget.Toast;

import com.welnoto.ischool.App;
import com.welnoto.ischool.activity.ChatActivity;
import com.welnoto.ischool.activity.ServiceListActivity;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.biz.ChatGroupManager;
import com.welnoto.ischool.biz.PublishAccountManager;
import com.welnoto.ischool.biz.UserManager;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.im.model.ChatGroup;
import com.welnoto.ischool.im.model.PublishAccount;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Command names are matched with equals and with a case-sensitive hash, so registrations and URLs
 * must use these strings exactly, including mixed forms such as bindCourse and leave_message.
 */
public interface ISchoolPage {
    
    // 聊天
    public static String PAGE_GROUP_CHAT = "im-group-chat";
    public static String PAGE_INTERACTIVE_CLASS = "microcourse-roomV2"; // 互动教室-直播2
    public static String PAGE_LIVE_VIDEO = "microcourse-room"; // 互动教室-直播1
    public static String PAGE_PLAY_LIVE_VIDEO = "live-video"; // 播放器
    public static String PAGE_HONOR_HOME = "student-honor-home"; // 光荣榜
    public static String PAGE_HONOR_CREATE = "create-honor"; // 光荣榜
    public static String PAGE_PRIVACY_CHAT = "im-privacy-chat";
    public static String PAGE_IM_RECENT_CHAT = "im-recent-chat";
    public static String PAGE_IM_CONTACT = "im-contact";
    public static String PAGE_PUB_MSG_LIST = "im-pubaccount-msglist";
    
    // 问问
    public static String PAGE_ASKS_HOME = "asks-home"; // 问问首页
    public static String PAGE_USER_HOME = "user-home";
    public static String PAGE_USER_ACTIVITY_HOME = "user-activity-home"; // 我的动态
    
    // 安全
    public static String PAGE_SCHOOL_SECURITY = "school-security"; // 安全
    public static String PAGE_LEAVE_MESSAGE = "leave_message";
    public static String PAGE_CONGESTION_CHECK = "congestion-check";
    public static String PAGE_SCHOOL_MANAGE = "school-ethos"; // 校风
    
    // 话题
    public static String PAGE_TOPIC_LIST = "topic-list";
    public static String PAGE_TOPIC_DETAIL = "topic-detail";
    public static String PAGE_GROUP_TOPIC_LIST = "group-topic-list";
    
    // 其他
    public static String PAGE_BIND_COURSE = "bindCourse";
    public static String PAGE_QRCODE = "qrcode"; // 扫描二维码
    public static String PAGE_USER_WENWEN_HOME = "user-wenwen-home";
    public static String PAGE_USER_VISITOR_HOME = "user-visitor-home";
    public static String PAGE_SCAN_GRAPHIC_CODE = "scanGraphicCode"; // 扫一扫
    public static String PAGE_SCORE_DETAIL = "score-detail"; // 成绩
    public static String PAGE_CMH_STUDY_LIST = "cmh-study-list";
    
    // 家校圈/家校互动
    public static String PAGE_TAB_HOMEWORK = "circle_tab_homework"; // 作业
    public static String PAGE_TAB_NOTICE = "circle_tab_notice"; // 通知
    public static String PAGE_TAB_VOTE = "circle_tab_vote"; // 投票
    public static String PAGE_TAB_GROWUP_IMPRESS = "growup-my-impress";
    
    public static String PAGE_TAB_SCHOOL_HOME = "school-home"; // 学校首页
    public static String PAGE_TAB_ANSWER_DETAIL = "asks-question-answer-detail";
    public static String PAGE_TAB_QUESTION_DETAIL = "asks-question-detail";
    public static String PAGE_TAB_ANSWER_TA = "ta-asks";// 向TA提问
    public static String PAGE_ASKS_QUESTION_CREATER = "asks-question-creater";
    public static String PAGE_TAB_GROUPON = "tab-groupon";// 团购服务
    
    // 微课
    public static String PAGE_TAB_COURSE = "course-detail";
    public static String PAGE_TAB_SCHOOL_MICROCOURSE = "school-microcourse";
    
    public static String PAGE_TAB_STUDENT_SCORE = "student-score-home";
    
    // 成绩
    public static String PAGE_TAB_SCORE_HOME = "score-list";
    
    // 考勤
    public static String PAGE_TAB_SIGNIN_HOME = "signin-list";
    
    public static String PAGE_TAB_HONOR_HOME = "honor-list";
    
    // 内嵌式首页
    public static String PAGE_OPEN_NATIVE_PAGE = "open-native-page";
    
    public static String PAGE_TAB_VOTE_DETAIL = "asks-vote-detail"; // 投票详情
    
    public static String PAGE_ATTENDANCE_DETAIL = "checkingin-detail"; // 考勤详情
    
    /**
     * 注册页面命令
     * @param commandName 命令名称
     * @param commandVersion 命令版本
     * @param clazz 对应的页面
     */
    <T extends Activity> void registerPage(Context context, String commandName, int commandVersion,
            Class<T> clazz);
    
    /**
     * The command must have been registered first; unknown commands only produce an info toast.
     */
    void startPage(String command, CommandArgument commandArgument);
    
    Class<?> getPage(String command);
    
    public CommandInfo[] getPages();
    
    /**
     * Creates SchoolPageImpl on the first call and returns that same object afterwards; the
     * registry and context are static fields, so any SchoolPageImpl instance sees the same
     * registrations.
     */
    public static class Factory {
        private static ISchoolPage mInstance;
        
        public static ISchoolPage getInstance() {
            if(null == mInstance) {
                mInstance = new SchoolPageImpl();
            }
            return mInstance;
        }
    }
    
    public static class SchoolPageImpl implements ISchoolPage {
        /**
         * Null until the first registerPage call, then replaced with the application context on
         * every registration; startPage and all its callbacks use it to start activities and show
         * toasts.
         */
        private static Context mContext;
        /**
         * Keyed by stringHashCode rather than by the name itself, so two names with equal keys
         * share one slot and the later registration replaces the earlier one.
         */
        private static SparseArray<PageInfo> mPages = new SparseArray<ISchoolPage.SchoolPageImpl.PageInfo>();
        
        @Override
        public <T extends Activity> void registerPage(Context context, String commandName,
                int commandVersion, Class<T> clazz) {
            // Because an application context is kept here rather than an Activity, every start
            // below must add FLAG_ACTIVITY_NEW_TASK.
            mContext = context.getApplicationContext();
            int key = stringHashCode(commandName);
            PageInfo info = new PageInfo();
            info.commandName = commandName;
            info.commandVersion = commandVersion;
            info.pageType = clazz;
            // put replaces any entry under the same key, so registering a name again updates its
            // class and version.
            mPages.put(key, info);
        }
        
        /**
         * Behaviour depends on the command: the homework, notice and vote tabs do nothing even
         * when registered, three chat-style commands resolve data before opening a screen, and all
         * others open the registered class directly.
         */
        @Override
        public void startPage(final String command, final CommandArgument commandArgument) {
            int key = stringHashCode(command);
            PageInfo info = mPages.get(key);
            if(info != null) {
                // An unregistered homework, notice or vote command still reaches the else branch
                // below and shows the upgrade toast; a registered one falls through with no
                // effect.
                if (!PAGE_TAB_HOMEWORK.equals(command) && !PAGE_TAB_NOTICE.equals(command) && 
                        !PAGE_TAB_VOTE.equals(command)) {
                    // Builds the same intent as the default branch, passing the CommandArgument
                    // under command_argument and the name under command_name.
                    if (PAGE_ATTENDANCE_DETAIL.equals(command)) {
                        Intent intent = new Intent(mContext, info.pageType);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("command_argument", commandArgument);
                        intent.putExtra("command_name", command);
                        mContext.startActivity(intent);
                    }
                    else if (PAGE_GROUP_CHAT.equals(command)) {
                        // A missing id yields the default 0L, and then nothing is opened and no
                        // message is shown.
                        long gid = commandArgument.getArg("id", 0l);
                        if (gid != 0) {
                            AsyncCallbackWrapper<ApiDataResult<List<ChatGroup>>> callback = 
                                    new AsyncCallbackWrapper<ApiDataResult<List<ChatGroup>>>() {
                                        @Override
                                        public void onComplete(ApiDataResult<List<ChatGroup>> result) {
                                            // Success needs resultCode 0 and at least one group;
                                            // only the first group is used, and a zero code with
                                            // an empty list ends silently.
                                            if (result.resultCode == 0 && result.data.size() > 0) {
                                                final ChatGroup group = result.data.get(0);
                                                AsyncCallbackWrapper<ChatGroup> safeCallback = 
                                                        new AsyncCallbackWrapper<ChatGroup>() {
                                                            @Override
                                                            public void onComplete(ChatGroup result) {
                                                                Intent intent = new Intent(App.getAppContext(),
                                                                        ChatActivity.class);
                                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                intent.putExtra("chatid", "" + result.gid);
                                                                intent.putExtra("chat_title", result.name);
                                                                intent.putExtra("chat_type", "2");
                                                                mContext.startActivity(intent);
                                                            }
                                                        };
                                                // A second lookup by gid and version supplies the
                                                // group whose gid and name fill the chat intent,
                                                // with chat_type "2" for groups against "0" for
                                                // private chats.
                                                ChatGroupManager.safeGetChatGroupByGidAndGverAsync(
                                                        safeCallback, group.gid, group.version);
                                            } else if (result.resultCode != 0) {
                                                // A non-zero resultCode shows the server's resultMsg
                                                // as a short toast.
                                                Toast.makeText(mContext, 
                                                        result.resultMsg, 
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    };
                            // The version API takes a list of ids, so the single gid is wrapped;
                            // for id 15 the request carries [15].
                            List<Long> idList = new ArrayList<>();
                            idList.add(gid); 
                            AppService.getInstance().getGroupChatVersionByID(idList, callback);
                        }
                    }
                    else if (PAGE_PRIVACY_CHAT.equals(command)) {
                        // The same id argument is read here as a user id, and 0 again means
                        // nothing happens.
                        long uid = commandArgument.getArg("id", 0l);
                        if (uid != 0) {
                            AsyncCallbackWrapper<User> callback = new AsyncCallbackWrapper<User>() {
                                @Override
                                public void onComplete(User result) {
                                    Intent intent = new Intent(App.getAppContext(),
                                            ChatActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // The numeric uid is turned into a string by concatenation, so
                                    // uid 42 gives chatid "42".
                                    intent.putExtra("chatid", "" + result.uid);
                                    intent.putExtra("chat_title", result.userName);
                                    intent.putExtra("chat_type", "0");
                                    mContext.startActivity(intent);
                                }
                            };
                            UserManager.safeGetUserByUidAsync(uid, callback);
                        }
                    }
                    else if (PAGE_PUB_MSG_LIST.equals(command)) {
                        // Here id is read as a publish account id; 0 skips the lookup.
                        long pid = commandArgument.getArg("id", 0l);
                        if (pid != 0) {
                            AsyncCallbackWrapper<PublishAccount> callback =
                                    new AsyncCallbackWrapper<PublishAccount>() {
                                        @Override
                                        public void onComplete(PublishAccount result) {
                                            // If a NumberFormatException is thrown inside, it is
                                            // only printed and the list screen is not opened.
                                            try {
                                                Intent intent = new Intent(Utils.getContext(), ServiceListActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                // The account is passed as a User: name becomes
                                                // userName, pid becomes uid and logo becomes icon,
                                                // sent under the data extra.
                                                User user = new User();
                                                user.userName = result.name;
                                                user.uid = result.pid;
                                                user.icon = result.logo;
                                                intent.putExtra("data", user);
                                                mContext.startActivity(intent);
                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                            }
                                            
                                        }
                                    };
                            PublishAccountManager.safeGetPublishAccountByPidAsync(pid, callback);
                        }
                    }
                    else {
                        // Default path: opens the registered class with the same two extras as the
                        // attendance branch.
                        Intent intent = new Intent(mContext, info.pageType);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("command_argument", commandArgument);
                        intent.putExtra("command_name", command);
                        mContext.startActivity(intent);
                    }
                } 
            } else {
                // Reached only when no registration exists for the command's hash.
                ToastyUtil.showInfo("抱歉，当前客户端不支持此功能，请升级到最新版本");
            }
        }
        
        /**
         * Returns null when the command was never registered.
         */
        public Class<?> getPage(String command) {
            Class<?> type = null;
            int key = stringHashCode(command);
            PageInfo info = mPages.get(key);
            if (info != null) {
                type = info.pageType;
            }
            return type;
        }
        
        /**
         * Entries come out in SparseArray key order, meaning ascending hash values and not
         * registration order, as the PageInfo objects themselves.
         */
        public CommandInfo[] getPages() {
            CommandInfo[] pages = new CommandInfo[mPages.size()];
            for(int i = 0; i < mPages.size(); i++) {
                pages[i] = mPages.valueAt(i);
            }
            return pages;
        }
        
        /**
         * Adds the Activity class to launch to the name and version held by CommandInfo.
         */
        static class PageInfo extends CommandInfo {
            public Class<?> pageType;
        }
        
        /**
         * 根据字符串生成Hash数字
         */
        private static int stringHashCode(String str) {
            // Splits the string at length / 2 and adds the String.hashCode of both halves, with
            // int overflow wrapping. "user-home" has length 9, giving "user" and "-home". Strings
            // of length 0 or 1 use their own hashCode, and a null string throws at length().
            // Swapping the halves gives the same key: "abcd" and "cdab" both sum "ab" and "cd".
            int result = 0;
            int length = str.length();
            if(length > 1) {
                String s1 = str.substring(0, length / 2);
                String s2 = str.substring(length / 2, length);
                result = s1.hashCode() + s2.hashCode();
            } else {
                result = str.hashCode();
            }
            return result;
        }
    }
}
