/*
 * Tests the Home tab of MainActivity against the StubServer: the banner and company text it loads,
 * its tiles, and the free design quote form, both as FreeOfferActivity and as the offer tab.
 * Requests are shaped with TestSupport.answerNext, held back by locking the server, or stopped by
 * a missing network. Form checks read the server's offer count before and after, and use the
 * shared FIELDS and VALUES to fill or step through the form.
 */
package com.melvefen;

import static com.melvefen.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.melvefen.common.Constant;
import com.melvefen.view.activity.*;
import com.melvefen.view.fragment.FreeOfferFragment;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Home tab, its tiles and the free design quote page and tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The phone field appears twice with two values: the rejection walk first enters a short
     * number to reach the wrong-number toast, then a valid one; when the form is filled at once
     * the later value wins.
     */
    private static final int[] FIELDS = {R.id.get_free_name, R.id.get_free_phone, R.id.get_free_phone,
            R.id.get_free_address, R.id.get_free_space};
    private static final String[] VALUES = {"张三", "1380000", "13800001111", "星河路1号", "120"};

    /** Home load: a titled banner page per server image with its picture, the text split at the first 。. */
    @Test
    public void loadsBannerAndSplitsCompanyText() {
        MainActivity main = startMain();
        // The second part arrives last, so a non-empty second part means the whole text has been
        // split.
        waitFor("company text", () -> text(main, R.id.company_text_msg_2).length() > 0);
        assertEquals("示例装饰是一家专注办公空间设计与施工的公司。", text(main, R.id.company_text_msg));
        assertEquals("我们拥有自己的设计团队和施工队伍。\n十年来已完成数百个办公室项目。\n从量房到竣工全程由项目经理负责。\n",
                text(main, R.id.company_text_msg_2));
        // The banner widget's first child is taken as its ViewPager, and each page as an image at
        // child 0 and a title at child 1.
        ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.home_banner)).getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            // Each page is made current so the pager creates it and its neighbours; every created
            // page must then show the title and a loaded picture.
            pager.setCurrentItem(i, false);
            waitFor("banner pictures", () -> {
                boolean loaded = true;
                for (int p = 0; p < pager.getChildCount(); p++) {
                    ViewGroup page = (ViewGroup) pager.getChildAt(p);
                    assertEquals("专注个性化办公空间设计装修", ((TextView) page.getChildAt(1)).getText().toString());
                    loaded &= ((ImageView) page.getChildAt(0)).getDrawable() != null;
                }
                return loaded;
            });
        }
    }

    /** No network: Home load and the news tile say 请检查网络 and send or open nothing. */
    @Test
    public void withoutNetworkSendsNothing() {
        // With no active network the app's check fails, so nothing is sent and the banner stays
        // empty.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = startMain();
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
        idleRequests();
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.home_banner)).getChildCount());
        ShadowToast.reset();
        main.findViewById(R.id.home_deco_msg).performClick();
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Home load: a banner answer that can't be read still closes the loading dialog. */
    @Test
    public void unreadableBannerClosesDialog() {
        // Not JSON, so parsing fails; the dialog must still be dismissed on that path.
        answerNext("/api/banner", "<html>");
        startMain();
        idleRequests();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /** Company page: the tile does nothing before the text loads, then shows both parts and the image. */
    @Test
    public void companyTileOpensCompanyPage() {
        MainActivity main;
        // While this lock is held the company request cannot be answered, so the tile is clicked
        // before the text exists and must start nothing.
        synchronized (server()) {
            main = startMain();
            main.findViewById(R.id.company_msg).performClick();
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        waitFor("company text", () -> text(main, R.id.company_text_msg_2).length() > 0);
        main.findViewById(R.id.company_msg).performClick();
        CompanyMsgActivity page = next(main, CompanyMsgActivity.class);
        assertEquals(text(main, R.id.company_text_msg), text(page, R.id.company_msg_first));
        assertEquals(text(main, R.id.company_text_msg_2), text(page, R.id.company_msg_second));
        waitFor("company image", () -> ((ImageView) page.findViewById(R.id.top_company_img)).getDrawable() != null);
        closes(page, R.id.company_msg_back);
    }

    /** Online order: the 588 tile opens Order588Activity and its back closes it. */
    @Test
    public void orderTileOpensOrderPage() {
        MainActivity main = startMain();
        main.findViewById(R.id.home_order_588).performClick();
        closes(next(main, Order588Activity.class), R.id.order_back);
    }

    /**
     * Free design quote, page and tab: the server stores a full form, the fields clear, thanks show;
     * a dropped request on the page says so.
     */
    @Test
    public void freeOfferPageAndTabSubmit() {
        MainActivity main = startMain();
        main.findViewById(R.id.home_free_offer).performClick();
        View page = next(main, FreeOfferActivity.class).getWindow().getDecorView();
        // Drops the first submit so the page shows Constant.ERROR_MSG; the following submit on the
        // same page then succeeds.
        answerNext("/api/offer", null);
        fillOffer(page);
        page.findViewById(R.id.get_free_pay).performClick();
        waitFor("failure toast", () -> Constant.ERROR_MSG.equals(ShadowToast.getTextOfLatestToast()));
        submits(page);
        submits(offerTab(main));
    }

    /** Quote rules, page and tab: toasts in order for each missing field, bad phone, prompt type; none sent. */
    @Test
    public void freeOfferRejectsIncompleteForms() {
        MainActivity main = startMain();
        main.findViewById(R.id.home_free_offer).performClick();
        rejects(next(main, FreeOfferActivity.class).getWindow().getDecorView());
        rejects(offerTab(main));
    }

    /** Decoration news: the tile opens WebViewActivity on the server's news page; back closes it. */
    @Test
    public void newsTileOpensNewsPage() {
        MainActivity main = startMain();
        main.findViewById(R.id.home_deco_msg).performClick();
        WebViewActivity page = next(main, WebViewActivity.class);
        assertEquals(server().baseUrl() + "/news.html",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        closes(page, R.id.web_back);
    }

    /** Work video tile: logged out it opens the login screen; after a login and resume, the video list. */
    @Test
    public void workVideoTileNeedsLogin() {
        server();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.home_work_video).performClick();
        next(main, LoginActivity.class);
        login(1, "admin", 1);
        // The pause and resume let MainActivity pick up the login written to MMKV before the tile
        // is tried again.
        controller.pause().resume();
        main.findViewById(R.id.home_work_video).performClick();
        next(main, WorkVideoListActivity.class);
    }

    private static void closes(Activity page, int backId) {
        page.findViewById(backId).performClick();
        assertTrue(page.isFinishing());
    }

    private static void idleRequests() {
        waitFor("requests done", () -> OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View offerTab(MainActivity main) {
        main.findViewById(R.id.tab_offer).performClick();
        waitFor("offer tab", () -> tab(main, FreeOfferFragment.class) != null);
        return tab(main, FreeOfferFragment.class).getView();
    }

    private static void fillOffer(View form) {
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) form.findViewById(FIELDS[i])).setText(VALUES[i]);
        }
        ((Spinner) form.findViewById(R.id.get_free_type)).setSelection(1);
        // The spinner's selection listener is posted to the main looper, so it runs here before
        // the form is used.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void submits(View form) {
        fillOffer(form);
        int before = server().offerCount();
        form.findViewById(R.id.get_free_pay).performClick();
        // Success is the thanks toast, one more offer stored on the server, and every text field
        // emptied.
        waitFor("offer stored", () -> "提交成功，我们稍后与您联系".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, server().offerCount());
        for (int id : FIELDS) {
            assertEquals("", ((EditText) form.findViewById(id)).getText().toString());
        }
        // Reset so the next form's wait cannot match this toast.
        ShadowToast.reset();
    }

    private static void rejects(View form) {
        shadowOf(Looper.getMainLooper()).idle();
        String[] toasts = {"请输入您的姓名", "请输入您的联系方式", "请输入正确的手机号", "请输入您的项目地址",
                "请输入您的项目面积", "请选择的项目空间类型"};
        int before = server().offerCount();
        // Each click shows the toast for the first problem, then one value is entered. Pass 1
        // enters 1380000 and pass 2 reports it as a wrong number. The sixth pass has no value
        // left, so the unchosen spinner gives the type toast.
        for (int i = 0; i < toasts.length; i++) {
            form.findViewById(R.id.get_free_pay).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            if (i < VALUES.length) {
                ((EditText) form.findViewById(FIELDS[i])).setText(VALUES[i]);
            }
        }
        // Waiting for any call to finish makes sure a request sent by mistake would show in the
        // count.
        idleRequests();
        assertEquals(before, server().offerCount());
    }
}
