/*
 * Exercises the home tab of the main screen for a signed-in user whose vehicles are registered on
 * the test backend. It covers status, location and map, messages and faults, vehicle switching,
 * server commands, share tips, expiry, the tile links and loss of the session. Most tests register
 * a user and devices with signIn, seed backend state, then start MainTabActivity directly with
 * openHome; one test goes through the real login page. Assertions check both what the screen shows
 * and what the backend recorded, with waitFor advancing time past delays and polls.
 */
package home;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.zy.elecyc.AppDriver;
import com.zy.elecyc.MainTabActivity;
import com.zy.elecyc.common.bluetooth.event.ConnectEvent;
import com.zy.elecyc.module.home.ui.MapRuns;
import com.zy.elecyc.module.home.ui.MyLocationActivity;
import com.zy.elecyc.module.home.ui.NaviSelectPositionActivity;
import com.zy.elecyc.module.system.ui.WebViewActivity;
import com.zy.elecyc.module.user.ui.NoDeviceActivity;
import com.zy.elecyc.module.user.ui.UserLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.repair.RepairStationMapFragment;
import app.session.UserManager;
import app.usercenter.UserCenterFragment;
import app.util.PreferenceUtil;
import backend.BackendServer;
import bus.EventBus;
import command.CommandFactory;
import repository.DeviceRepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private final AppDriver app = new AppDriver();
    private final BackendServer backend = AppDriver.backend();

    @Before
    public void setUp() {
        AppDriver.setLocale("zh-CN");
    }

    @After
    public void tearDown() {
        app.close();
    }

    /** A signed-in user (as the login saves it) with the given vehicles, named "Car 1", "Car 2", ... */
    private void signIn(String phone, String... dids) {
        // Every user gets the password 123456. Devices are type 1 with models GX-1, GX-2 and so
        // on, in the order given.
        backend.addUser(phone, "123456", "Rider");
        for (int i = 0; i < dids.length; i++) {
            backend.addDevice(phone, dids[i], "Car " + (i + 1), 1, "GX-" + (i + 1));
        }
        // Saves the session as a login would, without going through the login UI.
        AppDriver.signIn(phone, "123456");
    }

    private MainTabActivity openHome() {
        // Starting MainTabActivity directly skips the splash and login pages.
        app.start(new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class));
        return (MainTabActivity) app.current();
    }

    @Test
    public void signInLandsOnHomeWithFirstVehicleStatusAndTheOtherTabs() {
        backend.addUser("13910000001", "123456", "Rider");
        backend.addDevice("13910000001", "DH0101", "E-Bike One", 1, "GX-1");
        backend.addDevice("13910000001", "DH0102", "E-Bike Two", 1, "GX-2");
        // A voltage of 52.3 is shown on the card as 52.3V.
        backend.setStatus("DH0101", "vol", 52.3);
        backend.setLocation("DH0101", 30.27, 120.15, "杭州市", "文三路1号");
        backend.addMessage("DH0101", 1, "车辆已设防");
        // This scu state, with the first flag 1 and the rest 0, is shown as the fault prompt
        // checked below.
        backend.setScu("DH0101", "1", "0", "0", "0");
        PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "sp_is_agree_privacy", true);
        // Granting location up front keeps a permission request from getting in the way of the
        // map.
        MapRuns.grantLocation();
        app.launch().waitFor(1000);
        assertEquals(UserLoginActivity.class, app.current().getClass());
        app.type("@et_phone", "13910000001").type("请输入密码", "123456").tap("@ll_agreement").tap("立即登录");

        MainTabActivity main = (MainTabActivity) app.current();
        assertTrue(main.getTabFragments().get(0).isVisible());
        assertTrue(app.has("E-Bike One"));
        assertTrue(app.has("52.3V"));
        // City and street are shown joined with no space.
        assertTrue(app.has("杭州市文三路1号"));
        AMap map = ((MapView) app.find("@map_view")).getMap();
        // One marker, and the camera centred on the vehicle's latitude.
        assertEquals(1, map.getMarkers().size());
        assertEquals(30.27, map.getCameraPosition().target.latitude, 1e-9);
        assertTrue(app.has("已设防"));
        assertTrue(app.has("车辆已设防"));
        assertTrue(app.has("车辆存在故障，点击检测"));
        // The first vehicle becomes the target of commands.
        assertEquals("DH0101", CommandFactory.getInstance().getDeviceId());

        app.tap("@tab_repair");
        assertTrue(main.getTabFragments().get(1) instanceof RepairStationMapFragment);
        assertTrue(main.getTabFragments().get(1).isVisible());
        app.tap("@tab_mine");
        Fragment mine = main.getTabFragments().get(2);
        assertTrue(mine instanceof UserCenterFragment && mine.isVisible());
        // Switching to another tab leaves the home fragment not visible.
        assertFalse(main.getTabFragments().get(0).isVisible());
    }

    @Test
    public void switchingVehicleShowsTheSecondOnesStatus() {
        signIn("13910000002", "DH0201", "DH0202");
        backend.setStatus("DH0202", "vol", 60.5);
        openHome();
        // Tapping the current vehicle's name opens the switch dialog; picking Car 2 closes it and
        // loads that vehicle's status.
        app.tap("Car 1");
        assertTrue(app.has("切换车辆"));
        app.tap("Car 2");

        assertNull(app.dialog());
        assertTrue(app.has("Car 2"));
        assertTrue(app.has("60.5V"));
        assertEquals("DH0202", CommandFactory.getInstance().getDeviceId());
        // The selection holds over a reload (every resume reloads the list).
        app.tap("@tab_mine").tap("@tab_home");
        assertTrue(app.has("Car 2"));
    }

    @Test
    public void lockOverTheServerThenTheNextStatusShowsItLocked() {
        signIn("13910000003", "DH0301");
        // Lock 0 shows the unarmed label, 已撤防.
        backend.setStatus("DH0301", "lock", 0);
        openHome();
        assertTrue(app.has("已撤防"));

        app.tap("已撤防");
        // The tap sends the lock to the server at once while a dialog waits. Within 5 s a status
        // poll shows it armed and the dialog closes.
        assertEquals(1, backend.deviceStatus("DH0301").get("lock").getAsInt());
        assertTrue(app.describe().contains("== dialog"));
        app.waitFor(5000);
        assertTrue(app.has("已设防"));
        assertNull(app.dialog());
    }

    @Test
    public void powerAndFindCarGoOverTheServerWhileTheVehicleIsOnline() {
        signIn("13910000004", "DH0401");
        openHome();
        // The switch is clicked on its view; after 5 s the server holds acc 1 and the switch is
        // checked.
        app.find("@switch_enable").performClick();
        app.settle().waitFor(5000);
        assertEquals(1, backend.deviceStatus("DH0401").get("acc").getAsInt());
        assertTrue(((android.widget.Checkable) app.find("@switch_enable")).isChecked());

        app.waitFor(1000).tap("寻车");
        assertEquals("发送成功", app.toast());
        // Finding the car records lastFindTime in the backend's device status.
        assertTrue(backend.deviceStatus("DH0401").has("lastFindTime"));
    }

    @Test
    public void vehicleOfflineOver4gTakesNoServerCommand() {
        signIn("13910000005", "DH0501");
        backend.setStatus("DH0501", "lock", 0);
        // Offline with lock 0, the tap neither opens a dialog nor changes the server's lock.
        backend.setStatus("DH0501", "online", 0);
        openHome();
        app.tap("已撤防");
        assertNull(app.dialog());
        assertEquals(0, backend.deviceStatus("DH0501").get("lock").getAsInt());
    }

    @Test
    public void shareTipShowsDialogAndBannerThatOpenTheReceivePage() {
        signIn("13910000006", "DH0601");
        // The tip's HTML bold tag shows as plain text; its rid is 77.
        backend.setShareTip("13910000006", 77, 1, "好友<b>Ann</b>向您共享了车辆");
        openHome();
        assertTrue(app.has("共享车辆"));
        assertTrue(app.has("好友Ann向您共享了车辆"));
        app.tap("@tv_cancel");
        assertNull(app.dialog());
        // Dismissing the dialog leaves the @ll_fence banner, whose 去处理 opens the receive page.
        assertTrue(app.has("@ll_fence"));

        app.waitFor(1000).tap("去处理");
        assertEquals(WebViewActivity.class, app.current().getClass());
        assertTrue(app.current().getIntent().getStringExtra("extra_url").contains("/device/receiveCar?fromNative=1&rid=77"));
    }

    @Test
    public void expiredVehicleDisablesControlsAndTheRenewalDialogShowsOnce() {
        signIn("13910000007", "DH0701");
        // -1 days left makes the vehicle expired.
        backend.setExpireDays("DH0701", -1);
        openHome();
        // The renewal dialog comes first, once per vehicle.
        assertTrue(app.describe().contains("您爱车“Car 1” 智能中控流量需要续费了!"));
        app.tap("@iv_close");
        // The controls are disabled, and the renewal line shows the negative day count as it is.
        assertFalse(app.tapTarget("已设防").isEnabled());
        assertFalse(app.tapTarget("寻车").isEnabled());
        assertFalse(app.find("@switch_enable").isEnabled());
        assertFalse(app.tapTarget("电子围栏").isEnabled());
        assertFalse(app.tapTarget("行驶轨迹").isEnabled());
        assertTrue(app.has("流量还剩-1天到期，立即续费"));
        // Leaving and coming back reloads the home, but the renewal dialog does not show again.
        app.tap("@tab_mine").tap("@tab_home");
        assertNull(app.dialog());
    }

    @Test
    public void tilesOpenLocationFenceTrackAndNavigationPages() {
        signIn("13910000008", "DH0801");
        // Re-adds DH0801 as type 2 with a JL model, the kind of vehicle the navigation tile below
        // is for.
        backend.addDevice("13910000008", "DH0801", "Car 1", 2, "JL-1");
        MapRuns.grantLocation();
        openHome();
        app.tap("车辆位置");
        assertEquals(MyLocationActivity.class, app.current().getClass());
        assertEquals("DH0801", app.current().getIntent().getStringExtra("extra_did"));
        // Each back returns home, and the wait lets it resume before the next tap.
        app.back();
        app.waitFor(1000).tap("电子围栏");
        assertTrue(app.current().getIntent().getStringExtra("extra_url").contains("/fence/list?fromNative=1&did=DH0801"));
        app.back();
        app.waitFor(1000).tap("行驶轨迹");
        assertTrue(app.current().getIntent().getStringExtra("extra_url").contains("/track/list?fromNative=1&did=DH0801"));
        app.back();
        // Ride navigation is a tile once a JieLi vehicle is verified over Bluetooth (as BleManager reports it).
        assertFalse(app.has("蓝牙导航"));
        EventBus.getDefault().post(ConnectEvent.VERIFY_SUCCESS);
        app.waitFor(1000).tap("蓝牙导航");
        assertEquals(NaviSelectPositionActivity.class, app.current().getClass());
    }

    @Test
    public void faultAndMessagePollsGoOnAfterARequestFails() {
        signIn("13910000012", "DH1201");
        openHome();
        app.waitFor(1000);
        assertFalse(app.has("车辆存在故障，点击检测"));
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, requests fail; the saved network is restored after one failed
        // poll of each.
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        app.waitFor(5000); // one poll of each fails
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(online);
        // The fault and the message are added only after the network returns, so seeing them
        // proves the polls kept running.
        backend.setScu("DH1201", "1", "0", "0", "0");
        backend.addMessage("DH1201", 1, "车辆已设防");
        app.waitFor(5000);
        assertTrue(app.has("车辆存在故障，点击检测"));
        assertTrue(app.has("车辆已设防"));
    }

    @Test
    public void aHomePageCopyOutsideTheTabsLeavesQuietly() {
        signIn("13910000013", "DH1301");
        MainTabActivity main = openHome();
        // A HomeFragment added straight onto the content view, not as a tab.
        HomeFragment copy = new HomeFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, copy).commitNow();
        assertFalse(EventBus.getDefault().isRegistered(copy)); // no vehicle event reaches a page without a view model
        app.settle();
        // After settling it has removed itself, and the main screen is still current.
        assertFalse(copy.isAdded());
        assertEquals(main, app.current());
    }

    @Test
    public void noVehicleMovesToTheNoDevicePage() {
        // With no dids the user has no vehicle, so the main screen hands over to the no-device
        // page, and back from there leaves no activity.
        signIn("13910000009");
        app.start(new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class));
        assertEquals(NoDeviceActivity.class, app.current().getClass());
        app.back();
        assertNull(app.current());
    }

    @Test
    public void signInRunningOutShowsTheDialogThenTheLoginPage() {
        signIn("13910000011", "DH1101");
        openHome();
        // Logging out on the server through the repository ends the token. Within 5 s a request
        // hits it and the expired-session dialog shows.
        new DeviceRepository().logout().blockingFirst();
        app.waitFor(5000);
        assertEquals(MainTabActivity.class, app.current().getClass());
        assertTrue(app.has("登录已失效，请重新登录"));
        app.tap("确定");
        assertEquals(UserLoginActivity.class, app.current().getClass());
        // Confirming clears the token and opens login.
        assertNull(UserManager.getToken());
    }

    @Test
    public void overseasHomeShowsTheKeyShareTip() {
        // Under en-US the home uses the overseas fragments, and share type 2 is the key tip.
        AppDriver.setLocale("en-US");
        signIn("13910000010", "DH1001");
        backend.setShareTip("13910000010", 78, 2, "Ann shared a key");
        MainTabActivity main = openHome();
        // Tabs 0 and 2 are the overseas variants, and the current device is the only vehicle.
        assertTrue(main.getTabFragments().get(0) instanceof HomePageIntlFragment);
        assertTrue(main.getTabFragments().get(2) instanceof app.usercenter.IntlUserCenterFragment);
        assertEquals("DH1001", main.getCurrentDeviceId());
        assertTrue(app.has("Ann shared a key"));
        app.tap("@tv_cancel");
        assertTrue(app.has("@ll_share_tip"));
    }
}
