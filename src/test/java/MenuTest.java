import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** Job 4: the main menu moves with wrap-around and chooses its row. */
public class MenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.startToMenu();
    }

    @Test
    public void rowsWrapAroundAndFiveChoosesNewGame() throws Exception {
        // no save: new game, help, exit
        Phone.tap(Phone.UP);
        assertEquals(2, Phone.num(Phone.game, "selectedIndex"));
        Phone.tap('8');
        assertEquals(0, Phone.num(Phone.game, "selectedIndex"));
        Phone.tap('2');
        Phone.tap(Phone.DOWN);
        assertEquals(0, Phone.num(Phone.game, "selectedIndex"));
        // the row shows the new game label, not the continue one
        Phone.await(() -> Phone.pixel(Phone.screen(), 88, 156) == 0x27ae60);

        Phone.tap('5');
        Phone.await(() -> Phone.state() == Phone.STAGE_LOAD || Phone.state() == Phone.PLAY);
        assertEquals(0, Phone.num(Phone.game, "stageIndex"));
    }
}
