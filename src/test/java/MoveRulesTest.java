/*
 * Checks fall damage on a bare Actor and the pit on level 2. startFall and endFall compare posY,
 * so a 111-pixel drop costs nothing and a 112-pixel drop costs one health. Falling into the bottom
 * row costs a life and puts a new player at x 0, y 124, still in play state 20.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MoveRulesTest {

    @Test
    public void aDropOf112PixelsOrMoreCostsAHealthPoint() {
        Phone.title();
        Actor player = new Actor(0, 0, 0, 2);
        player.posY = 28;
        player.startFall();
        player.posY = 28 + 111;
        player.endFall();
        assertEquals(3, player.health);
        player.startFall();
        player.posY += 112;
        player.endFall();
        assertEquals(2, player.health);
    }

    @Test
    public void theBottomRowIsAPitThatCostsALife() {
        Phone.play(1);
        GameScreen screen = Phone.screen;
        Phone.until("the platform at the far side", () -> Phone.actor(4).posX == 276);
        Phone.hold(Phone.RIGHT, "the pit", () -> screen.player.speedY > 0);
        Phone.until("a new player at the start", () -> screen.livesLeft == 0);
        assertEquals(0, screen.player.posX);
        assertEquals(124, screen.player.posY);
        assertEquals(20, screen.state);
    }
}
