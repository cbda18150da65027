/*
 * Checks that FIRE skips each splash, moving from state 1 to 5 and then to 10, with the tile and
 * frame tables loaded in between.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest {

    @Test
    public void keysSkipTheSplashesToTheTitleMenu() {
        Phone.start("memory");
        assertEquals(1, Phone.screen.state);
        Phone.press(Phone.FIRE);
        Phone.state(5);
        // The table is polled until it appears, not assumed ready on entering state 5.
        Phone.until("the frame tables", () -> Actor.tileFrames != null);
        assertNotNull(GameScreen.backgroundTiles);
        assertNotNull(GameScreen.spriteTiles);
        assertNotNull(Actor.frameTable);
        Phone.press(Phone.FIRE);
        Phone.state(10);
    }
}
