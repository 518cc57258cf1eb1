/*
 * Checks what the money and card screens refuse: local checks that stop before the pay-password
 * dialog opens, and server refusals that are shown as toasts. The tests reuse AccountJobsTest's
 * helpers. open builds any listed screen and amount types into its amount field. refused drives
 * one full confirm-and-password round, waits for the given toast and checks that no further screen
 * started.
 */
package com.cynelin.account;

import static com.cynelin.account.AccountJobsTest.CARD;
import static com.cynelin.account.AccountJobsTest.click;
import static com.cynelin.account.AccountJobsTest.pay;
import static com.cynelin.account.AccountJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.cynelin.AppTestCase;
import com.cynelin.activity.member.AddBankActivity;
import com.cynelin.activity.member.BankActivity;
import com.cynelin.activity.member.RechargeActivity;
import com.cynelin.activity.member.WithdrawalActivity;
import com.cynelin.controller.MemberController;
import com.cynelin.hry.R;
import com.cynelin.tool.httpclient.HttpClientHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** What the account and money screens refuse, before asking the server and from its answer. */
public class AccountRefusalsTest extends AppTestCase {

    /**
     * Both screens use the same amount-field and confirm-button ids, so a single loop checks both.
     */
    static final Class<?>[] MONEY_SCREENS = {WithdrawalActivity.class, RechargeActivity.class};

    @SuppressWarnings("unchecked")
    static Activity open(Class<?> screen) {
        // The cast is unchecked; callers pass only Activity subclasses.
        return Robolectric.buildActivity((Class<Activity>) screen).setup().get();
    }

    static void amount(Activity screen, String amount) {
        ((EditText) screen.findViewById(R.id.amount)).setText(amount);
    }

    @Test
    public void moneyScreensWantAnAmountAndACardBeforeThePassword() {
        login();
        for (Class<?> cls : MONEY_SCREENS) {
            Activity screen = open(cls);
            // Right after login no bank card is set. The amount check fires first, and the card
            // check fires only once an amount is given.
            click(screen, R.id.confirmBtn);
            assertEquals("请填写金额", toast());
            amount(screen, "100");
            click(screen, R.id.confirmBtn);
            assertEquals("请选择银行卡", toast());
        }
        // Both refusals happen before the pay-password dialog, so no dialog has been shown.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void rechargeTakesOnlyIsNumber1Amounts() {
        // 0.5 and 00.25 pass while 0 and 012 fail. Both 1. and .5 fail, so a point needs digits on
        // both sides, and exponent forms such as 1e3 are refused.
        for (String good : new String[] {"100", "100.5", "0.5", "00.25", "+100"}) {
            assertTrue(good, RechargeActivity.isNumber(good));
        }
        for (String bad : new String[] {"0", "012", "1.", ".5", "1.2.3", "abc", "1e3"}) {
            assertFalse(bad, RechargeActivity.isNumber(bad));
        }
        login();
        app().setBankName("中国工商银行");
        app().setBankNum(CARD);
        Activity recharge = open(RechargeActivity.class);
        amount(recharge, "012");
        click(recharge, R.id.confirmBtn);
        // A refused amount shows its toast without opening the password dialog, while a good
        // amount opens it.
        assertEquals("金额不正确", toast());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        amount(recharge, "0.5");
        click(recharge, R.id.confirmBtn);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Sends the amount with the password and waits for the server's refusal in a toast. */
    static void refused(Activity screen, String amount, String password, String message) {
        amount(screen, amount);
        click(screen, R.id.confirmBtn);
        pay(password);
        // The refusal comes from the server in a reply, so the test polls until the toast text
        // matches.
        waitFor(() -> message.equals(toast()));
        // A refused request must start no further screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void serverRefusalsAreShownAndAnUnknownCardIsForgotten() {
        login();
        for (Class<?> cls : MONEY_SCREENS) {
            app().setBankName("中国工商银行");
            app().setBankNum(CARD);
            Activity screen = open(cls);
            // A wrong trade password is refused while the known card is still set.
            refused(screen, "100", "111111", "交易密码错误");
            app().setBankNum("6222020200199999999");
            // For an unknown card number, the server's refusal also makes the screen forget the
            // card. The app's bank number becomes null and both card fields reset.
            refused(screen, "100", PAY_PASSWORD, "银行卡不存在");
            assertNull(app().getBankNum());
            assertEquals("点击选择", text(screen, R.id.bankName));
            assertEquals("", text(screen, R.id.shortBankNum));
        }
        app().setBankName("中国工商银行");
        app().setBankNum(CARD);
        // One cent above the available 10000.00 must be refused by the withdrawal screen.
        refused(open(WithdrawalActivity.class), "10000.01", PAY_PASSWORD, "余额不足");
    }

    @Test
    public void addBankWantsARealNameAndACardNumber() throws Exception {
        login();
        AddBankActivity add = Robolectric.buildActivity(AddBankActivity.class).setup().get();
        Spinner banks = (Spinner) add.findViewById(R.id.bankSpinner);
        // Waits for the replies that fill the real name and the five banks, then idles so the
        // spinner's default selection is handled.
        waitFor(() -> "张三".equals(text(add, R.id.realName)) && banks.getCount() == 5);
        shadowOf(Looper.getMainLooper()).idle();
        click(add, R.id.confirmBtn);
        assertEquals("银行卡号不能为空", toast());
        ((EditText) add.findViewById(R.id.bankNum)).setText("6222");
        click(add, R.id.confirmBtn);
        // A four-digit number is refused locally, before any request is sent.
        assertEquals("银行卡号不正确", toast());

        // Registers a second member directly, reading the sent code back with server.sentCode. The
        // new userId replaces the signed-in one, so AddBankActivity loads a member who has no real
        // name on file.
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", "13900000001");
        params.put("method", "1");
        HttpClientHelper.post(MemberController.SendMobileMsg.url, params);
        params.put("password", PASSWORD);
        params.put("code", server.sentCode("13900000001"));
        params.put("invitationCode", "");
        app().setUserId(JSON.parseObject(HttpClientHelper.post(MemberController.Register.url, params))
                .getJSONObject("object").getString("userId"));
        AddBankActivity unnamed = Robolectric.buildActivity(AddBankActivity.class).setup().get();
        waitFor(() -> "未实名".equals(text(unnamed, R.id.realName)));
        click(unnamed, R.id.confirmBtn);
        assertEquals("请先实名认证", toast());
    }

    @Test
    public void bankListRefusalClosesTheDialog() {
        open(BankActivity.class);
        // Without a login the server refuses the bank list, and the progress dialog must close
        // along with that refusal.
        waitFor(() -> "请先登录".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
