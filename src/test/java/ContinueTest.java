import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** Job 12: with a save, the menu's first row continues from the saved stage. */
public class ContinueTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.startToMenu();
        Phone.newGame();
        RecordStore save = RecordStore.openRecordStore("save", true);
        save.addRecord(new byte[] {3}, 0, 1);
        save.closeRecordStore();
    }

    @Test
    public void continueRowLoadsTheSavedStage() throws Exception {
        // back to the menu through the pause screen, which looks for the save again
        Phone.tap(Phone.LEFT_SOFT);
        Phone.tap(Phone.UP);
        Phone.tap(Phone.FIRE);
        Phone.await(() -> Phone.state() == Phone.MENU && Phone.pixel(Phone.screen(), 88, 156) == 0xe74c3c);
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.DOWN);
        assertEquals(3, Phone.num(Phone.game, "selectedIndex"));
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.FIRE);
        Phone.await(() -> Phone.state() == Phone.PLAY);
        assertEquals(3, Phone.num(Phone.game, "stageIndex"));
    }
}
