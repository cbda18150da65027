/*
 * After reaching level 4 and returning to the title, FIRE continues at map state 110 with
 * maxUnlockedLevel 3. A new game then resets that progress, so the 8 7 8 cheat on level 1 gives
 * LVL "1", the marker at level 2 and total score 10.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewGameProgressTest {

    @Test
    public void aNewGameAfterContinueUnlocksLevelTwoAgain() {
        Phone.play(3);
        Phone.title();
        Phone.press(Phone.FIRE);
        Phone.state(110);
        assertEquals(3, Phone.screen.maxUnlockedLevel);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.state(10);
        Phone.newGame();
        Phone.type('8', '7', '8');
        Phone.state(110);
        assertEquals("1", MainMIDlet.prefs.get("LVL"));
        Phone.until("the marker at level 2", () -> Phone.screen.currentLevel == 1 && Phone.screen.menuSelection == 1);
        assertEquals(10, Phone.screen.totalScore);
    }
}
