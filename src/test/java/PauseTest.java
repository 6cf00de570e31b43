/*
 * Pauses a live game and tries the pause screen's three ways out. Pausing turns aiEnabled off, and
 * fire resumes with it on again. Down then 5 opens help, whose right soft key returns to pause. Up
 * then the left soft key leaves for the menu, with no save kept.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** Job 10: the left soft key pauses play; the pause screen resumes, opens help, or leaves. */
public class PauseTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.startToMenu();
        Phone.newGame();
        Phone.await(() -> Phone.flag(Phone.game, "aiEnabled"));
    }

    private static void pause() throws Exception {
        Phone.tap(Phone.LEFT_SOFT);
        assertEquals(Phone.PAUSE, Phone.state());
        assertFalse(Phone.flag(Phone.game, "aiEnabled"));
    }

    @Test
    public void pauseResumesOpensHelpAndLeavesToTheMenu() throws Exception {
        pause();
        Phone.tap(Phone.FIRE);
        assertEquals(Phone.PLAY, Phone.state());
        assertTrue(Phone.flag(Phone.game, "aiEnabled"));

        pause();
        Phone.tap(Phone.DOWN);
        Phone.tap('5');
        assertEquals(Phone.HELP, Phone.state());
        Phone.tap(Phone.RIGHT_SOFT);
        assertEquals(Phone.PAUSE, Phone.state());

        Phone.tap(Phone.UP);
        Phone.tap(Phone.LEFT_SOFT);
        Phone.await(() -> Phone.state() == Phone.MENU);
        assertFalse(Phone.flag(Phone.game, "hasSave"));
    }
}
