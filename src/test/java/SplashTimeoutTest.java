/*
 * Times the two splashes with no key pressed: state 5 comes at least 3 s after start, and state 10
 * at least 6 s.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SplashTimeoutTest {

    @Test
    public void eachSplashEndsAfterThreeSecondsWithoutAKey() {
        long start = System.currentTimeMillis();
        Phone.start("memory");
        Phone.state(5);
        assertTrue(System.currentTimeMillis() - start >= 3000);
        Phone.state(10);
        assertTrue(System.currentTimeMillis() - start >= 6000);
    }
}
