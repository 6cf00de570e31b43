/*
 * Drives a running game through the Phone harness to check stage progress. Killing every enemy
 * makes the pass marker blink at the right edge, and walking off then advances subStage with a
 * clear banner. Forcing subStage to 4 makes the next clear the fifth, which must advance
 * stageIndex and write it to "save".
 */
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** Job 11: a cleared sub-stage is left to the right; five make a stage, whose index is saved. */
public class ProgressTest {

    private static final int PASS = 0x202020;

    @BeforeClass
    public static void start() throws Exception {
        Phone.playWithoutAi();
    }

    @Test
    public void clearedSubStagesLeadToTheNextStageWhichIsSaved() throws Exception {
        Phone.killAll();
        // "pass" blinks at the right edge
        Phone.await(() -> Phone.pixel(Phone.screen(), 160, 110) == PASS);
        // Waiting for the marker to go dark again proves it blinks rather than just appearing.
        Phone.await(() -> Phone.pixel(Phone.screen(), 160, 110) != PASS);
        Phone.shown.clear();
        Phone.walkOff(() -> Phone.num(Phone.game, "subStage") == 1);
        Phone.awaitPlay();
        assertFalse("the clear banner shows", Phone.banners().isEmpty());
        assertEquals(0, Phone.num(Phone.game, "stageIndex"));

        Phone.set(Phone.game, "subStage", 4);
        Phone.killAll();
        Phone.walkOff(() -> Phone.num(Phone.game, "stageIndex") == 1);
        Phone.awaitPlay();
        assertEquals(0, Phone.num(Phone.game, "subStage"));
        RecordStore save = RecordStore.openRecordStore("save", false);
        // The index is stored as a single byte, so stage 1 is saved as {1}.
        assertArrayEquals(new byte[] {1}, save.getRecord(1));
        save.closeRecordStore();
    }
}
