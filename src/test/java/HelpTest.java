import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** Job 5: three help pages that stop at the ends, arrows toward more pages, back to the menu. */
public class HelpTest {

    private static final int WHITE = 0xffffff, BACKGROUND = 0x34404c;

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
        Phone.await(() -> Phone.pixel(Phone.screen(), 10, 100) == BACKGROUND);
        Image first = Phone.screen();
        assertNotEquals(WHITE, Phone.pixel(first, 88, 19));
        assertEquals(WHITE, Phone.pixel(first, 88, 189));

        Phone.tap(Phone.DOWN);
        Phone.tap('8');
        Phone.tap(Phone.DOWN);
        assertEquals(2, Phone.num(Phone.game, "selectedIndex"));
        Image last = Phone.screen();
        assertEquals(WHITE, Phone.pixel(last, 88, 19));
        assertNotEquals(WHITE, Phone.pixel(last, 88, 189));

        Phone.tap(Phone.RIGHT_SOFT);
        assertEquals(Phone.MENU, Phone.state());
    }
}
