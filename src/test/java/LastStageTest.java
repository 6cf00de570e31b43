/*
 * Plays out the last two sub-stages of stage index 7 with the AI off, collecting the screen's
 * frames in Phone.shown. The banner shown after clearing sub-stage 3 is kept as a reference. After
 * the final sub-stage is cleared, some other banner must show, play must return to the menu,
 * stageIndex must be 0 again and hasSave false.
 */
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** Job 11's end: after the eighth stage the congratulations show, then the menu. */
public class LastStageTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.playWithoutAi();
    }

    @Test
    public void lastStageShowsCongratulationsThenTheMenu() throws Exception {
        Phone.set(Phone.game, "stageIndex", 7);
        Phone.set(Phone.game, "subStage", 3);
        Phone.killAll();
        // Cleared so that banners() sees only this transition's frames and index 0 is the
        // sub-stage banner.
        Phone.shown.clear();
        Phone.walkOff(() -> Phone.num(Phone.game, "subStage") == 4);
        Phone.awaitPlay();
        int[] cleared = pixels(Phone.banners().get(0));

        Phone.killAll();
        Phone.shown.clear();
        Phone.walkOff(() -> Phone.num(Phone.hero(), "blockState") == 2);
        Phone.await(() -> Phone.state() == Phone.MENU);
        // after the eighth stage a banner other than the sub-stage's one shows
        boolean congratulated = false;
        for (BufferedImage banner : Phone.banners()) {
            congratulated |= !Arrays.equals(pixels(banner), cleared);
        }
        assertTrue(congratulated);
        assertEquals(0, Phone.num(Phone.game, "stageIndex"));
        assertFalse(Phone.flag(Phone.game, "hasSave"));
    }

    private static int[] pixels(BufferedImage frame) {
        // The whole 176 by 208 frame in rows, with a scan width of 176.
        return frame.getRGB(0, 0, 176, 208, null, 0, 176);
    }
}
