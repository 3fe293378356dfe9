package bayer.samastm.cbusouth2017;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LandTest extends AppTest {

    @Test
    public void startUpAgreesFetchesAndOpensTheMenu() {
        Land land = launch();
        assertTrue("the logo spins", land.iv1.getRotationY() > 0);
        assertEquals("EULA (End-User License Agreement)", shadowOf(dialog()).getTitle().toString());
        click(dialog(), DialogInterface.BUTTON_POSITIVE);

        assertEquals("1", Globals.loadPreferences(app(), "eula_accepted"));
        assertTrue(Globals.loadPreferences(app(), "result").contains("\"may3\""));
        assertEquals("Asha Verma", Globals.eMay3.get(0).get("name"));
        assertEquals("May 7th", Globals.eMay7.get(1).get("tag"));
        assertEquals(3, Globals.inHouse.size());
        assertEquals(4, Globals.overall.size());
        assertEquals(MainActivity.class.getName(), shadowOf(land).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineAtStartSaysSoAndAsksNothing() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Land land = Robolectric.buildActivity(Land.class).setup().get();
        pass(3000);
        assertEquals("Internet not available.", message(dialog()));
        assertNull(shadowOf(land).getLastRequestedPermission());
    }

    @Test
    public void deniedPermissionShowsNote() {
        Land land = Robolectric.buildActivity(Land.class).setup().get();
        pass(2000);
        String[] asked = shadowOf(land).getLastRequestedPermission().requestedPermissions;
        land.onRequestPermissionsResult(240, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("Note!", shadowOf(dialog()).getTitle().toString());
    }

    @Test
    public void eulaCancelIsRememberedAndClosesTheSplash() {
        Land land = launch();
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("0", Globals.loadPreferences(app(), "eula_accepted"));
        assertTrue(land.isFinishing());
    }

    @Test
    public void blankReplyFallsBackToTheCacheAndIsMailed() throws Exception {
        Globals.savePreferences(app(), "result", new String(Files.readAllBytes(data.toPath()), "UTF-8"));
        Files.write(data.toPath(), new byte[0]);
        assertEquals(MainActivity.class, home().getClass());
        assertEquals("Blank CBU South 2017", service.mails.get(0)[0]);
    }

    @Test
    public void unreachableServiceWithoutCacheSaysOhNo() {
        new File(data.getPath()).delete();
        Globals.savePreferences(app(), "eula_accepted", "1");
        launch();
        assertEquals("Oh No!", shadowOf(dialog()).getTitle().toString());
    }

    @Test
    public void anotherVersionAsksForTheUpdate() throws Exception {
        Files.write(data.toPath(), "{\"ver\": \"2.0\"}".getBytes("UTF-8"));
        Globals.savePreferences(app(), "eula_accepted", "1");
        launch();
        assertEquals("App requires Update", message(dialog()));
    }

    @Test
    public void unexpectedReplyIsATechnicalError() throws Exception {
        Files.write(data.toPath(), "{\"ver\": \"1.0\"}".getBytes("UTF-8"));
        Globals.savePreferences(app(), "eula_accepted", "1");
        launch();
        assertEquals("Technical Error", shadowOf(dialog()).getTitle().toString());
        assertEquals("Technical Error", service.mails.get(0)[0]);
    }
}
