/*
 * Drives the ischool category tabs, the safe moment list, the discover page, the learn bag and the
 * congestion check screens as a logged-in user. Each test compares what a screen shows with what
 * the same AppService calls return when the test makes them itself. The expected entries come from
 * actions, which asks the server for one page of a category. The shown entries are read back with
 * rows, texts and row. Scroll positions and the touch events built by drag and touch make the
 * lists page and refresh as a finger would.
 */
package com.welnoto.ischool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.welnoto.ischool.activity.ImagesActivity;
import com.welnoto.ischool.activity.WebViewActivity;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.model.DiscoverInfoNew;
import com.welnoto.ischool.model.DiscoverServiceNew;
import com.welnoto.ischool.model.IschoolNotify;
import com.welnoto.ischool.model.SwitchStatusModel;
import com.welnoto.ischool.mvp.module.congestion_check.CongestionCheckActivity;
import com.welnoto.ischool.mvp.module.discover.DiscoverFragment;
import com.welnoto.ischool.mvp.module.ischool.CategoryFragment;
import com.welnoto.ischool.mvp.module.ischool.IschoolFragment;
import com.welnoto.ischool.mvp.module.ischool.safeMoment.SafeMomentActivity;
import com.welnoto.ischool.mvp.module.learn_bag.LearnBagHomeActivity;
import com.welnoto.ischool.mvp.module.learn_bag.record.LearnBagRecordListActivity;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.scheme.SchemeParserManager;
import com.welnoto.ischool.util.OSUtil;
import com.welnoto.ischool.view.TitleView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;

/**
 * The ischool tabs, safe moment, discover, learn bag and congestion check jobs, each screen opened
 * as the app opens it, against the backend stand-in.
 */
public class IschoolJobsTest extends ScreenTest {

    @Test
    public void theIschoolTabsListWhatTheServerGivesEachCategoryItsOwn() {
        // The login comes first because actions calls the app's own service, which answers for the
        // logged-in user.
        login("teacher", "teach1234");
        List<String> safety = actions("safety");
        List<String> moment = actions("moment");
        assertFalse(safety.isEmpty());
        assertFalse(moment.isEmpty());

        // A bare FragmentActivity hosts the fragment, and commitNow adds it at once, so its tab
        // layout can be looked up on the next line.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new IschoolFragment()).commitNow();
        TabLayout tabs = host.findViewById(R.id.ischool_tab);
        assertEquals("校园安全", tabs.getTabAt(0).getText().toString());
        assertEquals("精彩瞬间", tabs.getTabAt(1).getText().toString());

        // Waiting on the first entry means the category's first page has been bound before the
        // rows are read.
        await(() -> shows(category(host, "safety"), safety.get(0)));
        List<String> shown = rows(category(host, "safety"));
        // rows reads only the rows that are laid out, so the shown list is compared with a prefix
        // of the server's page of the same length. If four rows are visible, they must equal the
        // first four entries.
        assertEquals(safety.subList(0, shown.size()), shown);

        tabs.getTabAt(1).select();
        settle();
        assertEquals(1, ((ViewPager) host.findViewById(R.id.ischool_viewPager)).getCurrentItem());
        await(() -> shows(category(host, "moment"), moment.get(0)));
        // Here the whole moment page is compared, so every entry of it must be laid out.
        assertEquals(moment, rows(category(host, "moment")));
    }

    @Test
    public void safeMomentShowsItsEntriesPagesRefreshesAndSavesItsSwitch() {
        login("teacher", "teach1234");
        List<String> safety = actions("safety");
        // as ISchoolPage starts a page: the command's arguments and name
        Intent intent = new Intent(App.getAppContext(), SafeMomentActivity.class);
        intent.putExtra("command_argument", new CommandArgument("type=1"));
        intent.putExtra("command_name", "school-security");
        Activity screen = open(intent);
        TitleView title = screen.findViewById(R.id.safe_moment_title);
        assertEquals("校园安全", title.getTitle());
        await(() -> shows(screen.findViewById(R.id.safe_moment_content), safety.get(0)));
        List<String> shown = rows(screen.findViewById(R.id.safe_moment_content));
        assertEquals(safety.subList(0, shown.size()), shown);

        // the end of the list brings the next page; a pull from the top starts again from the first
        List<String> more = actions("safety", 10);
        assertFalse(more.isEmpty());
        RecyclerView list = screen.findViewById(R.id.category_recyclerView);
        // Bringing the footer into sight is what asks for the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
        // Both pages plus the footer row. If each page held 10 entries, the adapter would hold 21
        // items.
        await(() -> list.getAdapter().getItemCount() == safety.size() + more.size() + 1);
        // This scrolls to the last entry, not the footer, so its row is laid out and can be read.
        list.scrollToPosition(safety.size() + more.size() - 1);
        settle();
        List<String> end = rows(screen.findViewById(R.id.safe_moment_content));
        assertEquals(more.get(more.size() - 1), end.get(end.size() - 1));
        list.scrollToPosition(0);
        settle();
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipe_refresh_layout);
        // The drag runs downward from a fifth to nine tenths of the layout's height, which starts
        // the refresh spinner.
        drag(swipe, 0.2f, 0.9f);
        assertTrue(swipe.isRefreshing());
        // the layout tells its listener when its spinner's animation ends (View.onAnimationEnd), which Robolectric never calls
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            ((SwipeRefreshLayout.OnRefreshListener) f).onRefresh();
        }
        // After the refresh only the first page and the footer are left, which shows the list
        // started again.
        await(() -> list.getAdapter().getItemCount() == safety.size() + 1);
        pass(java.time.Duration.ofSeconds(1));
        assertEquals(safety.get(0), rows(screen.findViewById(R.id.safe_moment_content)).get(0));

        // reminders on (the server's default): the button turns them off, and the server keeps it
        await(() -> "关闭提醒".contentEquals(title.getRightTextView().getText()));
        // The click turns reminders off. The button text and a toast both confirm the change.
        click(title.getRightTextView());
        await(() -> "开启提醒".contentEquals(title.getRightTextView().getText()));
        assertEquals("已关闭提醒", toast());
        Result<ApiDataResult<SwitchStatusModel>> saved = new Result<>();
        // The switch is read back from the server by device id, so the check covers what was saved
        // as well as what is shown.
        AppService.getInstance().getSwitchStatus(OSUtil.getDeviceId(), saved);
        assertEquals("off", saved.get().data.ischool);
    }

    @Test
    public void schoolSecurityPagesToItsLastEntry() {
        login("teacher", "teach1234");
        // An offset of 20 is the third page.
        List<String> third = actions("safety", 20);
        assertFalse(third.isEmpty());
        // The screen is started through the scheme parser, as a link would start it. The intent it
        // starts is then taken from the application's shadow and opened.
        SchemeParserManager.showScheme(App.getAppContext(), "ischool://page/school-security/1/type=1");
        Activity screen = open(shadowOf(App.getInstance()).getNextStartedActivity());
        RecyclerView list = screen.findViewById(R.id.category_recyclerView);
        // each time the footer comes into sight the next page is asked for, to the last
        await(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            settle();
            // The expected count holds only if the first two pages are full at 10 each: 20
            // entries, plus the third page, plus the footer.
            return list.getAdapter().getItemCount() == 20 + third.size() + 1;
        });
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
        List<String> end = rows(screen.findViewById(R.id.safe_moment_content));
        assertEquals(third.get(third.size() - 1), end.get(end.size() - 1));
    }

    @Test
    public void discoverListsItsServicesAndOneOpensItsPage() {
        login("teacher", "teach1234");
        // The services are fetched directly so the test knows what to expect. At least two are
        // needed because the second one is clicked.
        Result<ApiDataResult<DiscoverInfoNew>> served = new Result<>();
        AppService.getInstance().getDiscoverInfoV2NewAsync(served);
        List<DiscoverServiceNew> services = served.get().data.serviceGroups;
        assertTrue(services.size() > 1);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, DiscoverFragment.newInstance()).commitNow();
        assertEquals("发现", ((TitleView) host.findViewById(R.id.discover_titleBar)).getTitle());
        RecyclerView list = host.findViewById(R.id.discover_recycler);
        DiscoverServiceNew second = services.get(1);
        // Waiting on the second service's title means the list holds more than its first row.
        await(() -> shows(list, second.title));
        List<String> shown = texts(list);
        for (DiscoverServiceNew s : services) {
            // The message prints every text shown, so a failure names what was there.
            assertTrue(shown.toString(), shown.contains(s.title) && shown.contains(s.subTitle));
        }

        click(row(list, second.title));
        Intent next = nextStarted(host);
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // The row opens a web view at the service's uri.
        assertEquals(second.uri, next.getStringExtra(WebViewActivity.WEBVIEW_URL));

        // the banner opens its link, not its image
        click(host.findViewById(R.id.banners));
        assertEquals(served.get().data.bannerAds.get(0).uri, nextStarted(host).getStringExtra(WebViewActivity.WEBVIEW_URL));
    }

    @Test
    public void theLearnBagListsTheChildsFilesPagesAndItsDownloadsShowInTheRecords() {
        // Storage permissions are granted so the download can write its file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // the manifest's providers are created at a process's start on a device; Robolectric leaves them to the test
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        // a device reports the free space where the download is written (OkDownload checks it)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1024, 1024, 1024);
        login("parent1", "zhang9012");
        Activity bag = open(new Intent(App.getAppContext(), LearnBagHomeActivity.class));
        assertEquals("我的学习袋", ((TitleView) bag.findViewById(R.id.titleView)).getTitle());
        RecyclerView list = bag.findViewById(R.id.recyclerView);
        // parent1's one child: its files, newest first, 20 a page
        await(() -> list.getAdapter().getItemCount() == 20);
        assertTrue(shows(list, "英语练习23.txt"));

        // Pulling up from the twentieth row asks for the next page. The count of 23 means that
        // page holds 3 files.
        list.scrollToPosition(19);
        settle();
        pullUp(bag.findViewById(R.id.refreshLayout));
        await(() -> list.getAdapter().getItemCount() == 23);
        list.scrollToPosition(22);
        settle();
        assertTrue(shows(list, "数学练习01.txt"));

        // tapping a file downloads it; it then shows as downloaded and in the download list
        list.scrollToPosition(0);
        settle();
        // The first row is found only after scrolling back to the top, because row searches the
        // laid-out children only.
        View first = row(list, "英语练习23.txt");
        click(first);
        View downloaded = first.findViewById(R.id.layout_downloaded);
        await(() -> downloaded.getVisibility() == View.VISIBLE);

        // The title's right text opens the download records list, as the assertion after it
        // checks.
        click(((TitleView) bag.findViewById(R.id.titleView)).getRightTextView());
        Intent next = nextStarted(bag);
        assertEquals(LearnBagRecordListActivity.class.getName(), next.getComponent().getClassName());
        Activity records = open(next);
        // The category counter shows one finished download.
        await(() -> "全部完成(1)".contentEquals(((TextView) records.findViewById(R.id.tv_category)).getText()));
        assertTrue(shows(records.findViewById(R.id.recyclerView), "英语练习23.txt"));
    }

    @Test
    public void theCongestionCheckListsTheSchoolsRecordsAndOneOpensItsPicture() {
        login("teacher", "teach1234");
        Intent intent = new Intent(App.getAppContext(), CongestionCheckActivity.class);
        // The congestion check is opened with an empty argument string and its command name.
        intent.putExtra("command_argument", new CommandArgument(""));
        intent.putExtra("command_name", "congestion-check");
        Activity screen = open(intent);
        assertEquals("拥堵检测", ((TitleView) screen.findViewById(R.id.titleView)).getTitle());
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // the teacher's one school: its records, newest first
        await(() -> shows(list, "放学时段人流较多"));
        List<String> shown = texts(list);
        // indexOf compares positions, so the three records must appear in this top-to-bottom
        // order.
        assertTrue(shown.toString(), shown.indexOf("放学时段人流较多") < shown.indexOf("校门口恢复通畅"));
        assertTrue(shown.indexOf("校门口恢复通畅") < shown.indexOf("校门口东侧车辆拥堵"));

        View withPicture = row(list, "校门口出现车辆拥堵");
        // The click goes to the row's picture, not the row itself.
        click(withPicture.findViewById(R.id.item_check_image));
        Intent next = nextStarted(screen);
        assertEquals(ImagesActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<String> images = next.getStringArrayListExtra("extra_images");
        // image_index selects the tapped picture from extra_images. -1 is only the default when
        // the extra is missing.
        assertEquals("congestion/gate.jpg", images.get(next.getIntExtra("image_index", -1)));
    }

    // ---------------------------------------------------------------------------------------

    /** The server's first page of a category's entries (the app's own call, as its list asks). */
    private static List<String> actions(String category) {
        // Offset 0 is the first page.
        return actions(category, 0);
    }

    /** The page from the offset, asked as the list asks for it (offset and page size in the path). */
    private static List<String> actions(String category, int offset) {
        Result<ApiDataResult<List<IschoolNotify>>> result = new Result<>();
        // The page size is fixed at 10, the size the lists use.
        AppService.getInstance().getIschoolNotifyListAsync(offset, 10, category, result);
        List<String> actions = new ArrayList<>();
        for (IschoolNotify n : result.get().data) {
            actions.add(n.action);
        }
        return actions;
    }

    /**
     * The fragment found is the CategoryFragment whose category name matches the key. It returns
     * null while no such fragment is added, and shows treats that as false.
     */
    private static View category(FragmentActivity host, String key) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof CategoryFragment && key.equals(((CategoryFragment) f).getCategoryName())) {
                return f.getView();
            }
        }
        return null;
    }

    /** The entry texts of the list's rows (the dorm row's or the photo row's), top to bottom. */
    private static List<String> rows(View root) {
        // Only the recycler view's current children are read, so entries scrolled out of view are
        // missing.
        RecyclerView list = root.findViewById(R.id.category_recyclerView);
        List<String> actions = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A child without the dorm layout is the footer row.
            if (row.findViewById(R.id.item_check_dorm) == null) {
                continue; // the footer
            }
            TextView dorm = row.findViewById(R.id.item_check_dorm_action);
            TextView school = row.findViewById(R.id.item_check_action);
            // The dorm text is taken when its layout is visible, otherwise the school text. A row
            // with neither visible adds nothing.
            if (row.findViewById(R.id.item_check_dorm).getVisibility() == View.VISIBLE) {
                actions.add(dorm.getText().toString());
            } else if (row.findViewById(R.id.item_check_school).getVisibility() == View.VISIBLE) {
                actions.add(school.getText().toString());
            }
        }
        return actions;
    }

    private static boolean shows(View root, String text) {
        // A null root gives false, so an await can poll before the category view exists.
        return root != null && texts(root).contains(text);
    }

    /** The list's row (its direct child) that shows the text. */
    private static View row(RecyclerView list, String text) {
        // Only the laid-out direct children are searched, so the wanted row must be scrolled into
        // view first.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The error lists every text in the list, to show what was there instead.
        throw new AssertionError("no row shows " + text + ": " + texts(list));
    }

    /** A finger drags the layout's content up by half its height and lets go. */
    private static void pullUp(ViewGroup layout) {
        // With a height of 800, the finger moves from 600 down to 200.
        drag(layout, 0.75f, 0.25f);
    }

    /** A finger drags over the layout from one height to another (fractions of its height) and lets go. */
    private static void drag(ViewGroup layout, float fromFraction, float toFraction) {
        float x = layout.getWidth() / 2f;
        float from = layout.getHeight() * fromFraction;
        float to = layout.getHeight() * toFraction;
        // Event times are taken from the uptime clock, as MotionEvent times are.
        long t = SystemClock.uptimeMillis();
        touch(layout, t, MotionEvent.ACTION_DOWN, x, from);
        // Five moves at 16 ms steps each cover a fifth of the way. From 600 to 200 they land on
        // 520, 440, 360, 280 and 200.
        for (int i = 1; i <= 5; i++) {
            touch(layout, t + i * 16, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 5);
        }
        // The release comes at t + 96, 16 ms after the last move at t + 80, at the end point.
        touch(layout, t + 96, MotionEvent.ACTION_UP, x, to);
        settle();
    }

    private static void touch(View view, long time, int action, float x, float y) {
        // Down and event time are the same and the meta state is 0. The event is recycled after
        // dispatch to return it to MotionEvent's pool.
        MotionEvent e = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }
}
