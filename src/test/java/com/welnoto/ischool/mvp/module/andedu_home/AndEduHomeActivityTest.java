/*
 * Screen tests of the home activity that opens after login. They are driven through ScreenTest
 * helpers: logInAndOpenNext, click, open, nextStarted, type, await, settle and texts. Each test
 * logs in as a seeded user and finds a tab's fragment with fragment(). It waits with await for
 * content the server loads, then asserts the visible texts of menus, banner, search results or the
 * app editor. names() reads the editor's rows, group titles included. Only the editing test
 * changes server data, and it does so for teacher2, so the teacher account keeps its home apps for
 * the other tests.
 */
package com.welnoto.ischool.mvp.module.andedu_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.andedu.teacher.R;
import com.welnoto.ischool.ScreenTest;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.mvp.module.andedu_home.app.AppFragment;
import com.welnoto.ischool.mvp.module.andedu_home.home.HomeFragment;
import com.welnoto.ischool.mvp.module.andedu_home.home.edit.AppEditActivity;
import com.welnoto.ischool.mvp.module.andedu_home.home.edit.darg.ItemDragHelperCallback;
import com.welnoto.ischool.mvp.module.andedu_home.me.MeFragment;
import com.welnoto.ischool.mvp.module.login.NewLoginActivity;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AndEduHomeActivityTest extends ScreenTest {

    @Test
    public void theTabsShowWhatTheServerServesForTheUser() {
        // Returns the activity started after the login screen, the home screen.
        Activity home = logInAndOpenNext("teacher", "teach1234");
        View homeTab = fragment(home, HomeFragment.class).requireView();

        // The menu fills in asynchronously, so await polls until all four entries are shown.
        await(() -> texts(homeTab.findViewById(R.id.menu_view)).containsAll(Arrays.asList("常用应用", "学校通知", "作业布置", "成绩发布")));
        // The app exists, since the app tab lists it below, but it must not appear among this
        // teacher's home apps.
        assertFalse(texts(homeTab.findViewById(R.id.menu_view)).contains("数学口算"));
        assertEquals("一年级1班", texts(home.findViewById(R.id.title_text)).get(0));
        Banner banner = homeTab.findViewById(R.id.banner);
        // The Banner's first child is its ViewPager. Its adapter exists only once the ads have
        // arrived.
        ViewPager ads = (ViewPager) banner.getChildAt(0);
        await(() -> ads.getAdapter() != null); // the ads come with their own answer
        assertEquals(2, ads.getAdapter().getCount()); // the third is off line

        // The tab's fragment is looked up only after the click, because fragment() throws if no
        // such fragment is added.
        click(home.findViewById(R.id.tab_btn_app));
        View appTab = fragment(home, AppFragment.class).requireView();
        await(() -> texts(appTab.findViewById(R.id.menu_view)).containsAll(Arrays.asList(
                "教学工具", "作业布置", "数学口算", "语文阅读", "英语听说", "家校沟通", "学校通知", "校园服务", "校园食谱")));

        click(home.findViewById(R.id.tab_btn_me));
        View meTab = fragment(home, MeFragment.class).requireView();
        // Asserted without waiting: the me tab must show the user's name and signature as soon as
        // it opens.
        assertTrue(texts(meTab).containsAll(Arrays.asList("王明", "教书育人")));
    }

    @Test
    public void theAppTabsSearchFindsAnAppByName() {
        Activity home = logInAndOpenNext("teacher", "teach1234");
        click(home.findViewById(R.id.tab_btn_app));
        View appTab = fragment(home, AppFragment.class).requireView();
        await(() -> texts(appTab.findViewById(R.id.menu_view)).contains("数学口算"));

        // Tapping the search bar starts a search screen. nextStarted takes that intent and open
        // builds the activity from it.
        click(appTab.findViewById(R.id.search_bar));
        Activity search = open(nextStarted(home));
        type(search, R.id.search_bar, "阅读");

        // Only the one matching app is left in the results.
        assertEquals(Arrays.asList("语文阅读"), texts(search.findViewById(R.id.app_view)));
    }

    @Test
    public void editedHomeAppsAreSavedAndShownAfterReopening() {
        // teacher2's home apps: 学校通知 (fixed), 英语听说, 考勤统计; this test is the only one to change them
        Activity home = logInAndOpenNext("teacher2", "lihua5678");
        View homeTab = fragment(home, HomeFragment.class).requireView();
        // Waits for the last of teacher2's three home apps, so the editor is opened on loaded
        // data.
        await(() -> texts(homeTab.findViewById(R.id.menu_view)).contains("考勤统计"));

        // editIntent is kept, because the same intent reopens the editor later to read back what
        // was saved.
        click(homeTab.findViewById(R.id.category_icon));
        Intent editIntent = nextStarted(home);
        AppEditActivity edit = (AppEditActivity) open(editIntent);
        RecyclerView apps = edit.findViewById(R.id.app_recycler);
        // More than four names means the list has loaded past the home section.
        await(() -> names(apps).size() > 4);
        // drag 考勤统计 before 英语听说, then take 英语听说 off the home apps
        new ItemDragHelperCallback().onMove(apps, apps.findViewHolderForAdapterPosition(3), apps.findViewHolderForAdapterPosition(2));
        settle();
        click(apps.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.app_op_area));
        // The right title button saves. The editor must then finish with RESULT_OK.
        click(edit.findViewById(R.id.title_view_right));
        await(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // The reopened editor shows the saved order. 英语听说 has left the home section but is still
        // listed in another group.
        AppEditActivity reopened = (AppEditActivity) open(editIntent);
        RecyclerView saved = reopened.findViewById(R.id.app_recycler);
        await(() -> names(saved).size() > 4);
        assertEquals(Arrays.asList("常用应用", "学校通知", "考勤统计", "教学工具"), names(saved).subList(0, 4));
        assertTrue(names(saved).contains("英语听说"));

        // Delivers the editor's result to the home screen, which then reloads its menu.
        shadowOf(home).receiveResult(editIntent, Activity.RESULT_OK, null);
        await(() -> !texts(homeTab.findViewById(R.id.menu_view)).contains("英语听说"));
        // The home menu shows an extra "编辑" entry after its title, besides the two remaining apps.
        assertEquals(Arrays.asList("常用应用", "编辑", "学校通知", "考勤统计"), texts(homeTab.findViewById(R.id.menu_view)));
    }

    @Test
    public void loggingOutFromTheMeTabReturnsToTheLoginScreen() {
        Activity home = logInAndOpenNext("teacher", "teach1234");
        click(home.findViewById(R.id.tab_btn_me));
        // Logging out asks for confirmation first; the confirm dialog is the latest dialog.
        click(fragment(home, MeFragment.class).requireView().findViewById(R.id.me_logout));
        Dialog confirm = ShadowDialog.getLatestDialog();
        click(confirm.findViewById(R.id.alert_dialog_positive));

        Intent next = nextStarted(home);
        assertEquals(NewLoginActivity.class.getName(), next.getComponent().getClassName());
        // The extra defaults to true here, so the assertion holds only if the app explicitly set
        // it to false.
        assertFalse(next.getBooleanExtra(NewLoginActivity.IS_FIRST_IN, true));
        assertTrue(home.isFinishing());
        // the saved session is cleared once the server has answered the logout: a new service
        // (as the next start makes) finds no user
        await(() -> {
            // Each poll makes a new AppService, so it rereads the saved session, as the next start
            // would.
            AppService.resetInstance();
            return !AppService.getInstance().isLogined();
        });
        assertEquals("", AppConfig.getInstance().getSSOToken());
        // the login screen then shows the form, not the saved login
        Activity login = open(next);
        // A hidden splash means the form is shown.
        assertEquals(View.GONE, login.findViewById(R.id.login_splash).getVisibility());
    }

    @Test
    public void aGradeFilterKeepsTheAppsOfThatGradeAndOfAllGrades() {
        Activity home = logInAndOpenNext("teacher", "teach1234");
        click(home.findViewById(R.id.tab_btn_app));
        View appTab = fragment(home, AppFragment.class).requireView();
        await(() -> texts(appTab.findViewById(R.id.menu_view)).contains("语文阅读"));

        click(appTab.findViewById(R.id.filter_grade));
        // The grade list sits in the popup window the filter button just opened.
        ListView grades = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_pop_window_list);
        // texts lists the rows in order, so the index of "一年级" is also its row position.
        int first = texts(grades).indexOf("一年级");
        // The click uses the same number as position and id.
        grades.performItemClick(grades.getChildAt(first), first, first);
        settle();

        List<String> shown = texts(appTab.findViewById(R.id.menu_view));
        // The remaining apps are those of grade one plus those for all grades.
        assertTrue(shown.containsAll(Arrays.asList("数学口算", "作业布置", "英语听说", "学校通知")));
        assertFalse(shown.contains("语文阅读")); // 二年级
    }

    @Test
    public void aFixedHomeAppCanNeitherBeTakenOffNorPassed() {
        Activity home = logInAndOpenNext("teacher", "teach1234");
        View homeTab = fragment(home, HomeFragment.class).requireView();
        await(() -> texts(homeTab.findViewById(R.id.menu_view)).contains("学校通知"));
        click(homeTab.findViewById(R.id.category_icon));
        AppEditActivity edit = (AppEditActivity) open(nextStarted(home));
        RecyclerView apps = edit.findViewById(R.id.app_recycler);
        await(() -> names(apps).size() > 3);

        // Row 1 is the fixed app. Its remove control is INVISIBLE and a mask covers it.
        View fixed = apps.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("学校通知", ((TextView) fixed.findViewById(R.id.app_name)).getText().toString());
        assertEquals(View.INVISIBLE, fixed.findViewById(R.id.app_op).getVisibility());
        assertEquals(View.VISIBLE, fixed.findViewById(R.id.app_mask).getVisibility());
        // Moving 作业布置 (row 2) above the fixed row must leave the order unchanged, as the next line
        // checks.
        new ItemDragHelperCallback().onMove(apps, apps.findViewHolderForAdapterPosition(2), apps.findViewHolderForAdapterPosition(1));
        assertEquals(Arrays.asList("常用应用", "学校通知", "作业布置", "成绩发布"), names(apps).subList(0, 4));
    }

    /** The group titles and app names the editor shows, in order. */
    private static List<String> names(RecyclerView apps) {
        // Settles first, so that adapter changes are laid out before reading.
        settle();
        List<String> names = new ArrayList<>();
        // Only attached child views are read, so rows scrolled off screen are missing from the
        // result.
        for (int i = 0; i < apps.getChildCount(); i++) {
            // A row shows either a group title or an app name; the missing view is null and is
            // skipped.
            for (int id : new int[]{R.id.app_title, R.id.app_name}) {
                TextView text = apps.getChildAt(i).findViewById(id);
                if (text != null) {
                    names.add(text.getText().toString());
                }
            }
        }
        return names;
    }

    private static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        // Returns the first added fragment of the type. If none is added, it throws an
        // AssertionError naming the type.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
