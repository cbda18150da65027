/*
 * From the title, UP then FIRE ends the MIDlet. The test waits until MicroEmulator's current
 * MIDlet is no longer this one, then checks that the game loop stopped.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitStopsTheGameAndEndsTheMIDlet() {
        Phone.title();
        Phone.press(Phone.UP);
        Phone.screen.keyPressed(Phone.FIRE);
        Phone.until("the MIDlet's end", () -> MIDletBridge.getCurrentMIDlet() != MainMIDlet.midlet);
        assertFalse(Phone.screen.running);
        assertNotSame(MainMIDlet.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
