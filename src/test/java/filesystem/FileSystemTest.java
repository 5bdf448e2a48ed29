package filesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static support.Emulator.quitGame;
import static support.Emulator.startGame;

import javax.microedition.midlet.MIDlet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FileSystemTest {

    private MIDlet midlet;
    private FileSystem fileSystem;

    @Before
    public void startTheGame() throws Exception {
        midlet = startGame();
        fileSystem = FileSystem.getInstance();
    }

    @After
    public void quit() {
        quitGame(midlet);
    }

    @Test
    public void writtenValuesAreReadBackAndLaterWritesAppend() {
        File file = fileSystem.createFile("rs:save");
        file.writeInt(7);
        file.writeBoolean(true);
        file.close();

        file = fileSystem.openFile("rstore:save");
        assertEquals(7, file.readInt());
        assertTrue(file.readBoolean());
        file.writeInt(-3);
        file.close();

        file = fileSystem.openFile("recordstore:save");
        assertEquals(7, file.readInt());
        assertTrue(file.readBoolean());
        assertEquals(-3, file.readInt());
        file.close();
    }

    @Test
    public void refusesExistingMissingAndNonRecordStorePaths() {
        fileSystem.createFile("rs:taken").close();
        assertNull(fileSystem.createFile("rs:taken"));
        assertNull(fileSystem.openFile("rs:missing"));
        assertNull(fileSystem.createFile("save.dat"));
        assertFalse(FileSystem.deleteFile("save.dat"));

        assertTrue(FileSystem.deleteFile("rs:taken"));
        assertNull(fileSystem.openFile("rs:taken"));
        assertFalse(FileSystem.deleteFile("rs:taken"));
    }
}
