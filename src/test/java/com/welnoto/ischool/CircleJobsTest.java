/*
 * Tests of the class circle against the service. Each test seeds posts through AppService, then
 * drives CirclePagerFragment or CircleDetailActivity under Robolectric and waits with await()
 * until the views show what the service holds. Server state is read back through the same service
 * calls, so a test passes only when screen and server agree. The list adapter adds non-post rows,
 * two before the posts and three in all, hence the offsets in rows(), rowText() and the tap test.
 */
package com.welnoto.ischool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.activity.CircleDetailActivity;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.fragment.CirclePagerFragment;
import com.welnoto.ischool.model.CommentV2List;
import com.welnoto.ischool.model.CreateTopicResult;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.model.TopicV2List;
import com.welnoto.ischool.view.ListEmptyView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/** The class circle and a post's detail. */
public class CircleJobsTest extends AppTest {
    /**
     * post() always writes to CLASS; EMPTY_CLASS is only selected, never posted to, so its list is
     * expected to stay empty.
     */
    private static final long CLASS = 201;
    private static final long EMPTY_CLASS = 202;
    /**
     * Intent extra key under which openDetail passes the post id.
     */
    private static final String TOPIC_ID = "com.welnoto.ischool.mvp.config.GlobalConfig.TOPIC_ID";

    @Before
    public void loginAsTeacher() {
        // Every test runs as the teacher account; a nonzero resultCode fails the setup.
        assertEquals(0, login("teacher", "teach1234").resultCode);
    }

    @Test
    public void theCircleListsTheClassPostsRefreshesAndLoadsMore() {
        selectGroup(CLASS);
        // 21 posts, one more than a page of 20, so loadMore has something to fetch; the newest
        // reads 班圈第20条.
        for (int i = 0; i < 21; i++) {
            post("班圈第" + i + "条", null);
        }
        // The server total may include posts from other tests, so two pages show min(40, total)
        // rows.
        int total = list(CLASS).totalRecordCount;
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CirclePagerFragment page = CirclePagerFragment.newInstance(0);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        RecyclerView recycler = host.findViewById(R.id.circle_pager_recycler);

        await(() -> rows(recycler) == 20);
        assertEquals("班圈第20条", rowText(recycler, 0));

        page.loadMore();
        await(() -> rows(recycler) == Math.min(40, total));

        // A post made after loading only appears once refresh() reloads page one, which also drops
        // the list back to 20 rows.
        long newest = post("刚发的动态", null);
        page.refresh();
        await(() -> rows(recycler) == 20 && "刚发的动态".equals(rowText(recycler, 0)));
        assertTrue(newest > 0);
    }

    @Test
    public void anEmptyClassShowsTheEmptyView() {
        selectGroup(EMPTY_CLASS);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CirclePagerFragment.newInstance(0)).commitNow();
        ListEmptyView empty = host.findViewById(R.id.circle_pager_emptyView);
        await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, rows(host.findViewById(R.id.circle_pager_recycler)));
    }

    @Test
    public void aPostsDetailShowsItAndSendsPraiseAndComments() throws Exception {
        selectGroup(CLASS);
        List<UploadAttachResult> pictures = upload(png(40, 30), png(30, 40));
        long id = post("春游的照片", pictures);
        // Seeds one comment before the detail opens, so the comment sent through the screen is
        // expected at index 1 of comments(id).
        call(r -> AppService.getInstance().commentTopicAsync(id, 0, "孩子们玩得真开心", null, r));

        CircleDetailActivity detail = openDetail(id);
        TextView text = detail.findViewById(R.id.circle_item_content_text);
        await(() -> "春游的照片".equals(text.getText().toString()));
        ViewGroup attach = detail.findViewById(R.id.circle_item_attach);
        assertTrue(attach.getChildCount() > 0);
        await(() -> shown(detail, "孩子们玩得真开心"));

        TextView likes = detail.findViewById(R.id.circle_item_like_num);
        detail.findViewById(R.id.circle_item_like).performClick();
        // The post is new, so its praise count goes from 0 to 1.
        await(() -> "1".equals(likes.getText().toString()));
        assertTrue(info(id).isIPraised);

        detail.findViewById(R.id.circle_detail_comment).performClick();
        // Runs the queued main-looper work so the comment input opened by the click is ready
        // before it is filled.
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = detail.findViewById(R.id.circle_detail_comment_full);
        input.setText("下次再去");
        detail.findViewById(R.id.circle_detail_btn_send).performClick();
        await(() -> shown(detail, "下次再去"));
        assertEquals("下次再去", comments(id).comments.get(1).content);
    }

    @Test
    public void deletingOnesOwnPostRemovesItFromTheCircle() {
        selectGroup(CLASS);
        long id = post("要删掉的动态", null);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CirclePagerFragment.newInstance(0)).commitNow();
        RecyclerView recycler = host.findViewById(R.id.circle_pager_recycler);
        await(() -> "要删掉的动态".equals(rowText(recycler, 0)));

        CircleDetailActivity detail = openDetail(id);
        // The more button is waited for before it is clicked; idle() flushes pending main-thread
        // work first.
        await(() -> detail.findViewById(R.id.circle_item_other).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(R.id.circle_item_other).performClick();
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_list);
        // The first menu entry and then the confirm dialog's positive button delete the post.
        shadowOf(menu).performItemClick(0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.alert_dialog_positive).performClick();

        // The detail finishes after the delete, and the host's list, still alive, must drop the
        // post from its first row.
        await(detail::isFinishing);
        await(() -> !"要删掉的动态".equals(rowText(recycler, 0)));
        // Checked against the server's first page of 20 as well.
        assertFalse(list(CLASS).topics.stream().anyMatch(t -> t.id == id));
    }

    @Test
    public void tappingAPostsRowOpensThatPostsDetail() {
        selectGroup(CLASS);
        post("先发的动态", null);
        post("后发的动态", null);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CirclePagerFragment.newInstance(0)).commitNow();
        RecyclerView recycler = host.findViewById(R.id.circle_pager_recycler);
        // Newest first: 后发的动态 sits at index 0 and 先发的动态 at index 1.
        await(() -> "先发的动态".equals(rowText(recycler, 1)));

        // Adapter position is the post index plus the two rows before the posts, as in rowText.
        recycler.findViewHolderForAdapterPosition(1 + 2).itemView.performClick();
        // Under Robolectric the click only records the started Intent; the activity is then built
        // from it by hand.
        Intent started = shadowOf(host).getNextStartedActivity();
        CircleDetailActivity detail = Robolectric.buildActivity(CircleDetailActivity.class, started).setup().get();
        TextView text = detail.findViewById(R.id.circle_item_content_text);
        await(() -> "先发的动态".equals(text.getText().toString()));
    }

    private CircleDetailActivity openDetail(long id) {
        Intent intent = new Intent(App.getAppContext(), CircleDetailActivity.class);
        intent.putExtra(TOPIC_ID, id);
        return Robolectric.buildActivity(CircleDetailActivity.class, intent).setup().get();
    }

    /** The posts in the list (less the wrapper's header and footer rows). */
    private static int rows(RecyclerView recycler) {
        // getItemCount() includes three non-post rows, so 23 items mean 20 posts; no adapter
        // counts as 0.
        return recycler.getAdapter() == null ? 0 : recycler.getAdapter().getItemCount() - 3;
    }

    /** The text of the list's post at index, once laid out. */
    private static String rowText(RecyclerView recycler, int index) {
        // A forced 480×4000 layout binds enough rows for findViewHolderForAdapterPosition; a row
        // beyond that height stays null.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(index + 2);
        if (holder == null) {
            return null;
        }
        TextView text = holder.itemView.findViewById(R.id.circle_item_content_text);
        return text == null ? null : text.getText().toString();
    }

    private static boolean shown(CircleDetailActivity detail, String comment) {
        RecyclerView recycler = detail.findViewById(R.id.circle_detail_recycler);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 4000);
        // Only comment rows currently laid out as children are searched.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView text = recycler.getChildAt(i).findViewById(R.id.item_comment_text);
            if (text != null && comment.equals(text.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    private static long post(String content, List<UploadAttachResult> attaches) {
        Result<ApiDataResult<CreateTopicResult>> r = new Result<>();
        // Posts always go to CLASS, whatever group is selected; only content and attachments vary.
        AppService.getInstance().createTopicAsync(Collections.singletonList(CLASS), 0, 0, "", content,
                attaches, "", false, false, 0, 0, 0, null, null, r);
        assertEquals(0, r.get().resultCode);
        // The new post's id, used for detail, praise and comment lookups.
        return r.get().data.topicid;
    }

    private static List<UploadAttachResult> upload(File... files) {
        Result<ApiDataResult<UploadAttachResult[]>> up = new Result<>();
        AppService.getInstance().uploadAttachAsync(Arrays.asList(files), up);
        return new ArrayList<>(Arrays.asList(up.get().data));
    }

    private static TopicV2List list(long group) {
        Result<ApiDataResult<TopicV2List>> r = new Result<>();
        // First page of 20 only.
        AppService.getInstance().getTopicListAsync(group, 0, 0, 20, -1, 0, 0, 0, r);
        return r.get().data;
    }

    private static TopicV2 info(long id) {
        Result<ApiDataResult<TopicV2>> r = new Result<>();
        AppService.getInstance().getTopicInfoAsync(id, r);
        return r.get().data;
    }

    private static CommentV2List comments(long id) {
        Result<ApiDataResult<CommentV2List>> r = new Result<>();
        AppService.getInstance().getTopicCommentListAsync(id, 0, 20, -1, r);
        return r.get().data;
    }

    /**
     * Turns a callback-taking request into a returned ApiResult; its resultCode is not checked
     * here.
     */
    private static ApiResult call(java.util.function.Consumer<Result<ApiResult>> request) {
        Result<ApiResult> r = new Result<>();
        request.accept(r);
        return r.get();
    }

    private static File png(int width, int height) throws Exception {
        // A temporary PNG in the app cache, all black at the given size.
        File f = File.createTempFile("pic", ".png", App.getAppContext().getCacheDir());
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }
}
