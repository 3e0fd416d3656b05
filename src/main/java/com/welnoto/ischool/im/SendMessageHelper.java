/*
 * Sends text, image and voice chat messages, either from a chat screen or from callers without
 * one. The instance methods follow a fixed order: show the message in the bound list, store it in
 * the current user's database, upload any attachment through AppService, then pass it to
 * sendMessage. The static overloads skip the list and that first database step. sendMessage is
 * where every path ends: it compares the message with the copy stored under the same sid, stores
 * it again when needed, and hands it to NettyPushService. SendMsgReceiver later writes the
 * localStats value that sendMessage checks on a repeat call.
 */
package com.welnoto.ischool.im;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.welnoto.ischool.R;
import com.welnoto.ischool.adapter.ChatListAdapter;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.biz.ChatGroupManager;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.model.ChatGroup;
import com.welnoto.ischool.im.model.ChatMessage;
import com.welnoto.ischool.im.model.GroupChatMessage;
import com.welnoto.ischool.im.model.PrivateChatMessage;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.PhotoUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.util.compresimage.BitmapCompresUtil;

import java.io.File;

/**
 * Holds the screen's activity, list view and adapter so the instance methods can show a message
 * before it is sent; the static methods use none of these.
 */
public class SendMessageHelper
{
    private static final String TAG = "Netty: " + SendMessageHelper.class.getSimpleName();
    private Activity mActivity;
    private ListView mChatListView;
    private ChatListAdapter mListAdapter;

    /**
     * The three references are kept for the helper's lifetime and are used only by the instance
     * send methods.
     */
    public SendMessageHelper(Activity activity, ListView chatListView, ChatListAdapter chatListAdapter)
    {
        mActivity = activity;
        mChatListView = chatListView;
        mListAdapter = chatListAdapter;
    }

    /**
     * Text needs no upload, so the message is shown and passed straight to sendMessage, which
     * stores it when no matching row exists yet.
     */
    public void sendTextMessage(final ChatMessage message)
    {
        //向界面上插消息
        mListAdapter.mChatMessages.add(message);
        mListAdapter.notifyDataSetChanged();
        mChatListView.setSelection(130);

        //发送消息
        SendMessageHelper.sendMessage(mActivity, message);
    }

    /**
     * If the target file cannot be created or compression fails, the method stops with a toast
     * before anything is shown, stored or sent. Otherwise it shows the image, stores the row,
     * uploads the compressed file and sends.
     */
    public void sendImageMessage(final ChatMessage message, Uri imageUri)
    {
        //压图片,转换成本地文件
        File uploadFile = LocalStorageHelper.createChatImageFile(message.from);
        boolean compresResult = false;
        if (uploadFile == null)
        {
            Toast.makeText(mActivity, "error", Toast.LENGTH_SHORT).show();
            return;
        }

        // The message later shows the original image path, not the compressed one.
        String imagePath = PhotoUtil.getImageUrlFromActivityResult(mActivity, imageUri);
        // Any throwable from resizing, including an out-of-memory error, is caught and treated
        // like a null result, so compresResult stays false.
        try
        {
            BitmapCompresUtil util = new BitmapCompresUtil(mActivity);
            String targetPath = util.reSizeBitmap2File(imagePath, mActivity);
            if (targetPath != null)
            {
                uploadFile = new File(targetPath);
                compresResult = true;
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }

        if (!compresResult)
        {
            // Nothing has been shown or stored yet, so returning here leaves no trace of the
            // message.
            Toast.makeText(mActivity, ResourceHelper.getString(R.string.photo_compress_fail), Toast.LENGTH_SHORT).show();
            return;
        }

        //向界面中插消息
        final ChatMessage.MediaContent textOrMediaContent = new ChatMessage.MediaContent();
        textOrMediaContent.filePath = imagePath;
        // Every image path in this class uses content kind 1. The flag stays false whenever no
        // uploaded url is attached.
        message.setContent(textOrMediaContent, 1, false);

        mListAdapter.mChatMessages.add(message);
        mListAdapter.notifyDataSetChanged();
        mChatListView.setSelection(130);

        Log.d(TAG, "ImageSize:" + uploadFile.length());

        // Copied to a final local so the anonymous callbacks can use the compressed file.
        final File compressedFile = uploadFile;

        //向数据库中插消息，但标记为上传中
        UserDbService dbService = UserDbService.getCurrentUserInstance();
        // Without a current user database the image stays in the list but is neither uploaded nor
        // sent.
        if (dbService != null)
        {
            // The private and group branches differ only in the insert method; a message of any
            // other subclass is shown but never uploaded or sent.
            if (message instanceof PrivateChatMessage)
            {
                dbService.insertUMSGAsync((PrivateChatMessage) message, true, false, new AsyncCallbackWrapper<Void>()
                {
                    @Override
                    public void onComplete(Void aVoid)
                    {
                        //上传资源，再发消息
                        AppService.getInstance().uploadAttachAsync(compressedFile, "im", "im", new IAsyncCallback<ApiDataResult<UploadAttachResult>>()
                        {
                            @Override
                            public void onComplete(ApiDataResult<UploadAttachResult> resultApiDataResult)
                            {
                                // A null result, null data or empty url counts as a failed upload.
                                // The message is still sent, with the flag false and no url.
                                if (resultApiDataResult == null
                                        || resultApiDataResult.data == null
                                        || TextUtils.isEmpty(resultApiDataResult.data.url))
                                {
                                    message.setContent(textOrMediaContent, 1, false);
                                }
                                else
                                {
                                    textOrMediaContent.url = resultApiDataResult.data.url;
                                    // The flag becomes true only once the server url is attached.
                                    // If this content makes msg differ from the stored row,
                                    // sendMessage rewrites the row before sending.
                                    message.setContent(textOrMediaContent, 1, true);
                                }

                                //发送消息
                                SendMessageHelper.sendMessage(mActivity, message);

                            }

                            @Override
                            public void onError(ErrorInfo errorInfo)
                            {
                                // Upload errors do not stop sending; only the local path goes out.
                                message.setContent(textOrMediaContent, 1, false);

                                //发送消息
                                SendMessageHelper.sendMessage(mActivity, message);
                            }
                        });
                    }
                });
            }
            else if (message instanceof GroupChatMessage)
            {
                // Same flow as the private branch, but the row goes through the group-message
                // insert.
                dbService.insertGMSGAsync((GroupChatMessage) message, true, false, new AsyncCallbackWrapper<Void>()
                {
                    @Override
                    public void onComplete(Void aVoid)
                    {
                        //上传资源，再发消息
                        AppService.getInstance().uploadAttachAsync(compressedFile, "im", "im", new IAsyncCallback<ApiDataResult<UploadAttachResult>>()
                        {
                            @Override
                            public void onComplete(ApiDataResult<UploadAttachResult> resultApiDataResult)
                            {
                                if (resultApiDataResult == null
                                        || resultApiDataResult.data == null
                                        || TextUtils.isEmpty(resultApiDataResult.data.url))
                                {
                                    message.setContent(textOrMediaContent, 1, false);
                                }
                                else
                                {
                                    textOrMediaContent.url = resultApiDataResult.data.url;
                                    message.setContent(textOrMediaContent, 1, true);
                                }

                                //发送消息
                                SendMessageHelper.sendMessage(mActivity, message);

                            }

                            @Override
                            public void onError(ErrorInfo errorInfo)
                            {
                                message.setContent(textOrMediaContent, 1, false);

                                //发送消息
                                SendMessageHelper.sendMessage(mActivity, message);
                            }
                        });
                    }
                });
            }

        }
    }

    /**
     * The context must be an Activity because it is cast for the resizer. Unlike the instance
     * method, this neither adds the message to a list nor stores it before upload; sendMessage
     * stores it afterwards when no row with its sid exists.
     */
    public static void sendImageMessage(final Context context, final ChatMessage message, String imageUrl)
    {
        //压图片,转换成本地文件
        File uploadFile = LocalStorageHelper.createChatImageFile(message.from);
        boolean compresResult = false;
        if (uploadFile == null)
        {
            Toast.makeText(context, "error", Toast.LENGTH_SHORT).show();
            return;
        }

        try
        {
            BitmapCompresUtil util = new BitmapCompresUtil((Activity) context);
            String targetPath = util.reSizeBitmap2File(imageUrl, (Activity) context);
            if (targetPath != null)
            {
                uploadFile = new File(targetPath);
                compresResult = true;
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }

        if (!compresResult)
        {
            Toast.makeText(context, ResourceHelper.getString(R.string.photo_compress_fail), Toast.LENGTH_SHORT).show();
            return;
        }

        final ChatMessage.MediaContent textOrMediaContent = new ChatMessage.MediaContent();
        // imageUrl is passed to the resizer and also kept unchanged as the local path.
        textOrMediaContent.filePath = imageUrl;
        message.setContent(textOrMediaContent, 1, false);

        Log.d(TAG, "ImageSize:" + uploadFile.length());

        //上传资源，再发消息
        AppService.getInstance().uploadAttachAsync(uploadFile, "im", "im", new IAsyncCallback<ApiDataResult<UploadAttachResult>>()
        {
            @Override
            public void onComplete(ApiDataResult<UploadAttachResult> resultApiDataResult)
            {
                if (resultApiDataResult == null
                        || resultApiDataResult.data == null
                        || TextUtils.isEmpty(resultApiDataResult.data.url))
                {
                    message.setContent(textOrMediaContent, 1, false);
                }
                else
                {
                    textOrMediaContent.url = resultApiDataResult.data.url;
                    message.setContent(textOrMediaContent, 1, true);
                }

                //发送消息
                SendMessageHelper.sendMessage(context, message);

            }

            @Override
            public void onError(ErrorInfo errorInfo)
            {
                // Sent even on error, with content flagged false.
                message.setContent(textOrMediaContent, 1, false);

                //发送消息
                SendMessageHelper.sendMessage(context, message);
            }
        });
    }

    //录音结束后的发送
    public void sendVoiceMessage(final ChatMessage message, final File audioFile, int duration)
    {
        final ChatMessage.MediaContent textOrMediaContent = new ChatMessage.MediaContent();
        textOrMediaContent.filePath = audioFile.getPath();
        textOrMediaContent.duration = duration;
        // The flag stays false until the upload returns a non-empty url; the duration stays with
        // the content throughout.
        message.setContent(textOrMediaContent, 2, false);

        //向界面上插消息
        mListAdapter.mChatMessages.add(message);
        mListAdapter.notifyDataSetChanged();
        mChatListView.setSelection(130);

        //向数据库中插消息，但标记为上传中
        UserDbService dbService = UserDbService.getCurrentUserInstance();
        // Without a current user database the recording is shown only, with nothing uploaded or
        // sent.
        if (dbService != null)
        {
            if (message instanceof PrivateChatMessage)
            {
                //向数据库中插消息，但标记为上传中
                dbService.insertUMSGAsync((PrivateChatMessage) message, true, false, new AsyncCallbackWrapper<Void>()
                {
                    @Override
                    public void onComplete(Void v)
                    {
                        //上传音频，再发消息
                        AppService.getInstance().uploadAttachAsync(audioFile, new IAsyncCallback<ApiDataResult<UploadAttachResult>>()
                        {
                            @Override
                            public void onError(ErrorInfo errorInfo)
                            {
                                message.setContent(textOrMediaContent, 2, false);

                                //发送消息
                                SendMessageHelper.sendMessage(mActivity, message);
                            }

                            @Override
                            public void onComplete(ApiDataResult<UploadAttachResult> resultApiDataResult)
                            {
                                // Same validation as for images: a missing url sends the message
                                // flagged false.
                                if (resultApiDataResult == null
                                        || resultApiDataResult.data == null
                                        || TextUtils.isEmpty(resultApiDataResult.data.url))
                                {
                                    message.setContent(textOrMediaContent, 2, false);
                                }
                                else
                                {
                                    textOrMediaContent.url = resultApiDataResult.data.url;
                                    message.setContent(textOrMediaContent, 2, true);
                                }

                                //发送消息
                                SendMessageHelper.sendMessage(mActivity, message);
                            }
                        });

                    }
                });
            }
            else if (message instanceof GroupChatMessage)
            {
                //向数据库中插消息，但标记为上传中
                dbService.insertGMSGAsync((GroupChatMessage) message, true, false, new AsyncCallbackWrapper<Void>()
                {
                    @Override
                    public void onComplete(Void v)
                    {
                        //上传音频，再发消息
                        AppService.getInstance().uploadAttachAsync(audioFile, new IAsyncCallback<ApiDataResult<UploadAttachResult>>()
                        {
                            @Override
                            public void onError(ErrorInfo errorInfo)
                            {
                                message.setContent(textOrMediaContent, 2, false);

                                //发送消息
                                SendMessageHelper.sendMessage(mActivity, message);
                            }

                            @Override
                            public void onComplete(ApiDataResult<UploadAttachResult> resultApiDataResult)
                            {
                                if (resultApiDataResult == null
                                        || resultApiDataResult.data == null
                                        || TextUtils.isEmpty(resultApiDataResult.data.url))
                                {
                                    message.setContent(textOrMediaContent, 2, false);
                                }
                                else
                                {
                                    textOrMediaContent.url = resultApiDataResult.data.url;
                                    message.setContent(textOrMediaContent, 2, true);
                                }

                                //发送消息
                                SendMessageHelper.sendMessage(mActivity, message);
                            }
                        });

                    }
                });
            }
        }
    }

    //录音结束后的发送
    public static void sendVoiceMessage(final Context context, final ChatMessage message, String audioPath, final int duration)
    {
        final File audioFile = new File(audioPath);
        if (audioPath == null || !audioFile.exists())
        {
            return;
        }

        final ChatMessage.MediaContent textOrMediaContent = new ChatMessage.MediaContent();
        textOrMediaContent.filePath = audioFile.getPath();
        textOrMediaContent.duration = duration;
        message.setContent(textOrMediaContent, 2, false);

        //上传音频，再发消息
        AppService.getInstance().uploadAttachAsync(audioFile, new IAsyncCallback<ApiDataResult<UploadAttachResult>>()
        {
            @Override
            public void onError(ErrorInfo errorInfo)
            {
                message.setContent(textOrMediaContent, 2, false);

                //发送消息
                SendMessageHelper.sendMessage(context, message);
            }

            @Override
            public void onComplete(ApiDataResult<UploadAttachResult> resultApiDataResult)
            {
                if (resultApiDataResult == null
                        || resultApiDataResult.data == null
                        || TextUtils.isEmpty(resultApiDataResult.data.url))
                {
                    message.setContent(textOrMediaContent, 2, false);
                }
                else
                {
                    textOrMediaContent.url = resultApiDataResult.data.url;
                    message.setContent(textOrMediaContent, 2, true);
                }

                //发送消息
                SendMessageHelper.sendMessage(context, message);
            }
        });
    }

    /**
     * Sends only when the local copy is missing, has an empty msg or a msg other than the given
     * message's, or when localStats is 2. Any other stored state is not re-sent. target 1 is
     * private and target 2 is group; other values do nothing.
     */
    public static void sendMessage(final Context context, final ChatMessage message)
    {
        if (message.target == 1)
        {
            // A current user database must exist. The lookup returns its row directly, while the
            // insert below completes through a callback.
            final ChatMessage localMessage = UserDbService.getCurrentUserInstance().getUMSGBySid(message.sid);
            // An existing row with an empty or different msg is treated like no row: it is stored
            // again before sending.
            if (localMessage == null || TextUtils.isEmpty(localMessage.msg)
                    || !TextUtils.equals(localMessage.msg, message.msg))
            {
                // NettyPushService.send runs only after the insert completes, so the row exists
                // before any send result updates it by sid. The cast requires target 1 messages to
                // be PrivateChatMessage.
                UserDbService.getCurrentUserInstance().insertUMSGAsync((PrivateChatMessage) message, true, false, new AsyncCallbackWrapper<Void>()
                {
                    @Override
                    public void onComplete(Void aVoid)
                    {
                        Log.e(TAG, "Send message");
                        NettyPushService.send(context, message);
                    }
                });
            }
            else if (localMessage.localStats == 2)
            {
                NettyPushService.send(context, localMessage);
            }
        }
        else if (message.target == 2)
        {
            // Same comparison as the private branch, run against the group table.
            final ChatMessage localMessage = UserDbService.getCurrentUserInstance().getGMSGBySid(message.sid);
            if (localMessage == null || TextUtils.isEmpty(localMessage.msg)
                    || !TextUtils.equals(localMessage.msg, message.msg))
            {
                // The group is looked up first and attached to the message, so the stored row
                // carries it.
                AsyncCallbackWrapper<ChatGroup> chatGroupAsyncCallback = new AsyncCallbackWrapper<ChatGroup>()
                {
                    @Override
                    public void onComplete(ChatGroup group)
                    {
                        // A null group ends the flow with nothing stored or sent: a warning is
                        // shown, and the screen closes when the context is an Activity.
                        if (group != null)
                        {
                            ((GroupChatMessage) message).group = group;
                            UserDbService.getCurrentUserInstance().insertGMSGAsync((GroupChatMessage) message, true, false, new
                                    AsyncCallbackWrapper<Void>()
                            {
                                @Override
                                public void onComplete(Void aVoid)
                                {
                                    NettyPushService.send(context, message);
                                }
                            });
                        }
                        else
                        {
                            ToastyUtil.showWarning(context.getString(R.string.group_drop));
                            if (context instanceof Activity)
                            {
                                ((Activity) context).finish();
                            }
                        }
                    }
                };

                // message.to is parsed with Long.valueOf as the group id, so it must hold a
                // decimal number or a NumberFormatException is thrown before any lookup.
                ChatGroupManager.safeGetChatGroupByGidAsync(Long.valueOf(message.to), chatGroupAsyncCallback);
            }
            else if (localMessage.localStats == 2)
            {
                NettyPushService.send(context, localMessage);
            }
        }
    }
}
