/*
 * Tests the record-store FileSystem singleton, which Engine creates when the game starts, so each
 * test starts the game before calling getInstance. It covers values written and read back, appends
 * after reopening, refused paths and a watched store name bringing up the mid-game screen.
 */
package filesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static support.Emulator.FIRE;
import static support.Emulator.await;
import static support.Emulator.current;
import static support.Emulator.press;
import static support.Emulator.quitGame;
import static support.Emulator.startGame;

import drm.DRMCanvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import org.junit.Test;
import sk.minotra.tt.DRMMidlet;

public class FileSystemTest {

    @Test
    public void writtenValuesAreReadBackAndLaterWritesAppend() throws Exception {
        MIDlet midlet = startGame();
        FileSystem fileSystem = FileSystem.getInstance();
        // The "rs:", "rstore:" and "recordstore:" prefixes below all reach the same store, "save".
        File file = fileSystem.createFile("rs:save");
        file.writeInt(7);
        file.writeBoolean(true);
        file.close();

        file = fileSystem.openFile("rstore:save");
        assertEquals(7, file.readInt());
        assertTrue(file.readBoolean());
        // Written after both values were read, so it lands after them. The third open reads 7,
        // true, then -3.
        file.writeInt(-3);
        file.close();

        file = fileSystem.openFile("recordstore:save");
        assertEquals(7, file.readInt());
        assertTrue(file.readBoolean());
        assertEquals(-3, file.readInt());
        file.close();
        quitGame(midlet);
    }

    @Test
    public void refusesExistingMissingAndNonRecordStorePaths() throws Exception {
        MIDlet midlet = startGame();
        FileSystem fileSystem = FileSystem.getInstance();
        fileSystem.createFile("rs:taken").close();
        // createFile gives null for an existing store. openFile gives null for a missing store or
        // a path without a record store prefix, and deleteFile gives false for such a path or an
        // already deleted store.
        assertNull(fileSystem.createFile("rs:taken"));
        assertNull(fileSystem.openFile("rs:missing"));
        assertNull(fileSystem.openFile("save.dat"));
        assertFalse(FileSystem.deleteFile("save.dat"));

        assertTrue(FileSystem.deleteFile("rs:taken"));
        assertNull(fileSystem.openFile("rs:taken"));
        assertFalse(FileSystem.deleteFile("rs:taken"));
        quitGame(midlet);
    }

    @Test
    public void creatingAWatchedStoreBringsUpTheMidGameScreen() throws Exception {
        // The trigger name "scores", without a prefix, is expected to match creating "rs:scores".
        MIDlet midlet = startGame("FAST-GlobalIgnoreTime: 1", "FAST-Trigger: scores:5");
        Displayable scene = current(midlet);

        FileSystem.getInstance().createFile("rs:scores").close();
        await("the mid-game screen", () -> current(midlet) instanceof DRMCanvas);
        press(midlet, FIRE);
        // theDRMCanvas back at null shows the mid-game canvas was let go after FIRE.
        await("the game's scene again", () -> current(midlet) == scene && ((DRMMidlet) midlet).theDRMCanvas == null);
        quitGame(midlet);
    }
}
