/*
 * Walks from the enemy to level 1's exit, keeping the highest pendingScore seen. At map state 110
 * it checks that SCO0 holds that score, LVL is "1", and totalScore equals it. It then checks that
 * the marker reaches level 2 at levelX[1].
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FinishLevelTest {

    @Test
    public void theExitSavesTheScoreUnlocksTheNextLevelAndTheMapWalksOn() {
        FightTest.faceTheEnemy(366);
        GameScreen screen = Phone.screen;
        screen.keyPressed(Phone.RIGHT);
        int[] score = {0};
        Phone.until("the world map", () -> {
            score[0] = Math.max(score[0], screen.pendingScore);
            return screen.state == 110;
        });
        screen.keyReleased(Phone.RIGHT);
        assertTrue(score[0] > 0);
        assertEquals("" + score[0], MainMIDlet.prefs.get("SCO0"));
        assertEquals("1", MainMIDlet.prefs.get("LVL"));
        assertEquals(score[0], screen.totalScore);
        Phone.until("the marker at level 2", () -> screen.currentLevel == 1 && screen.menuSelection == 1);
        assertEquals(GameScreen.levelX[1], screen.targetX);
    }
}
