/*
 * Walking right to x 200 on level 1 takes actors 1 to 5, adding one point each to pendingScore and
 * setting each to phase 3. Walking back over their places leaves the score at 5.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PickUpTest {

    @Test
    public void walkingThroughStarsRaisesTheScoreOnceAndTheyFloatAway() {
        Phone.newGame();
        GameScreen screen = Phone.screen;
        Phone.throughTheStoryZone();
        Phone.hold(Phone.RIGHT, "five stars", () -> screen.player.posX >= 200);
        assertEquals(5, screen.pendingScore);
        for (int i = 1; i <= 5; i++) {
            assertEquals(3, Phone.actor(i).phase);
        }
        Phone.hold(Phone.LEFT, "the way back", () -> screen.player.posX <= 90);
        assertEquals(5, screen.pendingScore);
    }
}
