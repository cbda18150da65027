/*
 * Checks the title menu. With no level unlocked, the selection wraps between 1 and 5 and skips 0.
 * Once LVL is set and the menu is entered again, it starts at 0 and wraps from 5 to 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TitleMenuTest {

    @Test
    public void upAndDownWrapAndSkipContinueUntilALevelIsUnlocked() {
        Phone.title();
        assertEquals(1, Phone.screen.menuSelection);
        Phone.press(Phone.UP);
        assertEquals(5, Phone.screen.menuSelection);
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.screen.menuSelection);
        // Three DOWN presses from 1 stop at 4.
        Phone.type(Phone.DOWN, Phone.DOWN, Phone.DOWN);
        assertEquals(4, Phone.screen.menuSelection);

        MainMIDlet.prefs.put("LVL", "1");
        Phone.press(Phone.FIRE);
        // FIRE on item 4 leads to state 50, and FIRE there back to state 10, so the menu is
        // entered again with LVL set.
        Phone.state(50);
        Phone.press(Phone.FIRE);
        Phone.state(10);
        assertEquals(0, Phone.screen.menuSelection);
        Phone.press(Phone.UP);
        assertEquals(5, Phone.screen.menuSelection);
        Phone.press(Phone.DOWN);
        assertEquals(0, Phone.screen.menuSelection);
    }
}
