/*
 * Exercises the Cases and Help tabs of MainActivity against the StubServer: paging with a
 * load-more footer, failures, case details with the share sheet, and the Help card pager. Helpers
 * open a tab and wait for its fragment, scroll a RecyclerView and idle the main looper so rows are
 * bound. Failures are produced either by TestSupport dropping a request or by cancelling calls
 * while the server is held.
 */
package com.melvefen;

import static com.melvefen.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.*;
import android.view.View;
import android.widget.*;

import com.melvefen.view.activity.DemoDetailsActivity;
import com.melvefen.view.cardFragment.CardFragmentPagerAdapter;
import com.melvefen.view.fragment.*;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.time.Duration;

/** The Cases tab with case details and WeChat share, and the Help tab's cards. */
@RunWith(RobolectricTestRunner.class)
public class CasesHelpTest {

    /** Cases tab: page 1 rows, load-more brings page 2, then the list ends at the server's count. */
    @Test
    public void casesPageUntilCount() {
        RecyclerView list = cases(startMain());
        View first = row(list, 0);
        assertEquals("科技公司总部", title(first));
        assertEquals("面积：860㎡", ((TextView) first.findViewById(R.id.demo_item_area)).getText().toString());
        waitFor("case picture", () -> ((ImageView) first.findViewById(R.id.demo_item_pic)).getDrawable() != null);
        // The count includes the load-more footer: after the second page, position 7 is that
        // footer, and a further load adds nothing, so it stays 8 and the footer shows the end
        // text.
        assertEquals(8, loadMore(list));
        assertEquals("电商运营中心", title(row(list, 5)));
        assertEquals(8, loadMore(list));
        assertEquals("没有更多了", ((TextView) row(list, 7)).getText().toString());
    }

    /** Cases tab: a dropped next page shows the failure footer, and a tap on it loads that page. */
    @Test
    public void casesLoadMoreRetriesDroppedPage() {
        // The next /api/demo/list request is dropped once; after the tap on the failure footer the
        // adapter must hold 7 rows of data.
        loadMoreFailsThenRetries(cases(startMain()), "/api/demo/list", 7);
    }

    /** Cases tab: a failed request shows the to_gone hint. */
    @Test
    public void casesFailureShowsHint() {
        MainActivity main = startMain();
        failing(main, R.id.tab_demo);
        View hint = tab(main, DemoFragment.class).getView().findViewById(R.id.to_gone);
        waitFor("failure hint", () -> hint.getVisibility() == View.VISIBLE);
    }

    /** Case details: the tapped case's header and pictures, both WeChat share buttons, back. */
    @Test
    public void caseDetailsShareAndBack() {
        MainActivity main = startMain();
        row(cases(main), 0).performClick();
        DemoDetailsActivity page = next(main, DemoDetailsActivity.class);
        RecyclerView pictures = page.findViewById(R.id.demo_details_list);
        // Three items are the header plus two pictures; a case without pictures has only the
        // header.
        waitFor("details", () -> pictures.getAdapter().getItemCount() == 3);
        int[] ids = {R.id.demo_title, R.id.demo_name, R.id.demo_style, R.id.demo_type, R.id.demo_area,
                R.id.demo_time, R.id.demo_msg};
        String[] texts = {"科技公司总部", "Tech HQ", "现代简约", "办公室", "860㎡", "45天", "设计、施工、软装一体化服务。"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(texts[i], text(page, ids[i]));
        }
        page.findViewById(R.id.demo_details_share).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        for (int button : new int[]{R.id.wechat, R.id.wechat2}) {
            // Reset first so the second button's toast cannot be mistaken for the first's.
            ShadowToast.reset();
            sheet.findViewById(button).performClick();
            assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        }
        page.findViewById(R.id.demo_details_back).performClick();
        assertTrue(page.isFinishing());
    }

    /** Case details: a case with detail "" shows only its header. */
    @Test
    public void caseWithoutPicturesShowsHeaderOnly() {
        MainActivity main = startMain();
        row(cases(main), 2).performClick();
        DemoDetailsActivity page = next(main, DemoDetailsActivity.class);
        waitFor("details", () -> text(page, R.id.demo_title).equals("设计工作室"));
        // Waiting on the title rather than the item count, since the count is already 1 once the
        // header is shown.
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.demo_details_list)).getAdapter().getItemCount());
    }

    /** Help tab: a card per help item; ShadowTransformer raises and scales the card in view as the pager moves. */
    @Test
    public void helpCardsFollowThePager() {
        MainActivity main = startMain();
        ViewPager pager = help(main).findViewById(R.id.help_viewpager);
        waitFor("cards", () -> pager.getAdapter() != null);
        CardFragmentPagerAdapter cards = (CardFragmentPagerAdapter) pager.getAdapter();
        assertEquals(3, cards.getCount());
        // Idling lets the pager add its card fragments, so getCardViewAt returns views.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("免费量房", ((TextView) cards.getCardViewAt(0).findViewById(R.id.title)).getText().toString());
        float base = cards.getBaseElevation();
        // The card in view has 8 times the base elevation and scale 1.1, its neighbour the base
        // elevation and scale 1.
        raised(cards.getCardViewAt(0), 8 * base, 1.1f);
        raised(cards.getCardViewAt(1), base, 1f);
        // Without smooth scrolling the page changes at once, so the raised card moves to position
        // 1 without further idling.
        pager.setCurrentItem(1, false);
        raised(cards.getCardViewAt(1), 8 * base, 1.1f);
        raised(cards.getCardViewAt(2), base, 1f);
    }

    /** Help tab: a failed request shows show_or_not in place of the pager. */
    @Test
    public void helpFailureShowsNoData() {
        MainActivity main = startMain();
        failing(main, R.id.tab_help);
        View root = help(main);
        waitFor("no data", () -> root.findViewById(R.id.show_or_not).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, root.findViewById(R.id.help_viewpager).getVisibility());
    }

    /** Holds the server while the tab's request goes out, then cancels it: a dropped connection. */
    private static void failing(MainActivity main, int tabId) {
        synchronized (server()) {
            main.findViewById(tabId).performClick();
            // The idle lets the tab click create the fragment and send its request, so there is a
            // call in flight to cancel while the server is held.
            shadowOf(Looper.getMainLooper()).idle();
            OkHttpUtils.getOkHttpClient().dispatcher().cancelAll();
        }
    }

    private static View help(MainActivity main) {
        main.findViewById(R.id.tab_help).performClick();
        waitFor("help tab", () -> tab(main, HelpFragment.class) != null);
        return tab(main, HelpFragment.class).getView();
    }

    private static RecyclerView cases(MainActivity main) {
        main.findViewById(R.id.tab_demo).performClick();
        waitFor("cases tab", () -> tab(main, DemoFragment.class) != null);
        RecyclerView list = tab(main, DemoFragment.class).getView().findViewById(R.id.demo_list);
        // Six items is the first page as the adapter shows it, the signal that its request has
        // finished.
        waitFor("first page", () -> list.getAdapter().getItemCount() == 6);
        return list;
    }

    private static int loadMore(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Scrolling to the last item starts load-more; advancing the clock 1100 ms runs any task
        // the list posted with a delay up to that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitFor("next page", () -> OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        // Callbacks of finished calls are posted to the main thread, so one more idle applies the
        // new page before counting.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getAdapter().getItemCount();
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // The holder exists only after the scroll is laid out, which this idle does; otherwise
        // findViewHolderForAdapterPosition returns null.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.demo_item_title)).getText().toString();
    }

    private static void raised(CardView card, float elevation, float scale) {
        // Tolerance 0.01 allows for float rounding in the transformer's arithmetic.
        assertEquals(elevation, card.getCardElevation(), 0.01f);
        assertEquals(scale, card.getScaleX(), 0.01f);
    }
}
