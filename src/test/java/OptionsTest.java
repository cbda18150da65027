/*
 * Checks the sound and vibration toggles with MicroEmulator's file record store under a new
 * temporary user.home. output captures System.out, where the device's sound and vibration calls
 * print. Turning sound on saves SND "true" and makes playSound print, while turning vibration off
 * leaves vibrate silent. After exiting and starting a new headless MIDlet, the saved values
 * replace flags set by hand.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;
import org.microemu.app.Headless;

public class OptionsTest {

    /** What the phone's speaker and vibrator stand-ins print while run runs. */
    static String output(Runnable run) {
        // The previous stream is restored in finally, so a run that throws does not leave
        // System.out captured.
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer before it is read.
        System.setOut(new PrintStream(bytes, true));
        try {
            run.run();
        } finally {
            System.setOut(out);
        }
        return bytes.toString();
    }

    @Test
    public void togglesAreSavedHoldAfterARestartAndSilenceTheDevice() throws Exception {
        // A fresh home directory starts with an empty record store, so no earlier run's settings
        // apply.
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        Phone.start("file");
        Phone.title();
        // With an empty store, playSound prints nothing before sound is toggled.
        assertFalse(output(() -> MainMIDlet.playSound(1)).contains("sound"));
        Phone.type(Phone.DOWN, Phone.FIRE);
        Phone.state(30);
        Phone.press(Phone.FIRE);
        assertTrue(MainMIDlet.soundEnabled);
        assertEquals("true", MainMIDlet.prefs.get("SND"));
        assertTrue(output(() -> MainMIDlet.playSound(1)).contains("sound"));
        assertTrue(output(() -> MainMIDlet.vibrate(10, 200)).contains("vibra"));
        Phone.type(Phone.DOWN, Phone.FIRE);
        assertFalse(MainMIDlet.vibraEnabled);
        assertEquals("", output(() -> MainMIDlet.vibrate(10, 200)));

        Phone.type(Phone.DOWN, Phone.FIRE, Phone.UP);
        Phone.screen.keyPressed(Phone.FIRE);
        Phone.until("the MIDlet's end", () -> !Phone.screen.running);
        // The flags are set opposite to the saved values, so the final asserts prove the restart
        // reloaded them from the store.
        MainMIDlet.soundEnabled = false;
        MainMIDlet.vibraEnabled = true;
        GameScreen old = Phone.screen;
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "MainMIDlet"});
        // Phone.screen still points at the old screen, so the wait watches GameScreen.instance
        // instead.
        Phone.until("the restart", () -> GameScreen.instance != old);
        assertTrue(MainMIDlet.soundEnabled);
        assertFalse(MainMIDlet.vibraEnabled);
    }
}
