/*
 * Tests the enemies' choice of move and type 3's shots in a running game with the AI off, so only
 * the test moves anyone. choose sets up enemy 0 and calls the game's chooseEnemyMove directly,
 * then reads the action it picked. The shot test moves on through stages by clearing enemies and
 * walking off the edge until a type 3 spawns. It then starts that enemy's action 1 and waits for
 * its first shot to hit the hero.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** The enemies' choices of move, and the shots of type 3. */
public class EnemyAiTest {

    private static Object hero;

    @BeforeClass
    public static void start() throws Exception {
        Phone.playWithoutAi();
        hero = Phone.hero();
    }

    /** Places enemy 0 and lets it choose its move as the AI does when it can't attack. */
    private static int choose(int posX, int baseY, int facing) throws Exception {
        Object enemy = Phone.enemy(0);
        Phone.set(enemy, "posX", posX);
        Phone.set(enemy, "posY", baseY);
        Phone.set(enemy, "baseY", baseY);
        Phone.set(enemy, "facing", facing);
        Phone.call(Phone.game, "chooseEnemyMove", (byte) 0);
        return Phone.num(enemy, "currentAction");
    }

    @Test
    public void enemiesWalkTurnChangeLaneOrStepBackTowardTheHero() throws Exception {
        // the hero stands at x 40 in lane 85
        assertEquals(0, choose(120, 85, 0));
        assertEquals(3, choose(120, 85, 1));
        // Near the hero's x but in lane 115 the choice is 4, and in lane 55 it is 5.
        assertEquals(4, choose(60, 115, 0));
        assertEquals(5, choose(60, 55, 0));
        // At 20 px on either side of the hero in its own lane, the choice is 6 for both facings
        // tried.
        assertEquals(6, choose(60, 85, 0));
        assertEquals(6, choose(20, 85, 1));
    }

    @Test
    public void typeThreeShotsFlyAlongTheLaneAndHitTheHero() throws Exception {
        // stage 2's second sub-stage spawns type 3
        Phone.set(Phone.game, "stageIndex", 1);
        // Clearing sub-stage 4 of stage index 1 leads to stage index 2; clearing its first
        // sub-stage leads to sub-stage 1, where the shooter spawns.
        Phone.set(Phone.game, "subStage", 4);
        Phone.killAll();
        Phone.walkOff(() -> Phone.num(Phone.game, "stageIndex") == 2);
        Phone.awaitPlay();
        Phone.killAll();
        Phone.walkOff(() -> Phone.num(Phone.game, "subStage") == 1);
        Phone.awaitPlay();
        Phone.await(() -> Phone.flag(Phone.game, "aiEnabled"));
        Phone.set(Phone.game, "aiEnabled", false);
        // A count of 1 leaves only enemy 0 in play.
        Phone.set(Phone.game, "enemyCount", 1);
        Object shooter = Phone.enemy(0);
        assertEquals(3, Phone.num(shooter, "enemyType"));
        Phone.await(() -> Phone.flag(shooter, "frameDone"));

        Phone.set(shooter, "posX", 150);
        Phone.set(shooter, "baseY", 85);
        Phone.set(shooter, "facing", 0);
        Phone.call(shooter, "setAction", (byte) 1);
        Phone.await(() -> ((boolean[]) Phone.get(shooter, "shotActive"))[0]);
        // The shot costs one point, from 11 expected to be left at 11 after the hit, and then its
        // slot reads inactive again.
        Phone.await(() -> Phone.num(hero, "energy") == 11);
        assertFalse(((boolean[]) Phone.get(shooter, "shotActive"))[0]);
    }
}
