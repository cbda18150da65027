// Stand-in for the phone's speaker (the phone maker's Sound): it keeps the tone data and plays
// nothing; play prints one line so a run shows when a sound starts.
package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;

    private final byte[] data;

    public Sound(byte[] data, int type) {
        this.data = data;
    }

    public void play(int loop) {
        System.out.println("sound " + data.length + " bytes");
    }

    public void stop() {
    }

    public void resume() {
    }
}
