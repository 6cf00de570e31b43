import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** Job 7: the hero walks, runs, changes lane, jumps, attacks, uses the special and picks up. */
public class HeroControlTest {

    private static Object hero;

    @BeforeClass
    public static void start() throws Exception {
        Phone.playWithoutAi();
        hero = Phone.hero();
    }

    private static boolean action(int action) throws Exception {
        return Phone.num(hero, "action") == action;
    }

    @Test
    public void keysDriveTheHero() throws Exception {
        Phone.hold('6', () -> action(0));
        Phone.await(() -> Phone.num(hero, "posX") > 40);
        // a second press while walking runs, and fire while running is the run attack
        Phone.hold(Phone.RIGHT, () -> action(1));
        Phone.hold(Phone.FIRE, () -> action(6));
        Phone.hold('2', () -> Phone.num(hero, "baseY") == 55);
        Phone.hold('0', () -> action(2));
        Phone.hold('5', () -> action(7));

        // the combo: three hits, each fire pressed during the hit before
        Phone.hold(Phone.FIRE, () -> action(3));
        Phone.hold(Phone.FIRE, () -> action(4));
        Phone.hold('5', () -> action(5));

        Phone.hold('*', () -> action(10));
        assertEquals(11, Phone.num(hero, "energy"));
        Phone.await(() -> Phone.flag(hero, "animationDone"));
        Phone.hold('#', () -> action(21));
    }
}
