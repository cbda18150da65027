/*
 * Calls collideWith directly on a bare player Actor with item actors of behavior 2. itemType 1
 * restores one health up to 3. itemType 2 adds a life up to 4 without touching health. A taken
 * item moves to phase 3 and is not taken again.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PickUpRulesTest {

    /**
     * A new item is built on each call, so an earlier pickup's phase never carries over; the tests
     * set only behavior and itemType.
     */
    static Actor healthItem(int itemType) {
        Actor item = new Actor(2, 0, 16, 2);
        item.behavior = 2;
        item.itemType = itemType;
        return item;
    }

    @Test
    public void aHealthItemRestoresAPointUpToThree() {
        Phone.title();
        Actor player = new Actor(0, 0, 0, 2);
        player.health = 2;
        player.collideWith(healthItem(1));
        assertEquals(3, player.health);
        player.collideWith(healthItem(1));
        assertEquals(3, player.health);
    }

    @Test
    public void aLifeItemAddsALifeUpToFour() {
        Phone.title();
        Actor player = new Actor(0, 0, 0, 2);
        // livesLeft lives on the shared screen, so the cap of 4 is checked there rather than on
        // the actor.
        Phone.screen.livesLeft = 3;
        player.collideWith(healthItem(2));
        assertEquals(4, Phone.screen.livesLeft);
        player.collideWith(healthItem(2));
        assertEquals(4, Phone.screen.livesLeft);
        assertEquals(3, player.health);
    }

    @Test
    public void aTakenItemIsNotTakenAgain() {
        Phone.title();
        Actor player = new Actor(0, 0, 0, 2);
        player.health = 1;
        Actor item = healthItem(1);
        player.collideWith(item);
        player.collideWith(item);
        assertEquals(2, player.health);
        assertEquals(3, item.phase);
    }
}
