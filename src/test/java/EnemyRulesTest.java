/*
 * Unit checks of Enemy.setAction on enemies built directly, with GameCanvas's static screen size
 * fixed at 176 by 208. A refused action leaves currentAction at ACTION_NONE. The checks cover
 * walks toward the edge being faced, lane changes past 55 or 173, the knockdown frame type for
 * enemy types 0 and 2, and whether another enemy's setAction leaves this one's step and frame
 * arrays as they were.
 */
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/** Enemy.setAction: refusals at the edges and lane limits, the knockdown's frames, and rows kept per enemy. */
public class EnemyRulesTest {

    private Enemy enemy;

    @Before
    public void setUp() {
        // These fields are static and shared by every test, so each setUp sets them again before
        // building an enemy.
        GameCanvas.screenWidth = 176;
        GameCanvas.screenHeight = 208;
        enemy = new Enemy();
        enemy.init((byte) 0);
    }

    @Test
    public void walkIsRefusedAtTheEdgeItFaces() {
        enemy.facing = Enemy.FACING_LEFT;
        enemy.posX = 20;
        enemy.setAction(Enemy.ACTION_WALK);
        assertEquals(Enemy.ACTION_NONE, enemy.currentAction);
        // facing away from that edge it walks
        enemy.facing = Enemy.FACING_RIGHT;
        enemy.setAction(Enemy.ACTION_WALK);
        assertEquals(Enemy.ACTION_WALK, enemy.currentAction);

        enemy.init((byte) 0);
        enemy.facing = Enemy.FACING_RIGHT;
        // 156 is 176 minus 20, the mirror of the left-edge refusal at 20.
        enemy.posX = 156;
        enemy.setAction(Enemy.ACTION_WALK);
        assertEquals(Enemy.ACTION_NONE, enemy.currentAction);
    }

    @Test
    public void laneChangesStopAtTheTopAndBottomLanes() {
        enemy.posY = enemy.baseY = 55;
        enemy.setAction(Enemy.ACTION_UP);
        assertEquals(Enemy.ACTION_NONE, enemy.currentAction);
        enemy.posY = enemy.baseY = 173;
        enemy.setAction(Enemy.ACTION_DOWN);
        assertEquals(Enemy.ACTION_NONE, enemy.currentAction);

        enemy.setAction(Enemy.ACTION_UP);
        // From lane 173 one lane up gives 143, a 30 px step.
        assertEquals(143, enemy.baseY);
    }

    @Test
    public void everyKnockdownFrameShowsTheTypesKnockedDownSprite() throws Exception {
        Enemy swordsman = new Enemy();
        swordsman.init((byte) 2);
        swordsman.setAction(Enemy.ACTION_KNOCKDOWN);
        // Every knockdown frame of type 2 must be 8, and every one of type 0 must be 7.
        for (byte frame : (byte[]) Phone.get(swordsman, "frameTypes")) {
            assertEquals(8, frame);
        }
        enemy.setAction(Enemy.ACTION_KNOCKDOWN);
        for (byte frame : (byte[]) Phone.get(enemy, "frameTypes")) {
            assertEquals(7, frame);
        }
    }

    @Test
    public void anotherEnemysActionLeavesThisOnesStepsAndFrames() throws Exception {
        Enemy other = new Enemy();
        other.init((byte) 2);
        other.facing = Enemy.FACING_RIGHT;
        enemy.posX = other.posX = 90;
        enemy.setAction(Enemy.ACTION_WALK);
        // other acts between this enemy's setAction and the read, so reading this enemy's own
        // values (step -5, frame 6) shows they were not overwritten.
        other.setAction(Enemy.ACTION_WALK);
        assertEquals(-5, ((byte[]) Phone.get(enemy, "stepX"))[0]);
        enemy.setAction(Enemy.ACTION_ATTACK);
        other.setAction(Enemy.ACTION_ATTACK);
        assertEquals(6, ((byte[]) Phone.get(enemy, "frameTypes"))[1]);
    }
}
