/*
 * Pausing with the left soft key or hideNotify reaches state 70 with paused set. FIRE on the first
 * entry resumes play (state 20). The second entry shows options, whose entries toggle SND and VIB,
 * and a third return to play. UP then FIRE reaches state 5, and FIRE from there reaches the title.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {

    @Test
    public void theLeftSoftKeyOrHidingPausesWithResumeOptionsAndMainMenu() {
        Phone.newGame();
        GameScreen screen = Phone.screen;
        Phone.press(Phone.SOFT_LEFT);
        Phone.state(70);
        assertTrue(screen.paused);
        Phone.press(Phone.FIRE);
        Phone.state(20);
        assertTrue(!screen.paused);

        screen.hideNotify();
        Phone.state(70);
        Phone.type(Phone.DOWN, Phone.FIRE);
        assertTrue(screen.showingOptions);
        boolean sound = MainMIDlet.soundEnabled;
        Phone.press(Phone.FIRE);
        // SND is saved as the opposite of the flag read before the press.
        assertEquals("" + !sound, MainMIDlet.prefs.get("SND"));
        Phone.type(Phone.DOWN, Phone.FIRE);
        assertEquals("false", MainMIDlet.prefs.get("VIB"));
        Phone.type(Phone.DOWN, Phone.FIRE);
        Phone.state(20);

        Phone.press(Phone.SOFT_LEFT);
        Phone.state(70);
        Phone.type(Phone.UP, Phone.FIRE);
        Phone.state(5);
        Phone.press(Phone.FIRE);
        Phone.state(10);
    }
}
