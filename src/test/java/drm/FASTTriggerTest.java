/*
 * Tests how FASTTrigger units match opened resource names and how the JAD trigger attribute is
 * parsed. Units built with a null first argument are matched against names directly. The last test
 * launches the game with crafted attributes, then checks the parsed units, the global ignore time
 * and that the MIDlet ended.
 */
package drm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static support.Emulator.GAME;
import static support.Emulator.launch;

import drm.FASTTrigger.FASTTriggerUnit;
import javax.microedition.midlet.MIDlet;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class FASTTriggerTest {

    @Test
    public void unitMatchesItsNameWithOrWithoutTheLeadingSlashAndItsWildcards() {
        // A name without wildcards matches with or without the leading slash, but not a longer
        // name.
        FASTTriggerUnit exact = new FASTTriggerUnit(null, "level.dat:5");
        assertTrue(exact.isTriggerAHit("/level.dat"));
        assertTrue(exact.isTriggerAHit("level.dat"));
        assertFalse(exact.isTriggerAHit("/level.dat2"));

        // A leading * matches any prefix, including a directory path.
        FASTTriggerUnit star = new FASTTriggerUnit(null, "*.png:5");
        assertTrue(star.isTriggerAHit("/Fun4Free/bar.png"));
        assertFalse(star.isTriggerAHit("/sound.mid"));

        // ? stands for exactly one character, and the unit's own leading slash is optional too.
        FASTTriggerUnit anyOne = new FASTTriggerUnit(null, "/snd?.mid:5");
        assertTrue(anyOne.isTriggerAHit("/snd1.mid"));
        assertFalse(anyOne.isTriggerAHit("/snx1.mid"));
        assertTrue(new FASTTriggerUnit(null, "snd?.mid:5").isTriggerAHit("/snd1.mid"));
    }

    @Test
    public void unitIsNoHitWhileItsIgnoreTimerRuns() {
        FASTTriggerUnit unit = new FASTTriggerUnit(null, "/sound.mid:5");
        // While the ignore timer runs even an exact name is no hit; once stopped, the same name
        // hits again.
        unit.startTriggerIgnoreTimer();
        assertFalse(unit.isTriggerAHit("/sound.mid"));

        unit.stopTriggerIgnoreTimer();
        assertTrue(unit.isTriggerAHit("/sound.mid"));
    }

    @Test
    public void jadTriggerIsSplitIntoUnitsAndABadUnitEndsTheApp() throws Exception {
        // Empty entries are dropped and spaces trimmed. "/sound.mid : 20" gives time 20, "*.png:3"
        // is stored as ".png" with 3, and the malformed "bad" becomes the "NOSTRINGATALL" unit.
        MIDlet midlet = launch(GAME, "FAST-Trigger: /sound.mid : 20,, *.png:3, bad", "FAST-GlobalIgnoreTime: soon");

        FASTTriggerUnit[] units = FASTTrigger.theTriggerUnits;
        assertEquals(3, units.length);
        assertEquals("/sound.mid", units[0].triggerString);
        assertEquals(20, units[0].triggerIgnoreTime);
        assertEquals(".png", units[1].triggerString);
        assertEquals(3, units[1].triggerIgnoreTime);
        assertEquals("NOSTRINGATALL", units[2].triggerString);
        // "soon" is not a number, and the value read back is 15.
        assertEquals(15, FASTTrigger.theFASTTriggerInstance.FASTGlobalIgnoreTimerValue);
        assertSame(midlet, FASTTrigger.drmInterface);
        // A null context means the bad unit ended the MIDlet.
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
