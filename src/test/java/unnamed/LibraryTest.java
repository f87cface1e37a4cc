/*
 * Tests the library calls inside the running emulator. setJadProperty edits MicroEmulator's JAD
 * attributes through reflection and clears Authorize's cached parameters, so the next Authorize
 * call reads them again. Other tests cover ParamLoader's split and key subtraction, patching part
 * of a record, and a blocking form. The last test checks Connector's handling of URL schemes.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.jar.Attributes;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.device.ui.CommandUI;
import org.microemu.util.JadProperties;

import au.Authorize;

/**
 * The public library calls: Authorize's parameters, ParamLoader, RecordOutputStream and
 * Connector.
 */
public class LibraryTest {
    @BeforeClass
    public static void boot() {
        Emulator.start();
    }

    private static void setJadProperty(String name, String value) throws Exception {
        // The JAD attributes sit in a private field of Common, so they are reached by reflection.
        Field field = Common.class.getDeclaredField("jad");
        field.setAccessible(true);
        Attributes attributes = ((JadProperties) field.get(MIDletBridge.getMicroEmulator()))
                .getMainAttributes();
        // A null value removes the attribute, as if the JAD never had it.
        if (value == null) {
            attributes.remove(new Attributes.Name(name));
        } else {
            attributes.putValue(name, value);
        }
        Authorize.params = null;
    }

    @Test
    public void authorizeReadsTheJadAndFallsBackToTheFiResource() throws Exception {
        setJadProperty("sid", "-1");
        // With sid at -1 the mode code is 1, with 0 it is 2, and with other text such as A123 it
        // is 3.
        assertEquals(1, Authorize.getAuthModeCode());
        assertEquals("http://localhost/", Authorize.getParam(4));
        assertNull(Authorize.getParam(5));
        setJadProperty("sid", "0");
        assertEquals(2, Authorize.getAuthModeCode());
        setJadProperty("sid", "A123");
        assertEquals(3, Authorize.getAuthModeCode());
        // Without sid the parameters come from the "fi" resource.
        setJadProperty("sid", null);
        setJadProperty("surl", "http://example.invalid/");
        // The surl just set is not used here, which shows the parameters came from the resource.
        assertEquals("http://localhost/", Authorize.getParam(4));
        assertEquals("-1", Authorize.getParam(0));
        // A parameter array of nulls gives mode code 0.
        Authorize.params = new String[5];
        assertEquals(0, Authorize.getAuthModeCode());
    }

    @Test
    public void splitKeepsEmptyFieldsAndSubtractKeyRepeatsTheKey() {
        // Empty fields are kept, including a trailing one, and an empty input gives null.
        assertArrayEquals(new String[] { "a", "", "b", "" }, ParamLoader.split("a,,b,", ','));
        assertNull(ParamLoader.split("", ','));
        // The key repeats along the data and is subtracted from it: 3-1=2, 5-2=3, 7-1=6, 2-2=0,
        // 10-1=9.
        assertArrayEquals(new byte[] { 2, 3, 6, 0, 9 }, ParamLoader.subtractKey(new byte[] { 1, 2 },
                new byte[] { 3, 5, 7, 2, 10 }));
    }

    @Test
    public void aRecordPatchedThroughRecordOutputStreamKeepsTheRest() throws Exception {
        RecordStore store = RecordStore.openRecordStore("patch", true);
        byte[] data = { 1, 2, 3, 4, 5, 6, 7, 8 };
        int id = store.addRecord(data, 0, data.length);
        store.closeRecordStore();
        // The stream writes into the record's bytes from offset 2. After close, the record's bytes
        // 2 and 3 are replaced and the rest are unchanged.
        java.io.DataOutputStream out = RecordOutputStream.open(id, data, 2, "patch");
        out.writeShort(0x0909);
        out.close();
        store = RecordStore.openRecordStore("patch", false);
        assertArrayEquals(new byte[] { 1, 2, 9, 9, 5, 6, 7, 8 }, store.getRecord(id));
        store.closeRecordStore();
    }

    @Test
    public void showFormWaitsForItsCommand() throws Exception {
        final Display display = Display.getDisplay(NyanSpace.instance);
        final Displayable game = display.getCurrent();
        final CommandListener listener = new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                ParamLoader.finished = true;
            }
        };
        // showForm blocks until its command arrives, so it runs on its own thread.
        Thread shown = new Thread(new Runnable() {
            public void run() {
                ParamLoader.showForm("通知", "請按確定", "確定", null, display, listener);
            }
        });
        shown.start();
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return display.getCurrent() instanceof Form;
            }
        }, 5000);
        Thread.sleep(500);
        // Still alive half a second after the form showed, so showForm is waiting.
        assertTrue(shown.isAlive());
        DisplayAccess access = MIDletBridge.getMIDletAccess().getDisplayAccess();
        CommandUI ok = (CommandUI) access.getCurrentUI().getCommandsUI().elementAt(0);
        assertEquals("確定", ok.getCommand().getLabel());
        // The command is pressed through the emulator's display, as a user would press it.
        // Afterwards the thread ends and the game's displayable is current again.
        access.commandAction(ok.getCommand(), display.getCurrent());
        shown.join(5000);
        assertSame(game, display.getCurrent());
    }

    @Test
    public void connectorRefusesAnUnknownScheme() throws Exception {
        try {
            Connector.openConnection("http://localhost/");
            fail();
        } catch (IllegalArgumentException e) {
        }
        assertTrue(Connector.openConnection("resource:///fi") instanceof ResourceConnection);
    }
}
