/*
 * Rides three kinds of platform. On level 3, lift actor 8 stays at y 160 until ridden, then
 * carries the player to y 64. On level 4, bridge actor 4 enters phase 4 on landing, drops the
 * player about 16 frames later, and returns to phase 0. On level 5, actor 5 holds the player only
 * while it is shown.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class RideRulesTest {

    @Test
    public void aLiftOfBehaviourSixWaitsUntilRidden() {
        Phone.play(2);
        GameScreen screen = Phone.screen;
        Actor lift = Phone.actor(8);
        Phone.throughTheStoryZone();
        Phone.ticks(20);
        // After 20 frames without a rider, the lift is still on row 5 of 32-pixel rows.
        assertEquals(5 * 32, lift.posY);
        Phone.hold(Phone.RIGHT, "the lift", () -> screen.player.target == lift);
        Phone.until("the top", () -> lift.posY == 2 * 32);
        assertSame(lift, screen.player.target);
        // The rider's posY must be within 4 pixels of 60, just above the lift's top.
        assertEquals(2 * 32 - 4, screen.player.posY, 4);
    }

    @Test
    public void aCrumblingPlatformDropsThePlayer15TicksAfterLandingAndReturns() {
        Phone.play(3);
        GameScreen screen = Phone.screen;
        Actor bridge = Phone.actor(4);
        Phone.throughTheStoryZone();
        Phone.hold(Phone.RIGHT, "the bridge", () -> screen.player.target == bridge);
        assertEquals(4, bridge.phase);
        int landed = screen.frameTick;
        Phone.until("the drop", () -> screen.player.speedY > 0);
        // The drop must come 16 frames after landing, give or take 2.
        assertEquals(16, screen.frameTick - landed, 2);
        Phone.until("the bridge's return", () -> bridge.phase == 0);
    }

    @Test
    public void aBlinkingPlatformHoldsThePlayerOnlyWhileShown() {
        Phone.play(4);
        GameScreen screen = Phone.screen;
        Phone.hold(Phone.RIGHT, "the edge", () -> screen.player.posX >= 130);
        // Waits for frameTick & 0x1F to be at most 2, the start of its 32-frame cycle, so the
        // platform is shown when the player reaches it.
        Phone.until("the platform shown", () -> (screen.frameTick & 0x1F) <= 2);
        Phone.hold(Phone.RIGHT, "the platform", () -> screen.player.target == Phone.actor(5));
        Phone.ticks(8);
        assertSame(Phone.actor(5), screen.player.target);
        assertEquals(0, screen.player.speedY);
        // Above 16 in the cycle the platform is hidden, and within 2 frames the player's target is
        // cleared and it falls to the pit.
        Phone.until("the platform hidden", () -> (screen.frameTick & 0x1F) > 16);
        Phone.ticks(2);
        assertNull(screen.player.target);
        Phone.until("the pit", () -> screen.livesLeft == 0);
    }
}
