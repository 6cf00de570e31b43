import java.util.Random;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** Damage and death of enemies, their item drops, and what picking an item up gives. */
public class ItemsAndDamageTest {

    private static Object hero;
    private static Object enemy;

    @BeforeClass
    public static void start() throws Exception {
        Phone.playWithoutAi();
        hero = Phone.hero();
    }

    /** One enemy of type 0 in the hero's lane, 30 px in front of it, at full health. */
    @Before
    public void oneEnemy() throws Exception {
        enemy = Phone.oneEnemy();
        Phone.set(enemy, "health", 6);
        Phone.set(enemy, "mode", 0);
    }

    /** The enemy's last health point goes to a hit, with the game's roll giving roll % 100 + 1. */
    private static void killWithRoll(int roll) throws Exception {
        Phone.set(Phone.game, "random", new Random() {
            public int nextInt() {
                return roll;
            }
        });
        Phone.set(enemy, "health", 1);
        hit(1);
    }

    private static void hit(int kind) throws Exception {
        Phone.set(enemy, "hitKind", kind);
        Phone.call(Phone.game, "updateEnemyAi");
    }

    @Test
    public void eachHitCostsOneHealthAndPushesBackOrCounters() throws Exception {
        hit(1);
        assertEquals(5, Phone.num(enemy, "health"));
        assertEquals(75, Phone.num(enemy, "posX"));
        assertEquals(0, Phone.num(enemy, "hitKind"));

        // at health 4 (4 % 3 == 1) a hit makes it turn to the hero and be knocked down
        Phone.set(enemy, "health", 4);
        Phone.set(enemy, "facing", 1);
        hit(1);
        assertEquals(2, Phone.num(enemy, "currentAction"));
        assertEquals(0, Phone.num(enemy, "facing"));

        // the special's hit always counters
        Phone.set(enemy, "currentAction", -1);
        Phone.set(enemy, "health", 6);
        hit(2);
        assertEquals(2, Phone.num(enemy, "currentAction"));
        assertEquals(5, Phone.num(enemy, "health"));
    }

    @Test
    public void deadEnemiesDropByTheRollAndBossesNever() throws Exception {
        Phone.call(Phone.game, "clearItems");
        boolean[] active = (boolean[]) Phone.get(Phone.game, "itemActive");
        byte[] kinds = (byte[]) Phone.get(Phone.game, "itemKinds");
        killWithRoll(60);
        assertEquals(1, Phone.num(enemy, "mode"));
        assertEquals(0, Phone.num(enemy, "health"));
        assertFalse(active[0]);

        oneEnemy();
        killWithRoll(10);
        assertTrue(active[0]);
        assertEquals(0, kinds[0]);
        assertEquals(85, ((int[]) Phone.get(Phone.game, "itemY"))[0]);

        oneEnemy();
        killWithRoll(45);
        assertTrue(active[1]);
        assertEquals(4, kinds[1]);

        // a dropped item blinks for its last 50 frames, then vanishes
        ((int[]) Phone.get(Phone.game, "itemTimer"))[0] = 99;
        Phone.await(() -> !active[0]);

        Phone.set(Phone.game, "subStage", 3);
        Phone.set(hero, "blockState", 2);
        Phone.await(() -> Phone.num(Phone.game, "subStage") == 4 && Phone.flag(Phone.game, "aiEnabled"));
        Phone.set(Phone.game, "aiEnabled", false);
        Phone.call(Phone.game, "clearItems");
        enemy = Phone.enemy(0);
        killWithRoll(10);
        assertEquals(1, Phone.num(enemy, "mode"));
        assertFalse(active[0]);
    }

    @Test
    public void pickingUpHealsByKindUpToTheMaxOrArms() throws Exception {
        Phone.call(Phone.game, "clearItems");
        Phone.set(hero, "energy", 2);
        int[] expected = {4, 8, 11, 12};
        for (int kind = 0; kind < 4; kind++) {
            drop(kind, 85);
            Phone.call(Phone.game, "collectItems");
            assertEquals(expected[kind], Phone.num(hero, "energy"));
        }
        drop(4, 55);
        Phone.call(Phone.game, "collectItems");
        assertFalse(Phone.flag(hero, "armed"));

        // '#' picks up the sword lying in the hero's lane
        drop(4, 85);
        Phone.await(() -> Phone.flag(hero, "animationDone"));
        Phone.hold('#', () -> Phone.flag(hero, "armed"));
        assertFalse(((boolean[]) Phone.get(Phone.game, "itemActive"))[0]);
    }

    /** An item of this kind in slot 0, at the hero's x, in the given lane. */
    private static void drop(int kind, int lane) throws Exception {
        ((byte[]) Phone.get(Phone.game, "itemKinds"))[0] = (byte) kind;
        ((int[]) Phone.get(Phone.game, "itemX"))[0] = Phone.num(hero, "posX");
        ((int[]) Phone.get(Phone.game, "itemY"))[0] = lane;
        ((int[]) Phone.get(Phone.game, "itemTimer"))[0] = 0;
        ((boolean[]) Phone.get(Phone.game, "itemActive"))[0] = true;
    }
}
