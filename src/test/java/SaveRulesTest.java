/*
 * Calls the game's private save methods by name through the harness to check the save rules.
 * Loading with no store sets stageIndex to 0, and hasSaveData reports false. Saving twice must
 * leave one record holding the last index, which loading then restores.
 */
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** Saving and loading the stage index in record 1 of "save", and what no save gives. */
public class SaveRulesTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.startToMenu();
    }

    @Test
    public void stageIndexIsSavedInRecordOneAndNoSaveLoadsStageZero() throws Exception {
        // A nonzero index is set first so that the load's reset to 0 can be seen.
        Phone.set(Phone.game, "stageIndex", 5);
        Phone.call(Phone.game, "loadProgress", "save");
        assertEquals(0, Phone.num(Phone.game, "stageIndex"));
        assertFalse((Boolean) Phone.call(Phone.game, "hasSaveData", "save"));

        Phone.set(Phone.game, "stageIndex", 4);
        Phone.call(Phone.game, "saveProgress", "save");
        Phone.set(Phone.game, "stageIndex", 6);
        Phone.call(Phone.game, "saveProgress", "save");
        Phone.set(Phone.game, "stageIndex", 0);
        Phone.call(Phone.game, "loadProgress", "save");
        assertEquals(6, Phone.num(Phone.game, "stageIndex"));
        RecordStore save = RecordStore.openRecordStore("save", false);
        // The second save rewrote record 1 instead of adding a second record.
        assertEquals(1, save.getNumRecords());
        save.closeRecordStore();
        assertTrue((Boolean) Phone.call(Phone.game, "hasSaveData", "save"));
    }
}
