package com.melvefen.view.activity;

import static com.melvefen.TestSupport.waitFor;
import static com.melvefen.view.activity.WorkSitesTest.count;
import static com.melvefen.view.activity.WorkSitesTest.txt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.melvefen.R;
import com.melvefen.TestSupport;
import com.videogo.openapi.EZPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The camera list of the user's sites, its search and the live view. */
@RunWith(RobolectricTestRunner.class)
public class WorkVideoTest {

    private static final int LIST = R.id.video_list;

    private static WorkVideoListActivity open(int id, String name, int role, int rows) {
        WorkVideoListActivity a = WorkSitesTest.open(id, name, role, R.id.work_video_btn, WorkVideoListActivity.class);
        waitFor("cameras", () -> count(a, LIST) == rows);
        return a;
    }

    private static String row(WorkVideoListActivity a, int position, int id) {
        return txt(WorkSitesTest.row(a, LIST, position), id);
    }

    /** One row per camera of the user's sites, with site name, camera name and area. */
    @Test
    public void listsOneRowPerCamera() {
        WorkVideoListActivity a = open(1, "admin", 1, 4);
        assertEquals("星河大厦12层", row(a, 0, R.id.work_title));
        assertEquals("(入口)", row(a, 0, R.id.device_name));
        assertEquals("面积：520㎡", row(a, 0, R.id.work_area));
        assertEquals("滨江中心A座(大厅)", row(a, 3, R.id.work_title) + row(a, 3, R.id.device_name));
    }

    /** The search lists the matching sites' cameras, each row its own; back closes it, then the screen. */
    @Test
    public void searchKeepsEachCameraOnItsRow() {
        WorkVideoListActivity a = open(1, "admin", 1, 4);
        a.findViewById(R.id.work_find).performClick();
        EditText search = a.findViewById(R.id.search);
        search.setText("星河");
        waitFor("search", () -> count(a, LIST) == 3);
        assertEquals("(入口)(办公区)(会议室)", row(a, 0, R.id.device_name) + row(a, 1, R.id.device_name)
                + row(a, 2, R.id.device_name));
        WorkSitesTest.row(a, LIST, 1).performClick();
        assertEquals("D10000002", shadowOf(a).getNextStartedActivity().getStringExtra("deviceSerial"));

        a.findViewById(R.id.work_back).performClick();
        waitFor("all again", WorkSitesTest::quiet);
        assertEquals(View.GONE, search.getVisibility());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.work_back).performClick();
        assertTrue(a.isFinishing());
    }

    /** Rule: a search answer replaces the camera rows, so no match draws none and a match shows once. */
    @Test
    public void searchAnswerReplacesRows() {
        WorkSitesTest.searchTwice(open(1, "admin", 1, 4), "海景", "滨江");
    }

    /** A row tap opens the live view of that camera, stopped when the screen closes. */
    @Test
    public void rowTapPlaysThatCamera() {
        WorkVideoListActivity a = open(1, "admin", 1, 4);
        WorkSitesTest.row(a, LIST, 3).performClick();
        ActivityController<PlayActivity> c = Robolectric.buildActivity(PlayActivity.class, shadowOf(a).getNextStartedActivity());
        PlayActivity play = c.setup().get();
        assertEquals("滨江中心A座大厅", TestSupport.text(play, R.id.play_title));
        assertEquals("token-site2 DEFGHI", play.getIntent().getStringExtra("accessToken") + " "
                + play.getIntent().getStringExtra("validateCode"));
        EZPlayer player = play.player;
        assertTrue(player.isPlaying());
        play.findViewById(R.id.play_back).performClick();
        assertTrue(play.isFinishing());
        c.pause().stop().destroy();
        assertFalse(player.isPlaying());
    }

    /** Rule: cameras come eight a page; a dropped page is asked for again from the failure footer. */
    @Test
    public void camerasLoadMoreRetriesDroppedPage() {
        TestSupport.loadMoreFailsThenRetries(open(4, "many", 2, 9).findViewById(LIST), "/api/video/list", 12);
    }

    /** Rule: a user without sites gets an empty first page, which shows show_or_not. */
    @Test
    public void noCamerasShowsEmptyHint() {
        WorkVideoListActivity a = open(3, "nosite", 3, 0);
        waitFor("empty hint", () -> a.findViewById(R.id.show_or_not).getVisibility() == View.VISIBLE);
    }
}
