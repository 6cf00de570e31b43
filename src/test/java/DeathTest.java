/*
 * Takes the hero's last energy point three times with the AI off. The first time lives remain, so
 * the hero ends at 2 lives and 12 energy. The other two times lives are set to 1 and play reaches
 * the retry screen. There the left soft key restarts at the stage held in the save record, with 3
 * lives, and the right soft key goes to the menu.
 */
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** Job 9: zero energy costs a life; with none left the retry screen restarts or leaves. */
public class DeathTest {

    private static Object hero;

    @BeforeClass
    public static void start() throws Exception {
        Phone.playWithoutAi();
        hero = Phone.hero();
        // The record is one byte, 2, which the retry's restart is later expected to load as
        // stageIndex.
        RecordStore save = RecordStore.openRecordStore("save", true);
        save.addRecord(new byte[] {2}, 0, 1);
        save.closeRecordStore();
    }

    /** The last energy point goes to a hit. */
    private static void lastHit() throws Exception {
        Phone.set(hero, "energy", 1);
        // With a hit pending the game takes the point itself, so the loss goes through its own
        // handling instead of the test writing energy 0.
        Phone.set(hero, "hitPending", true);
    }

    @Test
    public void livesRunOutIntoTheRetryScreen() throws Exception {
        lastHit();
        // blockState is 1 while the hero shows action 8, and it is back at 0 once lives and energy
        // have been restored.
        Phone.await(() -> Phone.num(hero, "blockState") == 1);
        assertEquals(8, Phone.num(hero, "action"));
        Phone.await(() -> Phone.num(hero, "blockState") == 0);
        assertEquals(2, Phone.num(hero, "lives"));
        assertEquals(12, Phone.num(hero, "energy"));

        // Starting from 3 lives, the first loss left 2; with 1 left, the next loss leaves none.
        Phone.set(hero, "lives", 1);
        lastHit();
        Phone.await(() -> Phone.state() == Phone.RETRY);
        Phone.tap(Phone.LEFT_SOFT);
        Phone.await(() -> Phone.state() == Phone.PLAY);
        assertEquals(2, Phone.num(Phone.game, "stageIndex"));
        assertEquals(3, Phone.num(hero, "lives"));

        Phone.set(hero, "lives", 1);
        lastHit();
        Phone.await(() -> Phone.state() == Phone.RETRY);
        Phone.tap(Phone.RIGHT_SOFT);
        assertEquals(Phone.MENU, Phone.state());
    }
}
