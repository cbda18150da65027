/*
 * Walks right into a story zone, which pauses play at state 100 with chapter 0's text laid out.
 * After FIRE returns play to state 20, walking back and through the zone again leaves the state at
 * 20, so the zone fires once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StoryZoneTest {

    @Test
    public void aTriggerZonePausesPlayToScrollItsTextOnce() {
        Phone.newGame();
        GameScreen screen = Phone.screen;
        Phone.hold(Phone.RIGHT, "the story zone", () -> screen.state == 100);
        assertTrue(screen.paused);
        assertEquals(0, screen.chapterIndex);
        // Only the first 8 characters are compared.
        assertEquals(MainMIDlet.getString(42).substring(0, 8), GameScreen.textLines[0].substring(0, 8));
        Phone.press(Phone.FIRE);
        Phone.state(20);
        Phone.hold(Phone.LEFT, "the way back", () -> screen.player.posX == 0);
        Phone.hold(Phone.RIGHT, "the zone again", () -> screen.player.posX >= 90);
        assertEquals(20, screen.state);
    }
}
