import java.awt.image.BufferedImage;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** Job 6: a stage loads with its blinking caption, its enemies, and a single boss at its end. */
public class StageLoadTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.startToMenu();
    }

    @Test
    public void stageShowsCaptionThenSpawnsEnemiesAndEndsWithABoss() throws Exception {
        Phone.tap(Phone.FIRE);
        Phone.await(() -> Phone.state() == Phone.STAGE_LOAD && Phone.get(Phone.game, "enemies") != null);
        Phone.shown.clear();
        Phone.await(() -> Phone.state() == Phone.PLAY);
        boolean shown = false;
        boolean hidden = false;
        synchronized (Phone.shown) {
            for (BufferedImage frame : Phone.shown) {
                // the stage's frames, before play draws the HUD over them
                if (Phone.pixel(frame, 2, 2) == 0x34404c) {
                    shown |= hasWhite(frame);
                    hidden |= !hasWhite(frame);
                }
            }
        }
        assertTrue("the caption blinks", shown && hidden);

        int count = Phone.enemyCount();
        assertTrue(count >= 2 && count <= 4);
        for (int i = 0; i < count; i++) {
            assertEquals(0, Phone.num(Phone.enemy(i), "enemyType"));
        }

        // the fourth sub-stage is cleared: the fifth holds the stage's boss alone
        Phone.set(Phone.game, "subStage", 3);
        Phone.set(Phone.hero(), "blockState", 2);
        Phone.await(() -> Phone.num(Phone.game, "subStage") == 4 && Phone.state() == Phone.PLAY);
        assertEquals(1, Phone.enemyCount());
        assertEquals(4, Phone.num(Phone.enemy(0), "enemyType"));
    }

    /** Whether the caption's white text stands in the middle of the screen. */
    private static boolean hasWhite(BufferedImage screen) {
        for (int x = 68; x < 120; x++) {
            for (int y = 94; y < 110; y++) {
                if (Phone.pixel(screen, x, y) == 0xffffff) {
                    return true;
                }
            }
        }
        return false;
    }
}
