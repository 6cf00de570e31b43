/*
 * Unit checks of Hero.performAction on a hero built and reset directly, with GameCanvas's screen
 * size fixed at 176 by 208. A refused action leaves action at ACTION_NONE. The checks cover the 20
 * px margins at both edges, walking right once blockState is STATE_ENEMIES_CLEARED, lanes 55 to
 * 173 in 30 px steps from 85, and the special's energy rule.
 */
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/** Hero.performAction: refusals at the screen edges and lane limits, and the special's energy rule. */
public class HeroRulesTest {

    private Hero hero;

    @Before
    public void setUp() {
        GameCanvas.screenWidth = 176;
        GameCanvas.screenHeight = 208;
        hero = new Hero();
        hero.reset();
    }

    @Test
    public void walkingIsRefusedAtTheEdgeItHeadsFor() {
        hero.facing = Hero.FACING_LEFT;
        hero.posX = 20;
        hero.performAction(Hero.ACTION_WALK);
        assertEquals(Hero.ACTION_NONE, hero.action);
        // One pixel inside the margin a run to the left is allowed.
        hero.posX = 21;
        hero.performAction(Hero.ACTION_RUN);
        assertEquals(Hero.ACTION_RUN, hero.action);

        hero.reset();
        // 156 is 176 minus 20, and a jump there is refused as well.
        hero.posX = 156;
        hero.performAction(Hero.ACTION_JUMP);
        assertEquals(Hero.ACTION_NONE, hero.action);
        // once the sub-stage is clear the hero may walk off the right edge
        hero.blockState = Hero.STATE_ENEMIES_CLEARED;
        hero.performAction(Hero.ACTION_WALK);
        assertEquals(Hero.ACTION_WALK, hero.action);
    }

    @Test
    public void laneChangesStopAtTheTopAndBottomLanes() {
        hero.posY = 55;
        hero.performAction(Hero.ACTION_CLIMB_UP);
        assertEquals(Hero.ACTION_NONE, hero.action);
        hero.posY = 173;
        hero.performAction(Hero.ACTION_CLIMB_DOWN);
        assertEquals(Hero.ACTION_NONE, hero.action);

        hero.reset();
        hero.performAction(Hero.ACTION_CLIMB_UP);
        assertEquals(55, hero.baseY);
        hero.performAction(Hero.ACTION_CLIMB_DOWN);
        assertEquals(85, hero.baseY);
    }

    @Test
    public void specialCostsOneEnergyAndIsRefusedAtAThird() {
        // From 5 energy the special takes one, leaving 4.
        hero.energy = 5;
        hero.performAction(Hero.ACTION_SPECIAL);
        assertEquals(Hero.ACTION_SPECIAL, hero.action);
        assertEquals(4, hero.energy);

        // Walk comes first so that a refused special shows as action staying WALK, with energy
        // still 4.
        hero.performAction(Hero.ACTION_WALK);
        hero.performAction(Hero.ACTION_SPECIAL);
        assertEquals(Hero.ACTION_WALK, hero.action);
        assertEquals(4, hero.energy);
    }
}
