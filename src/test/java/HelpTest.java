import java.awt.image.BufferedImage;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** Job 5: three help pages that stop at the ends, arrows toward more pages, back to the menu. */
public class HelpTest {

    /** Whether the help screen shows exactly these arrows. */
    private static boolean arrows(BufferedImage screen, boolean up, boolean down) {
        return Phone.pixel(screen, 10, 100) == 0x34404c
                && (Phone.pixel(screen, 88, 19) == 0xffffff) == up
                && (Phone.pixel(screen, 88, 189) == 0xffffff) == down;
    }

    @BeforeClass
    public static void start() throws Exception {
        Phone.startToMenu();
    }

    @Test
    public void pagesStopAtTheEndsAndRightSoftKeyReturns() throws Exception {
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.FIRE);
        assertEquals(Phone.HELP, Phone.state());
        Phone.tap(Phone.UP);
        assertEquals(0, Phone.num(Phone.game, "selectedIndex"));
        // page 0: an arrow down to more pages, none up
        Phone.await(() -> arrows(Phone.screen(), false, true));
        Phone.tap(Phone.DOWN);
        Phone.tap('8');
        Phone.tap(Phone.DOWN);
        assertEquals(2, Phone.num(Phone.game, "selectedIndex"));
        Phone.await(() -> arrows(Phone.screen(), true, false));

        Phone.tap(Phone.RIGHT_SOFT);
        assertEquals(Phone.MENU, Phone.state());
    }
}
