/*
 * Exercises the More tab and the screens it opens (QR code, promotion, real-name check, sign-in
 * calendar, update, about and logout) by clicking views and then checking started intents, toasts,
 * log lines and what the server returns. moreTab builds MainActivity, switches to pager item 3 and
 * finds that page's fragment by the pager's tag; next pops started intents, so tests drain those
 * left by setup first. post and register call the server through HttpClientHelper, register
 * requesting a text first so sentCode has a code to read, and loginAs uses register to put a
 * brand-new member in the app object. Sensor, log and bitmap helpers let tests shake the phone,
 * find log lines and look at loaded pictures.
 */
package com.cynelin.more;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cynelin.AppTestCase;
import com.cynelin.activity.member.AboutUsActivity;
import com.cynelin.activity.member.AuthenticationActivity;
import com.cynelin.activity.member.LoginActivity;
import com.cynelin.activity.member.LogoutActivity;
import com.cynelin.activity.member.PromotionActivity;
import com.cynelin.activity.member.QrCodeActivity;
import com.cynelin.activity.updateapp.UpdateAppActivity;
import com.cynelin.activity.updateapp.UpdateService;
import com.cynelin.controller.Constants;
import com.cynelin.controller.MemberController;
import com.cynelin.fragment.Fragment4;
import com.cynelin.hry.MainActivity;
import com.cynelin.hry.R;
import com.cynelin.tool.calendar.CalendarActivity;
import com.cynelin.tool.calendar.KCalendar;
import com.cynelin.tool.httpclient.HttpClientHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

/** The More tab's jobs, each through its screens against the stand-in server. */
public class MoreJobsTest extends AppTestCase {

    /**
     * Takes any view root, so it works on fragment views, list rows and decor views alike.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Fails first if the intent targets another screen, then opens that screen with the intent and
     * its extras.
     */
    static <T extends Activity> T open(Intent intent, Class<T> cls) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** MainActivity on its 更多 tab; returns the tab's view. */
    static View moreTab(ActivityController<MainActivity> main) {
        main.get().findViewById(R.id.tab4).performClick();
        // The click switches pages; idling lets the pager attach the page's fragment before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // android:switcher:<pager id>:<position> is the tag FragmentPagerAdapter gives its
        // fragments, so :3 is the fourth page.
        return main.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":3").getView();
    }

    static Intent next(Activity a) {
        // Null once the activity's started list is empty, which the drain loops rely on.
        return shadowOf(a).getNextStartedActivity();
    }

    static boolean logged(String tag, String message) {
        // Matches the whole message exactly under one tag; tests clear the log first so an older
        // line cannot match.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (message.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }

    /** A bitmap the image loader put in place of the placeholder, read at its centre. */
    static int shownPixel(ImageView view) {
        Drawable d = view.getDrawable();
        // Anything other than a BitmapDrawable reads as 0, so a non-zero value means a bitmap has
        // been set.
        if (!(d instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        // Reads the centre so a border or quiet zone does not decide the colour.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    static JSONObject post(String url, String... kv) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        // Keys and values alternate, so ("mobile", m, "method", "1") gives two entries; an odd
        // count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) {
            params.put(kv[i], kv[i + 1]);
        }
        JSONObject reply = JSON.parseObject(HttpClientHelper.post(url, params));
        // When status is not "1" the server's message becomes the failure text.
        assertEquals(reply.getString("message"), "1", reply.getString("status"));
        return reply.getJSONObject("object");
    }

    /** Registers a new member (invited by invitationCode) and returns its userId. */
    static String register(String mobile, String invitationCode) throws Exception {
        // A text is requested before registering so that a code exists for sentCode to read for
        // this mobile.
        post(MemberController.SendMobileMsg.url, "mobile", mobile, "method", "1");
        return post(MemberController.Register.url, "mobile", mobile, "password", "123456", "code", server.sentCode(mobile),
                "invitationCode", invitationCode).getString("userId");
    }

    /** Signs a newly registered member in, as LoginActivity does. */
    void loginAs(String mobile) throws Exception {
        // Sets the three app fields directly with no login screen involved; the member's password
        // is always 123456, from register.
        app().setUserName(mobile);
        app().setUserId(register(mobile, ""));
        app().setLoginStation(true);
    }

    static void setServerVersion(String version) {
        // Reaches the server object's private data field by reflection and edits that JSONObject
        // in place, so later version checks read the new value.
        JSONObject data = ReflectionHelpers.getField(server, "data");
        data.put("serverAppVersion", version);
    }

    static TextView dayCell(KCalendar calendar, int day) {
        // Starts at child 1, skipping the first row, and returns the first cell whose text is the
        // day number; if none matches the test fails.
        for (int r = 1; r < calendar.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) calendar.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                TextView t = (TextView) row.getChildAt(c);
                if (String.valueOf(day).equals(t.getText().toString())) {
                    return t;
                }
            }
        }
        throw new AssertionError("no day " + day);
    }

    static SensorManager sensors() {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Adds an accelerometer only when none exists, so a second call does not add another.
        if (sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
            shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        }
        return sm;
    }

    static void shake(SensorManager sm) {
        Sensor accelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A reading of 30 on the x axis, far beyond the 9.8 of gravity on z, then two seconds of
        // idling for the screen to react.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {30f, 0f, 9.8f}).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    // 1
    @Test
    public void moreTabAsksToLogInThenShowsMemberInfoAndOpensScreens() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View tab = moreTab(main);
        // Signed out, the tab shows 请登录 and hides the logout row.
        assertEquals("请登录", text(tab, R.id.userName));
        assertEquals(View.GONE, tab.findViewById(R.id.logoutLayout).getVisibility());
        // Drains whatever setup started so later pops see only what the clicks start.
        while (next(main.get()) != null) {
        }
        tab.findViewById(R.id.qrCode).performClick();
        // Signed out, the QR code button starts nothing.
        assertNull(next(main.get()));
        tab.findViewById(R.id.loginLayout).performClick();
        assertEquals(LoginActivity.class.getName(), next(main.get()).getComponent().getClassName());

        login();
        // Resuming makes the tab read the member again; the real-name state arrives with a reply,
        // hence the wait.
        main.pause().resume();
        assertEquals(MOBILE, text(tab, R.id.userName));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.logoutLayout).getVisibility());
        waitFor(() -> "已实名".equals(text(tab, R.id.ifAuthentication)));
        assertEquals("已设置", text(tab, R.id.ifSetPayPassword));
        // Loading the member info also stores the mobile in the app object.
        assertEquals(MOBILE, app().getMobile());

        int[] buttons = {R.id.qrCode, R.id.signBtn, R.id.promotionBtn, R.id.authenticationBtn, R.id.aboutUsBtn, R.id.logoutBtn};
        Class<?>[] screens = {QrCodeActivity.class, CalendarActivity.class, PromotionActivity.class,
                AuthenticationActivity.class, AboutUsActivity.class, LogoutActivity.class};
        // Each button must start the screen at the same index, so the two arrays must stay in
        // step.
        for (int i = 0; i < buttons.length; i++) {
            tab.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), next(main.get()).getComponent().getClassName());
        }
    }

    // 2
    @Test
    public void headPhotoIsCroppedUploadedAndShown() throws Exception {
        login();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View tab = moreTab(main);
        waitFor(() -> "已实名".equals(text(tab, R.id.ifAuthentication)));
        ImageView head = tab.findViewById(R.id.headView);
        head.performClick();
        // Tapping the head photo shows a popup; its gallery button starts a pick for a result.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.btn_check_from_gallery).performClick();

        ShadowActivity shadow = shadowOf(main.get());
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Returning a content URI makes the screen ask for a crop of that same URI.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());
        // The crop result carries a green 200 by 200 bitmap in its data extra.
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        // Fragment4.fileUrl is fixed when the class loads, under the storage of the first test to load it
        new File((String) ReflectionHelpers.getStaticField(Fragment4.class, "fileUrl")).getParentFile().mkdirs();
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        // Green above 200 with red below 50 means the new picture, not what was there before, is
        // shown.
        waitFor(() -> Color.green(shownPixel(head)) > 200 && Color.red(shownPixel(head)) < 50);
        // The server's record now has a head photo path under /public/upload/head/.
        String path = post(MemberController.MemberInfo.url, "userId", app().getUserId_2()).getString("memberHeadPhoto");
        assertTrue(path, path.startsWith("/public/upload/head/"));
    }

    // 3
    @Test
    public void qrCodeShowsTheServersPictureAndClosesOnTap() {
        login();
        QrCodeActivity qr = Robolectric.buildActivity(QrCodeActivity.class).setup().get();
        ImageView image = qr.findViewById(R.id.qrCode);
        // the QR code's white quiet zone in place of the blue placeholder
        waitFor(() -> shownPixel(image) != 0 && image.getDrawable().getIntrinsicWidth() == 240);
        Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Pixel (1,1) lies in the margin, which must be white.
        assertEquals(Color.WHITE, b.getPixel(1, 1));
        // Tapping the surrounding layout closes the screen.
        qr.findViewById(R.id.qrCodeRelative).performClick();
        assertTrue(qr.isFinishing());
    }

    // 4
    @Test
    public void promotionListsInvitedMembersAndSharesTheLink() throws Exception {
        // A member invited with MOBILE as code becomes the one entry on this member's list.
        register("13900000001", MOBILE);
        login();
        app().setMobile(MOBILE);
        PromotionActivity promotion = Robolectric.buildActivity(PromotionActivity.class).setup().get();
        View root = promotion.getWindow().getDecorView();
        // The counts are filled from a reply, hence the wait; investNum reads 0.
        waitFor(() -> "1".equals(text(root, R.id.promotionNum)));
        assertEquals("0", text(root, R.id.investNum));
        ListView list = promotion.findViewById(R.id.promotionList);
        assertEquals(1, list.getAdapter().getCount());
        // Builds row 0 from the adapter directly, without waiting for the list to lay it out.
        View row = list.getAdapter().getView(0, null, list);
        // The middle four digits are masked: 13900000001 becomes 139****0001.
        assertEquals("139****0001", text(row, R.id.textview2));
        assertEquals("否", text(row, R.id.textview3));

        promotion.findViewById(R.id.shareView).performClick();
        // Sharing wraps an ACTION_SEND intent in a chooser, and its text carries InvitationCode=
        // with this member's mobile.
        Intent chooser = next(promotion);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("InvitationCode=" + MOBILE));
    }

    // 5
    @Test
    public void realNameIsSubmittedOnceThenLocked() throws Exception {
        // A fresh member, so no real name has been submitted yet and the form is open.
        loginAs("13900000002");
        ActivityController<AuthenticationActivity> first = Robolectric.buildActivity(AuthenticationActivity.class).setup();
        AuthenticationActivity auth = first.get();
        // Waits until the latest dialog is no longer showing, so the form checks run after the
        // screen's opening work.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, auth.findViewById(R.id.confirmBtn).getVisibility());
        ((EditText) auth.findViewById(R.id.realName)).setText("李四");
        ((EditText) auth.findViewById(R.id.idNum)).setText("11010119900101123X");
        auth.findViewById(R.id.confirmBtn).performClick();
        waitFor(auth::isFinishing);
        // Success both finishes the screen and toasts 实名认证成功.
        assertEquals("实名认证成功", toast());

        // Reopened, the screen fills in the stored name and number, disables both fields and hides
        // the button while keeping its space.
        AuthenticationActivity again = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        waitFor(() -> "李四".equals(text(again.getWindow().getDecorView(), R.id.realName)));
        assertEquals("11010119900101123X", text(again.getWindow().getDecorView(), R.id.idNum));
        assertFalse(again.findViewById(R.id.realName).isEnabled());
        assertFalse(again.findViewById(R.id.idNum).isEnabled());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.confirmBtn).getVisibility());
    }

    // 6
    @Test
    public void calendarSignsInTodayAndMovesMonths() {
        login();
        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        KCalendar calendar = activity.findViewById(R.id.popupwindow_calendar);
        // Cells are found by today's day number, so the test follows the device date.
        LocalDate today = LocalDate.now();
        TextView todayCell = dayCell(calendar, today.getDayOfMonth());
        // Waiting for today's cell to get a background puts the colour checks after the screen's
        // loading.
        waitFor(() -> todayCell.getBackground() != null);
        int dark = activity.getResources().getColor(R.color.text_dark);
        assertEquals(dark, todayCell.getCurrentTextColor());

        // Signing in turns the button to 已签到, disables it and recolours today from text_dark to
        // title_bar.
        activity.findViewById(R.id.popupwindow_calendar_bt_enter).performClick();
        TextView enter = activity.findViewById(R.id.popupwindow_calendar_bt_enter);
        waitFor(() -> "已签到".equals(enter.getText().toString()));
        assertFalse(enter.isEnabled());
        assertEquals("签到成功", toast());
        assertEquals(activity.getResources().getColor(R.color.title_bar), todayCell.getCurrentTextColor());
        assertNotEquals(dark, todayCell.getCurrentTextColor());

        TextView month = activity.findViewById(R.id.popupwindow_calendar_month);
        activity.findViewById(R.id.popupwindow_calendar_last_month).performClick();
        LocalDate last = today.minusMonths(1);
        // The title is the year, 年, the month number without zero padding, then 月.
        assertEquals(last.getYear() + "年" + last.getMonthValue() + "月", month.getText().toString());
        assertEquals(last.getMonthValue(), calendar.getCalendarMonth());
        activity.findViewById(R.id.popupwindow_calendar_next_month).performClick();
        // One month back and two forward lands on next month.
        activity.findViewById(R.id.popupwindow_calendar_next_month).performClick();
        LocalDate nextMonth = today.plusMonths(1);
        assertEquals(nextMonth.getYear() + "年" + nextMonth.getMonthValue() + "月", month.getText().toString());
        // Checking the year as well covers the move from December into January.
        assertEquals(nextMonth.getYear(), calendar.getCalendarYear());
    }

    // 7
    @Test
    public void updateIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        moreTab(main).findViewById(R.id.updateAppBtn).performClick();
        // The update button on the tab starts UpdateAppActivity, opened here with that intent.
        UpdateAppActivity update = open(next(main.get()), UpdateAppActivity.class);
        View root = update.getWindow().getDecorView();
        // The prompt text and the enabled confirm button follow the version check reply.
        waitFor(() -> "检测到最新版本，是否更新".equals(text(root, R.id.textview1)));
        assertTrue(update.findViewById(R.id.confirm).isEnabled());
        update.findViewById(R.id.confirm).performClick();
        assertTrue(update.isFinishing());
        // Confirming finishes the screen, toasts 正在后台下载 and starts UpdateService with the download
        // URL under Key_Down_Url.
        assertEquals("正在后台下载", toast());

        Intent start = shadowOf(update).getNextStartedService();
        assertEquals(Constants.DOWNURL, start.getStringExtra("Key_Down_Url"));
        // The service is run by hand from the captured intent; startCommand(0, 1) passes flags 0
        // and start id 1.
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        Application app = RuntimeEnvironment.getApplication();
        // The finished download asks the application to open the file as an Android package.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(Constants.APPNAME + ".apk", apk.getName());
        // The downloaded file must match the resource byte for byte.
        try (InputStream in = getClass().getResourceAsStream("/stub/files/resources/app/app.apk")) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
        // After handing over the file, the service stops itself.
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());

        // With the server reporting version 1 the check finds nothing newer and leaves confirm
        // disabled.
        setServerVersion("1");
        UpdateAppActivity same = Robolectric.buildActivity(UpdateAppActivity.class).setup().get();
        waitFor(() -> "未检测到最新版本".equals(text(same.getWindow().getDecorView(), R.id.textview1)));
        assertFalse(same.findViewById(R.id.confirm).isEnabled());
    }

    // 8
    @Test
    public void aboutShowsTheVersionName() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("Ver 1.0", text(about.getWindow().getDecorView(), R.id.versionText));
    }

    // 9
    @Test
    public void logoutForgetsTheMemberAndCancelKeepsIt() {
        login();
        SharedPreferences prefs = app().getSharedPreferences(Constants.MEMORY, Context.MODE_PRIVATE);
        // Saved credentials and gesture state give logout something to remove.
        prefs.edit().putString("name", MOBILE).putString("password", PASSWORD).putString("gesturestate", "1").commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View tab = moreTab(main);
        // Drains whatever setup started so each pop below is the logout screen.
        while (next(main.get()) != null) {
        }

        tab.findViewById(R.id.logoutBtn).performClick();
        LogoutActivity cancel = open(next(main.get()), LogoutActivity.class);
        // Cancel closes the screen and leaves sign-in and the gesture state as they were.
        cancel.findViewById(R.id.cancelBtn).performClick();
        assertTrue(cancel.isFinishing());
        assertTrue(app().getLoginStation());
        assertEquals("1", prefs.getString("gesturestate", ""));

        tab.findViewById(R.id.logoutBtn).performClick();
        LogoutActivity logout = open(next(main.get()), LogoutActivity.class);
        logout.findViewById(R.id.confirmBtn).performClick();
        assertTrue(logout.isFinishing());
        // Boolean.TRUE.equals also covers a station left null after logout.
        assertFalse(Boolean.TRUE.equals(app().getLoginStation()));
        assertFalse(prefs.contains("gesturestate"));
        assertFalse(prefs.contains("password"));
        // Confirm removes gesturestate and password but keeps the saved name.
        assertEquals(MOBILE, prefs.getString("name", ""));
        // After resume the tab shows the signed-out state again.
        main.pause().resume();
        assertEquals("请登录", text(tab, R.id.userName));
        assertEquals(View.GONE, tab.findViewById(R.id.logoutLayout).getVisibility());
    }

    // error paths
    @Test
    public void emptyFieldsAndABadIdNumberAreRefused() throws Exception {
        // A fresh member, so the form is open for input.
        loginAs("13900000003");
        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        auth.findViewById(R.id.confirmBtn).performClick();
        // Empty name and empty number are refused with a toast on the click itself, so no wait is
        // needed.
        assertEquals("请输入真实姓名", toast());
        ((EditText) auth.findViewById(R.id.realName)).setText("王五");
        auth.findViewById(R.id.confirmBtn).performClick();
        assertEquals("请输入身份证", toast());
        ((EditText) auth.findViewById(R.id.idNum)).setText("123");
        auth.findViewById(R.id.confirmBtn).performClick();
        // The malformed number's toast comes later, hence the wait, and the screen stays open with
        // confirm enabled for another try.
        waitFor(() -> "身份证号格式不正确".equals(toast()));
        assertFalse(auth.isFinishing());
        assertTrue(auth.findViewById(R.id.confirmBtn).isEnabled());
    }

    @Test
    public void aSecondSignInOnOneDayIsRefused() {
        login();
        // The accelerometer must exist before the screen registers for it, so sensors() runs
        // before the activity is built.
        SensorManager sm = sensors();
        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        TextView enter = activity.findViewById(R.id.popupwindow_calendar_bt_enter);
        KCalendar calendar = activity.findViewById(R.id.popupwindow_calendar);
        waitFor(() -> dayCell(calendar, LocalDate.now().getDayOfMonth()).getBackground() != null);
        // A shake signs in, like the button.
        shake(sm);
        waitFor(() -> "已签到".equals(enter.getText().toString()));

        // A second screen reads today as already signed: the button shows 已签到 and is disabled, and
        // today is drawn in title_bar.
        CalendarActivity again = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        TextView enterAgain = again.findViewById(R.id.popupwindow_calendar_bt_enter);
        waitFor(() -> "已签到".equals(enterAgain.getText().toString()));
        assertFalse(enterAgain.isEnabled());
        KCalendar history = again.findViewById(R.id.popupwindow_calendar);
        assertEquals(again.getResources().getColor(R.color.title_bar),
                dayCell(history, LocalDate.now().getDayOfMonth()).getCurrentTextColor());
        // The log is cleared so only the second shake's line can match; the server's refusal is
        // logged as status出错.
        ShadowLog.clear();
        shake(sm);
        waitFor(() -> logged("CalendarActivity", "status出错"));
    }

    @Test
    public void aServerVersionThatIsNotANumberOffersNoUpdate() {
        // A version with a dot is not an integer; the screen logs 版本号只能为整数 and leaves its checking
        // text and disabled confirm untouched.
        setServerVersion("2.0");
        ShadowLog.clear();
        UpdateAppActivity update = Robolectric.buildActivity(UpdateAppActivity.class).setup().get();
        waitFor(() -> logged("UpdateAppActivity", "版本号只能为整数"));
        assertEquals("正在检测新版本…", text(update.getWindow().getDecorView(), R.id.textview1));
        assertFalse(update.findViewById(R.id.confirm).isEnabled());
    }

    @Test
    public void aHeadPhotoUploadThatFailsOrCannotStartLeavesNoSpinner() {
        login();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View tab = moreTab(main);
        waitFor(() -> "已实名".equals(text(tab, R.id.ifAuthentication)));
        // Makes sure the folder for the cropped photo exists before any crop result arrives.
        new File((String) ReflectionHelpers.getStaticField(Fragment4.class, "fileUrl")).getParentFile().mkdirs();
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // refused by the server, a crop without an inline bitmap, no network
        Intent[] crops = { new Intent().putExtra("data", photo), new Intent().putExtra("crop", "true"),
                new Intent().putExtra("data", photo) };
        // User id 0 makes the server refuse the first upload.
        app().setUserId("0");
        ShadowActivity shadow = shadowOf(main.get());
        // Each case repeats the full pick and crop round through the popup.
        for (int i = 0; i < crops.length; i++) {
            if (i == 2) {
                // The third case drops the active network before picking.
                shadowOf((ConnectivityManager) main.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            }
            tab.findViewById(R.id.headView).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.btn_check_from_gallery).performClick();
            shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://media/external/images/media/7")));
            shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, crops[i]);
            settle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // After each case no dialog may be left showing, whether the upload was refused, had
            // no bitmap to send, or had no network.
            assertTrue("case " + i, dialog == null || !dialog.isShowing());
        }
        // The last toast is the third case's network message.
        assertEquals("无网络连接", toast());
    }
}
