/*
 * Drives the member screens end to end under Robolectric: each test opens an activity, types into
 * its fields, clicks, and then checks toasts, shared preferences, the app object and which
 * activity the screen started next. Small static helpers wrap view lookup, typing and clicking.
 * started and next pop the latest started intent from an activity's shadow and open that screen
 * with the same intent, so extras pass along a chain such as sign-up to information. Codes a
 * screen asks to have texted are read back with server.sentCode for the same mobile, so the send
 * must come before the read.
 */
package com.cynelin.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cynelin.AppTestCase;
import com.cynelin.activity.member.InformationActivity;
import com.cynelin.activity.member.LoginActivity;
import com.cynelin.activity.member.PasswordChangeActivity;
import com.cynelin.activity.member.PayPasswordChangeActivity;
import com.cynelin.activity.member.Register1Activity;
import com.cynelin.activity.member.Register2Activity;
import com.cynelin.activity.member.SendMsgActivity;
import com.cynelin.activity.welcome.WelcomeActivity;
import com.cynelin.activity.welcome.WelcomeRealActivity;
import com.cynelin.controller.Constants;
import com.cynelin.controller.MemberController;
import com.cynelin.dialog.CalculatorDialog;
import com.cynelin.hry.MainActivity;
import com.cynelin.hry.R;
import com.cynelin.tool.gesture.GestureLockView;
import com.cynelin.tool.gesture.activity.GestureEditActivity;
import com.cynelin.tool.gesture.activity.GestureVerifyActivity;
import com.cynelin.tool.guide.Guide;
import com.cynelin.tool.httpclient.HttpClientHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Launch, sign-up, log-in, passwords, gesture lock and the calculator, through their screens. */
public class MemberJobsTest extends AppTestCase {

    /**
     * Mobile for the new sign-up; the same value is the key for reading its code back through
     * server.sentCode and is expected in the information screen's mobile field.
     */
    static final String NEW_MOBILE = "13911112222";

    /**
     * Opens the same private preferences file, Constants.MEMORY, that the screens write, so tests
     * can check guidestate, gesturestate, gesture, name and password.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.MEMORY, Context.MODE_PRIVATE);
    }

    /**
     * Advances the main looper by 100 ms so work the screens post, such as layout passes and
     * spinner selection callbacks, runs before the next check.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible, so its
     * views are laid out when the test touches them.
     */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Pops one intent and fails unless it targets cls; called repeatedly it walks the list, so the
     * calls must name the screens in reverse of the order they were started.
     */
    static Intent started(Activity from, Class<?> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + cls.getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Opens the target with the very intent the screen started, so extras such as the mobile reach
     * the next screen.
     */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        return open(cls, started(from, cls));
    }

    /** Clicks and waits for the toast the reply (or the screen's own check) shows. */
    static String clickForToast(Activity a, int id) {
        // Counting toasts before the click keeps an earlier toast from ending the wait; any new
        // toast ends it, whatever its text.
        int shown = ShadowToast.shownToastCount();
        click(a, id);
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return toast();
    }

    /** Drags a finger across the given points of the 3x3 pattern (0..8, row by row). */
    static void draw(Activity a, int... points) {
        // Idling first lets the view be laid out; without a size w would be 0, which the assert
        // below catches.
        idle();
        GestureLockView view = a.findViewById(R.id.gestureView);
        // Each cell is a third of the view, so its centre lies at an odd sixth: point 5 (row 1,
        // column 2) gives x = 5w and y = 3h, that is 500 and 300 on a 600 by 600 view.
        float w = view.getWidth() / 6f, h = view.getHeight() / 6f;
        assertTrue(w > 0);
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            float x = (points[i] % 3 * 2 + 1) * w, y = (points[i] / 3 * 2 + 1) * h;
            // One DOWN at the first point, MOVE for each later one, and a final UP at the last
            // point, which ends the stroke so the view judges the pattern.
            view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
            if (i == points.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    /** Waits for the bank list and picks its first bank. */
    static void pickBank(InformationActivity info) {
        Spinner bank = info.findViewById(R.id.bankSpinner);
        // The list is filled later, so the selection waits until it has entries; idling afterwards
        // lets the selection listener run.
        waitFor(() -> bank.getCount() > 0);
        bank.setSelection(0);
        idle();
    }

    /**
     * Opens the information screen directly with the mobile extra, without going through sign-up.
     */
    static InformationActivity information(String mobile) {
        return open(InformationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class).putExtra("mobile", mobile));
    }

    @Test
    public void launchShowsGuideOnceThenMainWithSplashAndGestureCheck() {
        // First launch with no guidestate: the welcome screen finishes itself and starts Guide.
        Activity welcome = open(WelcomeActivity.class, null);
        assertTrue(welcome.isFinishing());
        Guide guide = next(welcome, Guide.class);
        // The start button stays hidden until the pager reaches index 2, its third page.
        assertEquals(View.GONE, guide.findViewById(R.id.startBtn).getVisibility());
        ((ViewPager) guide.findViewById(R.id.guidePager)).setCurrentItem(2);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.startBtn).getVisibility());
        click(guide, R.id.startBtn);
        // Pressing start records guidestate "1", which sends the next launch to the splash path
        // instead of the guide.
        assertEquals("1", prefs().getString("guidestate", ""));
        started(guide, MainActivity.class);
        assertTrue(guide.isFinishing());

        // started screens come back latest first: the splash is on top of MainActivity
        welcome = open(WelcomeActivity.class, null);
        Activity splash = next(welcome, WelcomeRealActivity.class);
        started(welcome, MainActivity.class);
        assertFalse(splash.isFinishing());
        // Two seconds of main-looper time is enough for the splash to finish on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());

        // With gesturestate "1" the launch also starts the gesture check, popped between the
        // splash and MainActivity.
        prefs().edit().putString("gesturestate", "1").commit();
        welcome = open(WelcomeActivity.class, null);
        started(welcome, WelcomeRealActivity.class);
        started(welcome, GestureVerifyActivity.class);
        started(welcome, MainActivity.class);
    }

    @Test
    public void loginKeepsMemberAndAsksForGesture() {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.nameEdit, MOBILE);
        type(login, R.id.passwordEdit, PASSWORD);
        click(login, R.id.loginBtn);
        // The screen finishes only after the login reply is handled, so the checks below come
        // after the wait.
        waitFor(login::isFinishing);
        assertTrue(app().getLoginStation());
        assertEquals(MOBILE, app().getUserName());
        assertNotNull(app().getUserId_2());
        assertEquals(MOBILE, prefs().getString("name", ""));
        assertEquals(PASSWORD, prefs().getString("password", ""));
        // A typed login ends by starting the gesture editor.
        started(login, GestureEditActivity.class);
    }

    @Test
    public void registerThenInformationThenGesture() {
        // Register1 only takes the mobile; it finishes and passes the number on to Register2.
        Register1Activity r1 = open(Register1Activity.class, null);
        type(r1, R.id.mobile, NEW_MOBILE);
        click(r1, R.id.confirmBtn);
        waitFor(r1::isFinishing);
        Register2Activity r2 = next(r1, Register2Activity.class);
        type(r2, R.id.code, server.sentCode(NEW_MOBILE)); // typed from the SMS
        type(r2, R.id.password1, "abc12345");
        type(r2, R.id.password2, "abc12345");
        // The invitation code is the existing member's mobile.
        type(r2, R.id.invitationCode, MOBILE);
        click(r2, R.id.confirmBtn);
        waitFor(r2::isFinishing);
        // A completed sign-up also signs in and saves the chosen password.
        assertTrue(app().getLoginStation());
        assertEquals("abc12345", prefs().getString("password", ""));

        InformationActivity info = next(r2, InformationActivity.class);
        // The mobile arrives through the intent extra that next handed on.
        assertEquals(NEW_MOBILE, text(info, R.id.mobile));
        pickBank(info);
        click(info, R.id.sendCode);
        settle();
        // Sending a code leaves the code field empty; the code is then read again from the server
        // for the same number and typed.
        assertEquals("", text(info, R.id.code));
        type(info, R.id.code, server.sentCode(NEW_MOBILE));
        type(info, R.id.realName, "李四");
        type(info, R.id.idNum, "110101199202023456");
        type(info, R.id.bankNum, "6222000011112222");
        type(info, R.id.password1, "112233");
        type(info, R.id.password2, "112233");
        click(info, R.id.confirmBtn);
        waitFor(info::isFinishing);
        // Completing the information leads to the gesture editor, as a typed login does.
        started(info, GestureEditActivity.class);
    }

    @Test
    public void forgottenPasswordIsResetByCodeAndSignsIn() {
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.forgetBtn);
        SendMsgActivity send = next(login, SendMsgActivity.class);
        // The forget button passes its method, so SendMsgActivity shows 忘记登录密码 in its back
        // button's text.
        assertEquals("忘记登录密码", text(send, R.id.backBtn));
        type(send, R.id.mobile, MOBILE);
        click(send, R.id.confirmBtn);
        waitFor(send::isFinishing);
        PasswordChangeActivity change = next(send, PasswordChangeActivity.class);
        type(change, R.id.code, server.sentCode(MOBILE));
        type(change, R.id.password1, "new123456");
        type(change, R.id.password2, "new123456");
        click(change, R.id.confirmBtn);
        waitFor(change::isFinishing);

        // Signing in with the new password shows the reset reached the server.
        LoginActivity again = open(LoginActivity.class, null);
        type(again, R.id.nameEdit, MOBILE);
        type(again, R.id.passwordEdit, "new123456");
        click(again, R.id.loginBtn);
        waitFor(again::isFinishing);
        assertTrue(app().getLoginStation());
    }

    @Test
    public void tradePasswordIsChangedForTheSignedInMobile() throws Exception {
        login();
        app().setMobile(MOBILE);
        SendMsgActivity send = open(SendMsgActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SendMsgActivity.class).putExtra("method", "修改交易密码"));
        // With a signed-in mobile the screen fills in that number and disables the field, so the
        // code goes to the member's own phone.
        assertEquals(MOBILE, text(send, R.id.mobile));
        assertFalse(send.findViewById(R.id.mobile).isEnabled());
        click(send, R.id.confirmBtn);
        waitFor(send::isFinishing);
        PayPasswordChangeActivity pay = next(send, PayPasswordChangeActivity.class);
        type(pay, R.id.code, server.sentCode(MOBILE));
        type(pay, R.id.password1, "135790");
        type(pay, R.id.password2, "135790");
        click(pay, R.id.confirmBtn);
        waitFor(pay::isFinishing);

        // the new trade password pays a withdrawal
        Map<String, String> params = new HashMap<String, String>();
        params.put(MemberController.Withdrawal.PARAMS.USERID, app().getUserId_2());
        params.put(MemberController.Withdrawal.PARAMS.AMOUNT, "1");
        params.put(MemberController.Withdrawal.PARAMS.TYPE, "1");
        params.put(MemberController.Withdrawal.PARAMS.BANKNUM, "6222020200112233445");
        params.put(MemberController.Withdrawal.PARAMS.PAYPASSWORD, "135790");
        // A withdrawal posted directly with the new pay password returns status "1", so the server
        // holds the changed password.
        assertEquals("1", JSON.parseObject(HttpClientHelper.post(MemberController.Withdrawal.url, params)).getString("status"));
    }

    @Test
    public void gestureIsSetTwiceThenUnlocksAutoLogin() {
        GestureEditActivity edit = open(GestureEditActivity.class, null);
        draw(edit, 0, 1, 2);
        // Three points are refused with a tip, and nothing is kept.
        assertEquals("至少连接4个点，请重新绘制", text(edit, R.id.gestureTip));
        draw(edit, 0, 1, 2, 5);
        assertEquals("请再次绘制手势密码", text(edit, R.id.gestureTip));
        draw(edit, 0, 1, 2, 4);
        // A different second pattern resets the editor, which is why 0,4,8,5 is then drawn twice.
        assertEquals("与上次绘制不一致，请重新绘制", text(edit, R.id.gestureTip));
        draw(edit, 0, 4, 8, 5);
        draw(edit, 0, 4, 8, 5);
        assertTrue(edit.isFinishing());
        // The pattern is stored as its point indexes joined by commas.
        assertEquals("0,4,8,5", prefs().getString("gesture", ""));
        assertEquals("1", prefs().getString("gesturestate", ""));

        // Saved name and password let the verify screen hand off to LoginActivity for a sign-in
        // without typing.
        prefs().edit().putString("name", MOBILE).putString("password", PASSWORD).commit();
        GestureVerifyActivity verify = open(GestureVerifyActivity.class, null);
        draw(verify, 0, 1, 2, 5);
        // A wrong pattern only toasts and keeps the screen open.
        assertEquals("手势密码错误", toast());
        assertFalse(verify.isFinishing());
        draw(verify, 0, 4, 8, 5);
        assertTrue(verify.isFinishing());
        LoginActivity login = next(verify, LoginActivity.class);
        waitFor(login::isFinishing);
        assertTrue(app().getLoginStation());
        assertEquals(MOBILE, app().getUserName());
        // Unlike a typed login, this one starts nothing afterwards, not even the gesture editor.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void calculatorFromTitleBarAndMainPageTab() {
        // Built through a controller so it can be paused and resumed later.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        click(activity, R.id.tab4);
        // tab4 is pager item 3, titled 更多.
        assertEquals(3, MainActivity.viewPager.getCurrentItem());
        assertEquals("更多", text(activity, R.id.titleText));
        app().setMainPage(1);
        main.pause().resume();
        // Setting main page 1 and resuming sends the pager back to item 0, so resume reads the
        // app's main page.
        assertEquals(0, MainActivity.viewPager.getCurrentItem());

        click(activity, R.id.calculatorBtn);
        CalculatorDialog dialog = (CalculatorDialog) ShadowDialog.getLatestDialog();
        dialog.amount.setText("10000");
        dialog.yearRate.setText("12");
        dialog.period.setText("12");
        ((Spinner) dialog.findViewById(R.id.repayWaySpinner)).setSelection(2); // 按月还款、等额本息
        idle();
        // Picking item 2 of the repay way spinner sets strRepayWay to "1" and the period unit to
        // 月, once idling has run the selection callback.
        assertEquals("1", dialog.strRepayWay);
        assertEquals("月", dialog.strPeriodUnit);
        dialog.findViewById(R.id.calculateBtn).performClick();
        // The result fields start at 0.00, so a change marks the calculation done; allPay is
        // twelve payments of about 888.488, 10661.85 in all, while monRate is the first month's 1%
        // of 10000.
        waitFor(() -> !"0.00".equals(dialog.allPay.getText().toString()));
        // 10000 at 1% a month over 12 months: 888.49 a month, 100.00 interest in the first month
        assertEquals("10661.85", dialog.allPay.getText().toString());
        assertEquals("100.00", dialog.monRate.getText().toString());
        assertEquals("888.49", dialog.monPay.getText().toString());
    }
}
