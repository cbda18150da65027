/*
 * Provides the shared steps of the fight tests, and checks that two short shots kill level 1's
 * enemy while the player keeps 3 health. faceTheEnemy starts a new game, passes the story zone,
 * jumps the wall at x 234 and stops at or beyond x. shoot holds FIRE until charging (state 16),
 * charges, releases, and waits for the shot state 32 to start and end, so the result can be
 * checked right after it returns.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FightTest {

    /** Level 1 to the left of its standing enemy (actor 11, column 16, x 396), at x. */
    static void faceTheEnemy(int x) {
        Phone.newGame();
        GameScreen screen = Phone.screen;
        Phone.throughTheStoryZone();
        screen.keyPressed(Phone.RIGHT);
        // The wall stops the walk at x 234, so a jump is needed to go on.
        Phone.until("the wall", () -> screen.player.posX == 234);
        screen.keyPressed(Phone.UP);
        Phone.until("the jump", () -> screen.player.state == 1);
        // UP is released once the jump starts, while RIGHT stays held to carry the player over the
        // wall.
        screen.keyReleased(Phone.UP);
        // Waits for posX >= x rather than ==, since a step can pass x.
        Phone.until("x " + x, () -> screen.player.posX >= x);
        screen.keyReleased(Phone.RIGHT);
        Phone.until("standing", () -> screen.player.speedY == 0 && screen.player.state != 1);
    }

    static void shoot(int chargeTicks) {
        Phone.screen.keyPressed(Phone.FIRE);
        Phone.until("charging", () -> Phone.screen.player.state == 16);
        // The charge length is counted in painted frames.
        Phone.ticks(chargeTicks);
        Phone.screen.keyReleased(Phone.FIRE);
        Phone.until("the shot", () -> Phone.screen.player.state == 32);
        Phone.until("the shot's end", () -> Phone.screen.player.state != 32);
    }

    @Test
    public void aShotChargedAndReleasedHitsAndTheSecondHitKills() {
        faceTheEnemy(366);
        Actor enemy = Phone.actor(11);
        shoot(1);
        assertEquals(0, enemy.health);
        // The second shot waits for the enemy to return to state 0 after being hit.
        Phone.until("the enemy's recovery", () -> enemy.state == 0);
        shoot(1);
        assertEquals(-1, enemy.health);
        Phone.until("the enemy's death", () -> enemy.phase == 2);
        assertEquals(3, Phone.screen.player.health);
    }
}
