/*
 * Runs one chat screen, either one-to-one (type "0", the id is the partner's uid) or group (type
 * "2", the id is the group gid), as chosen by intent extras. init reads the extras, sets up the
 * title bar and keyboard listeners, and registers two broadcast receivers. It then loads stored
 * history asynchronously into a ChatListAdapter and refreshes the partner's or the group's
 * details. Outgoing text, image and voice messages are built by initMsgData and handed to
 * SendMessageHelper; ChatReceiver appends incoming pushes, and SendReceiver marks send results by
 * sid. sessionId and contantType are shared state read by the send paths and both receivers;
 * onDestroy unregisters the receivers, broadcasts a last-message preview and resets the unread
 * count.
 */
package com.welnoto.ischool.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.adapter.ChatListAdapter;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.biz.ChatGroupManager;
import com.welnoto.ischool.biz.UserManager;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.DiscussGroupHelper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.fragment.MessageFragment;
import com.welnoto.ischool.im.ChatManager;
import com.welnoto.ischool.im.MessageHelper;
import com.welnoto.ischool.im.NettyPushService;
import com.welnoto.ischool.im.SendMessageHelper;
import com.welnoto.ischool.im.core.IMConfig;
import com.welnoto.ischool.im.model.ChatGroup;
import com.welnoto.ischool.im.model.ChatMessage;
import com.welnoto.ischool.im.model.GroupChatMessage;
import com.welnoto.ischool.im.model.PrivateChatMessage;
import com.welnoto.ischool.im.model.ReadMessage;
import com.welnoto.ischool.media.AmrRecorder;
import com.welnoto.ischool.model.ContactUser;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.PhotoUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.util.multimedia.MediaPlayerUtil;
import com.welnoto.ischool.view.ChatKeyboardView;
import com.welnoto.ischool.view.SelectDialog;
import com.welnoto.ischool.view.TitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/***
 * 聊天
 */
public class ChatActivity extends ActivityBase implements View.OnClickListener, ChatKeyboardView.SendTextListenter, ChatKeyboardView.SendVoiceListenter {

    /**
     * Read as a string by getExtraIntent and passed to Long.parseLong in init for both chat types,
     * so it must hold a numeric id.
     */
    public static final String EXTRA_CHAT_ID = "chatid";//单聊为对方uid，群聊为群gid
    /**
     * Must be present: init, bindViews and the send paths call contantType.equals directly, and
     * sendReceiverUpRecent passes it to Integer.parseInt.
     */
    public static final String EXTRA_CHAT_TYPE = "chat_type";//0单聊，2群聊
    public static final String EXTRA_CHAT_TITLE = "chat_title";//标题
    /**
     * Optional Serializable User. When it is absent, toUser stays null until the stored history
     * supplies one, and the add-member result under request 1001 is refused with a toast.
     */
    public static final String EXTRA_CHAT_USER = "chat_user";//当前聊天目标用户
    //权限
    private static final int PERMISSION_REQUEST_1 = 1;
    /**
     * Codes 1 and 2 chain in onRequestPermissionsResult: a grant under 1 (storage) may go on to
     * request the camera under 2, and a grant under 2 opens the picture chooser.
     */
    private static final int PERMISSION_REQUEST_2 = 2;//权限设置
    /**
     * These views are used directly by bindViews and init, so they must be bound before init runs.
     */
    @BindView(R.id.mTitleBar)
    TitleView mMTitleBar;
    @BindView(R.id.chat_meassage_list)
    ListView mChat_meassage_list;
    /**
     * mLabel, mIcon and mVoice form the recording overlay inside mVoice_layout, and the three
     * show*Popup methods switch them between states.
     */
    @BindView(R.id.id_recorder_dialog_label)
    TextView mLabel;
    @BindView(R.id.id_recorder_dialog_icon)
    ImageView mIcon;
    @BindView(R.id.id_recorder_dialog_voice)
    ImageView mVoice;
    @BindView(R.id.voice_layout)
    LinearLayout mVoice_layout;
    @BindView(R.id.chatkeyboard)
    ChatKeyboardView mChatkeyboard;
    /**
     * Created in init once contantType is known. Its mChatMessages list is read and changed by
     * updateChatListView, both receivers and sendReceiverUpRecent.
     */
    private ChatListAdapter chatListAdapter;
    /**
     * Created together with the adapter in init. Every send path passes its built message here, so
     * it stays null if contantType is neither "0" nor "2".
     */
    SendMessageHelper sendMessageHelper;
    private User toUser;
    private String contantType;
    /**
     * Starts as EXTRA_CHAT_ID and may be replaced by the history callbacks. Both receivers filter
     * on it, ChatManager registers it in startReceiver, and onDestroy unregisters whatever value
     * it holds by then.
     */
    private String sessionId;
    private SendReceiver sendReceiver;//发送消息广播接收者
    private ChatReceiver chatReceiver;//聊天广播接收者
    private int position = -1;
    /**
     * Uri of the picture waiting to be sent. It is set by the camera choice or by request 60, and
     * it is saved under the key "tempuri" so that a camera return after the activity is recreated
     * can still find it.
     */
    private Uri tempuri;
    /**
     * The current user's permission bits in the group. The value is 0 until the group lookup in
     * init finishes, and bit value 2 is clear at 0, so text sending in a group is refused until
     * then.
     */
    private long currentGroupPermission = 0;
    /**
     * Read once when the activity is constructed. It supplies the sender uid and user for every
     * outgoing message and the self-check in the receivers.
     */
    LoginUser mLoginUser = AppService.getInstance().getCurrentUser();//获取登录用户对象实体
    /**
     * Set by onMove while the finger is dragged up, and read and reset in the recorder's
     * onComplete to drop the recording.
     */
    private boolean mCancelVoice;
    public static final String RECEIVER_CHATACTIVITY_ACTION = "com.idtechinfo.shouxiner.activity.ChatActivity.chat_action";
    File audioFile;
    AmrRecorder amrRecorder = null;
    private Intent intent;//用于取得activity传入的参数

    //是否需要刷新上一个UI
    boolean shouldRefresh = false;

    /**
     * Order matters here: bindViews and startReceiver read intent, contantType and sessionId,
     * which getExtraIntent fills first.
     */
    @Override
    protected void init(Bundle savedInstanceState) {

        // Restores a pending camera Uri so that onActivityResult can still send it after the
        // activity is recreated.
        if (savedInstanceState != null) {
            tempuri = savedInstanceState.getParcelable("tempuri");
        }
        getExtraIntent();//获取扩展
        bindViews();//对界面的数据初始化，情况不同，界面设置也就不同
        startReceiver();//开启广播

        //根据不同的contantType属性值不同的控制加载数据，适配器数据填充
        if (contantType.equals("0")) {
            //单聊
            chatListAdapter = new ChatListAdapter<PrivateChatMessage>(this, new ArrayList<PrivateChatMessage>(), mChat_meassage_list);
            mChat_meassage_list.setAdapter(chatListAdapter);
            sendMessageHelper = new SendMessageHelper(ChatActivity.this, mChat_meassage_list, chatListAdapter);
            // Loads the stored messages for the partner uid. A non-empty result becomes the
            // adapter's list, and the view jumps to the last row.
            UserDbService.getCurrentUserInstance().getUMSGListByUidAsync(Long.parseLong(sessionId), new IAsyncCallback<List<PrivateChatMessage>>() {
                @Override
                public void onComplete(List<PrivateChatMessage> mChatMessages) {
                    if (mChatMessages != null && mChatMessages.size() > 0) {
                        // The partner is taken from the first stored message. If the current user
                        // is its recipient, the partner is the sender. For example, with login uid
                        // 5 and a first message from 9 to 5, toUser becomes that message's
                        // fromUser and sessionId becomes "9".
                        if (mChatMessages.get(0).toUser != null) {
                            if (mLoginUser.uid == mChatMessages.get(0).toUser.uid) {
                                toUser = mChatMessages.get(0).fromUser != null ? mChatMessages.get(0).fromUser : toUser;
                                // Keeps the current toUser and sessionId when the partner's user
                                // object is missing, so neither is left null.
                                sessionId = mChatMessages.get(0).fromUser != null ? mChatMessages.get(0).from : sessionId;
                            } else {
                                // The current user sent the first message, so the partner is its
                                // recipient. toUser was checked non-null above, so sessionId takes
                                // that message's to value here.
                                toUser = mChatMessages.get(0).toUser;
                                sessionId = mChatMessages.get(0).toUser != null ? mChatMessages.get(0).to : "0";
                            }
                        }
                        // The stored list object itself becomes the adapter's backing list, and
                        // later appends and status changes go into it.
                        chatListAdapter.mChatMessages = mChatMessages;
                        chatListAdapter.notifyDataSetChanged();
                        mChat_meassage_list.setSelection(chatListAdapter.getCount() - 1);
                    }
                }

                // A failed load leaves the list empty and shows nothing to the user.
                @Override
                public void onError(ErrorInfo error) {

                }
            });

            // The list holds only the partner uid, so the refresh below fetches just that one
            // user.
            List<Long> uids = new ArrayList<>();
            uids.add(Long.parseLong(sessionId));

            UserManager.updateUsersByUidsAsync(new AsyncCallbackWrapper<List<User>>() {
                @Override
                public void onComplete(List<User> result) {
                    // On a non-empty result, the title, the recent-contact name and icon, and the
                    // name and icon on the partner's shown messages all take the fresh values
                    // before the list redraws.
                    super.onComplete(result);
                    if (result.size() > 0) {
                        mMTitleBar.setTitle(result.get(0).userName);
                        UserDbService.getCurrentUserInstance().updateRecentContactNameIcon(0, Long.parseLong(sessionId), result.get(0).userName, result.get(0).icon, null);
                        for (Object chatMessage : chatListAdapter.mChatMessages) {
                            if (chatMessage instanceof PrivateChatMessage) {
                                PrivateChatMessage pcm = (PrivateChatMessage) chatMessage;
                                // Only messages sent by the partner are touched. Messages without
                                // a fromUser object are skipped, since there is nothing to update
                                // on them.
                                if (pcm.from.equals(sessionId) && pcm.fromUser != null) {
                                    pcm.fromUser.userName = result.get(0).userName;
                                    pcm.fromUser.icon = result.get(0).icon;
                                }
                            }
                        }
                        chatListAdapter.notifyDataSetChanged();
                    }
                }
            }, uids);

        }
        if (contantType.equals("2")) {
            //群聊

            chatListAdapter = new ChatListAdapter<GroupChatMessage>(this, new ArrayList<GroupChatMessage>(), mChat_meassage_list);
            mChat_meassage_list.setAdapter(chatListAdapter);
            sendMessageHelper = new SendMessageHelper(ChatActivity.this, mChat_meassage_list, chatListAdapter);
            // Loads the stored group messages. On a non-empty result, sessionId is taken from the
            // first message's to field, which is the group id.
            UserDbService.getCurrentUserInstance().getGMSGListByGidAsync(sessionId, new IAsyncCallback<List<GroupChatMessage>>() {
                @Override
                public void onComplete(List<GroupChatMessage> mChatMessages) {
                    if (mChatMessages != null && mChatMessages.size() > 0) {
                        sessionId = mChatMessages.get(0).to;
                        chatListAdapter.mChatMessages = mChatMessages;
                        chatListAdapter.notifyDataSetChanged();
                        mChat_meassage_list.setSelection(chatListAdapter.getCount() - 1);
                    }
                }

                @Override
                public void onError(ErrorInfo error) {


                }
            });

            //根据GID获取群信息，检查当前用户是否仍在群内及发言权限
            AsyncCallbackWrapper<ChatGroup> groupCallback = new AsyncCallbackWrapper<ChatGroup>() {
                @Override
                public void onComplete(ChatGroup chatGroup) {
                    if (chatGroup != null) {
                        boolean findUid = false;
                        // Stops at the first member whose uid matches the current user and keeps
                        // that member's permission bits for sending and for the detail screen.
                        for (ChatGroup.ChatGroupMember groupMember : chatGroup.members) {
                            if (groupMember.uid == AppService.getInstance().getCurrentUser().uid) {
                                findUid = true;
                                currentGroupPermission = groupMember.permission;

                                // Bit value 2 decides whether the user may send. For example,
                                // permission 5 (binary 101) & 2 is 0, so a warning is shown;
                                // permission 6 & 2 is 2, so nothing is shown.
                                if ((currentGroupPermission & 2) == 0) {
                                    ToastyUtil.showWarning(ChatActivity.this.getString(R.string.group_permission_send_no));
                                }
                                break;
                            }
                        }
                        // The user is not a member, so the group and its messages are deleted
                        // locally; deleteGroup then closes the screen.
                        if (!findUid) {
                            deleteGroup(chatGroup.gid);
                            ToastyUtil.showWarning(ChatActivity.this.getString(R.string.group_not_available));
                        }
                    } else {
                        ToastyUtil.showWarning(ChatActivity.this.getString(R.string.group_drop));
                        ChatActivity.this.finish();
                    }
                }

            };
            ChatGroupManager.safeGetChatGroupByGidAsync(Long.parseLong(sessionId), groupCallback);
        }
    }

    /**
     * After the local delete completes, it sets shouldRefresh so that onDestroy broadcasts
     * UpdateUI, refreshes the new-message count, returns RESULT_OK with ExitGroup set to true, and
     * finishes.
     */
    private void deleteGroup(long gid) {
        AsyncCallbackWrapper<Void> callback = new AsyncCallbackWrapper<Void>() {
            @Override
            public void onComplete(Void result) {
                shouldRefresh = true;
                RecentMessageActivity.updateMessageNewCount();
                Intent intent = new Intent();
                intent.putExtra("ExitGroup", true);
                ChatActivity.this.setResult(Activity.RESULT_OK, intent);
                ChatActivity.this.finish();
            }
        };

        UserDbService.getCurrentUserInstance().deleteChatGroupAndMsgByGidAsync(gid, callback);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_chat;
    }


    /**
     * Keeps the intent in a field because bindViews reads the title extra from it afterwards.
     */
    private void getExtraIntent() {
        intent = getIntent();
        sessionId = intent.getStringExtra(EXTRA_CHAT_ID);
        contantType = intent.getStringExtra(EXTRA_CHAT_TYPE);
        toUser = (User) intent.getSerializableExtra(EXTRA_CHAT_USER);

    }


    private void bindViews() {
        mMTitleBar.setTitle(intent.getStringExtra(EXTRA_CHAT_TITLE));
        //类型不同的界面显示
        if (contantType.equals("0")) {
            mMTitleBar.setLeftButtonAsFinish(this);
            mMTitleBar.setRightButtonText(getString(R.string.icon_addcontact));
            // Opens the contact picker under request 1001 with the partner and the current user
            // already listed. onActivityResult passes the picker's selection to createGroup to
            // start a group chat.
            mMTitleBar.setRightButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactUser.SelectListUser selectListUser = new ContactUser.SelectListUser();
                    selectListUser.users = new ArrayList<>();
                    selectListUser.users.add(toUser);
                    selectListUser.users.add((User) mLoginUser);
                    ContactListActivity.startSelect(ChatActivity.this, selectListUser, 1001, 0);
                }
            });


        } else if (contantType.equals("2")) {
            mMTitleBar.setLeftButtonAsFinish(this);
            mMTitleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatActivity.this.finish();
                }
            });
            mMTitleBar.setRightButtonText(getString(R.string.icon_entered));

            // The right button shows an icon glyph from a string resource, so it needs the larger
            // text size and the top padding fix.
            mMTitleBar.setRightButtonTextSize(25);
            mMTitleBar.setFixRightButtonPadingTop();
            // Opens the group details under request 1002 with the gid, the current title and the
            // permission bits. Its result may rename the title or close this screen.
            mMTitleBar.setRightButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Object> data = new HashMap<String, Object>();
                    data.put("GroupID", sessionId);
                    data.put("GroupName", mMTitleBar.getTitle());
                    data.put("GroupPermission", currentGroupPermission);
                    IntentUtil.newIntent(ChatActivity.this, ChatGroupDetailInfoActivity.class, data, 1002, true);
                }
            });

        }

        // The image button is routed to this activity's onClick, which runs the permission checks
        // before showing the picture chooser.
        mChatkeyboard.setSendImageListenter(this);//系统输入发送图片
        mChatkeyboard.setSendTextListenter(this);//系统输入发送文字
        mChatkeyboard.setSendVoiceListenter(this);//系统输入按住录制发音
        mChatkeyboard.setOnEditTextClickListener(v -> {
            mChat_meassage_list.setSelection(mChat_meassage_list.getBottom());//显示最后一行数据
        });


    }

    //开启广播接收者，和发送聊天消息的广播接收器
    private void startReceiver() {
        // ChatReceiver handles both private and group push actions and filters by sessionId
        // itself. ChatManager is also told which chat is open, and onDestroy undoes this with
        // unregisterChat.
        chatReceiver = new ChatReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welnoto.ischool.im.PushEvent.PrivateChatMessage");
        intentFilter.addAction("com.welnoto.ischool.im.PushEvent.GroupChatMessage");
        BroadcastUtil.registerReceiver(chatReceiver, intentFilter);
        ChatManager.registerChat(sessionId);

        // Listens for send results so that SendReceiver can mark shown messages as sent or failed
        // by sid.
        sendReceiver = new SendReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.welnoto.receiver.SendMsgReceiver.action.send_msg_finished");
        BroadcastUtil.registerReceiver(sendReceiver, intentFilter);
    }

    /**
     * 选择相机，图库
     */

    private void selectPicture() {

        // The order of the items sets the click positions: 0 is the camera and 1 is the gallery.
        List<String> items = new ArrayList<>();
        items.add(ResourceHelper.getString(R.string.take_photos));
        items.add(ResourceHelper.getString(R.string.choose_photos));
        SelectDialog.SelectDialogListener listener = new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0://拍摄照片
                        // The camera Uri is kept so that onActivityResult can send it once the
                        // photo is taken. A gallery pick instead returns its Uri through request
                        // 60.
                        tempuri = PhotoUtil.camera(ChatActivity.this);
                        break;
                    case 1://选择照片
                        PhotoUtil.getIconFromPhoto(ChatActivity.this);
                        break;
                }

            }
        };
        showDialog(listener, items);

    }

    /**
     * 消息统一处理，新消息没有发送，但是已经显示了，所以ListView应该即时更新，未读已读，已发送失败，发送中等状态的改变也要及时更新响应
     *
     * @param chatMessage 消息实体
     */
    private void updateChatListView(ChatMessage chatMessage) {
        // the server's copy of one this screen sent (its stored row may have given way to a later
        // unsent one, all stored under id 0) is shown already
        if (chatMessage.from.equals(String.valueOf(mLoginUser.uid))) {
            // Only the current user's own messages are checked. A match on both sender and sid
            // means the row is already shown; for example, a pushed copy from "5" with sid 1234 is
            // dropped when a shown row from "5" has sid 1234.
            for (Object shown : chatListAdapter.mChatMessages) {
                if (chatMessage.from.equals(((ChatMessage) shown).from) && chatMessage.sid == ((ChatMessage) shown).sid) {
                    return;
                }
            }
        }
        chatListAdapter.mChatMessages.add(chatMessage);
        chatListAdapter.notifyDataSetChanged();
        //滚动到底部操作
        if (chatListAdapter.mChatMessages.size() - mChat_meassage_list.getLastVisiblePosition() <= 2) {
            mChat_meassage_list.setSelection(mChat_meassage_list.getBottom());//显示最后一行数据
        }
    }


    /**
     * The finger is released: the overlay is hidden and recording stops. The result then arrives
     * through the recorder listener's onComplete. Clearing the field means a second release does
     * nothing.
     */
    @Override
    public void onClickUp(View v) {
        mVoice_layout.setVisibility(View.GONE);//隐藏录音提示控件
        if (amrRecorder != null) {
            amrRecorder.stopRecord();
            amrRecorder = null;
        }

    }


    /**
     * Without microphone permission this only asks for it, with request code 0, and returns. Code
     * 0 matches no case in onRequestPermissionsResult, so the user has to press again after
     * granting.
     */
    @Override
    public void onClickDown(View v) {
        if (ContextCompat.checkSelfPermission(ChatActivity.this,
                android.Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(ChatActivity.this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    0);
            //如果没有获取权限，那么可以提示用户去设置界面--->应用权限开启权限
            return;
        }

        // The audio file is created per user uid; a null file means nothing is recorded and a
        // toast is shown.
        audioFile = LocalStorageHelper.createChatAudioFile(mLoginUser.uid);

        if (audioFile == null) {

            Toast.makeText(ChatActivity.this, "error", Toast.LENGTH_SHORT).show();
        } else {
            // Music is paused for the length of the recording. Each listener path that ends
            // recording (onError and onComplete) resumes it.
            MediaPlayerUtil.pauseMusicPlaying();
            amrRecorder = new AmrRecorder();

            amrRecorder.startRecord(audioFile.getPath(), 60);

            amrRecorder.setRecorderListener(new AmrRecorder.RecorderListener() {
                @Override
                public void onVolumeLevelChanged(int volumeLevel) {
                    updateVoiceLevel(volumeLevel);
                }

                @Override
                public void onStart() {
                    showRecordingPopup();

                }

                @Override
                public void onError(String error) {
                    MediaPlayerUtil.resumeMusicPlaying();
                    mVoice_layout.setVisibility(View.GONE);
                }

                @Override
                public void onDurationChanged(int millSecond) {

                }

                // Three outcomes are possible. A duration of 1 or less without cancelling shows
                // the too-short overlay, deletes the file and disables the voice button, which
                // mHandler re-enables after 1000 ms. A cancelled recording is deleted. Any other
                // recording is sent; for example, 3 without cancelling is sent as a voice message.
                @Override
                public void onComplete(int duration) {
                    MediaPlayerUtil.resumeMusicPlaying();

                    //判断有没有发送信息，和是否时间少于一秒，是取消发送，否不管
                    if (duration <= 1 || mCancelVoice) {
                        if (!mCancelVoice) {
                            mChatkeyboard.enableVoiceButton(false);
                            showTooShortPopup();
                            deleteAudioFile();
                            mHandler.sendEmptyMessageDelayed(0, 1000);
                            return;
                        }
                    }

                    mVoice_layout.setVisibility(View.GONE);//隐藏录音提示控件
                    if (mCancelVoice) {
                        mCancelVoice = false;
                        deleteAudioFile();
                        return;
                    }


                    //创建聊天实体
                    if (contantType.equals("0")) {
                        PrivateChatMessage chatMessage = new PrivateChatMessage();
                        initMsgData("", chatMessage, 2);
                        chatMessage.to = sessionId;
                        chatMessage.toUser = toUser;
                        sendMessageHelper.sendVoiceMessage(chatMessage, audioFile, duration);
                    } else if (contantType.equals("2")) {
                        GroupChatMessage chatMessage = new GroupChatMessage();
                        initMsgData("", chatMessage, 2);
                        chatMessage.to = sessionId;
                        sendMessageHelper.sendVoiceMessage(chatMessage, audioFile, duration);
                    }

                }
            });


        }

    }


    /**
     * Dragging up marks the recording for cancel and shows the cancel overlay. Moving back clears
     * the mark, and the recording overlay returns.
     */
    @Override
    public void onMove(View v, boolean up) {
        if (up) {
            mCancelVoice = true;
            showWantToCancelPopup();
        } else {
            mCancelVoice = false;
            showRecordingPopup();
        }
    }


    /**
     * Acts only when the first result is a grant. Under code 1 (storage) the camera is still
     * checked and may be requested under code 2, and the chooser opens only once both are granted.
     * Any other code, including 0 from recording, does nothing here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //对权限申请的返回
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//同意授权
            switch (requestCode) {
                case 1:
                    if (ContextCompat.checkSelfPermission(ChatActivity.this,
                            Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(ChatActivity.this,
                                new String[]{Manifest.permission.CAMERA},
                                2);
                        //如果没有获取权限，那么可以提示用户去设置界面--->应用权限开启权限
                        return;
                    } else {
                        selectPicture();
                    }
                    break;
                case 2:
                    selectPicture();
                    break;
            }
        }
    }

    /**
     * 单击获取相机图片
     *
     * @param v
     */

    @Override
    public void onClick(View v) {
        // 单击获取相机图片
        if (ContextCompat.checkSelfPermission(ChatActivity.this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Storage is checked first and then the camera, and each missing permission is
            // requested and returns early. The chooser opens directly only when both are already
            // granted; otherwise it opens from onRequestPermissionsResult.
            ActivityCompat.requestPermissions(ChatActivity.this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST_1);
            //如果没有获取权限，那么可以提示用户去设置界面--->应用权限开启权限
            return;
        }
        if (ContextCompat.checkSelfPermission(ChatActivity.this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(ChatActivity.this,
                    new String[]{Manifest.permission.CAMERA},
                    PERMISSION_REQUEST_2);
            //如果没有获取权限，那么可以提示用户去设置界面--->应用权限开启权限
            return;
        } else {
            selectPicture();
        }

    }

    /**
     * 输入发送
     *
     * @param editText
     */

    @Override
    public void onTextClick(EditText editText) {
        // Whitespace-only input is ignored. In a group, a missing send bit returns before the
        // field is cleared, so the typed text stays in the box.
        final String message = editText.getText().toString();
        if (!TextUtils.isEmpty(message) && !TextUtils.isEmpty(message.trim())) {
            //创建聊天实体
            if (contantType.equals("0")) {
                PrivateChatMessage chatMessage = new PrivateChatMessage();
                initMsgData(message, chatMessage, 0);
                chatMessage.to = sessionId;
                chatMessage.toUser = toUser;
                sendMessageHelper.sendTextMessage(chatMessage);
            } else if (contantType.equals("2")) {

                // The same bit value 2 check as in init. It is 0 until the group lookup sets
                // currentGroupPermission.
                if ((currentGroupPermission & 2) == 0) {
                    ToastyUtil.showWarning(ChatActivity.this.getString(R.string.group_permission_no));
                    return;
                }

                GroupChatMessage chatMessage = new GroupChatMessage();
                initMsgData(message, chatMessage, 0);
                chatMessage.to = sessionId;
                sendMessageHelper.sendTextMessage(chatMessage);
            }
            // Cleared only after a message has been handed to SendMessageHelper.
            editText.setText("");//输入框置空
        }
    }


    /**
     * 更新音量level
     *
     * @param level
     */
    private void updateVoiceLevel(int level) {
        // Looks up a drawable named "v" plus the level; for example, level 3 becomes "v3".
        // getIdentifier returns 0 when no drawable has that name.
        int resource = getResources().getIdentifier("v" + level, "drawable", getPackageName());
        mVoice.setImageResource(resource);
    }


    //显示话筒图标
    private void showRecordingPopup() {
        // Each of the three overlay methods sets all four views' visibility and image, so they can
        // be called in any order while recording.
        mVoice_layout.setVisibility(View.VISIBLE);
        mIcon.setVisibility(View.VISIBLE);
        mVoice.setVisibility(View.VISIBLE);
        mLabel.setVisibility(View.VISIBLE);

        mIcon.setImageResource(R.drawable.recorder);
        mLabel.setText(R.string.chat_voice_want_to_cancel_tip);
        mLabel.setBackgroundDrawable(null);
    }

    //显示取消图标
    private void showWantToCancelPopup() {
        mVoice_layout.setVisibility(View.VISIBLE);
        mIcon.setVisibility(View.VISIBLE);
        mVoice.setVisibility(View.GONE);
        mLabel.setVisibility(View.VISIBLE);

        mIcon.setImageResource(R.drawable.cancel);
        mLabel.setText(R.string.chat_voice_want_to_cancel);
        mLabel.setBackgroundResource(R.drawable.btn_want_to_cancel);
    }

    //显示时间太短的图标
    private void showTooShortPopup() {
        mVoice_layout.setVisibility(View.VISIBLE);
        mIcon.setVisibility(View.VISIBLE);
        mVoice.setVisibility(View.GONE);
        mLabel.setVisibility(View.VISIBLE);

        mIcon.setImageResource(R.drawable.voice_to_short);
        mLabel.setText(R.string.chat_voice_too_short);
        mLabel.setBackgroundDrawable(null);
    }


    /**
     * The field is cleared even if the delete fails, so a later send cannot pick up a discarded
     * recording.
     */
    private void deleteAudioFile() {
        try {
            if (audioFile != null && audioFile.exists())
                audioFile.delete();
        } catch (Exception ignored) {
        }

        audioFile = null;

    }


    /**
     * Request 1001 and request 1002 return here. Request 60 sets or clears tempuri, and request 50
     * stops on a resultCode of 0, which equals Activity.RESULT_CANCELED. Every other case falls
     * through to send tempuri as an image if it is set.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1001:
                if (data != null) {
                    // Without a partner user, no group can be formed from the one-to-one chat, so
                    // the selection is refused.
                    if (toUser == null) {
                        Toast.makeText(ChatActivity.this, this.getString(R.string.discussion_group_detail_info_activity_add_member_fail), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //返回一个已选择的结果对象
                    ContactUser.SelectListUser selectListUser = (ContactUser.SelectListUser) data.getSerializableExtra("select_data");
                    createGroup(selectListUser);
                }
                return;
            case 60:
                // A missing result or Uri clears tempuri, so nothing is sent below.
                if (data == null || data.getData() == null) {
                    tempuri = null;
                } else {
                    tempuri = data.getData();
                }
                break;
            case 50:
                if (resultCode == 0) {
                    return;
                }
                break;
            case 1002: {
                if (data != null) {
                    // ExitGroup finishes the screen, but a returned name is still applied to the
                    // title first.
                    if (data.getBooleanExtra("ExitGroup", false)) {
                        finish();
                    }
                    String name = data.getStringExtra("GroupName");
                    if (name != null) {
                        mMTitleBar.setTitle(data.getStringExtra("GroupName"));
                    }
                }
                return;
            }
        }

        // Image messages are built with type 1. The Uri is passed separately to SendMessageHelper,
        // and group messages carry only the gid in to.
        if (tempuri != null) {
            //创建聊天实体
            if (contantType.equals("0")) {
                PrivateChatMessage privateChatMessage = new PrivateChatMessage();
                initMsgData("", privateChatMessage, 1);
                privateChatMessage.to = sessionId;
                privateChatMessage.toUser = toUser;
                sendMessageHelper.sendImageMessage(privateChatMessage, tempuri);
            } else if (contantType.equals("2")) {
                GroupChatMessage groupChatMessage = new GroupChatMessage();
                initMsgData("", groupChatMessage, 1);
                groupChatMessage.to = sessionId;
                sendMessageHelper.sendImageMessage(groupChatMessage, tempuri);
            }

        }
    }


    // 停止播放音频
    @Override
    protected void onStop() {
        // Stops audio that is still playing whenever the screen is no longer visible.
        super.onStop();
        stopPlayer();
    }

    @Override
    public void onDestroy() {
        // Undoes startReceiver. The preview broadcast then reads the final message list and
        // sessionId, and UpdateUI is sent only after a local group delete.
        super.onDestroy();
        BroadcastUtil.unregisterReceiver(chatReceiver);
        ChatManager.unregisterChat(sessionId);
        BroadcastUtil.unregisterReceiver(sendReceiver);
        sendReceiverUpRecent();
        if (shouldRefresh) {
            Intent msgnew = new Intent("com.welnoto.ischool.im.PushEvent.UpdateUI");
            BroadcastUtil.sendBroadcast(msgnew);
        }
    }

    //通知上一层刷新最近消息
    private void sendReceiverUpRecent() {

        // The preview comes from the last shown message. Text is used as it is, images and voice
        // go through MessageHelper, and an empty list gives "" with time 0.
        Intent intent = new Intent();
        intent.setAction(RECEIVER_CHATACTIVITY_ACTION);
        intent.putExtra(EXTRA_CHAT_ID, sessionId);
        String content = "";
        long time = 0;

        if (chatListAdapter.mChatMessages.size() > 0) {
            ChatMessage messages = (ChatMessage) chatListAdapter.mChatMessages.get(chatListAdapter.mChatMessages.size() - 1);
            if (messages.contentType == 0) {
                content = (String) messages.getContent();
            } else if (messages.contentType == 1) {
                content = MessageHelper.getImMessageText(messages);
            } else if (messages.contentType == 2) {
                content = MessageHelper.getImMessageText(messages);
            }
            time = messages.ts;
            // In a group, messages from others are prefixed with the sender's name, for example
            // "<name>: hello"; the current user's own messages get no prefix.
            if (contantType.equals("2") && ((User) messages.fromUser).uid != mLoginUser.uid) {
                content = messages.fromUser.userName + ": " + content;
            }
        }

        intent.putExtra(MessageFragment.EXTRA_LASTMESSAGE, content);
        intent.putExtra(MessageFragment.EXTRA_LASTTIME, time);
        BroadcastUtil.sendBroadcast(intent);

        // contantType ("0" or "2") is parsed as the recent-contact type, and the unread count for
        // this session is set to 0 before the badge is refreshed.
        UserDbService.getCurrentUserInstance().updateRecentContactNewMessageCountAsync(Integer.parseInt(contantType), sessionId, 0, new AsyncCallbackWrapper<Void>() {
            @Override
            public void onComplete(Void result) {
                RecentMessageActivity.updateMessageNewCount();
            }

        });
    }


    // 选择照片对话框
    private SelectDialog showDialog(SelectDialog.SelectDialogListener itemListener, List<String> listString) {

        // The dialog is shown only while canUpdateUI allows it, but it is returned either way.
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, itemListener, listString);
        if (canUpdateUI()) {
            dialog.show();
        }
        return dialog;
    }


    // 初始化消息实体
    private void initMsgData(String msg, ChatMessage message, int msgType) {
        // Only text (type 0) gets its content here. Image and voice data are passed separately to
        // SendMessageHelper by the callers.
        if (msgType == 0) {
            message.setContent(msg, msgType, false);
        }
        message.from = mLoginUser.uid + "";
        message.fromUser = (User) mLoginUser;
        // New messages start with localStats 0, which SendReceiver changes to 1 or 2. The fresh
        // sid is what SendReceiver and updateChatListView match on.
        message.isReaded = true;
        message.localStats = 0;
        message.stats = 2;
        message.sid = IMConfig.getMessageSId();
    }

    /**
     * Does nothing for an empty selection. Otherwise it builds the member list and a generated
     * name, makes an icon, uploads it and creates the group; any icon failure still creates the
     * group without an icon.
     */
    private void createGroup(final ContactUser.SelectListUser selectListUser) {
        if (selectListUser.users.size() > 0) {

            selectListUser.users.add((User) mLoginUser);
            selectListUser.users.add(toUser);

            final List<ChatGroup.ChatGroupMember> members = new ArrayList<>();
            for (User user : selectListUser.users) {
                ChatGroup.ChatGroupMember member = new ChatGroup.ChatGroupMember();
                member.uid = user.uid;
                members.add(member);
            }

            final String name = DiscussGroupHelper.generateName(selectListUser.users);

            final AsyncCallbackWrapper<ApiDataResult<ChatGroup>> createGroupCallback = new AsyncCallbackWrapper<ApiDataResult<ChatGroup>>() {
                @Override
                public void onComplete(ApiDataResult<ChatGroup> chatGroupApiDataResult) {
                    // Only a resultCode of 0 with data counts as success. The group is stored
                    // first, then its members, and only then does the screen switch.
                    if (chatGroupApiDataResult.resultCode == 0 && chatGroupApiDataResult.data != null) {
                        final ChatGroup chatGroup = chatGroupApiDataResult.data;
                        final AsyncCallbackWrapper<Void> deleteOldGroupCallback = new AsyncCallbackWrapper<Void>() {
                            @Override
                            public void onComplete(Void result) {
                                AsyncCallbackWrapper<Void> callback = new AsyncCallbackWrapper<Void>() {
                                    @Override
                                    public void onComplete(Void result) {
                                        // finish does not stop this method, so the new group
                                        // ChatActivity is still started with type "2", the group
                                        // name and the gid.
                                        ChatActivity.this.finish();

                                        HashMap<String, Object> data = new HashMap<>();
                                        data.put(EXTRA_CHAT_TYPE, "2");
                                        data.put(EXTRA_CHAT_TITLE, chatGroup.name);
                                        data.put(EXTRA_CHAT_ID, "" + chatGroup.gid);
                                        IntentUtil.newIntent(ChatActivity.this, ChatActivity.class, data);
                                    }
                                };

                                UserDbService.getCurrentUserInstance().replaceModelAsync(callback, chatGroup.members.toArray(new ChatGroup.ChatGroupMember[chatGroup.members.size()]));
                            }
                        };

                        UserDbService.getCurrentUserInstance().replaceModelAsync(deleteOldGroupCallback, chatGroup);

                        return;
                    }
                    Toast.makeText(ChatActivity.this, ChatActivity.this.getString(R.string.group_chat_create_failed), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(ErrorInfo error) {
                    Toast.makeText(ChatActivity.this, ChatActivity.this.getString(R.string.group_chat_create_failed), Toast.LENGTH_SHORT).show();
                }
            };

            IAsyncCallback<File> iconCallback = new IAsyncCallback<File>() {
                @Override
                public void onError(ErrorInfo error) {
                    //make icon failed, create group without icon
                    AppService.getInstance().createGroupChatAsync(name, "", members, createGroupCallback);
                }

                @Override
                public void onComplete(final File icon) {
                    //upload icon
                    AppService.getInstance().uploadGroupChatIconAsync(icon, new IAsyncCallback<ApiDataResult<UploadAttachResult>>() {
                        @Override
                        public void onComplete(ApiDataResult<UploadAttachResult> result) {
                            //if successful delete temporary icon file
                            if (icon.exists())
                                icon.delete();

                            // A missing upload result gives an empty URL, which is still passed
                            // through AttachHelper.getAttachUri.
                            String iconUrl = result.data != null ? result.data.url : "";
                            String iconUri = AttachHelper.getAttachUri(iconUrl);
                            AppService.getInstance().createGroupChatAsync(name, iconUri, members, createGroupCallback);
                        }

                        @Override
                        public void onError(ErrorInfo error) {
                            if (icon.exists())
                                icon.delete();
                            // failed to upload icon, create group without icon
                            AppService.getInstance().createGroupChatAsync(name, "", members, createGroupCallback);
                        }
                    });
                }
            };
            DiscussGroupHelper.generateIconAsync(selectListUser.users, iconCallback);
        }
    }

    //内部广播接收者，聊天内容的接收消息广播
    class ChatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.welnoto.ischool.im.PushEvent.PrivateChatMessage".equals(action)) {
                PrivateChatMessage chatMessage = (PrivateChatMessage) intent.getSerializableExtra("extra_data");
                // A private message belongs here if either end is the partner, which covers the
                // partner's messages and copies of the user's own messages.
                if (chatMessage.from.equals(sessionId) || chatMessage.to.equals(sessionId)) {
                    updateChatListView(chatMessage);

                    if (chatMessage.from.equals(sessionId)) {
                        // Type 0 matches contantType for private chats. An empty or null id list
                        // sends no receipt.
                        UserDbService.getCurrentUserInstance().getUnreadIdsSimpleAsync(0, sessionId, 1, new AsyncCallbackWrapper<List<Long>>() {
                            @Override
                            public void onComplete(List<Long> sids) {
                                if (sids == null || sids.size() == 0) return;

                                ReadMessage readMessage = new ReadMessage();
                                // The id list is copied into the long array that ReadMessage
                                // carries.
                                readMessage.id = new long[sids.size()];
                                for (int i = 0; i < sids.size(); i++) {
                                    readMessage.id[i] = sids.get(i);
                                }

                                NettyPushService.send(ChatActivity.this, readMessage);
                            }
                        });
                    }
                }
            } else if ("com.welnoto.ischool.im.PushEvent.GroupChatMessage".equals(action)) {
                GroupChatMessage chatMessage = (GroupChatMessage) intent.getSerializableExtra("extra_data");
                // A group message belongs here only if it is addressed to this gid.
                if (chatMessage.to.equals(sessionId)) {
                    updateChatListView(chatMessage);

                    // The user's own group messages need no read receipt; type 2 matches
                    // contantType for groups.
                    if (!chatMessage.from.equals(String.valueOf(mLoginUser.uid))) {
                        UserDbService.getCurrentUserInstance().getUnreadIdsSimpleAsync(2, sessionId, 1, new AsyncCallbackWrapper<List<Long>>() {
                            @Override
                            public void onComplete(List<Long> sids) {
                                if (sids == null || sids.size() == 0) return;

                                ReadMessage readMessage = new ReadMessage();
                                readMessage.id = new long[sids.size()];
                                for (int i = 0; i < sids.size(); i++) {
                                    readMessage.id[i] = sids.get(i);
                                }

                                NettyPushService.send(ChatActivity.this, readMessage);

                            }
                        });
                    }
                }
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Activity.TELEPHONY_SERVICE);//获取电话服务的系统服务
                int callState = telephonyManager.getCallState();//获取当前的状态信息
                if (callState == TelephonyManager.CALL_STATE_RINGING) {
                    stopPlayer();
                }
            }
        }
    }


    //信息收到反馈回调
    class SendReceiver extends BroadcastReceiver {
        /**
         * Marks the first shown message whose sid matches: 1 on success and 2 on failure. For
         * example, a success for sid 1234 sets that row's localStats to 1 and redraws.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.welnoto.receiver.SendMsgReceiver.action.send_msg_finished".equals(intent.getAction())) {
                boolean success = intent.getBooleanExtra("com.welnoto.receiver.SendMsgReceiver.extra.success", false);
                long sid = intent.getLongExtra("com.welnoto.receiver.SendMsgReceiver.extra.sid", 0);
                // This local variable hides the field, which is why the comparison below names
                // ChatActivity.this.sessionId explicitly. Results for other sessions are ignored.
                String sessionId = intent.getStringExtra("com.welnoto.receiver.SendMsgReceiver.extra.sessionid");
                if (ChatActivity.this.sessionId.equals(sessionId)) {

                    for (int i = 0; i < chatListAdapter.mChatMessages.size(); i++) {
                        ChatMessage chatMessage = (ChatMessage) chatListAdapter.mChatMessages.get(i);
                        if (chatMessage.sid == sid) {
                            if (success) {
                                chatMessage.localStats = 1;
                            } else {
                                chatMessage.localStats = 2;
                            }
                            chatListAdapter.notifyDataSetChanged();
                            break;
                        }
                    }

                }
            }
        }
    }


    /**
     * Any message re-enables the voice button and hides the overlay. The too-short recording path
     * posts one after 1000 ms.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mChatkeyboard.enableVoiceButton(true);
            mVoice_layout.setVisibility(View.GONE);
        }
    };

    private void stopPlayer() {
        MediaPlayerUtil mediaPlayer = MediaPlayerUtil.getInstance();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    /**
     * tempuri is written before super so that a pending camera Uri is saved with the rest of the
     * state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putParcelable("tempuri", tempuri);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            tempuri = savedInstanceState.getParcelable("tempuri");
        }
    }

    /**
     * On touch down outside the focused EditText, the soft keyboard is hidden. The event is still
     * passed on as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.dispatchTouchEvent(ev);

    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies strictly outside
     * its window bounds. For an EditText at left 0, top 1500, width 800 and height 120, a touch at
     * y 1400 is outside and returns true, while y 1550 returns false.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {

                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}
