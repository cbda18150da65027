/*
 * Checks that a moving platform ferries the player over a pit: walk right to the edge, wait for
 * the platform, step on, ride it to its second waypoint, then walk off and land with no life lost.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RideTest {

    @Test
    public void aMovingPlatformCarriesThePlayerOverThePit() {
        Phone.play(1);
        GameScreen screen = Phone.screen;
        Actor platform = Phone.actor(4);
        Phone.hold(Phone.RIGHT, "the edge", () -> screen.player.posX >= 180);
        // The first waypoint is at x = 8 * 24 + 12 = 204, and the second is at 11 * 24 + 12 = 276.
        Phone.until("the platform at its first waypoint", () -> platform.posX == 8 * 24 + 12);
        Phone.hold(Phone.RIGHT, "the platform", () -> screen.player.target == platform);
        Phone.until("the platform at its second waypoint", () -> platform.posX == 11 * 24 + 12);
        assertSame(platform, screen.player.target);
        // Within 12 of the platform's x, the player is still riding it rather than left behind.
        assertTrue(Math.abs(platform.posX - screen.player.posX) <= 12);
        Phone.hold(Phone.RIGHT, "the ground beyond", () -> screen.player.posX >= 12 * 24);
        Phone.until("landing on the ground", () -> screen.player.posY == 156 && screen.player.speedY == 0);
        assertNull(screen.player.target);
        assertEquals(1, screen.livesLeft);
    }
}
