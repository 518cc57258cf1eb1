/*
 * Exercises the account and money screens end to end. Each test signs in through
 * AppTestCase.login, builds a screen with Robolectric, waits for its request replies, then checks
 * figures, list rows, toasts and the screens it starts. Small static helpers do the repeated work:
 * reading a TextView's text, following the intent a screen started to the next built screen,
 * clicking, confirming the pay-password dialog, and counting or rendering adapter rows.
 * AccountRefusalsTest imports several of these helpers. The asserted figures, such as the opening
 * available balance of 10000.00, come from server state that AppTestCase resets before each test.
 */
package com.cynelin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.allinpay.appayassistex.APPayAssistEx;
import com.cynelin.AppTestCase;
import com.cynelin.activity.member.AccountActivity;
import com.cynelin.activity.member.AddBankActivity;
import com.cynelin.activity.member.BankActivity;
import com.cynelin.activity.member.BankChoiceActivity;
import com.cynelin.activity.member.InvestBillActivity;
import com.cynelin.activity.member.LoginActivity;
import com.cynelin.activity.member.PromotionActivity;
import com.cynelin.activity.member.RechargeActivity;
import com.cynelin.activity.member.TransactionActivity;
import com.cynelin.activity.member.WithdrawalActivity;
import com.cynelin.activity.member.WithdrawalSuccessActivity;
import com.cynelin.controller.MemberController;
import com.cynelin.hry.MainActivity;
import com.cynelin.hry.R;
import com.cynelin.tool.httpclient.HttpClientHelper;
import com.cynelin.tool.pullable.PullableListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The account and money jobs, each through its screens against the stand-in server. */
public class AccountJobsTest extends AppTestCase {

    /**
     * The number of the member's bound card. Its last four digits, 3445, appear as the short
     * number "(3445)" on the money screens.
     */
    static final String CARD = "6222020200112233445";

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        // Searches from the decor view so that any id in the whole window is found.
        return text(a.getWindow().getDecorView(), id);
    }

    /** The screen that {@code from} started last, created and shown. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity removes the intent from the queue, so successive calls walk
        // through the started screens. Checking the target first makes a wrong screen fail here
        // rather than later with a missing view.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Types the trade password into the pay-password dialog and confirms. */
    static void pay(String password) {
        // Takes the most recently shown dialog, so it must be called right after the click that
        // opens the pay-password dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.payPassword)).setText(password);
        dialog.findViewById(R.id.sureBtn).performClick();
    }

    static int rows(ListView list) {
        // A list whose adapter is not yet set counts as empty, so waitFor conditions can poll it
        // before the first reply arrives.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    static View row(ListView list, int i) {
        // With no view to recycle, getView builds a fresh row from the adapter's current data, so
        // the row's texts reflect the latest reply.
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void myAccountTabShadesUntilLoginThenShowsFiguresAndOpensScreens() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // position 2 is the fragment behind the third tab.
        View tab = main.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":2").getView();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.shadeLayout).getVisibility());
        ShadowActivity shadow = shadowOf(main.get());
        // Drains the intents queued during setup, so the next one read is the one the login button
        // starts.
        while (shadow.getNextStartedActivity() != null) {
        }
        tab.findViewById(R.id.loginBtn).performClick();
        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        login();
        // The shade is checked after a pause and resume, which is where the tab is expected to
        // pick up the new sign-in and ask for the figures.
        main.pause().resume();
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.shadeLayout).getVisibility());
        waitFor(() -> "10000.00".equals(text(tab, R.id.availableBalance)));
        assertTrue(Double.parseDouble(text(tab, R.id.totalAmount)) > 10000);
        assertTrue(Double.parseDouble(text(tab, R.id.receiveAmount)) > 0);

        int[] buttons = {R.id.accountBtn, R.id.transactionBtn, R.id.bankBtn, R.id.investBillBtn, R.id.withdrawalBtn, R.id.rechargeBtn};
        Class<?>[] screens = {AccountActivity.class, TransactionActivity.class, BankActivity.class, InvestBillActivity.class,
                WithdrawalActivity.class, RechargeActivity.class};
        // buttons and screens are parallel arrays: each click must start the screen at the same
        // index.
        for (int i = 0; i < buttons.length; i++) {
            tab.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void accountDetailsShowEveryFigure() {
        login();
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        waitFor(() -> !text(account, R.id.availableBalance).isEmpty());
        assertEquals(10000, Double.parseDouble(text(account, R.id.availableBalance)), 0.001);
        int[] figures = {R.id.receiveAmount, R.id.receiveAmount2, R.id.investCount, R.id.successLoanCount, R.id.currentBalance,
                R.id.totalAmount, R.id.freeze, R.id.investAmount, R.id.loanAmount};
        for (int id : figures) {
            // Parsing each figure fails the test with a NumberFormatException if that field is
            // blank or not a number.
            Double.parseDouble(text(account, id));
        }
        assertEquals(text(account, R.id.receiveAmount), text(account, R.id.receiveAmount2));
        click(account, R.id.withdrawalBtn);
        next(account, WithdrawalActivity.class);
        click(account, R.id.rechargeBtn);
        next(account, RechargeActivity.class);
    }

    @Test
    public void transactionsComeInPagesOfTenWithMoneyOutInItsOwnColumn() throws Exception {
        login();
        // Eleven one-unit withdrawals, added to the entries the server starts with, give more than
        // one page of ten, so a second page must exist.
        for (int i = 0; i < 11; i++) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", app().getUserId_2());
            params.put("bankNum", CARD);
            params.put("amount", "1");
            params.put("type", "1");
            params.put("payPassword", PAY_PASSWORD);
            HttpClientHelper.post(MemberController.Withdrawal.url, params);
        }
        TransactionActivity screen = Robolectric.buildActivity(TransactionActivity.class).setup().get();
        PullableListView list = (PullableListView) screen.findViewById(R.id.transactionList);
        waitFor(() -> rows(list) == 10);
        View newest = row(list, 0);
        // The newest entry is a withdrawal: the money-in column stays empty and the money out
        // appears as -1.00 in amount2.
        assertEquals("", text(newest, R.id.amount));
        assertEquals("-1.00", text(newest, R.id.amount2));

        // onLoad asks for the next page as a pull-up would. idleFor advances the main looper's
        // clock by one second, so a task posted with a delay also runs.
        screen.onLoad(list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> rows(list) > 10);
        int all = rows(list);
        // Loading again past the last page must leave the row count unchanged and clear
        // hasMoreData.
        screen.onLoad(list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> !(Boolean) ReflectionHelpers.getField(list, "hasMoreData"));
        assertEquals(all, rows(list));
    }

    @Test
    public void investBillFiltersReloadFromPageOne() {
        login();
        InvestBillActivity screen = Robolectric.buildActivity(InvestBillActivity.class).setup().get();
        PullableListView list = (PullableListView) screen.findViewById(R.id.investBillList);
        waitFor(() -> rows(list) == 1);
        View bill = row(list, 0);
        assertEquals("安心宝004期", text(bill, R.id.title));
        assertEquals("1000", text(bill, R.id.amount));
        assertEquals("22.50", text(bill, R.id.hasGetProfit));

        // Switching the filter reloads from page one and replaces the rows rather than appending
        // to them. The second filter has no bills, so the list empties and hasMoreData clears.
        click(screen, R.id.button2);    // 已结清
        waitFor(() -> !(Boolean) ReflectionHelpers.getField(list, "hasMoreData"));
        assertEquals(0, rows(list));

        click(screen, R.id.button1);    // 未结清
        waitFor(() -> rows(list) == 1);
    }

    @Test
    public void bankCardsAddUseAndDelete() {
        login();
        ActivityController<BankActivity> banks = Robolectric.buildActivity(BankActivity.class).setup();
        ListView list = (ListView) banks.get().findViewById(R.id.bankList);
        waitFor(() -> rows(list) == 1);
        assertEquals("使用中", text(row(list, 0), R.id.state));

        click(banks.get(), R.id.addBankBtn);
        AddBankActivity add = next(banks.get(), AddBankActivity.class);
        Spinner spinner = (Spinner) add.findViewById(R.id.bankSpinner);
        // Both the real name and the spinner's five banks arrive in replies, so the test waits for
        // both before picking index 2.
        waitFor(() -> "张三".equals(text(add, R.id.realName)) && spinner.getCount() == 5);
        spinner.setSelection(2);    // 中国银行
        // Runs any selection callback posted to the looper before the card number is typed and
        // confirmed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) add.findViewById(R.id.bankNum)).setText("6216610200016587010");
        click(add, R.id.confirmBtn);
        waitFor(add::isFinishing);
        assertEquals("绑定成功", toast());

        // Pause and resume make the list reload; the new card now appears as row 1 and is not in
        // use.
        banks.pause().resume();
        waitFor(() -> rows(list) == 2);
        assertEquals("中国银行", text(row(list, 1), R.id.bankName));
        assertEquals("未使用", text(row(list, 1), R.id.state));

        // Calls the long-click listener directly with position 1 and id 1, then picks the use
        // button in the dialog it shows.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.useBtn).performClick();
        // Using row 1 moves the in-use mark onto it and clears the mark from row 0.
        waitFor(() -> "使用中".equals(text(row(list, 1), R.id.state)));
        assertEquals("未使用", text(row(list, 0), R.id.state));

        // Deleting row 0, the original card, leaves only the added card.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.delBtn).performClick();
        waitFor(() -> rows(list) == 1);
        assertEquals("6216610200016587010", text(row(list, 0), R.id.bankNum));
    }

    @Test
    public void withdrawalToTheChosenCardShowsItsAmount() {
        login();
        ActivityController<WithdrawalActivity> screen = Robolectric.buildActivity(WithdrawalActivity.class).setup();
        WithdrawalActivity withdrawal = screen.get();
        assertEquals("点击选择", text(withdrawal, R.id.bankName));
        click(withdrawal, R.id.bankChoiceLayout);
        BankChoiceActivity choice = next(withdrawal, BankChoiceActivity.class);
        ListView cards = (ListView) choice.findViewById(R.id.bankList);
        waitFor(() -> rows(cards) == 1);
        // Clicking the rendered row at position 0 makes the choice screen finish. The withdrawal
        // screen shows the chosen card only after it resumes.
        cards.performItemClick(row(cards, 0), 0, 0);
        assertTrue(choice.isFinishing());
        screen.pause().resume();
        assertEquals("中国工商银行", text(withdrawal, R.id.bankName));
        // The short number is the card's last four digits in brackets: CARD ends in 3445, which
        // gives "(3445)".
        assertEquals("(3445)", text(withdrawal, R.id.shortBankNum));

        ((EditText) withdrawal.findViewById(R.id.amount)).setText("1500");
        click(withdrawal, R.id.confirmBtn);
        pay(PAY_PASSWORD);
        waitFor(withdrawal::isFinishing);
        WithdrawalSuccessActivity success = next(withdrawal, WithdrawalSuccessActivity.class);
        assertEquals("1500元", text(success, R.id.amount));

        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // 10000.00 minus 1500 leaves 8500.00, and a freshly built AccountActivity must show that
        // balance.
        waitFor(() -> "8500.00".equals(text(account, R.id.availableBalance)));
    }

    /** Builds the pay stand-in's screen that {@code recharge} started and hands its answer back. */
    static String payAnswer(RechargeActivity recharge) {
        // Reading the started-for-result entry removes it from the queue; its request code must be
        // APPayAssistEx.REQUESTCODE.
        ShadowActivity.IntentForResult started = shadowOf(recharge).getNextStartedActivityForResult();
        assertEquals(APPayAssistEx.REQUESTCODE, started.requestCode);
        Activity pay = Robolectric.buildActivity(APPayAssistEx.PayActivity.class, started.intent).setup().get();
        // Feeds the pay screen's result code and intent back to recharge as its activity result.
        // Recharge answers in a dialog, and the text of that dialog's msg view is returned.
        shadowOf(recharge).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.msg);
    }

    @Test
    public void rechargeHandsTheOrderToThePayServiceAndShowsItsAnswer() {
        login();
        app().setBankName("中国工商银行");
        app().setBankNum(CARD);
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        assertEquals("(3445)", text(recharge, R.id.shortBankNum));
        EditText amount = (EditText) recharge.findViewById(R.id.amount);
        amount.setText("200.5");
        click(recharge, R.id.confirmBtn);
        pay(PAY_PASSWORD);
        // The pay screen is started only after the order reply arrives, so the test waits until
        // that start is queued.
        waitFor(() -> shadowOf(recharge).peekNextStartedActivityForResult() != null);
        assertEquals("支付失败！", payAnswer(recharge));
        // After a failed pay, the amount field must be cleared.
        assertEquals("", amount.getText().toString());

        // Setting nextPaid before the second order changes the pay screen's answer to the success
        // message asserted below.
        APPayAssistEx.nextPaid = true;
        amount.setText("100");
        click(recharge, R.id.confirmBtn);
        pay(PAY_PASSWORD);
        waitFor(() -> shadowOf(recharge).peekNextStartedActivityForResult() != null);
        assertEquals("支付请求成功！", payAnswer(recharge));

        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // The available balance is expected to stay at 10000.00 after the pay answer.
        waitFor(() -> "10000.00".equals(text(account, R.id.availableBalance)));
    }

    @Test
    public void leftScreensCloseTheirDialogsAndIgnoreLateReplies() {
        login();
        List<ActivityController<? extends Activity>> left = new ArrayList<>();
        synchronized (server) {    // the server holds every request until the screens are gone
            for (Class<? extends Activity> cls : Arrays.asList(AccountActivity.class, BankActivity.class, PromotionActivity.class)) {
                ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls).setup();
                // Reads progressDialog by reflection before finishing, so the same instance can be
                // checked after destroy.
                Dialog dialog = ReflectionHelpers.getField(screen.get(), "progressDialog");
                // Each screen is finished and destroyed while its request is still held by the
                // server, so its progress dialog must already be closed at that point.
                screen.get().finish();
                screen.pause().stop().destroy();
                assertFalse(cls.getSimpleName(), dialog.isShowing());
                left.add(screen);
            }
        }
        // Leaving the synchronized block releases the server. settle then lets the held requests
        // answer and runs their replies, which the destroyed screens must ignore: the balance
        // stays empty and the bank list has no rows.
        settle();
        assertEquals("", text(left.get(0).get(), R.id.availableBalance));
        assertEquals(0, rows((ListView) left.get(1).get().findViewById(R.id.bankList)));
    }

    @Test
    public void transactionAmountsShowUnderACommaLocale() {
        login();
        Locale locale = Locale.getDefault();
        // Under the German locale, locale-sensitive formatting would write a decimal comma, yet
        // the rows must still show a point, as in 7.50. The finally block restores the default so
        // that later tests in the JVM keep their locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            TransactionActivity screen = Robolectric.buildActivity(TransactionActivity.class).setup().get();
            ListView list = (ListView) screen.findViewById(R.id.transactionList);
            // The member's untouched history has five entries: row 0 is money in and row 3 is
            // money out.
            waitFor(() -> rows(list) == 5);
            assertEquals("7.50", text(row(list, 0), R.id.amount));
            assertEquals("-1000.00", text(row(list, 3), R.id.amount2));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void myAccountTabLeftAloneByATimeoutAfterItIsClosed() {
        login();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get(), R.id.tab3);
        shadowOf(Looper.getMainLooper()).idle();
        Object tab = main.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":2");
        // The handler is captured before the tab is destroyed, so a late reply can still be posted
        // to it afterwards.
        Handler handler = ReflectionHelpers.getField(tab, "mHandler");
        main.get().finish();
        main.pause().stop().destroy();
        settle();
        // the reply PostThread sends when the server stays silent past the timeout
        handler.obtainMessage(2016, "ConnectionTimeout").sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        // A closed tab must show nothing; ShadowToast returns null when no toast has been shown.
        assertNull(toast());
    }
}
