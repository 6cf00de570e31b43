import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/** Enemy.setAction: refusals at the edges and lane limits, the dash's frames, and rows kept per enemy. */
public class EnemyRulesTest {

    private Enemy enemy;

    @Before
    public void setUp() {
        GameCanvas.screenWidth = 176;
        GameCanvas.screenHeight = 208;
        enemy = new Enemy();
        enemy.init2((byte) 0);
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

        enemy.init2((byte) 0);
        enemy.facing = Enemy.FACING_RIGHT;
        enemy.posX = 156;
        enemy.setAction(Enemy.ACTION_WALK);
        assertEquals(Enemy.ACTION_NONE, enemy.currentAction);
    }

    @Test
    public void laneChangesStopAtTheTopAndBottomLanes() {
        enemy.posY = enemy.baseY = 55;
        enemy.setAction(Enemy.STATE_UP);
        assertEquals(Enemy.ACTION_NONE, enemy.currentAction);
        enemy.posY = enemy.baseY = 173;
        enemy.setAction(Enemy.STATE_DOWN);
        assertEquals(Enemy.ACTION_NONE, enemy.currentAction);

        enemy.setAction(Enemy.STATE_UP);
        assertEquals(143, enemy.baseY);
    }

    @Test
    public void everyDashFrameShowsTheTypesDashSprite() throws Exception {
        Enemy swordsman = new Enemy();
        swordsman.init2((byte) 2);
        swordsman.setAction(Enemy.ACTION_DASH);
        for (byte frame : (byte[]) Phone.get(swordsman, "frameTypes")) {
            assertEquals(8, frame);
        }
        enemy.setAction(Enemy.ACTION_DASH);
        for (byte frame : (byte[]) Phone.get(enemy, "frameTypes")) {
            assertEquals(7, frame);
        }
    }

    @Test
    public void anotherEnemysActionLeavesThisOnesStepsAndFrames() throws Exception {
        Enemy other = new Enemy();
        other.init2((byte) 2);
        other.facing = Enemy.FACING_RIGHT;
        enemy.posX = other.posX = 90;
        enemy.setAction(Enemy.ACTION_WALK);
        other.setAction(Enemy.ACTION_WALK);
        assertEquals(-5, ((byte[]) Phone.get(enemy, "stepX"))[0]);
        enemy.setAction(Enemy.ACTION_SHOOT);
        other.setAction(Enemy.ACTION_SHOOT);
        assertEquals(6, ((byte[]) Phone.get(enemy, "frameTypes"))[1]);
    }
}
