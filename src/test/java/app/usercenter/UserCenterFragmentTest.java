package app.usercenter;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zy.elecyc.AppDriver;
import com.zy.elecyc.MainTabActivity;
import com.zy.elecyc.module.mine.ui.SettingActivity;
import com.zy.elecyc.module.user.entity.UserEntity;
import com.zy.elecyc.module.user.ui.UserLoginActivity;
import com.zy.elecyc.module.user.ui.UserLoginIntlActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import app.session.UserManager;
import app.util.PreferenceUtil;
import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The "me" tab of the main tabs, domestic (UserCenterFragment) and overseas (IntlUserCenterFragment). */
@RunWith(RobolectricTestRunner.class)
public class UserCenterFragmentTest {
    /** A 2x2 PNG, the photo the stand-in holds. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEUlEQVR4nGP4z8AARGDiPwMAHfAD/aAzCYkAAAAASUVORK5CYII=";
    private static int next;
    private final AppDriver app = new AppDriver();
    private final BackendServer backend = AppDriver.backend();
    /**
     * A new number per test, e.g. 13400000000 then 13400000001, since the backend keeps users
     * across tests.
     */
    private final String phone = String.format("1340000%04d", next++);

    @After
    public void tearDown() {
        app.close();
    }

    /** A signed-in user with one vehicle, on the "me" tab. */
    private void openMine(String locale, String areaCode, String photo, UserEntityEdit edit) {
        AppDriver.setLocale(locale);
        // The backend keys overseas users as "+<area code> <phone>", e.g. "+49 13400000003";
        // domestic ones by the bare number.
        String key = areaCode == null ? phone : "+" + areaCode + " " + phone;
        backend.addIntlUser(areaCode, phone, "secret1", "Ann");
        backend.addDevice(key, "DU" + phone, "Bike", 1, "GX-1");
        backend.setPhoto(key, photo);
        // Consent is marked given so that launch reaches MainTabActivity, as asserted below.
        PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "sp_is_agree_privacy", true);
        UserEntity user = AppDriver.signInIntl(phone, "secret1", areaCode);
        // edit runs before saving, so a test can make the cached user differ from the server's.
        edit.apply(user);
        UserManager.saveUser(user);
        // waitFor(1000) covers the splash's 1 s wait.
        app.launch().waitFor(1000);
        assertEquals(MainTabActivity.class, app.current().getClass());
        app.tap("@tab_mine");
    }

    private interface UserEntityEdit {
        void apply(UserEntity user);
    }

    @Test
    public void profileIsRefreshedFromTheServer() throws Exception {
        File photo = File.createTempFile("photo", ".png");
        Files.write(photo.toPath(), Base64.getDecoder().decode(PNG));
        // The cached user is older than the server's.
        openMine("zh-CN", null, photo.toURI().toString(), user -> {
            user.setNickname("Old");
            user.setPhoto(null);
        });

        // Name, photo and version come from the server, not the cached nickname "Old" and null
        // photo; the photo is checked by its first pixel.
        assertEquals("Ann", ((TextView) app.find("@tv_name")).getText().toString());
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) app.find("@iv_photo")).getDrawable();
        assertEquals(android.graphics.Color.RED, shown.getBitmap().getPixel(0, 0));
        assertEquals("1.0", ((TextView) app.find("@tv_current_version")).getText().toString());
    }

    @Test
    public void entriesOpenTheirPages() {
        openMine("zh-CN", null, null, user -> { });
        app.tap("个人信息");
        // Entries open H5 pages in WebViewActivity with fromNative=1 in the URL.
        assertEquals("https://h5.ebike.example/mine?fromNative=1", app.openedWebUrl());
        app.back().waitFor(1000).tap("设置");
        assertEquals(SettingActivity.class, app.current().getClass());
    }

    @Test
    public void logoutEndsTheSessionAndOpensLogin() {
        openMine("zh-CN", null, null, user -> { });
        // Kept before logout to check that the server no longer accepts it.
        String token = UserManager.getToken();

        app.tap("退出登录");

        assertEquals(UserLoginActivity.class, app.current().getClass());
        assertNull(UserManager.getUserEntity());
        // Logout must both clear the saved user and end the token on the server.
        assertFalse(backend.isTokenValid(token));
    }

    @Test
    public void overseasCarManagerCarriesTheDeviceIdThenContactLanguageAndLogout() {
        Intent locale = new Intent("android.settings.LOCALE_SETTINGS");
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "LocalePicker";
        // Robolectric resolves no activity for this intent unless one is registered, so the
        // Language entry would have nothing to start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(locale, settings);
        // en-US with area code 49 gives the overseas tab, IntlUserCenterFragment, in English.
        openMine("en-US", "49", null, user -> { });

        app.tap("My vehicle");
        // did is the device id openMine added, "DU" plus the phone.
        assertEquals("https://h5.ebike.example/device/detail?fromNative=1&did=DU" + phone, app.openedWebUrl());
        app.back().waitFor(1000).tap("Contact us");
        assertEquals("https://h5.ebike.example/customer?fromNative=1", app.openedWebUrl());
        app.back().waitFor(1000).tap("Language");
        assertEquals("android.settings.LOCALE_SETTINGS", app.outside().getAction());

        app.waitFor(1000).tap("Log out");
        // The overseas logout opens the overseas login screen.
        assertEquals(UserLoginIntlActivity.class, app.current().getClass());
        assertNull(UserManager.getUserEntity());
    }
}
