/*
 * Robolectric tests that drive the work-site list, the site detail screen, the daily-report form
 * and the report detail screen through taps, filled fields and faked picture results. They check
 * rows, toasts, dialogs and started intents against what the test server behind TestSupport
 * answers. The static helpers log in, open a screen from the mine tab, lay a RecyclerView out so
 * its rows can be counted and read, and wait until requests and dialogs have settled;
 * WorkVideoTest reuses open, count, row, txt, searchTwice and quiet. A typical test calls sites,
 * then site, then opens the form, calls fillForm and ends with submit. Tests that add reports on
 * the server delete them again, so the report counts the other tests expect stay the same.
 */
package com.melvefen.view.activity;

import static com.melvefen.TestSupport.next;
import static com.melvefen.TestSupport.text;
import static com.melvefen.TestSupport.waitFor;
import static com.melvefen.utils.MelveFenUtils.myTime;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melvefen.MainActivity;
import com.melvefen.R;
import com.melvefen.TestSupport;
import com.melvefen.view.fragment.MineFragment;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** Work sites, their details, and daily reports written, read, shared and deleted. */
@RunWith(RobolectricTestRunner.class)
public class WorkSitesTest {

    /**
     * The site list uses the video_list id. On the detail screen, position 0 of REPORTS is the
     * site header, so the first report is at position 1.
     */
    private static final int LIST = R.id.video_list, REPORTS = R.id.work_status_list;

    /**
     * Each test gets a fresh folder that JUnit deletes afterwards; pick writes its picture files
     * here.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The mine tab must exist before the button inside it can be clicked, hence the wait between
     * the tab click and the button click.
     */
    static <T extends Activity> T open(int id, String name, int role, int button, Class<T> type) {
        TestSupport.login(id, name, role);
        MainActivity main = TestSupport.startMain();
        main.findViewById(R.id.tab_mine).performClick();
        waitFor("mine tab", () -> TestSupport.tab(main, MineFragment.class) != null);
        main.findViewById(button).performClick();
        return next(main, type);
    }

    /**
     * Measures the list at exactly 720 by 9000 px and lays it out so that view holders are bound
     * and findViewHolderForAdapterPosition can find them. The count it returns is the adapter's,
     * which includes any header and load-more footer.
     */
    static int count(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 9000);
        return rv.getAdapter().getItemCount();
    }

    /**
     * Lays the list out first. The position must fall inside the 9000 px laid out, or the view
     * holder lookup gives null and this throws.
     */
    static View row(Activity a, int id, int position) {
        count(a, id);
        return ((RecyclerView) a.findViewById(id)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Throws if id is not a TextView inside v.
     */
    static String txt(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The rows the window draws on the list once every request has been answered. */
    static int drawn(Activity a) {
        // Counts the children currently laid out rather than the adapter's items. The one-second
        // idle lets the main looper run the posted response handling and layout after the last
        // call ends.
        waitFor("answers", () -> OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ((RecyclerView) a.findViewById(LIST)).getChildCount();
    }

    /** Search with no match, then back, then the search box opened again with a term that matches. */
    static void searchTwice(Activity a, String none, String one) {
        a.findViewById(R.id.work_find).performClick();
        assertTrue(drawn(a) > 0);
        TestSupport.fill(a, R.id.search, none);
        assertEquals(0, drawn(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.show_or_not).getVisibility());
        // Only the requests made after back are recorded from here on, so the check below sees
        // nothing that the no-match search sent.
        TestSupport.SENT.clear();
        a.findViewById(R.id.work_back).performClick();
        assertTrue(drawn(a) > 0);
        a.findViewById(R.id.work_find).performClick();
        TestSupport.fill(a, R.id.search, one);
        assertEquals(1, drawn(a));
        // Back asks for the list's first page with no search; the box opened again
        // searches once per edit, for the first page.
        StringBuilder pages = new StringBuilder();
        // Joins the third path segment and the page parameter of each request. For example,
        // /api/work/list?page=1 adds "list1", so the expected string means exactly one list
        // request and then one search request, both for page 1.
        TestSupport.SENT.forEach(r -> pages.append(r.url().pathSegments().get(2)).append(r.url().queryParameter("page")));
        assertEquals("list1search1", pages.toString());
    }

    /** A finger held on the list's row, laid out as the window shows it once load-more is done, then lifted. */
    static void longPress(RecyclerView list, int position) {
        // Lets pending load-more requests and their posted work finish so the rows stop moving
        // before the scroll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View v = list.findViewHolderForAdapterPosition(position).itemView;
        // Both events share one down time and are one second of looper time apart, which is longer
        // than the system long-press timeout, so the row sees a long press at (1,1) inside it.
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True also when no dialog was ever shown. The tests use it as the sign that any waiting
     * dialog has gone.
     */
    static boolean quiet() {
        return ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing);
    }

    private static WorkStatusListActivity sites(int id, String name, int role) {
        return open(id, name, role, R.id.work_status_btn, WorkStatusListActivity.class);
    }

    /**
     * The wait needs the header's work type text, the expected number of reports (header and
     * footer not counted) and no dialog showing, so the checks that follow read a finished screen.
     */
    private static WorkStatusDetailsActivity site(WorkStatusListActivity list, int position, int reports) {
        waitFor("sites", () -> count(list, LIST) > position);
        row(list, LIST, position).performClick();
        WorkStatusDetailsActivity d = next(list, WorkStatusDetailsActivity.class);
        waitFor("site", () -> txt(row(d, REPORTS, 0), R.id.work_type).length() > 0
                && reports(d) == reports && quiet());
        return d;
    }

    /**
     * Reads the adapter's data list, which leaves out the header and footer. The count call before
     * it lays the list out, which can bind the last row and start a load-more.
     */
    private static int reports(Activity d) {
        count(d, REPORTS);
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) d.findViewById(REPORTS)).getAdapter()).getData().size();
    }

    private static String submit(Activity w) {
        // Clears earlier toasts so the wait below only ends on a toast caused by this click.
        ShadowToast.reset();
        w.findViewById(R.id.upload_daily).performClick();
        waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The report form filled in: 4 site photos in two picks of 2 and a visa picture. */
    private DailyWorkMessageActivity fillForm(DailyWorkMessageActivity w) throws Exception {
        // The crew numbers 2 and 3 make the report detail show a total of 5 people. The two picks
        // of 2 give the 4 site photos that submitChecksItemsInOrder shows as the minimum.
        TestSupport.fill(w, R.id.daily_day, "12");
        TestSupport.fill(w, R.id.daily_speed, "30");
        TestSupport.fill(w, R.id.today_things, "吊顶封板");
        TestSupport.fill(w, R.id.tomorrow_things, "墙面找平");
        TestSupport.fill(w, R.id.word_1, "2");
        TestSupport.fill(w, R.id.word_4, "3");
        pick(w, R.id.work_photo_rcv, 2);
        pick(w, R.id.work_photo_rcv, 2);
        pick(w, R.id.today_deco_visa_rcv, 1);
        return w;
    }

    private void pick(Activity w, int grid, int pictures) throws Exception {
        // Clicks the grid's last row. The form must answer with a GET_CONTENT request, and its
        // intent is taken from the queue so the result can be sent back to the same request.
        row(w, grid, count(w, grid) - 1).performClick();
        Intent asked = shadowOf(w).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        // Each file holds the single byte i, so the files of one pick differ. The first URI
        // creates the clip with an empty label and the rest are added to it. With 0 pictures the
        // clip stays null.
        ClipData clip = null;
        for (int i = 0; i < pictures; i++) {
            File f = tmp.newFile();
            java.nio.file.Files.write(f.toPath(), new byte[]{(byte) i});
            if (clip == null) {
                clip = ClipData.newRawUri("", Uri.fromFile(f));
            } else {
                clip.addItem(new ClipData.Item(Uri.fromFile(f)));
            }
        }
        Intent data = new Intent();
        data.setClipData(clip);
        // Delivers RESULT_OK with the clip as if the picker had answered the request above.
        shadowOf(w).receiveResult(asked, Activity.RESULT_OK, data);
    }

    /** The user's sites, the search by name, and back closing the search, then the screen. */
    @Test
    public void listsAndSearchesSites() {
        WorkStatusListActivity a = sites(1, "admin", 1);
        waitFor("sites", () -> count(a, LIST) == 3);
        assertEquals("星河大厦12层", txt(row(a, LIST, 0), R.id.demo_item_title));
        assertEquals("面积：520㎡", txt(row(a, LIST, 0), R.id.demo_item_area));
        // The first back only closes the search box; the second back finishes the screen.
        a.findViewById(R.id.work_find).performClick();
        TestSupport.fill(a, R.id.search, "滨江");
        waitFor("search", () -> count(a, LIST) == 1);
        assertEquals("滨江中心A座", txt(row(a, LIST, 0), R.id.demo_item_title));
        a.findViewById(R.id.work_back).performClick();
        waitFor("all again", WorkSitesTest::quiet);
        assertEquals(View.GONE, a.findViewById(R.id.search).getVisibility());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.work_back).performClick();
        assertTrue(a.isFinishing());
    }

    /** Rule: a search answer replaces the rows drawn, so no match draws none and a match shows once. */
    @Test
    public void searchAnswerReplacesRows() {
        WorkStatusListActivity a = sites(1, "admin", 1);
        waitFor("sites", () -> count(a, LIST) == 3);
        searchTwice(a, "海景", "滨江");
    }

    /** The site header, members (a tap dials), work things and the reports newest first. */
    @Test
    public void showsSiteDetailsAndReports() {
        WorkStatusDetailsActivity d = site(sites(1, "admin", 1), 0, 2);
        View head = row(d, REPORTS, 0);
        assertEquals("星河大厦12层", txt(head, R.id.work_status_details_title));
        assertEquals("现代简约.520㎡", txt(head, R.id.work_status_details_area));
        assertEquals("全包", txt(head, R.id.work_type));
        assertEquals(myTime(1709251200L), txt(head, R.id.work_end_time));
        assertEquals("2人", txt(head, R.id.man_num));
        View member = row(d, R.id.add_work_man, 1);
        assertEquals("李工", txt(member, R.id.work_man_name));
        member.performClick();
        Intent dial = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:13900000002", dial.getAction() + " " + dial.getDataString());
        ViewGroup things = head.findViewById(R.id.add_work_things);
        assertEquals(2, things.getChildCount());
        assertEquals("水电:强弱电布线完成", txt(things.getChildAt(0), R.id.work_things_title)
                + txt(things.getChildAt(0), R.id.work_things_content));
        View top = row(d, REPORTS, 1);
        assertEquals(myTime(1704844800L), txt(top, R.id.work_day));
        assertEquals("施工第10天，施工进度20%", txt(top, R.id.daily_content));
        assertEquals(3, ((RecyclerView) top.findViewById(R.id.work_grid)).getAdapter().getItemCount());
    }

    /**
     * Delete by role 1: a report with picked pictures (site photos in two picks that add up) is
     * sent, shown on top, read, deleted by a long press that opens nothing else.
     */
    @Test
    public void writesReportThenDeletesIt() throws Exception {
        WorkStatusDetailsActivity d = site(sites(1, "admin", 1), 0, 2);
        d.findViewById(R.id.write_daily).performClick();
        // Peek leaves the intent queued for next and keeps it for the result sent back at
        // receiveResult below.
        Intent writeIntent = shadowOf(d).peekNextStartedActivityForResult().intent;
        DailyWorkMessageActivity w = fillForm(next(d, DailyWorkMessageActivity.class));
        // After four picks, row 2 of the photo grid is a picked photo. Its file URI opens an
        // ACTION_VIEW with the file scheme.
        row(w, R.id.work_photo_rcv, 2).performClick();
        Intent preview = shadowOf(w).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " file", preview.getAction() + " " + preview.getData().getScheme());
        assertEquals("提交成功", submit(w));
        waitFor("closed", w::isFinishing);

        // Sends the form's OK result to the detail screen by hand; the reload to 3 reports follows
        // from it.
        shadowOf(d).receiveResult(writeIntent, Activity.RESULT_OK, null);
        waitFor("reloaded", () -> reports(d) == 3 && quiet());
        // The new report sits right under the header, with day 12 and progress 30 from fillForm.
        assertEquals("施工第12天，施工进度30%", txt(row(d, REPORTS, 1), R.id.daily_content));
        row(d, REPORTS, 1).performClick();
        DailyWorkMessageDetailsActivity r = next(d, DailyWorkMessageDetailsActivity.class);
        waitFor("report", () -> text(r, R.id.work_man_num).equals("合计：5人"));
        assertEquals("3人", text(r, R.id.word_4));
        assertEquals("吊顶封板", text(r, R.id.today_things));
        assertEquals(4, count(r, R.id.work_photo));
        assertEquals(1, count(r, R.id.today_deco_visa_rcv));

        // Clears started activities so the null check sees only what the long press started: a
        // delete dialog, not the report screen.
        shadowOf(d).clearNextStartedActivities();
        longPress(d.findViewById(REPORTS), 1);
        assertNull(shadowOf(d).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor("deleted", () -> reports(d) == 2);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("施工第10天，施工进度20%", txt(row(d, REPORTS, 1), R.id.daily_content));
    }

    /**
     * Rules: a refused upload says so and sends no report; a submit again while the
     * uploads of one that failed are still out sends one report, with this submit's pictures.
     */
    @Test
    public void failedUploadsSendNoReportThenOne() throws Exception {
        WorkStatusDetailsActivity d = site(sites(1, "admin", 1), 0, 2);
        d.findViewById(R.id.write_daily).performClick();
        DailyWorkMessageActivity w = fillForm(next(d, DailyWorkMessageActivity.class));
        // An upload answer with status 1 is refused, and the form shows the failure toast.
        TestSupport.answerNext("/api/upload", "{\"status\":1,\"msg\":\"\",\"list\":\"\"}");
        assertEquals("上传失败，请重试", submit(w));
        waitFor("dialog closed", WorkSitesTest::quiet);
        TestSupport.answerNext("/api/upload", null);
        // Both submits run inside a block synchronized on the object TestSupport.server() returns,
        // so any server code locking that same object waits until both clicks are done.
        synchronized (TestSupport.server()) {
            assertEquals("上传失败，请重试", submit(w));
            w.findViewById(R.id.upload_daily).performClick();
        }
        // Idles after the last call so the form's posted work has run before the server is read.
        waitFor("sent", () -> w.isFinishing() && OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the server directly, so the count covers every stored report, not only the rows
        // drawn.
        JSONObject reports = new JSONObject(TestSupport.get("/api/daily/list?id=1"));
        // Deletes the newest count-2 entries before asserting, so the 2 seeded reports are
        // restored even when an assert then fails. This relies on the list being newest first.
        for (int i = 0; i < reports.getInt("count") - 2; i++) {
            TestSupport.get("/api/daily/delete?id=" + reports.getJSONArray("list").getJSONObject(i).getString("id"));
        }
        // 3 means the 2 seeded reports plus exactly one report for both submits. Its 4 pictures
        // are the four site photos of fillForm.
        assertEquals(3, reports.getInt("count"));
        assertEquals(4, reports.getJSONArray("list").getJSONObject(0).getJSONArray("detail").length());
    }

    /** Rule: submit names the first missing item in the code's order; a refused report keeps the form open. */
    @Test
    public void submitChecksItemsInOrder() throws Exception {
        WorkStatusDetailsActivity d = site(sites(1, "admin", 1), 0, 2);
        d.findViewById(R.id.write_daily).performClick();
        DailyWorkMessageActivity w = next(d, DailyWorkMessageActivity.class);
        assertEquals("请填写施工天数", submit(w));
        TestSupport.fill(w, R.id.daily_day, "3");
        assertEquals("请填写施工进度", submit(w));
        // 150 gets past this step because only presence is checked here. The format message comes
        // only after the photo count is met.
        TestSupport.fill(w, R.id.daily_speed, "150");
        assertEquals("请填写今日工作内容", submit(w));
        TestSupport.fill(w, R.id.today_things, "a");
        assertEquals("请填写明日工作计划", submit(w));
        TestSupport.fill(w, R.id.tomorrow_things, "b");
        assertEquals("请至少上传4张现场照片", submit(w));
        // 3 photos are still fewer than 4. The next pick of 4 brings the total to 7.
        pick(w, R.id.work_photo_rcv, 3);
        assertEquals("请至少上传4张现场照片", submit(w));
        pick(w, R.id.work_photo_rcv, 4);
        assertEquals("天数或进度格式错误", submit(w));
        assertFalse(w.isFinishing());
    }

    /** A report's texts, crew numbers and total, pictures, work things; the cut shared or saved. */
    @Test
    public void readsReportAndSharesOrSavesIt() {
        WorkStatusDetailsActivity d = site(sites(1, "admin", 1), 0, 2);
        row(d, REPORTS, 1).performClick();
        DailyWorkMessageDetailsActivity r = next(d, DailyWorkMessageDetailsActivity.class);
        waitFor("report", () -> text(r, R.id.work_man_num).equals("合计：5人"));
        String day = myTime(1704844800L);
        assertEquals(day, text(r, R.id.title_bar_name));
        assertEquals("星河大厦12层施工日志", text(r, R.id.title));
        assertEquals("进场日期: " + myTime(1704067200L), text(r, R.id.daily_day));
        assertEquals("实际施工: 施工第10天", text(r, R.id.daily_true));
        assertEquals("施工进度: 20%", text(r, R.id.daily_speed));
        assertEquals("继续布线", text(r, R.id.tomorrow_things));
        assertEquals("2人 3人", text(r, R.id.word_1) + " " + text(r, R.id.word_4));
        assertEquals("增加两个地插", text(r, R.id.today_deco_visa));
        assertEquals(4, count(r, R.id.work_photo));
        ViewGroup things = r.findViewById(R.id.add_work_things);
        assertEquals(2, things.getChildCount());
        assertEquals("吊顶:", txt(things.getChildAt(1), R.id.work_things_title));
        row(r, R.id.today_deco_visa_rcv, 0).performClick();
        assertTrue(shadowOf(r).getNextStartedActivity().getDataString().endsWith("/files/r2v.png"));

        // Each pass opens a fresh share dialog, and any of the three buttons closes it. The local
        // button comes last, so the saved-file toast checked after the loop is its own.
        for (int button : new int[]{R.id.wechat, R.id.wechat2, R.id.local}) {
            ShadowToast.reset();
            r.findViewById(R.id.daily_work_cut).performClick();
            Dialog share = ShadowDialog.getLatestDialog();
            share.findViewById(button).performClick();
            assertFalse(share.isShowing());
            if (button != R.id.local) {
                assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
            }
        }
        // The file name is the report day with its slashes removed, followed by 日报.jpg.
        File saved = new File(Environment.getExternalStorageDirectory(), "MelveFen/picture/" + day.replace("/", "") + "日报.jpg");
        assertTrue(saved.length() > 0);
        assertEquals("已保存到" + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
    }

    /** Rule: sites come five a page; a dropped page is asked for again from the failure footer. */
    @Test
    public void sitesLoadMoreRetriesDroppedPage() {
        // The first page shows five sites plus the load-more footer, which makes 6.
        WorkStatusListActivity a = sites(4, "many", 2);
        waitFor("first page", () -> count(a, LIST) == 6);
        TestSupport.loadMoreFailsThenRetries(a.findViewById(LIST), "/api/work/list", 6);
    }

    /** Rules: no sites; a site without members, things or reports; no estyle; role 2 cannot write or delete. */
    @Test
    public void emptyCasesAndViewerRole() {
        WorkStatusListActivity none = sites(3, "nosite", 3);
        waitFor("no sites", () -> none.findViewById(R.id.show_or_not).getVisibility() == View.VISIBLE);

        // The site at position 2 has no reports, members or work things.
        WorkStatusDetailsActivity empty = site(sites(1, "admin", 1), 2, 0);
        waitFor("no things", () -> empty.findViewById(R.id.show_or_not_things).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.add_work_things).getVisibility());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.show_or_not).getVisibility());
        assertEquals("0人", text(empty, R.id.man_num));

        // Site 1 has no style, so the area line keeps the list's 面积： prefix instead of a style.
        assertEquals("面积：300㎡", text(site(sites(1, "admin", 1), 1, 0), R.id.work_status_details_area));

        WorkStatusDetailsActivity viewed = site(sites(2, "viewer", 2), 0, 2);
        assertEquals(View.GONE, viewed.findViewById(R.id.write_daily).getVisibility());
        // assertSame compares the latest dialog before and after, which also holds when no dialog
        // was shown yet, so it passes only when the long press opens no dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        row(viewed, REPORTS, 1).performLongClick();
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    /**
     * Rule: reports come five a page; load more fetches the rest, a dropped page again from the
     * failure footer, then the list ends.
     */
    @Test
    public void reportsPageUntilTheEnd() throws Exception {
        String[] ids = new String[6];
        for (int i = 0; i < ids.length; i++) {
            // Adds six reports to site id 3, the site at list position 2, so its first page holds
            // 5 and one more is left for load-more.
            ids[i] = new JSONObject(TestSupport.get("/api/daily/put?id=3&days=1&speed=1&info1=a&info2=b&detail=/files/x.png&kind_num=%5B%5D"))
                    .getString("id");
        }
        // The finally block removes the six reports even on failure, because
        // emptyCasesAndViewerRole expects this site to have none.
        try {
            WorkStatusDetailsActivity d = site(sites(1, "admin", 1), 2, 5);
            TestSupport.loadMoreFailsThenRetries(d.findViewById(REPORTS), "/api/daily/list", 6);
            waitFor("end of list", () -> {
                // Each poll lets 1.1 s of looper time pass so posted load-more requests and their
                // answers move on. The list ends once its last row is the footer TextView with the
                // end text.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
                View last = row(d, REPORTS, count(d, REPORTS) - 1);
                return last instanceof TextView && "没有更多了".contentEquals(((TextView) last).getText());
            });
            assertEquals(6, reports(d));
        } finally {
            for (String id : ids) {
                TestSupport.get("/api/daily/delete?id=" + id);
            }
        }
    }
}
