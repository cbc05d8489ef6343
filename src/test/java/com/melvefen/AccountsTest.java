/*
 * Drives the account screens reached from MainActivity's Mine tab through Robolectric against the
 * StubServer from TestSupport: login, registration with a phone code, password change, logout and
 * the call button. Each test starts the server before any activity is built. It fills fields,
 * clicks, and uses waitFor to run the main looper until the server's answer shows as a finished
 * activity or a toast. Results are checked in MMKV, in the Mine tab's texts and, through inBody,
 * in the recorded requests.
 */
package com.melvefen;

import static com.melvefen.TestSupport.fill;
import static com.melvefen.TestSupport.get;
import static com.melvefen.TestSupport.server;
import static com.melvefen.TestSupport.text;
import static com.melvefen.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.melvefen.common.Constant;
import com.melvefen.view.activity.ChangePasswordActivity;
import com.melvefen.view.activity.JoinActivity;
import com.melvefen.view.activity.LoginActivity;
import com.melvefen.view.fragment.MineFragment;
import com.tencent.mmkv.MMKV;
import com.videogo.openapi.EZOpenSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The account jobs from the Mine tab, and the server stand-in reached through LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /** Log in: the stand-in's answer for admin is stored and the Mine tab shows it after resume. */
    @Test
    public void logsInFromMineTab() {
        // mine() opens the Mine tab; click then checks that the button started LoginActivity and
        // builds that activity from the recorded intent.
        ActivityController<MainActivity> main = mine();
        LoginActivity login = click(main.get(), R.id.mine_login_btn, LoginActivity.class);
        fill(login, R.id.login_userName, "admin");
        fill(login, R.id.login_password, "123456");
        login.findViewById(R.id.login_btn).performClick();
        // The request runs off the main thread, so waitFor idles the looper until the activity
        // finishes itself, which is how a successful login is seen here.
        waitFor("login", login::isFinishing);
        inBody("/api/login");
        MMKV mmkv = MMKV.defaultMMKV();
        assertEquals(1, mmkv.decodeInt(Constant.USER_ID));
        assertEquals("admin", mmkv.decodeString(Constant.USER_NAME));
        assertEquals(1, mmkv.decodeInt(Constant.USER_ROLE));
        // The avatar is expected as a full URL on server().baseUrl(), whose port differs from run
        // to run, so it cannot be a fixed string.
        assertEquals(server().baseUrl() + "/files/avatar1.png", mmkv.decodeString(Constant.USER_HEAD_IMG));
        // The Mine tab is checked only after a pause and resume, the point at which it is expected
        // to reread the stored login.
        main.pause().resume();
        assertEquals("admin", text(main.get(), R.id.mine_username));
        assertEquals("退出登录", text(main.get(), R.id.mine_login_btn));
    }

    /** Login rules: empty fields toast and send nothing; a wrong password shows the server's msg. */
    @Test
    public void loginRejectsEmptyAndWrong() {
        // Called first so the server is up and the app's OkHttp client is swapped before
        // LoginActivity is built, since this test skips mine().
        server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        fill(login, R.id.login_userName, "admin");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // No dialog has been shown at all, which the test takes as neither rejected click having
        // started a request.
        assertNull(ShadowDialog.getLatestDialog());
        fill(login, R.id.login_password, "wrong");
        login.findViewById(R.id.login_btn).performClick();
        // The toast text comes from the server's msg for a wrong password; the activity stays open
        // and no user name is stored.
        waitFor("server msg", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(MMKV.defaultMMKV().decodeString(Constant.USER_NAME));
    }

    /** Register: the link opens JoinActivity; the code from the stand-in creates and stores the user. */
    @Test
    public void registersWithPhoneCode() {
        LoginActivity login = click(mine().get(), R.id.mine_login_btn, LoginActivity.class);
        JoinActivity join = click(login, R.id.go_to_join, JoinActivity.class);
        // Opening JoinActivity also finishes LoginActivity.
        assertTrue(login.isFinishing());
        String phone = "13800001111";
        fill(join, R.id.input_phone, phone);
        join.findViewById(R.id.get_code).performClick();
        // Waits for both the server to hold a code for this number and the success toast; lastCode
        // reads the code the server made, so the test never has to know it.
        waitFor("code", () -> server().lastCode(phone) != null && "获取成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(join.findViewById(R.id.get_code).isEnabled());
        // Only the suffix is checked because the seconds in front count down while the button
        // stays disabled.
        assertTrue(text(join, R.id.get_code).endsWith("秒后重新获取"));
        fill(join, R.id.input_code, server().lastCode(phone));
        fill(join, R.id.join_password, "pw1");
        fill(join, R.id.join_ok_password, "pw1");
        join.findViewById(R.id.join_btn).performClick();
        waitFor("join", join::isFinishing);
        inBody("/api/join");
        MMKV mmkv = MMKV.defaultMMKV();
        assertEquals(phone, mmkv.decodeString(Constant.USER_NAME));
        // A new user is stored with role 3 and the phone number as name; the id is checked only to
        // be above 3, not for an exact value.
        assertEquals(3, mmkv.decodeInt(Constant.USER_ROLE));
        assertTrue(mmkv.decodeInt(Constant.USER_ID) > 3);
    }

    /** Register rules: a bad number, each empty field, a mismatch and a wrong code each show their toast. */
    @Test
    public void joinRejectsBadInput() {
        server();
        JoinActivity join = Robolectric.buildActivity(JoinActivity.class).setup().get();
        // Ten digits, one fewer than the valid numbers used here, so the check rejects it before a
        // code is asked for and the button stays enabled.
        fill(join, R.id.input_phone, "1380000111");
        join.findViewById(R.id.get_code).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(join.findViewById(R.id.get_code).isEnabled());
        fill(join, R.id.input_phone, "");
        String[] toasts = {"请输入手机号", "请输入验证码", "请输入密码", "两次密码输入不一致"};
        int[] fields = {R.id.input_phone, R.id.input_code, R.id.join_password, R.id.join_ok_password};
        String[] values = {"13800002222", "000000", "pw1", "pw2"};
        // Each pass clicks with one thing still missing, checks its toast, then fills it, so the
        // order is phone, code, password, confirmation. On the last pass the confirmation is empty
        // against pw1, which already counts as a mismatch.
        for (int i = 0; i < toasts.length; i++) {
            join.findViewById(R.id.join_btn).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            fill(join, fields[i], values[i]);
        }
        // With matching passwords the form reaches the server, which rejects 000000 because no
        // code was ever requested for 13800002222.
        fill(join, R.id.join_ok_password, "pw1");
        join.findViewById(R.id.join_btn).performClick();
        waitFor("server msg", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(join.isFinishing());
    }

    /** Change password: a right old password changes it on the stand-in, and the new one logs in. */
    @Test
    public void changesPassword() throws Exception {
        String phone = "13800003333";
        get("/api/code?phone=" + phone);
        // Setup calls the server with plain URL GETs, so these requests bypass the app's
        // intercepted OkHttp client and are not recorded; userid in the join answer identifies the
        // new account.
        int id = new JSONObject(get("/api/join?passwd=old1&phone=" + phone + "&verify=" + server().lastCode(phone))).getInt("userid");
        // Writes the account to MMKV as a login would, so the Mine tab opens the password page
        // instead of the login screen.
        TestSupport.login(id, phone, 3);
        ChangePasswordActivity change = click(mine().get(), R.id.change_password_btn, ChangePasswordActivity.class);
        fill(change, R.id.old_password, "old1");
        fill(change, R.id.new_password, "new1");
        fill(change, R.id.ok_password, "new1");
        change.findViewById(R.id.fine_btn).performClick();
        waitFor("change", change::isFinishing);
        inBody("/api/password");
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // A login GET with new1 that answers with this id in data proves the change reached the
        // server.
        assertEquals(id, new JSONObject(get("/api/login?password=new1&name=" + phone)).getInt("data"));
    }

    /** Change password rules: empty fields and a mismatch toast; a wrong old one shows the server's msg. */
    @Test
    public void changePasswordRejectsBadInput() {
        // Logged in as admin, whose password in logsInFromMineTab is 123456, so the old password
        // wrong typed below is refused by the server.
        TestSupport.login(1, "admin", 1);
        ChangePasswordActivity change = click(mine().get(), R.id.change_password_btn, ChangePasswordActivity.class);
        String[] toasts = {"请输入原密码", "请输入新密码", "两次密码输入不一致"};
        int[] fields = {R.id.old_password, R.id.new_password, R.id.ok_password};
        String[] values = {"wrong", "new1", "new1"};
        // Pass by pass: old empty, new empty, then an empty confirmation counted as a mismatch
        // with new1; afterwards all three fields are filled and matching.
        for (int i = 0; i < toasts.length; i++) {
            change.findViewById(R.id.fine_btn).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            fill(change, fields[i], values[i]);
        }
        change.findViewById(R.id.fine_btn).performClick();
        waitFor("server msg", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());
    }

    /** Log out: 确定 clears the login, resets the tab, signs the camera SDK out; login-only tiles open login. */
    @Test
    public void logsOut() {
        TestSupport.login(1, "admin", 1);
        // With a token a player starts; after logout the same call must fail, which shows the SDK
        // was signed out.
        EZOpenSDK.getInstance().setAccessToken("token");
        assertTrue(EZOpenSDK.getInstance().createPlayer("serial", 1).startRealPlay());
        ActivityController<MainActivity> main = mine();
        main.get().findViewById(R.id.mine_login_btn).performClick();
        // Logout first asks in an AlertDialog, and only its positive button logs out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("logout", () -> "登录".equals(text(main.get(), R.id.mine_login_btn)));
        assertEquals("Guest", text(main.get(), R.id.mine_username));
        assertNull(MMKV.defaultMMKV().decodeString(Constant.USER_NAME));
        assertEquals(0, MMKV.defaultMMKV().decodeInt(Constant.USER_ID));
        assertFalse(EZOpenSDK.getInstance().createPlayer("serial", 1).startRealPlay());
        main.pause().resume();
        // After a resume with no login each of these entries must start LoginActivity; click fails
        // if one starts another class or nothing.
        for (int id : new int[]{R.id.work_status_btn, R.id.work_video_btn, R.id.change_password_btn, R.id.mine_login_btn}) {
            click(main.get(), id, LoginActivity.class);
        }
    }

    /** Call us: the Mine tab opens the dialer with the company number. */
    @Test
    public void callsUs() {
        MainActivity main = mine().get();
        main.findViewById(R.id.call_us_btn).performClick();
        // Robolectric records the dial intent instead of acting on it, so it is read back from the
        // activity's shadow.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:4001234567", intent.getDataString());
    }

    /**
     * Used by every test that needs the Mine tab, so the server is up before MainActivity exists.
     * tab() returns null until the fragment is made after the click, hence the wait.
     */
    private static ActivityController<MainActivity> mine() {
        server();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_mine).performClick();
        waitFor("mine tab", () -> TestSupport.tab(main.get(), MineFragment.class) != null);
        return main;
    }

    /** The password went in a POST form body, not in the address. */
    private static void inBody(String path) {
        assertEquals("POST", TestSupport.sent(path).method());
        // query() is null only when the URL has no query part, so any parameter put in the address
        // fails here.
        assertNull(TestSupport.sent(path).url().query());
    }

    /**
     * Returns the started activity already set up; TestSupport.next fails the test if nothing or
     * another class was started.
     */
    private static <T extends Activity> T click(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        return TestSupport.next(from, type);
    }

}
