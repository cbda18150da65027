/*
 * Entry point for a MIDlet game that keeps shared static state: the display, a random source,
 * saved preferences, the string table, tone sounds and one byte buffer. The constructor registers
 * the instance, creates the game screen, reads the sound and vibration flags from the store and
 * then loads the text and sounds; startApp only starts the game. Every asset comes from one packed
 * archive through loadResource, which copies the chosen entry into resourceBuffer. Each load
 * overwrites the buffer, so callers must parse an entry before the next load. The vibration, light
 * and sound helpers catch and discard device exceptions.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainMIDlet
extends MIDlet implements Runnable {

    public static MainMIDlet midlet;
    public static Display display;
    public static Random random = new Random(System.currentTimeMillis());
    public static SaveStore prefs;
    private static String[] strings;
    /**
     * Holds only the most recently loaded archive entry, so any entry read through it must fit in
     * 10000 bytes.
     */
    public static byte[] resourceBuffer = new byte[10000];
    public static boolean soundEnabled = false;
    public static boolean vibraEnabled = true;
    public static Sound bgmSound;
    public static Sound[] sounds = new Sound[5];
    
    protected final void startApp() throws MIDletStateChangeException {
        GameScreen.instance.startGame();
    }//startApp

    protected final void pauseApp() {
    }//pauseApp

    protected final void destroyApp(boolean unconditional) {
    }//destroyApp

    public final void quit() {
        // Clears the game loop flag before closing the preference store and telling the platform
        // the MIDlet is finished.
        GameScreen.instance.running = false;
        prefs.close();
        notifyDestroyed();
    }//quit

    //implementing Runnable
    public final void run() {
    }//run

    /** Экземпляр мидлета */
    public MainMIDlet() {
        midlet = this;
        display = Display.getDisplay(this);
        GameScreen.instance = new GameScreen();
        new Actor();
        prefs = SaveStore.open("Wiz");
        String sn;
        // Sound stays off unless SND is stored and is not "false".
        soundEnabled = (((sn = prefs.get("SND")) != null) && (!sn.equals("false")));
        String vib;
        // Vibration defaults to on: it is off only when VIB is stored with a value other than
        // "true".
        vibraEnabled = (((vib = prefs.get("VIB")) == null) || (vib.equals("true")));
        loadResources();
    }

    public final static void loadResources() {
        // загружаем текстовые ресурсы
        loadTextTable("text.bin");
        loadSounds();
    }

    /** Загрузка таблицы текстовых константов */
    public final static int loadTextTable(String tfName) {
        loadResource("/res1.bin", tfName);
        try {
            strings = null;
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(resourceBuffer));
            // The entry begins with an int count, followed by that many modified-UTF strings; the
            // count is returned, and 0 is returned on any failure.
            strings = new String[in.readInt()];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = in.readUTF();
            }
            in.close();
            return strings.length;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    public final static String getString(int index) {
        try {
            // An unloaded table or a bad index makes this return an empty string instead of
            // throwing.
            return strings[index];
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    public final static int loadResource(String res, String file) {
        try {
            // The archive starts with a header of (int length, UTF name) records ended by a zero
            // length. The data blocks follow in header order. For example, with entries a(100) and
            // b(50), b starts 100 bytes after the header.
            System.out.print("load " + file + "->");
            InputStream ris = midlet.getClass().getResourceAsStream(res);
            DataInputStream in = new DataInputStream(ris);
            int fsize = 0, foffset = 0;
            boolean find = false;
            while (true) {
                int clen = 0;
                if ((clen = in.readInt()) == 0) {
                    break;
                }
                String fn = in.readUTF();
                if (!find) {
                    if (fn.equals(file)) {
                        System.out.print("found->");
                        find = true;
                        fsize = clen;
                    } else {
                        // Only the lengths of entries before the match add to the offset, and the
                        // rest of the header is still read so the stream ends up just past it.
                        foffset += clen;
                    }
                }
            }
            if (find) {
                // The DataInputStream reads straight from ris, so ris already sits at the start of
                // the data blocks here.
                ris.skip(foffset);
                int len = 0;
                int rb = 0;
                while (len < fsize) {
                    // Reads in a loop because one read may return fewer bytes; the result can be
                    // below fsize if the stream ends early.
                    if ((rb = ris.read(resourceBuffer, len, fsize - len)) == -1) {
                        break;
                    }
                    len += rb;
                }
                ris.close();
                ris = null;
                System.out.println("finish->" + fsize);
                return len;
            } else {
                System.out.println("not found");
                in.close();
                return 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    public final static Image loadImage(String img) {
        try {
            int len = loadResource("/res1.bin", img);
            // Decodes only the first len bytes of the shared buffer; null is returned if loading
            // or decoding fails.
            return Image.createImage(resourceBuffer, 0, len);
        } catch (Exception ex) {
            System.err.println("Cannot load:" + img);
            ex.printStackTrace();
            return null;
        }
    }

    /* Рисует строку с обводкой (красиво) */
    public final static void drawOutlinedString(Graphics g, String text, int x, int y, int borderColor, int textColor, int anchor) {
        // Draws the text at the eight one-pixel offsets around the position in the border colour,
        // so the centred copy drawn last forms the face.
        g.setColor(borderColor);
        g.drawString(text, x - 1, y - 1, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x + 1, y - 1, anchor);

        g.drawString(text, x - 1, y, anchor);
        //средний не рисуем - он в цвете текста
        g.drawString(text, x + 1, y, anchor);

        g.drawString(text, x - 1, y + 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x + 1, y + 1, anchor);

        //рисуем передний план
        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
    }

    /** Звуки */
    public final static void loadSounds() {
        try {
            loadResource("/res1.bin", "mu.bin");
            int offset = 0;
            // mu.bin holds six tone sequences, each preceded by one length byte: five effects and
            // then the background music.
            for (int i = 0; i < 6; i++) {
                int soundSize = resourceBuffer[offset++];
                // Bytes are signed, so lengths 128 to 255 arrive as negative values; for example
                // 0x90 reads as -112, and (−112 & 0x7F) + 128 gives 144.
                if ((soundSize & 0x80) > 0) {
                    soundSize = (soundSize & 0x7F) + 128;
                }
                byte[] soundData = new byte[soundSize];
                System.arraycopy(resourceBuffer, offset, soundData, 0, soundSize);
                if (i < 5) {
                    sounds[i] = new Sound(soundData, Sound.FORMAT_TONE);
                } else {
                    bgmSound = new Sound(soundData, Sound.FORMAT_TONE);
                }
                offset += soundSize;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final static void vibrate(int frequency, long duration) {
        try {
            if (vibraEnabled) {
                DeviceControl.startVibra(frequency, duration);
            }
        } catch (Exception ex) {
        }
    }

    public final static void playSound(int index) {
        try {
            if (soundEnabled) {
                // A negative index plays the background music once, and indexes 0 to 4 play the
                // effects.
                if (index < 0) {
                    bgmSound.play(1);
                } else {
                    sounds[index].play(1);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final static void stopSound() {
        try {
            // Stopping ignores soundEnabled, but resuming only happens when sound is enabled.
            bgmSound.stop();
        } catch (Exception ex) {
        }
    }

    public final static void resumeSound() {
        try {
            if (soundEnabled) {
                bgmSound.resume();
            }
        } catch (Exception ex) {
        }
    }

    public final static void setLights(int value) {
        try {
            // Sets light number 0 to the given level.
            DeviceControl.setLights(0, value);
        } catch (Exception ex) {
        }
    }

    /** Return random int value in range 0..i-1. */
    public final static int randomBelow(int i) {
        int v;
        while ((v = (Math.abs(random.nextInt()) % (i + 1))) == 0);
        return v - 1;
    }

    public final static int sign(int i) {
        if (i == 0) {
            return 0;
        } else {
            // Dividing by the absolute value gives -1 for negatives and 1 for positives.
            return i / Math.abs(i);
        }
    }

}// MainMIDlet
