/*
 * Tests fight rules on level 1 beside actor 11. From x 330, a shot charged 1 tick leaves the
 * enemy's health at 1 and a 12-tick charge brings it to 0, facing either way. A touch costs one
 * health, and falling below zero restarts the player at the level start with 3 health. A seeded
 * random makes the enemy's walking and shooting observable.
 */
import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.Test;

public class FightRulesTest {

    @Test
    public void aShortShotReaches22PixelsAndAChargeOver10Ticks64() {
        FightTest.faceTheEnemy(330);
        Actor enemy = Phone.actor(11);
        FightTest.shoot(1);
        assertEquals(1, enemy.health);
        FightTest.shoot(12);
        assertEquals(0, enemy.health);
    }

    @Test
    public void aLeftwardShotReachesNoFartherThanARightwardOne() {
        FightTest.faceTheEnemy(330);
        GameScreen screen = Phone.screen;
        Actor enemy = Phone.actor(11);
        // The short LEFT press turns the player to face left before standing.
        Phone.press(Phone.LEFT);
        Phone.until("standing", () -> screen.player.state == 0);
        // The enemy moved to the player's left, 25 px beyond the shot's front edge: out of a
        // short shot's reach, within a charged one's.
        enemy.posX = screen.player.posX - 10 - 25 - 9;
        FightTest.shoot(1);
        assertEquals(1, enemy.health);
        FightTest.shoot(12);
        assertEquals(0, enemy.health);
    }

    @Test
    public void touchingAnEnemyCostsHealthAndBelowZeroALifeAndTheLevelStart() {
        FightTest.faceTheEnemy(360);
        GameScreen screen = Phone.screen;
        Phone.hold(Phone.RIGHT, "a hit", () -> screen.player.health == 2);
        Phone.hold(Phone.LEFT, "a step back", () -> screen.player.posX <= 340);
        Phone.until("the blinking phase's end", () -> screen.player.phase == 0);
        // With health 0, the next hit takes it below zero, which costs a life.
        screen.player.health = 0;
        Phone.hold(Phone.RIGHT, "a hit", () -> screen.player.health < 0);
        // livesLeft reaching 0 marks the restart, after which the start position and full health
        // are checked.
        Phone.until("the player's restart", () -> screen.livesLeft == 0);
        assertEquals(0, screen.player.posX);
        assertEquals(156, screen.player.posY);
        assertEquals(3, screen.player.health);
    }

    @Test
    public void enemiesWalkTurnAndShootOnTheirOwn() {
        // The seed is set before the level starts, fixing MainMIDlet.random's sequence for this
        // run.
        MainMIDlet.random = new Random(7);
        Phone.play(1);
        Actor walker = Phone.actor(11);
        int[] seen = {0};
        Phone.until("a walk both ways and a shot", () -> {
            // Bits 1, 2 and 4 record a rightward walk, a leftward walk and the shot state 32. The
            // wait ends when all three have been seen, giving 7.
            seen[0] |= (walker.speedX > 0 ? 1 : 0) | (walker.speedX < 0 ? 2 : 0) | (walker.state == 32 ? 4 : 0);
            return seen[0] == 7;
        });
    }
}
