/*
 * Seeds saved progress, then FIRE on the title reaches the story (state 60) with LVL and all nine
 * SCO keys reset to "0". A second FIRE passes through state 120 into play (state 20) at level 0,
 * with the player at x 0, y 156.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void newGameResetsProgressScrollsTheStoryAndStartsLevelOne() {
        Phone.title();
        MainMIDlet.prefs.put("LVL", "3");
        MainMIDlet.prefs.put("SCO2", "7");
        Phone.press(Phone.FIRE);
        Phone.state(60);
        assertEquals("0", MainMIDlet.prefs.get("LVL"));
        for (int i = 0; i < 9; i++) {
            assertEquals("0", MainMIDlet.prefs.get("SCO" + i));
        }
        // The story text must have more than three lines.
        assertTrue(GameScreen.textLines.length > 3);
        Phone.press(Phone.FIRE);
        Phone.state(120);
        Phone.state(20);
        assertEquals(0, Phone.screen.currentLevel);
        assertEquals(0, Phone.screen.player.posX);
        assertEquals(156, Phone.screen.player.posY);
    }
}
