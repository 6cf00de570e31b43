/*
 * Lets the enemies' AI run until a swing takes the hero's energy below 12, then reads the HUD bar
 * at the top left against that energy. It then places the hero and the enemy at x 40 and 70, holds
 * fire until the enemy records hit kind 1, and turns the AI back on until the enemy's health is 5.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** Job 8: an enemy's swing costs the hero energy, shown by the HUD, and the hero's hits cost health. */
public class CombatTest {

    private static Object hero;
    private static Object enemy;

    @BeforeClass
    public static void start() throws Exception {
        Phone.playWithoutAi();
        hero = Phone.hero();
        // of the first stage's type 0
        enemy = Phone.oneEnemy();
    }

    @Test
    public void enemyAndHeroHurtEachOther() throws Exception {
        Phone.set(Phone.game, "aiEnabled", true);
        Phone.await(() -> Phone.num(hero, "energy") < 12);
        Phone.set(Phone.game, "aiEnabled", false);
        // Bar width is energy out of 12 scaled to 54 px, with integer division. At energy 11 that
        // is 594 / 12 = 49, so column 53 should match and column 54 should not.
        int bar = 54 * Phone.num(hero, "energy") / 12;
        Phone.await(() -> Phone.pixel(Phone.screen(), 5 + bar - 1, 5) == 0xf41414
                && Phone.pixel(Phone.screen(), 5 + bar, 5) != 0xf41414);

        Phone.await(() -> Phone.flag(hero, "animationDone") && Phone.flag(enemy, "frameDone"));
        Phone.set(hero, "posX", 40);
        Phone.set(enemy, "posX", 70);
        Phone.hold(Phone.FIRE, () -> Phone.num(enemy, "hitKind") == 1);
        Phone.set(Phone.game, "aiEnabled", true);
        Phone.await(() -> Phone.num(enemy, "health") == 5);
    }
}
