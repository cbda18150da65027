import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Test helper: starts MainMIDlet in MicroEmulator's headless host, once a JVM, and plays it
 * through GameScreen's key handlers as a player would.
 */
public class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static GameScreen screen;

    /** Starts the MIDlet with the record store in memory, or in files under user.home. */
    static void start(String rms) {
        if (screen == null) {
            Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "MainMIDlet"});
            until("the company splash", () -> GameScreen.instance != null && GameScreen.instance.state != 0);
            screen = GameScreen.instance;
        }
    }

    /** Starts the MIDlet, if it isn't running, and goes back to the title menu as a player would. */
    static void title() {
        start("memory");
        while (screen.state != 10) {
            int state = screen.state;
            if (state == 20) {
                press(SOFT_LEFT);
            } else if (state == 30 || state == 70) {
                press(screen.menuSelection == 2 ? FIRE : DOWN);
            } else if (state == 110) {
                press(SOFT_RIGHT);
            } else if (state == 80 || state == 120) {
                ticks(1);
            } else {
                press(FIRE);
            }
        }
    }

    static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + (screen == null ? "" : ", state " + screen.state));
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void state(int state) {
        until("state " + state, () -> screen.state == state);
    }

    /** Waits for n frames to be painted (frameTick can be rewound, so changes are counted). */
    static void ticks(int n) {
        for (int i = 0; i < n; i++) {
            int tick = screen.frameTick;
            until("a frame", () -> screen.frameTick != tick);
        }
    }

    static void press(int key) {
        screen.keyPressed(key);
        ticks(2);
        screen.keyReleased(key);
    }

    static void type(int... keys) {
        for (int i = 0; i < keys.length; i++) {
            press(keys[i]);
        }
    }

    /** Holds key until condition holds, in play. */
    static void hold(int key, String what, BooleanSupplier condition) {
        screen.keyPressed(key);
        until(what, condition);
        screen.keyReleased(key);
    }

    /** Title's New game, then fire through the story to play in level 1. */
    static void newGame() {
        title();
        while (screen.menuSelection != 1) {
            press(DOWN);
        }
        press(FIRE);
        state(60);
        press(FIRE);
        state(20);
    }

    /** Walks right into the story zone ahead, and fire plays on. */
    static void throughTheStoryZone() {
        hold(RIGHT, "the story zone", () -> screen.state == 100);
        press(FIRE);
        state(20);
    }

    /** A new game, with the levels before level finished by the 8 7 8 cheat. */
    static void play(int level) {
        newGame();
        for (int i = 1; i <= level; i++) {
            final int next = i;
            type('8', '7', '8');
            state(110);
            until("the map marker at the next level", () -> screen.currentLevel == next && !screen.bonusMode);
            press(FIRE);
            state(20);
        }
    }

    static Actor actor(int index) {
        return screen.animatedSprites[index];
    }
}
