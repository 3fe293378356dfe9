package bayer.samastm.cbusouth2017;

import android.content.DialogInterface;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LandTest extends AppTest {

    @Test
    public void startUpAgreesFetchesAndOpensTheMenu() throws Exception {
        Land land = launch();
        assertEquals("EULA (End-User License Agreement)", shadowOf(dialog()).getTitle().toString());
        click(dialog(), DialogInterface.BUTTON_POSITIVE);

        assertEquals("1", Globals.loadPreferences(app(), "eula_accepted"));
        assertTrue(Globals.loadPreferences(app(), "result").contains("\"may3\""));
        assertEquals(3, Globals.eMay3.size());
        assertEquals(3, Globals.inHouse.size());
        assertEquals(4, Globals.overall.size());
        assertEquals(MainActivity.class.getName(), shadowOf(land).getNextStartedActivity().getComponent().getClassName());
    }
}
