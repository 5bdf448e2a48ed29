/*
 * Calls DRMCanvas helpers directly: reading a language file in either encoding, wrapping text into
 * line offsets, mapping keys, hit-testing taps and clamping the selected button. The example
 * MIDlet starts once for the class, and its current canvas is kept as the start screen, which the
 * key, tap and scroll tests query. The reading and wrapping tests build fresh canvases on the same
 * MIDlet.
 */
package drm;

import static org.junit.Assert.assertEquals;
import static support.Emulator.EXAMPLE;
import static support.Emulator.current;
import static support.Emulator.start;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;
import org.junit.BeforeClass;
import org.junit.Test;

public class DRMCanvasTest {

    private static MIDlet midlet;
    private static DRMCanvas startScreen;

    @BeforeClass
    public static void startTheExample() throws Exception {
        midlet = start(EXAMPLE);
        startScreen = (DRMCanvas) current(midlet);
    }

    @Test
    public void languageFileIsReadAsUtf16LittleEndianOrAsUtf8() throws Exception {
        DRMCanvas canvas = new DRMCanvas((DRMI) midlet);
        // An FF FE mark followed by two-byte little-endian units. Each unit is expected back as
        // one character, with -1 at the end and the mark itself never returned.
        InputStream utf16 = bytes(0xFF, 0xFE, 'P', 0, 0xE9, 0);
        assertEquals('P', canvas.readData(utf16));
        assertEquals(0xE9, canvas.readData(utf16));
        assertEquals(-1, canvas.readData(utf16));

        canvas = new DRMCanvas((DRMI) midlet);
        // With the EF BB BF mark, the loop gathers whatever readData returns. fixUTF8 is private
        // and so is called through reflection, and it must turn that text into P, é and the euro
        // sign.
        InputStream utf8 = bytes(0xEF, 0xBB, 0xBF, 'P', 0xC3, 0xA9, 0xE2, 0x82, 0xAC);
        StringBuilder read = new StringBuilder();
        for (int c = canvas.readData(utf8); c != -1; c = canvas.readData(utf8)) {
            read.append((char) c);
        }
        Method fixUTF8 = DRMCanvas.class.getDeclaredMethod("fixUTF8", String.class);
        fixUTF8.setAccessible(true);
        assertEquals("P\u00e9\u20ac", fixUTF8.invoke(canvas, read.toString()));
    }

    @Test
    public void textWrapsAtItsBreaksAndAtTheLastSpaceThatFits() {
        DRMCanvas canvas = new DRMCanvas((DRMI) midlet);
        canvas.initAll();

        // The "|" forces a break even with 1000 pixels of room. multilineData holds a start and
        // end offset per line: 0 to 4 for "Play" and 5 to 8 for "Buy", with the break character
        // skipped.
        assertEquals(2, canvas.calcMultiline("Play|Buy", 1000, 0));
        assertLines(canvas, 0, 4, 5, 8);

        // One pixel short of the full width forces a wrap at the space, giving the same offsets as
        // the explicit break with the space dropped.
        assertEquals(2, canvas.calcMultiline("Play now", canvas.multilineFont.stringWidth("Play now") - 1, 0));
        assertLines(canvas, 0, 4, 5, 8);

        // Lines added for an image above the text are blank.
        assertEquals(2, canvas.calcMultiline("Play", 1000, 1));
        // The third argument 1 adds one blank line, stored as 0 to 0, before "Play" at 0 to 4.
        assertLines(canvas, 0, 0, 0, 4);
    }

    @Test
    public void keysMapToTheMenuActions() {
        // Keys 2, 8 and 5, the FIRE key code and raw code -7 map to -1, -2 and -5. A key with no
        // mapping, such as pound, comes back unchanged.
        assertEquals(-1, startScreen.getKey(Canvas.KEY_NUM2));
        assertEquals(-2, startScreen.getKey(Canvas.KEY_NUM8));
        assertEquals(-5, startScreen.getKey(Canvas.KEY_NUM5));
        assertEquals(-5, startScreen.getKey(startScreen.getKeyCode(Canvas.FIRE)));
        assertEquals(-5, startScreen.getKey(-7));
        assertEquals(Canvas.KEY_POUND, startScreen.getKey(Canvas.KEY_POUND));
    }

    @Test
    public void tapsSelectNoRowBelowTheLastButton() {
        int lowest = -1;
        for (int y = 0; y < startScreen.getHeight(); y++) {
            // Scans every pixel row. The largest index returned must be 1, so no y maps past the
            // second button.
            lowest = Math.max(lowest, startScreen.getChoicePointed(y));
        }
        assertEquals(1, lowest);
    }

    @Test
    public void scrollingStopsAtTheFirstAndTheLastButton() {
        // updateChoice(current, step) clamps at both ends: from 1 a step of +1 stays 1, and from 0
        // a step of -1 stays 0, so the selection never wraps.
        assertEquals(1, startScreen.updateChoice(0, 1));
        assertEquals(1, startScreen.updateChoice(1, 1));
        assertEquals(0, startScreen.updateChoice(1, -1));
        assertEquals(0, startScreen.updateChoice(0, -1));
    }

    private static void assertLines(DRMCanvas canvas, int... startsAndEnds) {
        for (int i = 0; i < startsAndEnds.length; i++) {
            // Only the first startsAndEnds.length entries are compared.
            assertEquals("offset " + i, startsAndEnds[i], canvas.multilineData[i]);
        }
    }

    private static InputStream bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low eight bits, so 0x80 to 0xFF become negative bytes, which the
            // stream then reads back as 128 to 255.
            bytes[i] = (byte) values[i];
        }
        return new ByteArrayInputStream(bytes);
    }
}
