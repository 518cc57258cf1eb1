/*
 * Checks what the member screens refuse: empty fields, short or mismatched passwords, a wrong
 * code, a missing network and server refusals. It also checks that a code carried in a reply is
 * never used. Helpers from MemberJobsTest open screens, type into fields and click for the
 * resulting toast. withCode opens a code-taking screen with the mobile extra and a typed code.
 * forgotten opens SendMsgActivity with a method extra. filledInformation fills every information
 * field except the code.
 */
package com.cynelin.member;

import static com.cynelin.member.MemberJobsTest.click;
import static com.cynelin.member.MemberJobsTest.clickForToast;
import static com.cynelin.member.MemberJobsTest.information;
import static com.cynelin.member.MemberJobsTest.open;
import static com.cynelin.member.MemberJobsTest.pickBank;
import static com.cynelin.member.MemberJobsTest.text;
import static com.cynelin.member.MemberJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cynelin.AppTestCase;
import com.cynelin.activity.member.AuthenticationActivity;
import com.cynelin.activity.member.InformationActivity;
import com.cynelin.activity.member.LoginActivity;
import com.cynelin.activity.member.PasswordChangeActivity;
import com.cynelin.activity.member.PayPasswordChangeActivity;
import com.cynelin.activity.member.Register1Activity;
import com.cynelin.activity.member.Register2Activity;
import com.cynelin.activity.member.SendMsgActivity;
import com.cynelin.dialog.CalculatorDialog;
import com.cynelin.hry.MainActivity;
import com.cynelin.hry.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The checks the member screens make before and after posting, grouped by kind. */
public class MemberErrorsTest extends AppTestCase {

    static <T extends Activity> T withCode(Class<T> cls, String mobile, String code) {
        // The mobile number is passed as an intent extra, the way a previous screen would start
        // this one.
        T screen = open(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("mobile", mobile));
        type(screen, R.id.code, code);
        return screen;
    }

    static SendMsgActivity forgotten() {
        return open(SendMsgActivity.class, new Intent(RuntimeEnvironment.getApplication(), SendMsgActivity.class)
                .putExtra("method", "忘记登录密码"));
    }

    /** Fills the information screen except the code; the trade passwords as given. */
    static InformationActivity filledInformation(String pay1, String pay2) {
        InformationActivity info = information(MOBILE);
        pickBank(info);
        type(info, R.id.realName, "张三");
        type(info, R.id.idNum, "110101199001011234");
        type(info, R.id.bankNum, "6222020200119999999");
        type(info, R.id.password1, pay1);
        type(info, R.id.password2, pay2);
        return info;
    }

    @Test
    public void emptyFieldsAreAskedFor() {
        assertEquals("账号与密码不能为空", clickForToast(open(LoginActivity.class, null), R.id.loginBtn));
        assertEquals("请填写手机号码", clickForToast(open(Register1Activity.class, null), R.id.confirmBtn));
        assertEquals("请填写手机号码", clickForToast(forgotten(), R.id.confirmBtn));
        // Each screen checks its fields in order, so the toast names the first one that fails. On
        // Register2 that is the empty code; on the change screens, where a code is typed, it is
        // the empty password.
        assertEquals("请输入验证码", clickForToast(withCode(Register2Activity.class, MOBILE, ""), R.id.confirmBtn));
        assertEquals("请输入密码", clickForToast(withCode(PasswordChangeActivity.class, MOBILE, "123456"), R.id.confirmBtn));
        assertEquals("请输入密码", clickForToast(withCode(PayPasswordChangeActivity.class, MOBILE, "123456"), R.id.confirmBtn));
        assertEquals("姓名不能为空", clickForToast(information(MOBILE), R.id.confirmBtn));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idle runs anything the calculator dialog posted while showing, so calculate is clicked
        // on a fully set-up dialog with empty inputs.
        click(main, R.id.calculatorBtn);
        CalculatorDialog dialog = (CalculatorDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.calculateBtn).performClick();
        waitFor(() -> "请填写正确的金额、年化利率和期限".equals(toast()));
    }

    @Test
    public void mismatchedOrShortPasswordsAreRefused() {
        // Length is checked before equality: two equal three-character passwords are refused as
        // too short, and then six-character passwords differing in one digit are refused as not
        // matching.
        Activity[] screens = { withCode(Register2Activity.class, MOBILE, "123456"),
                withCode(PasswordChangeActivity.class, MOBILE, "123456"),
                withCode(PayPasswordChangeActivity.class, MOBILE, "123456") };
        for (Activity screen : screens) {
            type(screen, R.id.password1, "123");
            type(screen, R.id.password2, "123");
            assertTrue(clickForToast(screen, R.id.confirmBtn).startsWith("密码为6")); // too short
            type(screen, R.id.password1, "246810");
            type(screen, R.id.password2, "246811");
            assertEquals("两次密码不一致", clickForToast(screen, R.id.confirmBtn));
            assertFalse(screen.isFinishing());
        }
        // The information screen has its own mismatch text, checked here with every other field
        // filled.
        assertEquals("密码两次输入不一致", clickForToast(filledInformation("112233", "112234"), R.id.confirmBtn));
    }

    @Test
    public void wrongCodeIsRefused() {
        Register1Activity r1 = open(Register1Activity.class, null);
        // Asks for a code for the new number first, so the server holds a code for it to compare
        // 000000 against.
        type(r1, R.id.mobile, MemberJobsTest.NEW_MOBILE);
        clickForToast(r1, R.id.confirmBtn);
        Register2Activity r2 = withCode(Register2Activity.class, MemberJobsTest.NEW_MOBILE, "000000");
        type(r2, R.id.password1, "abc12345");
        type(r2, R.id.password2, "abc12345");
        assertEquals("验证码错误", clickForToast(r2, R.id.confirmBtn));
        assertFalse(r2.isFinishing());
        // A refused registration must not sign anyone in; assertNotEquals accepts both false and
        // null.
        assertNotEquals(Boolean.TRUE, app().getLoginStation());

        PasswordChangeActivity change = withCode(PasswordChangeActivity.class, MOBILE, "000000");
        type(change, R.id.password1, "new123456");
        type(change, R.id.password2, "new123456");
        assertEquals("验证码错误", clickForToast(change, R.id.confirmBtn));
        assertFalse(change.isFinishing());

        login();
        InformationActivity info = filledInformation("112233", "112233");
        type(info, R.id.code, "000000");
        assertEquals("验证码错误", clickForToast(info, R.id.confirmBtn)); // the server's check, not the screen's
    }

    /** A reply that still carries the code (as an older server's did) fills no field and goes into no extra. */
    @Test
    public void codeInAReplyIsNotTaken() {
        // The message carries what 2016 and a JSON object that holds a code. Message.obtain(reply)
        // gives each screen its own copy, since a handled Message may be recycled.
        Message reply = Message.obtain(null, 2016,
                "{status:'1',message:'验证码已发送',object:{method:'sendMobileMsg',code:'123456'}}");
        Register1Activity r1 = open(Register1Activity.class, null);
        type(r1, R.id.mobile, MemberJobsTest.NEW_MOBILE);
        SendMsgActivity send = forgotten();
        type(send, R.id.mobile, MOBILE);
        Activity[] screens = { r1, send, withCode(Register2Activity.class, MOBILE, ""),
                withCode(PasswordChangeActivity.class, MOBILE, ""), withCode(PayPasswordChangeActivity.class, MOBILE, "") };
        for (Activity screen : screens) {
            ((Handler) ReflectionHelpers.getField(screen, "mHandler")).handleMessage(Message.obtain(reply));
            Intent next = shadowOf(screen).getNextStartedActivity();
            // A screen that stays must leave its code field empty; a screen that moves on must not
            // put the code into the next intent.
            if (next == null) {
                assertEquals("", text(screen, R.id.code));
            } else {
                assertEquals(null, next.getStringExtra("code"));
            }
        }
    }

    @Test
    public void confirmComesBackWithoutNetwork() {
        AuthenticationActivity auth = open(AuthenticationActivity.class, null);
        // settle first lets any request the screen made at creation finish, so that only the
        // confirm click meets the missing network.
        settle();
        // A null active network makes the screen's connectivity check report no connection.
        shadowOf((ConnectivityManager) auth.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(auth, R.id.realName, "张三");
        type(auth, R.id.idNum, "110101199001011234");
        assertEquals("无网络连接", clickForToast(auth, R.id.confirmBtn));
        // After the refusal the confirm button must still be enabled, so it can be pressed again.
        assertTrue(auth.findViewById(R.id.confirmBtn).isEnabled());
    }

    @Test
    public void serverRefusalsShowItsMessage() {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.nameEdit, MOBILE);
        type(login, R.id.passwordEdit, "wrong-password");
        // Only that some toast appears is checked, because the text comes from the server.
        assertNotNull(clickForToast(login, R.id.loginBtn));
        assertFalse(login.isFinishing());
        assertNotEquals(Boolean.TRUE, app().getLoginStation());

        Register1Activity r1 = open(Register1Activity.class, null);
        type(r1, R.id.mobile, MOBILE); // already registered
        clickForToast(r1, R.id.confirmBtn);
        // Each server refusal must keep its screen open.
        assertFalse(r1.isFinishing());

        SendMsgActivity send = forgotten();
        type(send, R.id.mobile, "13700000009"); // not registered
        clickForToast(send, R.id.confirmBtn);
        assertFalse(send.isFinishing());
    }
}
