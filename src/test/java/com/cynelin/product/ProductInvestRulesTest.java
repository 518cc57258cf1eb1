/*
 * Checks the invest screen's arithmetic and refusals by opening ProductInvestActivity with the
 * extras the detail screen hands on, typing into its amount field, and reading back the profit
 * label, the share labels, the pay dialog and the toasts. investScreen and profitFor build every
 * case here. start, text and next are shared with ProductJobsTest. Tests that reach the pay dialog
 * call login() first and type PAY_PASSWORD, so a request is made for a logged-in user.
 */
package com.cynelin.product;

import static com.cynelin.product.ProductJobsTest.next;
import static com.cynelin.product.ProductJobsTest.start;
import static com.cynelin.product.ProductJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cynelin.AppTestCase;
import com.cynelin.activity.product.InvestSuccessActivity;
import com.cynelin.activity.product.ProductInvestActivity;
import com.cynelin.hry.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The rules the invest screen rests on: the profit figures, share mode and the refusals. */
public class ProductInvestRulesTest extends AppTestCase {

    /** The invest screen as the detail screen opens it. */
    static ProductInvestActivity investScreen(String bidId, String repaymentType, String period, String unit,
            String rate, String needAmount, String isCopy, String averageInvestAmount) {
        // Title, total amount and the 100 minimum are fixed for every case, so only period, rate,
        // what is still needed and share settings vary between tests; a null averageInvestAmount
        // is passed as a null extra.
        Intent intent = new Intent().putExtra("prodTitle", "测试项目").putExtra("prodAmount", "100000")
                .putExtra("prodPeriod", period).putExtra("prodPeriodUnit", unit).putExtra("prodRate", rate)
                .putExtra("prodNeedAmount", needAmount).putExtra("prodRepaymentType", repaymentType)
                .putExtra("bidId", bidId).putExtra("minInvestAmount", "100")
                .putExtra("averageInvestAmount", averageInvestAmount).putExtra("isCopy", isCopy);
        // setup() runs the activity through create, start and resume, so its labels are already
        // filled from the extras when this returns.
        return start(ProductInvestActivity.class, intent);
    }

    /**
     * Relies on the screen recomputing the profit label as soon as the field's text changes. The
     * result is the label exactly as shown, so callers compare formatted strings, not numbers.
     */
    static String profitFor(ProductInvestActivity invest, String amount) {
        ((EditText) invest.findViewById(R.id.payEdit)).setText(amount);
        return text(invest.getWindow().getDecorView(), R.id.profit);
    }

    @Test
    public void profitIsPrincipalPlusInterestForEachRepaymentTypeAndPeriodUnit() {
        // 12000 at 1% a month over 12 months: 12000*0.01*1.01^12/(1.01^12-1) = 1066.1855 a month, *12
        assertEquals("12794.23", profitFor(investScreen("1", "按月还款、等额本息", "1", "年", "12", "64500", "false", null), "12000"));
        // 5000 at 0.9% a month: 45 interest a month over 6 months, plus the principal
        assertEquals("5270.00", profitFor(investScreen("2", "按月付息、到期还本", "6", "月", "10.8", "50000", "false", null), "5000"));
        // 2000 at 0.75% a month over 12 months: 180 interest
        assertEquals("2180.00", profitFor(investScreen("4", "一次性还款", "1", "年", "9", "1000", "false", null), "2000"));
        // 1000 at 7.2/360 % a day over 30 days: 6 interest, whatever the repayment type
        assertEquals("1006.00", profitFor(investScreen("2", "按月付息、到期还本", "30", "日", "7.2", "50000", "false", null), "1000"));
        // An empty amount leaves the label at "0.0", not "0.00", unlike every computed profit
        // above.
        assertEquals("0.0", profitFor(investScreen("1", "按月还款、等额本息", "12", "月", "12", "64500", "false", null), ""));
    }

    @Test
    public void shareModeCountsSharesOfTheAverageAmount() {
        // Logging in is needed for the pay step further down, which sends the investment for the
        // current user.
        login();
        ProductInvestActivity invest = investScreen("3", "一次性还款", "30", "日", "7.2", "20000", "true", "100");
        View root = invest.getWindow().getDecorView();
        assertEquals("最多可购买份数：", text(root, R.id.minInvestAmountText));
        // 20000 still needed at 100 a share gives 20000 / 100 = 200 shares.
        assertEquals("200份", text(root, R.id.minInvestAmountNum));
        assertEquals("投资份数：", text(root, R.id.payText));
        assertEquals(View.VISIBLE, invest.findViewById(R.id.LayoutAverageInvestAmount).getVisibility());
        // 10 shares of 100 = 1000 over 30 days at 7.2%
        assertEquals("1006.00", profitFor(invest, "10"));

        invest.findViewById(R.id.investBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // In share mode the dialog shows 10 × 100 as "￥1000.0", while a plain amount shows
        // "￥1000", so the exact string marks which path built it.
        assertEquals("￥1000.0", ((TextView) dialog.findViewById(R.id.payAmount)).getText().toString());
        ((EditText) dialog.findViewById(R.id.payPassword)).setText(PAY_PASSWORD);
        dialog.findViewById(R.id.sureBtn).performClick();
        // The pay request answers asynchronously, so the test polls until the success screen has
        // been queued rather than checking at once.
        waitFor(() -> shadowOf(invest).peekNextStartedActivity() != null);
        assertEquals("1000.0", next(invest, InvestSuccessActivity.class).getStringExtra("amount"));
    }

    @Test
    public void investIsRefused() {
        login();
        ProductInvestActivity invest = investScreen("1", "按月还款、等额本息", "12", "月", "12", "64500", "false", null);
        EditText amount = (EditText) invest.findViewById(R.id.payEdit);
        // Both an empty field and a typed 0 are refused with the same toast before any pay dialog
        // opens.
        for (String typed : new String[] { "", "0" }) {
            amount.setText(typed);
            invest.findViewById(R.id.investBtn).performClick();
            assertEquals("请填写投资数额", toast());
        }

        amount.setText("1000");
        invest.findViewById(R.id.investBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancelling the dialog only shows a toast, and the same screen can be paid from again
        // straight after.
        dialog.findViewById(R.id.cancelBtn).performClick();
        assertEquals("交易已取消", toast());

        invest.findViewById(R.id.investBtn).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.payPassword)).setText("111111");
        dialog.findViewById(R.id.sureBtn).performClick();
        // A trade password the server rejects yields this toast, and the check below confirms no
        // success screen was queued.
        waitFor(() -> "交易密码错误".equals(toast()));
        assertNull(shadowOf(invest).getNextStartedActivity());

        // A needed amount of "0" makes the bid full, so even 1000 is refused before the dialog.
        ProductInvestActivity full = investScreen("4", "按月付息、到期还本", "1", "年", "9", "0", "false", null);
        ((EditText) full.findViewById(R.id.payEdit)).setText("1000");
        full.findViewById(R.id.investBtn).performClick();
        assertEquals("投资金额已满", toast());
    }

    @Test
    public void sharesRoundDownAndALoneDecimalPointIsNoAmount() {
        // 1000 left at 400 a share: 2 shares can be bought, not 3
        ProductInvestActivity invest = investScreen("3", "一次性还款", "30", "日", "7.2", "1000", "true", "400");
        assertEquals("2份", text(invest.getWindow().getDecorView(), R.id.minInvestAmountNum));
        // A lone "." counts as no amount, both for the profit label and for the invest button's
        // check.
        assertEquals("0.0", profitFor(invest, "."));
        invest.findViewById(R.id.investBtn).performClick();
        assertEquals("请填写投资数额", toast());
    }
}
