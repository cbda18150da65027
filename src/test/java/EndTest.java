/*
 * Tests the game's two endings, both reaching state 90, after which FIRE returns to the title
 * (state 10). The 8 7 8 cheat on the ninth level gives total score 100 and text string 14. Two pit
 * falls on level 2 give text string 15.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EndTest {

    @Test
    public void allNineLevelsAtTheirTargetsShowTheWinningText() {
        Phone.play(8);
        Phone.type('8', '7', '8');
        Phone.state(90);
        assertEquals(100, Phone.screen.totalScore);
        // Only the first eight characters of the first text line are compared with the string
        // table entry.
        assertEquals(MainMIDlet.getString(14).substring(0, 8), GameScreen.textLines[0].substring(0, 8));
        Phone.press(Phone.FIRE);
        Phone.state(10);
    }

    @Test
    public void twoFallsIntoThePitEndTheGame() {
        Phone.play(1);
        GameScreen screen = Phone.screen;
        for (int life = 0; life < 2; life++) {
            Phone.until("the platform at the far side", () -> Phone.actor(4).posX == 276);
            // RIGHT is released once the player falls or play ends, so the second fall, which ends
            // the game, also stops the hold.
            Phone.hold(Phone.RIGHT, "the pit", () -> screen.player.speedY > 0 || screen.state != 20);
        }
        Phone.state(90);
        assertEquals(MainMIDlet.getString(15).substring(0, 8), GameScreen.textLines[0].substring(0, 8));
        Phone.press(Phone.FIRE);
        Phone.state(10);
    }
}
