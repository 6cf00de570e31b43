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
        Phone.set(Phone.game, "subStage", 4);
        Phone.killAll();
        Phone.walkOff(() -> Phone.num(Phone.hero(), "blockState") == 2);
        // the banner is drawn while stageIndex reads 8, which paint shows as congratulations
        Phone.await(() -> Phone.num(Phone.game, "stageIndex") == 8);
        assertEquals(0, Phone.pixel(Phone.screen(), 10, 10));
        Phone.await(() -> Phone.state() == Phone.MENU);
        assertEquals(0, Phone.num(Phone.game, "stageIndex"));
        assertFalse(Phone.flag(Phone.game, "hasSave"));
    }
}
