/*
 * On level 1, walks right to the wall at x 234, where the player stays and cameraX sits 64 pixels
 * behind. A jump lands the player on the wall at y 124. Walking off its far edge drops the player
 * to y 156 with health intact, while the camera moves on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MoveTest {

    @Test
    public void walkStopsAtTheWallJumpsOneRowUpAndFallsBack() {
        Phone.newGame();
        GameScreen screen = Phone.screen;
        Phone.throughTheStoryZone();
        screen.keyPressed(Phone.RIGHT);
        Phone.until("the wall", () -> screen.player.posX == 234);
        Phone.ticks(3);
        assertEquals(234, screen.player.posX);
        assertEquals(234 - 64, screen.cameraX);

        screen.keyPressed(Phone.UP);
        Phone.until("the jump", () -> screen.player.state == 1);
        screen.keyReleased(Phone.UP);
        Phone.until("the air over the wall", () -> screen.player.posX >= 240);
        screen.keyReleased(Phone.RIGHT);
        Phone.until("landing", () -> screen.player.state != 1 && screen.player.speedY == 0);
        assertEquals(124, screen.player.posY);
        // posX / 24 == 10 means x is in 240..263, the eleventh 24-pixel column.
        assertEquals(10, screen.player.posX / 24);

        Phone.hold(Phone.RIGHT, "the edge of the wall", () -> screen.player.posX >= 270);
        Phone.until("landing", () -> screen.player.speedY == 0);
        assertEquals(156, screen.player.posY);
        assertEquals(3, screen.player.health);
        assertTrue(screen.cameraX > 234 - 64);
    }
}
