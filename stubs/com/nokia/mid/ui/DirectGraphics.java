// Stand-in for the phone maker's extended Graphics, which no registry serves: only the mirrored
// image drawing the game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    public static final int FLIP_HORIZONTAL = 0x2000;

    public void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
