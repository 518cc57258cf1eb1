/*
 * Drives the product flows through real activities under Robolectric: the home page's hot bid and
 * turning banner, the product list's paging and pull-to-refresh, detail handing on to login or
 * invest, paying with the trade password through to the success screen, and the guarantee screen.
 * Server replies arrive asynchronously, so tests poll with waitFor and advance the paused main
 * looper with idle. Started activities are taken from Robolectric's queue with next, one per call,
 * so assertions must follow the order in which screens were opened. invest() posts straight to the
 * confirm endpoint to change a bid behind the UI.
 */
package com.cynelin.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynelin.AppTestCase;
import com.cynelin.activity.member.LoginActivity;
import com.cynelin.activity.product.GuaranteeActivity;
import com.cynelin.activity.product.InvestSuccessActivity;
import com.cynelin.activity.product.ProductDetailActivity;
import com.cynelin.activity.product.ProductInvestActivity;
import com.cynelin.controller.Constants;
import com.cynelin.controller.ProductController;
import com.cynelin.hry.MainActivity;
import com.cynelin.hry.R;
import com.cynelin.tool.httpclient.HttpClientHelper;
import com.cynelin.tool.listview.Bean;
import com.cynelin.tool.picviewer.imagedemo.ItemEntity;
import com.cynelin.tool.pullable.PullableListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The product jobs, each through its screens against the stand-in server. */
public class ProductJobsTest extends AppTestCase {

    static String text(View root, int id) {
        // Fails with a NullPointerException when no view under root has this id, and with a
        // ClassCastException when the view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void idle(long ms) {
        // Moves the paused main looper's clock forward, running every task posted with a delay up
        // to then, such as the banner's 3000 ms turn or the list's refresh delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Intent next(Activity from, Class<?> cls) {
        // Takes the next queued intent off the activity's queue, so a second call sees the one
        // after it. It throws a NullPointerException if nothing was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static Intent bid(String bidId) {
        return new Intent().putExtra("bidId", bidId);
    }

    /** The main screen's page that holds the view with this id. */
    static View page(int id) {
        // Reads the static MainActivity.viewPager, so it searches whichever pager was last stored
        // there and returns the first page whose tree holds the id.
        for (int i = 0; i < MainActivity.viewPager.getChildCount(); i++) {
            View page = MainActivity.viewPager.getChildAt(i);
            if (page.findViewById(id) != null) {
                return page;
            }
        }
        throw new AssertionError("no page with that view");
    }

    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and the meta state is 0, which is enough for the
        // views' touch handling here.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // The event goes back to the pool, so it must not be used after this.
        e.recycle();
    }

    static void drag(View v, float x1, float y1, float x2, float y2) {
        // Down, then a move to the midpoint, then a move to the end, then up. Swiping from x 200
        // to 100 thus moves through 150 then 100, giving the listener two steps of motion.
        touch(v, MotionEvent.ACTION_DOWN, x1, y1);
        touch(v, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
        touch(v, MotionEvent.ACTION_MOVE, x2, y2);
        touch(v, MotionEvent.ACTION_UP, x2, y2);
    }

    static int replies(String tag) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Counts only messages exactly equal to "success" under the tag, so it counts server
            // replies the fragment logged and ignores its other lines.
            n += "success".equals(item.msg) ? 1 : 0;
        }
        return n;
    }

    static void invest(String userId, String bidId, String amount) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("bidId", bidId);
        params.put("password", PAY_PASSWORD);
        params.put("amount", amount);
        // Used to change a bid's progress outside the screens, so a later refresh has something
        // new to show.
        HttpClientHelper.post(ProductController.confirmInvest.url, params);
    }

    @Test
    public void homeShowsHotBidTurnsBannerAndOpensDetail() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View home = page(R.id.viewflow);
        // The hot bid is filled in by a reply, so the test waits for the title before checking any
        // field.
        waitFor(() -> text(home, R.id.productTitle).length() > 0);
        assertEquals("稳盈宝001期", text(home, R.id.productTitle));
        assertEquals("￥ 100000", text(home, R.id.productAmount));
        assertEquals("12月", text(home, R.id.productPeriod));
        assertEquals("12%", text(home, R.id.productRate));
        assertEquals("35.5%", text(home, R.id.prodLoanSchedule));
        // The 35.5% schedule shows as 36 on the progress bar, so the bar gets the rounded value,
        // not a truncated 35.
        assertEquals(36, ((ProgressBar) home.findViewById(R.id.productProgressBarF1)).getProgress());
        assertEquals("按月还款、等额本息", text(home, R.id.productBuyStyle));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.isGuaranteeLayout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.loadingShadeLayout).getVisibility());

        ViewGroup flow = (ViewGroup) home.findViewById(R.id.viewflow);
        // Content descriptions "1" to "3" name the three banner pages. The test shows one timed
        // turn goes 1 to 2, a leftward drag goes 2 to 3, and the next turn wraps 3 back to 1.
        assertEquals("1", flow.getChildAt(0).getContentDescription());
        idle(3000);
        assertEquals("2", flow.getChildAt(0).getContentDescription());
        drag(flow, 200, 50, 100, 50);
        assertEquals("3", flow.getChildAt(0).getContentDescription());
        idle(3000);
        assertEquals("1", flow.getChildAt(0).getContentDescription());

        home.findViewById(R.id.investBtn).performClick();
        assertEquals("1", next(main, ProductDetailActivity.class).getStringExtra("bidId"));
    }

    @Test
    public void productListPagesRefreshesAndOpensDetail() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final PullableListView list = (PullableListView) page(R.id.productList).findViewById(R.id.productList);
        // FragmentPagerAdapter tags each page as "android:switcher:" plus the pager id and
        // position, so this finds the list page's fragment at position 1. The wrapper below counts
        // load calls and still passes them on to it.
        final PullableListView.OnLoadListener fragment2 = (PullableListView.OnLoadListener) ((FragmentActivity) main)
                .getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":1");
        final int[] loads = { 0 };
        list.setOnLoadListener(v -> {
            loads[0]++;
            fragment2.onLoad(v);
        });
        // The first page holds five bids, and rows are then built through the adapter to check
        // them one by one.
        waitFor(() -> list.getCount() == 5);
        View preRelease = list.getAdapter().getView(0, null, list);
        assertEquals("新手专享005期", text(preRelease, R.id.prodTitle));
        assertEquals(View.VISIBLE, preRelease.findViewById(R.id.LayoutPreReleaseTime).getVisibility());
        View open = list.getAdapter().getView(1, null, list);
        assertEquals(R.drawable.c36, shadowOf(open.findViewById(R.id.loanSchedule).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, open.findViewById(R.id.guaranteeName).getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.guaranteeName).getVisibility());

        // A pre-release bid only toasts and opens nothing, while the open bid at position 1 opens
        // its detail.
        list.performItemClick(preRelease, 0, 0);
        assertEquals("预发布中", toast());
        assertNull(shadowOf(main).getNextStartedActivity());
        list.performItemClick(open, 1, 1);
        assertEquals("1", next(main, ProductDetailActivity.class).getStringExtra("bidId"));

        // pull to refresh shows the bid as it now stands
        invest("1", "1", "10000");
        // A downward pull of 290 px on the list's parent starts the refresh, and idling 1100 ms
        // lets the refresh delay pass.
        drag((View) list.getParent(), 100, 10, 100, 300);
        idle(1100);
        waitFor(() -> "45.5".equals(((Bean) list.getItemAtPosition(1)).getText7()));
        assertEquals(5, list.getCount());

        // the end of the list asks for page 2, which comes back empty: no more requests after it
        int before = replies("Fragment2");
        // Showing the last row asks for page 2 once, and loads goes to 1.
        list.setSelection(4);
        idle(50);
        assertEquals(1, loads[0]);
        idle(1100);
        waitFor(() -> replies("Fragment2") == before + 1);
        // Laying out again with the last row still shown would ask for another page if more were
        // expected. loads staying at 1 and the count staying at 5 show the empty page 2 ended
        // paging.
        list.requestLayout();
        idle(1100);
        assertEquals(1, loads[0]);
        assertEquals(5, list.getCount());
    }

    @Test
    public void detailHandsTheBidOnOrAsksForLogin() {
        ProductDetailActivity detail = start(ProductDetailActivity.class, bid("3"));
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.prodTitle).length() > 0);
        assertEquals(View.GONE, detail.findViewById(R.id.guaranteeLayout).getVisibility());
        // Without a login the invest button opens the login screen instead of the invest screen.
        detail.findViewById(R.id.investBtn).performClick();
        next(detail, LoginActivity.class);

        login();
        detail.findViewById(R.id.investBtn).performClick();
        Intent invest = next(detail, ProductInvestActivity.class);
        String[][] extras = { { "prodTitle", "短期宝003期" }, { "prodAmount", "20000" }, { "prodPeriod", "30" },
                { "prodPeriodUnit", "日" }, { "prodRate", "7.2" }, { "prodNeedAmount", "20000" },
                { "prodRepaymentType", "一次性还款" }, { "bidId", "3" }, { "minInvestAmount", "100" },
                { "averageInvestAmount", "100" }, { "isCopy", "true" } };
        for (String[] extra : extras) {
            // The key is passed as the failure message, so a mismatch names which extra was wrong.
            assertEquals(extra[0], extra[1], invest.getStringExtra(extra[0]));
        }

        ProductDetailActivity guaranteed = start(ProductDetailActivity.class, bid("2"));
        // Bid 2 has a guarantor, so its guarantee block becomes visible once the reply arrives,
        // and its button hands on the same bidId.
        waitFor(() -> guaranteed.findViewById(R.id.guaranteeLayout).getVisibility() == View.VISIBLE);
        assertEquals("示例融资担保有限公司", text(guaranteed.getWindow().getDecorView(), R.id.guaranteeName));
        guaranteed.findViewById(R.id.guaranteeBtn).performClick();
        assertEquals("2", next(guaranteed, GuaranteeActivity.class).getStringExtra("bidId"));

        ProductDetailActivity preRelease = start(ProductDetailActivity.class, bid("5"));
        // Bid 5 is pre-release: its button shows that state and is disabled rather than refusing
        // on click.
        waitFor(() -> "预发布中".equals(text(preRelease.getWindow().getDecorView(), R.id.investBtn)));
        assertFalse(preRelease.findViewById(R.id.investBtn).isEnabled());
    }

    @Test
    public void investPaysWithTradePasswordAndReturnsHome() {
        login();
        ProductDetailActivity detail = start(ProductDetailActivity.class, bid("1"));
        waitFor(() -> detail.findViewById(R.id.investBtn).isEnabled() && text(detail.getWindow().getDecorView(), R.id.prodTitle).length() > 0);
        detail.findViewById(R.id.investBtn).performClick();
        // The invest screen is started from the very intent the detail screen queued, so it sees
        // exactly the extras it was handed.
        ProductInvestActivity invest = start(ProductInvestActivity.class, next(detail, ProductInvestActivity.class));
        View root = invest.getWindow().getDecorView();
        waitFor(() -> text(root, R.id.memberBalance).length() > 0);
        assertEquals("10000.00", text(root, R.id.memberBalance));
        ((EditText) invest.findViewById(R.id.payEdit)).setText("1000");
        // 1000 in bid 1 at 1% a month over 12 equal instalments is 88.849 a month, times 12 gives
        // 1066.19, which is 1/12 of the 12000 case in ProductInvestRulesTest.
        assertEquals("1066.19", text(root, R.id.profit));

        invest.findViewById(R.id.investBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("￥1000", ((TextView) dialog.findViewById(R.id.payAmount)).getText().toString());
        ((EditText) dialog.findViewById(R.id.payPassword)).setText(PAY_PASSWORD);
        dialog.findViewById(R.id.sureBtn).performClick();
        waitFor(() -> shadowOf(invest).peekNextStartedActivity() != null);
        Intent success = next(invest, InvestSuccessActivity.class);
        assertEquals("1000", success.getStringExtra("amount"));
        assertEquals("1066.19", success.getStringExtra("profit"));

        InvestSuccessActivity done = start(InvestSuccessActivity.class, success);
        assertEquals("1000元", text(done.getWindow().getDecorView(), R.id.amount));
        done.findViewById(R.id.backBtn).performClick();
        // Back from the success screen reopens MainActivity with FLAG_ACTIVITY_CLEAR_TOP and
        // leaves the app's main page set to 1.
        assertTrue((next(done, MainActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(1, app().getMainPage());
    }

    @Test
    public void guaranteeShowsCompanyAndItsPictures() {
        GuaranteeActivity guarantee = start(GuaranteeActivity.class, bid("2"));
        View root = guarantee.getWindow().getDecorView();
        waitFor(() -> text(root, R.id.name).length() > 0);
        assertEquals("示例融资担保有限公司", text(root, R.id.name));
        assertEquals("91110000MA0000001A", text(root, R.id.no));
        assertEquals("李四", text(root, R.id.legalRepresentative));
        assertEquals("北京市朝阳区示例路1号", text(root, R.id.address));
        assertEquals("为本项目借款本息提供全额连带责任担保。", text(root, R.id.description));
        ListView pictures = (ListView) guarantee.findViewById(R.id.listview);
        assertEquals(2, pictures.getCount());
        // Position 1 holds the contract pictures, whose first address is ROOT_IP plus the image
        // path.
        ItemEntity contract = (ItemEntity) pictures.getItemAtPosition(1);
        assertEquals("合作合同:", contract.getTitle());
        assertEquals(Constants.ROOT_IP + "/resources/images/guarantee/contract1.png", contract.getImageUrls().get(0));
    }

    @Test
    public void aRefusalOrNoNetworkTakesTheSpinnerDown() {
        // Bid 1 has no guarantor, so the refusal toast must arrive and the loading dialog must be
        // closed.
        start(GuaranteeActivity.class, bid("1"));
        waitFor(() -> "该项目无担保机构".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PullableListView list = (PullableListView) page(R.id.productList).findViewById(R.id.productList);
        waitFor(() -> list.getCount() == 5);
        // Clearing the active network makes the next pull-to-refresh fail with the no-network
        // toast, and the spinner must still be taken down.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        drag((View) list.getParent(), 100, 10, 100, 300);
        idle(1100);
        assertEquals("无网络连接", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
