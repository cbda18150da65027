/*
 * The title's third entry opens help (state 40), whose page index wraps: UP from 0 gives 4, and
 * DOWN from 4 gives 0. The fifth entry opens credits (state 50). FIRE returns from both to the
 * title.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HelpAndCreditsTest {

    @Test
    public void helpTurnsFivePagesBothWaysAndFireReturns() {
        Phone.title();
        Phone.type(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.state(40);
        assertEquals(0, Phone.screen.menuSelection);
        Phone.press(Phone.UP);
        assertEquals(4, Phone.screen.menuSelection);
        Phone.press(Phone.DOWN);
        assertEquals(0, Phone.screen.menuSelection);
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.screen.menuSelection);
        Phone.press(Phone.FIRE);
        Phone.state(10);
    }

    @Test
    public void creditsShowOnePageAndFireReturns() {
        Phone.title();
        while (Phone.screen.menuSelection != 4) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.state(50);
        Phone.press(Phone.FIRE);
        Phone.state(10);
    }
}
