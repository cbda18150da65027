/*
 * Tests typed cheats during play. 1 6 8 sets bit 0x80 of keyState and keeps the player in blinking
 * phase 1, so health stays 3 against the enemy; typing it again clears the bit. 8 7 8 jumps to map
 * state 110 and saves SCO0 "10" and LVL "1".
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CheatsTest {

    @Test
    public void oneSixEightTogglesTheHitProofBlinkingPhase() {
        FightTest.faceTheEnemy(366);
        GameScreen screen = Phone.screen;
        Phone.type('1', '6', '8');
        assertEquals(0x80, screen.keyState & 0x80);
        Phone.until("the blinking phase", () -> screen.player.phase == 1);
        // Walks into the enemy at x 396; the 60 ticks that follow give it time to hit.
        Phone.hold(Phone.RIGHT, "the enemy", () -> screen.player.posX >= 396);
        Phone.ticks(60);
        assertEquals(3, screen.player.health);
        assertEquals(1, screen.player.phase);
        Phone.type('1', '6', '8');
        assertEquals(0, screen.keyState & 0x80);
        Phone.until("the phase's end", () -> screen.player.phase == 0);
    }

    @Test
    public void eightSevenEightFinishesTheLevelWithItsTargetScore() {
        Phone.newGame();
        Phone.type('8', '7', '8');
        Phone.state(110);
        assertEquals("10", MainMIDlet.prefs.get("SCO0"));
        assertEquals("1", MainMIDlet.prefs.get("LVL"));
    }

    @Test
    public void aBrokenSequenceDoesNothing() {
        Phone.newGame();
        // Neither 1 6 8 nor 8 7 8 occurs as three consecutive keys in this sequence, so play stays
        // in state 20.
        Phone.type('1', '6', '7', '8', '7', '7', '8');
        Phone.ticks(3);
        assertEquals(20, Phone.screen.state);
        assertEquals(0, Phone.screen.keyState & 0x80);
    }
}
