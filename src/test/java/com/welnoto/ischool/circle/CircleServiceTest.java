/*
 * Drives the app's service singleton against the test backend as a logged-in teacher, covering
 * class posts with uploaded pictures, paged and filtered lists, praise, comments and deletion.
 * Each request gets a Result callback, and the test reads the value the service handed back
 * through get(). The helpers post, list, info, praisers and call wrap the common requests. Every
 * post goes to CLASS, so a test's own post is found at the head of that class's newest-first list.
 * The @Before login runs before each test, so every call is made as the teacher.
 */
package com.welnoto.ischool.circle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.welnoto.ischool.App;
import com.welnoto.ischool.AppTest;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.model.CommentV2;
import com.welnoto.ischool.model.CommentV2List;
import com.welnoto.ischool.model.CreateTopicResult;
import com.welnoto.ischool.model.PraiseUserList;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.model.TopicV2List;
import com.welnoto.ischool.util.AttachHelper;

import org.junit.Before;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/** The circle's rules as the app's service calls meet them: posts with pictures, praise, comments, deleting. */
public class CircleServiceTest extends AppTest {
    /**
     * CLASS receives every post made here. EMPTY_CLASS is a group with no topics: its list must
     * still come back with resultCode 0 and zero topics.
     */
    private static final long CLASS = 201;
    private static final long EMPTY_CLASS = 202;

    @Before
    public void loginAsTeacher() {
        // A resultCode of 0 means success throughout these tests. Every later call relies on this
        // session.
        assertEquals(0, login("teacher", "teach1234").resultCode);
    }

    @Test
    public void uploadedPicturesArePostedAndServedUnderTheirKeys() throws Exception {
        // The two files have different sizes, so the width and height read back for the second
        // image cannot be confused with the first.
        File a = png(40, 30);
        File b = png(20, 50);
        Result<ApiDataResult<UploadAttachResult[]>> up = new Result<>();
        // Both files go up in one request. The assertions rely on the returned array keeping the
        // order of the list.
        AppService.getInstance().uploadAttachAsync(Arrays.asList(a, b), up);
        UploadAttachResult[] attaches = up.get().data;
        assertEquals(2, attaches.length);
        assertTrue(attaches[0].url.endsWith(".."));
        // getMmlogoUrl turns the stored url key into a download address. The served bytes must
        // equal the file exactly.
        try (InputStream in = new URL(AttachHelper.getMmlogoUrl(attaches[1].url)).openStream()) {
            assertArrayEquals(Files.readAllBytes(b.toPath()), in.readAllBytes());
        }

        // The upload results become the new post's attachments, unchanged.
        long id = post(4, "春游照片", Arrays.asList(attaches));

        // The post just created heads the list because the list is newest first.
        TopicV2 first = list(CLASS, 0).topics.get(0);
        assertEquals(id, first.id);
        assertEquals("春游照片", first.content);
        // The post is editable because the logged-in teacher wrote it.
        assertTrue(first.editable);
        assertEquals(2, first.getAttach().images.size());
        assertEquals(attaches[0].url, first.getAttach().images.get(0).url);
        // The size 20 by 50 is b's, so the server kept each picture's real pixel size and the
        // upload order.
        assertEquals(20, first.getAttach().images.get(1).width);
        assertEquals(50, first.getAttach().images.get(1).height);
    }

    @Test
    public void listsArePagedNewestFirstAndByKind() {
        // The two posts are made in this order, so the later one must head the combined list.
        long notice = post(1, "明天停课", null);
        long homework = post(2, "背诵课文", null);

        TopicV2List all = list(CLASS, 0);
        assertEquals(homework, all.topics.get(0).id);
        assertEquals(notice, all.topics.get(1).id);
        // The kind filter and topicType do not use the same numbers: filter 1 returns only
        // topicType 2, and filter 2 returns only topicType 1.
        for (TopicV2 t : list(CLASS, 1).topics) {
            assertEquals(2, t.topicType);
        }
        for (TopicV2 t : list(CLASS, 2).topics) {
            assertEquals(1, t.topicType);
        }

        Result<ApiDataResult<TopicV2List>> page = new Result<>();
        // The list helper asks for 0, 20. This call asks for 1, 1, a page of one beyond the first,
        // so with the newer post first, the older notice is returned.
        AppService.getInstance().getTopicListAsync(CLASS, 0, 1, 1, -1, 0, 0, 0, page);
        assertEquals(notice, page.get().data.topics.get(0).id);
        assertEquals(1, page.get().data.topics.size());
        // totalRecordCount counts every topic in the class, not just the one on this page.
        assertEquals(all.totalRecordCount, page.get().data.totalRecordCount);

        assertEquals(0, list(EMPTY_CLASS, 0).topics.size());
    }

    @Test
    public void praisingMarksTheReadersAndTakingItBackUndoesIt() {
        long id = post(2, "完成练习册第3页", null);

        // Passing true adds the teacher's praise. call hands back the ApiResult directly.
        assertEquals(0, call(r -> AppService.getInstance().praiseTopicAsync(id, true, r)).resultCode);
        TopicV2 t = info(id);
        assertTrue(t.isIPraised);
        assertEquals(1, t.praiseCount);
        // praisers(id, true) lists only those who praised, here just the teacher. praisers(id,
        // false) lists readers who have not praised, which includes a parent's account.
        assertEquals(Collections.singletonList("王明"), names(praisers(id, true)));
        assertTrue(names(praisers(id, false)).contains("张伟"));

        // Passing false takes the praise back, so both the flag and the count return to their
        // earlier state.
        call(r -> AppService.getInstance().praiseTopicAsync(id, false, r));
        assertFalse(info(id).isIPraised);
        assertEquals(0, info(id).praiseCount);
    }

    @Test
    public void commentsAreListedOldestFirstWithTheirSender() {
        long id = post(4, "今天的手工课", null);
        // With 0 as the second argument the comment replies to no one. The next call's 1003 comes
        // back as replyto.uid.
        call(r -> AppService.getInstance().commentTopicAsync(id, 0, "做得真棒", null, r));
        call(r -> AppService.getInstance().commentTopicAsync(id, 1003, "谢谢老师", null, r));

        Result<ApiDataResult<CommentV2List>> comments = new Result<>();
        // This asks for page 0 with up to 20 comments, oldest first.
        AppService.getInstance().getTopicCommentListAsync(id, 0, 20, -1, comments);
        List<CommentV2> list = comments.get().data.comments;
        assertEquals(2, list.size());
        assertEquals("做得真棒", list.get(0).content);
        assertEquals("王明", list.get(0).sender.userName);
        assertEquals(1003, list.get(1).replyto.uid);
        // The topic's commentCount includes both the plain comment and the reply.
        assertEquals(2, info(id).commentCount);
    }

    @Test
    public void onlyTheAuthorDeletesAPost() {
        long mine = post(4, "要删除的动态", null);
        // This picks a seeded topic in the class written by user 1003, not by the teacher.
        long parents = list(CLASS, 0).topics.stream().filter(t -> t.author.uid == 1003).findFirst().get().id;

        // A nonzero resultCode is the refusal.
        assertNotEquals(0, call(r -> AppService.getInstance().deleteTopicAsync(parents, r)).resultCode);
        assertEquals(0, call(r -> AppService.getInstance().deleteTopicAsync(mine, r)).resultCode);
        assertTrue(list(CLASS, 0).topics.stream().noneMatch(t -> t.id == mine));
    }

    /**
     * Creates a topic in CLASS only, fails the test unless resultCode is 0, and returns the new
     * topic's id. The other fixed arguments stay empty, false, 0 or null.
     */
    private long post(int type, String content, List<UploadAttachResult> attaches) {
        Result<ApiDataResult<CreateTopicResult>> r = new Result<>();
        AppService.getInstance().createTopicAsync(Collections.singletonList(CLASS), type, 0, "", content,
                attaches, "", false, false, 0, 0, 0, null, null, r);
        assertEquals(0, r.get().resultCode);
        return r.get().data.topicid;
    }

    /**
     * Fetches the first 20 topics of a group. Kind 0 means all kinds. The test fails unless the
     * call succeeds.
     */
    private static TopicV2List list(long group, int type) {
        Result<ApiDataResult<TopicV2List>> r = new Result<>();
        AppService.getInstance().getTopicListAsync(group, type, 0, 20, -1, 0, 0, 0, r);
        assertEquals(0, r.get().resultCode);
        return r.get().data;
    }

    /**
     * Unlike list, this does not check resultCode; it returns data as given.
     */
    private static TopicV2 info(long id) {
        Result<ApiDataResult<TopicV2>> r = new Result<>();
        AppService.getInstance().getTopicInfoAsync(id, r);
        return r.get().data;
    }

    private static PraiseUserList praisers(long id, boolean praised) {
        Result<ApiDataResult<PraiseUserList>> r = new Result<>();
        AppService.getInstance().getTopicPraiseUsersAsync(id, praised, r);
        return r.get().data;
    }

    /**
     * Collects the user_name of each praise-list entry in list order.
     */
    private static List<String> names(PraiseUserList list) {
        List<String> names = new ArrayList<>();
        list.users.forEach(u -> names.add(u.user_name));
        return names;
    }

    /**
     * Wraps a request whose callback is a Result<ApiResult>, so a test can read the outcome
     * inline.
     */
    private static ApiResult call(java.util.function.Consumer<Result<ApiResult>> request) {
        Result<ApiResult> r = new Result<>();
        request.accept(r);
        return r.get();
    }

    private static File png(int width, int height) throws Exception {
        // The temp file goes in the app's cache directory. A new TYPE_INT_RGB image is all black,
        // so only its size matters.
        File f = File.createTempFile("pic", ".png", App.getAppContext().getCacheDir());
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }
}
