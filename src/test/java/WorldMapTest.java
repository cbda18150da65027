/*
 * Checks the world map reached through Continue after two levels have been played. The marker
 * moves between unlocked levels, and replaying level 1 replaces its stored score instead of adding
 * to it.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WorldMapTest {

    @Test
    public void continueMovesBetweenUnlockedLevelsAndReplaysOneWithItsScoreReplaced() {
        Phone.play(2);
        Phone.title();
        MainMIDlet.prefs.put("SCO0", "3");
        assertEquals(0, Phone.screen.menuSelection);
        Phone.press(Phone.FIRE);
        Phone.state(110);
        GameScreen screen = Phone.screen;
        assertEquals(2, screen.maxUnlockedLevel);
        // 3 comes from the SCO0 just written, and 10 comes from the other stored score.
        assertEquals(3 + 10, screen.totalScore);
        Phone.press(Phone.RIGHT);
        assertEquals(2, screen.menuSelection);
        Phone.press(Phone.LEFT);
        // The marker walks between levels, so the test waits for currentLevel rather than reading
        // it at once.
        Phone.until("the marker at level 2", () -> screen.currentLevel == 1);
        Phone.press(Phone.LEFT);
        Phone.until("the marker at level 1", () -> screen.currentLevel == 0);
        Phone.press(Phone.FIRE);
        Phone.state(20);
        assertEquals(0, screen.currentLevel);
        assertEquals(10, screen.totalScore);
        // Typing 8, 7, 8 returns play to state 110. SCO0 becomes 10 and the total becomes 10 + 10,
        // so the old 3 was dropped.
        Phone.type('8', '7', '8');
        Phone.state(110);
        assertEquals("10", MainMIDlet.prefs.get("SCO0"));
        assertEquals(10 + 10, screen.totalScore);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.state(10);
    }
}
