/*
 * Shared keys and codes passed between screens. There are intent extra keys, activity request and
 * result codes, and broadcast action strings for the profile, question-and-answer, class-switching
 * and score screens. Sender and receiver must use the same constant, since extras and IntentFilter
 * actions are matched by exact string.
 */
package com.welnoto.ischool.util;

/**
 * Holds only static final values, read directly without an instance.
 */
public class ConstantUtils {
    /**
     * 昵称
     */
    public static final String USERNAME_DATA = "name";
    /**
     * 编辑名字EditNameActivity
     */
    public static final String EDIT_NAME_UID = "EDIT_NAME_UID";
    /**
     * 个性签名
     */
    public static final String SIGN_DATA = "Signature";
    /**
     * 编辑大头像的请求码
     */
    public static final int REQUEST_CODE_SELECT_PHOTO = 1000;

    /**
     * 查看大头像的请求码
     */
    public static final int REQUEST_CODE_PHOTO_PREVIEW = 1001;

    /**
     * 编辑昵称的请求码
     */
    public static final int NAME_CODE = 2001;

    /**
     * 个性签名的请求码
     */
    public static final int SIGN_CODE = 2000;

    /**
     * WebviewActivity返回到userinfoActivity传递的data的key值
     */
    public static final String RESULT_URL = "resulturl";

    /**
     * 头像修改后发送给首页刷新头像的广播action
     */
    public static final String RECEIVER_MODIFYHEAD_ACTION = "com.welnoto.ischool.action..UserInfoActivity.modify_head_action";

    /**
     * 提问页返回列表页时需提交刷新
     */
    public static final String ACTION_DETAIL_CLOSD = "com.welnoto.ischool.action.detail_closd";

    /**
     * 问题列表页返回查看页传值key
     */
    public static final String DETAIL_BACK_DATA = "detail_back_data";

    /**
     * Another extra key on the question-detail return path, beside DETAIL_BACK_DATA; both sides
     * must read and write this same key.
     */
    public static final String DETAIL_BACK_IS_DELETE = "detail_back_is_delete";

    /**
     * 回答列表页返回查看页传值key
     */
    public static final String ANSWER_BACK_DATA = "answer_back_data";

    /**
     * 转发列表页返回查看页传值key
     */
    public static final String FORWARD_BACK_DATA = "forward_back_data";


    /**
     * 发布提问成功接收before type
     */
    public static final String ACTION_QUSETION_SEND_SUCCEED = "com.welnoto.ischool.action.qusetion_send_succeed";

    /**
     * 发布回答成功接收before type
     */
    public static final String ACTION_ANSWER_SEND_SUCCEED = "com.welnoto.ischool.action.answer_send_succeed";

    /**
     * 发布转发成功接收before type
     */
    public static final String ACTION_FORWARD_SEND_SUCCEED = "com.welnoto.ischool.action.forward_send_succeed";

    /**
     * 回复提问成功接收before type
     */
    public static final String ACTION_REPLY_SEND_SUCCEED = "com.welnoto.ischool.action.reply_send_succeed";

    /**
     * 问题删除成功
     */
    public static final String ACTION_QUESATION_DELETE_SUCCEED = "com.welnoto.ischool.action.delete_quesation_delete_succeed";

    /**
     * 回答删除成功
     */
    public static final String ACTION_DELETE_SEND_SUCCEED = "com.welnoto.ischool.action.delete_send_succeed";

    /**
     * 切换班级页面，选择班级成功broadcast
     */
    public static final String ACTION_SWITCH_CLASS_SUCCEED = "com.welnoto.ischool.action.switch_class_succeed";

    /**
     * 行为类型key
     */
    public static final String QUESTION_CATEGORY = "question_category";

    /**
     * 问题ID key
     */
    public static final String QA_QUESTION_ID = "qa_question_id";

    /**
     * Extra key kept separate from QA_QUESTION_ID, so both can travel in one intent.
     */
    public static final String QA_ANSWER_REPLY = "qa_answer_reply";

    /**
     * 当前点击问题列表位置key
     */
    public static final String QUESTION_LIST_POSITION = "question_list_position";

    /**
     * 问题对象
     */
    public static final String QA_QUESTION = "qa_question";

    /**
     * 问答界面tab类型
     */
    public static final int QA_TAB_TYPE_QA = 1;

    /**
     * 问题界面tab类型
     */
    public static final int QA_TAB_TYPE_SAME = 2;

    /**
     * 问题界面tab类型
     */
    public static final int QA_TAB_TYPE_FOLLOW = 3;

    /**
     * 回答界面tab类型
     */
    public static final int QA_TAB_TYPE_ANSWER = 4;

    /**
     * 跳转到积分加分界面
     */
    public static final int REQUEST_CODE_SCORE_ADD = 3000;
    /**
     * Pairs with REQUEST_CODE_SCORE_ADD (3000). The request codes sit in separate blocks (1000s,
     * 2000s, 3000s), so one onActivityResult can branch on them. All fit within 0xFFFF, the
     * request code limit FragmentActivity enforces.
     */
    public static final int RESULT_CODE_SCORE_ADD = 3001;

    /**
     * Extra key, distinct from every other key here so it can share an intent with them.
     */
    public static final String CHILD_INFO = "child_info";
    /**
     * Kept as an int so it can be passed where an integer duration is expected.
     */
    public static final int IMGAE_FADE_TIME = 500;

}
