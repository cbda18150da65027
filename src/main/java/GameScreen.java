/*
 * Runs a small tile-based game inside a fixed 128x128 area of a full-screen Nokia canvas. Key
 * events are folded into the keyState bitmask. run() calls handleInput, update and repaint about
 * once every 90 ms and re-queues itself through callSerially. paint draws whatever the integer
 * state selects. changeState does the setup for each state and stamps stateTime and
 * stateStartTick, which the timed transitions measure from. loadLevelData fills map, staticObjects
 * and animatedSprites from a resource buffer; drawing, moveSprite and update share those arrays
 * with Actor, while scores and the unlocked level persist through MainMIDlet.prefs keys "LVL" and
 * "SCO" plus a level number.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The drawing state (graphics, directGraphics, images, frame tables) is static so that static
 * helpers such as drawSprite can use it. applyCameraClip reads instance.state, so instance must
 * refer to the live screen before anything is drawn.
 */
public final class GameScreen extends FullCanvas implements Runnable {

    /**
     * Set when the second key sequence completes and cleared at the start of the next update; only
     * in state 20 does it complete the current level, scoring that level's full target.
     */
    private boolean pendingLevelLoad;
    public static GameScreen instance;
    /**
     * Cached from the Graphics passed to paint. directGraphics wraps that same object for
     * horizontally flipped drawing, so paint rebuilds it whenever a different Graphics arrives.
     */
    public static Graphics graphics;
    public static DirectGraphics directGraphics;
    public Actor player;
    /**
     * allocateArrays makes five empty slots here, and loadLevelData replaces the array with one
     * Actor per level entry. drawSprites and update dereference every slot, so each slot must hold
     * an actor before those run.
     */
    public Actor[] animatedSprites;
    /**
     * Slots used here are 0 for common.png (kept across states), 1 for the world, continue or
     * world1 image, and 9 for the logo or company image. drawSprite's image argument indexes this
     * array.
     */
    public static Image[] images;
    /**
     * Filled by wrapText and drawn by drawTextPanel; update stops scrolling once every line has
     * passed.
     */
    public static String[] textLines;
    private static Font font;
    /**
     * Indexed [column][row], with columns 24 px wide and rows 32 px tall. drawMap adds the low
     * four bits to tileOffsets[world], moveSprite treats bit 64 as blocking sideways movement and
     * bits 96 as stopping a fall, and a cell equal to 13 under a resting player completes the
     * level.
     */
    public static byte[][] map;
    /**
     * Each row holds four bytes: a frame offset added to tileOffsets[world], an image selector (0
     * picks images[0], anything else images[1]), a column and a row.
     */
    public static byte[][] staticObjects;
    /**
     * Frame tables loaded once in state 5 from bk.bin and co.bin. They are kept afterwards,
     * because state 5 loads each one only while it is still null.
     */
    public static byte[][] backgroundTiles;
    public static byte[][] spriteTiles;
    /**
     * First backgroundTiles frame for each world. Since world is currentLevel / 3, three levels
     * share each entry; level 4 is world 1, so a map byte of 3 draws frame 40 + 3 = 43.
     */
    public static final int[] tileOffsets = new int[]{20, 40, 56};
    /**
     * Fill colour drawn behind the map, indexed by world.
     */
    public static final int[] backgroundColors = new int[]{0xB05800, 0x0F2753, 0x18381E};
    /**
     * World-map x of each of the nine level markers, spaced 40 px apart from 20; all markers share
     * y 60.
     */
    public static final int[] levelX = new int[] {20, 20 + 40, 20 + 80, 20 + 120, 20 + 160, 20 + 200, 20 + 240, 20 + 280, 20 + 320};
    public static final int[] levelY = new int[] {60, 60, 60, 60, 60, 60, 60, 60, 60};
    /**
     * Goal score per level. The nine values add up to 10+10+12+11+11+11+11+12+12 = 100, the
     * totalScore that completeLevel and state 90 test against.
     */
    public static final int[] levelTargetScore = new int[] {10, 10, 12, 11, 11, 11, 11, 12, 12};    
    /**
     * targetX and targetY are the world-map cursor, which moves 5 px per tick toward the selected
     * marker. frameTick counts painted frames, and stateStartTick is frameTick at the last state
     * change.
     */
    public int targetX, targetY, frameTick, stateStartTick;
    /**
     * run re-queues itself only while this is true.
     */
    public volatile boolean running;
    /**
     * currentLevel runs 0 to 8 and world is currentLevel / 3. pendingScore is the score collected
     * in the level being played. livesLeft starts at 1 for each level. chapterIndex picks text 42
     * + chapterIndex for state 100.
     */
    public int state, currentLevel, maxUnlockedLevel, world, pendingScore, totalScore, livesLeft, chapterIndex;
    public boolean paused, showingOptions;
    /**
     * Bit 1 comes from key -1 or '2', bit 2 from -2 or '8', 4 from -3 or '4', 8 from -4 or '6',
     * and 0x10 from -5, '5' or FIRE. 0x20 comes from -7 and 0x40 from -6, while 0x80 is flipped by
     * the first key sequence and survives state changes.
     */
    public volatile int keyState;
    /**
     * cameraX and cameraY are the world pixel at the top-left of the view. menuMin is the lowest
     * reachable title-menu entry. startX and startY are the spawn point that a respawn reuses.
     */
    public int cameraX, cameraY, menuSelection, menuMin,  startX, startY;
    /**
     * Wall-clock time of the last state change, used by the 3000 ms waits in states 1 and 5.
     */
    private long stateTime;
    /**
     * Top y of the first text line. It starts at 64 and update lowers it 2 px per tick.
     */
    private int textScroll;
    public static boolean wasPaused;
    private long lastFrameTime;
    /**
     * frameTick saved by pause and restored by resume, so tick-based animation picks up where it
     * stopped even though paint keeps counting while paused.
     */
    private int savedTick;
    /**
     * Set by completeLevel before the world map opens. It keeps the cursor on the finished level,
     * animates that level's score and bar over the first 10 ticks, and after 15 ticks lets update
     * step to the next level.
     */
    boolean bonusMode = false;

    /**
     * Keypad cheats: typing keySequence1 (1 6 8) toggles bit 0x80 of keyState, keySequence2
     * (8 7 8) sets pendingLevelLoad. The indices count the keys of each typed so far.
     */
    private int[] keySequence1 = {49, 54, 56};
    private int[] keySequence2 = {56, 55, 56};
    private int sequenceIndex1, sequenceIndex2;

    /**
     * All setup happens in reset and startGame, not here.
     */
    public GameScreen() {
    }
    
    /**
     * Font must be set before the first paint uses it. resume copies savedTick into frameTick, so
     * frameTick ends at savedTick rather than 0 when an earlier pause stored a tick.
     */
    public final void reset() {
        setLevel(0);
        wasPaused = false;
        frameTick = 0;
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        keyState = 0;
        resume();
        running = true;
        allocateArrays();
    }

    /**
     * Draws one frame and advances frameTick, which all tick-based timing counts.
     */
    protected final void paint(Graphics currentGraphics) {
        // On screens taller than 128 px the play area is centred vertically; a height of 208 gives
        // a 40 px offset.
        if (getHeight() > 128) {
            currentGraphics.translate(0, (getHeight() - 128) / 2);

        }
        if (graphics != currentGraphics) {
            graphics = currentGraphics;
            directGraphics = DirectUtils.getDirectGraphics(graphics);
        }
        graphics.setFont(font);
        frameTick++;
        paintFrame();
        if (getHeight() > 128) {
            // Undoes whatever translation is in effect so the white bands are drawn in screen
            // coordinates, above and below the centred area.
            graphics.translate(0, -graphics.getTranslateY());
            graphics.setClip(0, 0, 128, getHeight());
            graphics.setColor(0xffffff);
            graphics.fillRect(0, 0, 128, (getHeight() - 128) / 2);
            graphics.fillRect(0, (getHeight() + 128) / 2, 128, (getHeight() - 128) / 2);
        }
    }

    /**
     * Returns how many keys of sequence are typed once keyCode follows the first index of them. A
     * key that breaks the sequence restarts it, at 1 when it is the sequence's first key.
     */
    private static final int matchKey(int[] sequence, int index, int keyCode) {
        if (keyCode == sequence[index]) {
            return index + 1;
        }
        return keyCode == sequence[0] ? 1 : 0;
    }

    protected final void keyPressed(int keyCode) {
        // Both sequences are tracked on every key, independently of the bit mapping below. A
        // completed sequence resets its counter to 0 before acting, so it has to be typed again in
        // full.
        if ((sequenceIndex1 = matchKey(keySequence1, sequenceIndex1, keyCode)) == keySequence1.length) {
            sequenceIndex1 = 0;
            keyState ^= 0x80;
        }
        if ((sequenceIndex2 = matchKey(keySequence2, sequenceIndex2, keyCode)) == keySequence2.length) {
            sequenceIndex2 = 0;
            pendingLevelLoad = true;
        }
        switch (keyCode) {
            case -1:
            case '2':
                keyState |= 1;
                break;
            case -2:
            case '8':
                keyState |= 2;
                break;
            case -3:
            case '4':
                keyState |= 4;
                break;
            case -4:
            case '6':
                keyState |= 8;
                break;
            case -5:
            case '5':
                keyState |= 0x10;
                break;
            case -7:
                keyState |= 0x20;
                break;
            case -6:
                keyState |= 0x40;
                break;
                
            // Corner digits press two directions at once; '1' sets 4 + 1 = 5.
            case '1':
                keyState |= 4 + 1;
                break;
            case '7':
                keyState |= 4 + 2;
                break;
            case '3':
                keyState |= 8 + 1;
                break;
            case '9':
                keyState |= 8 + 2;
                break;
        }
        // FIRE is checked by game action as well, so a device whose fire key is neither -5 nor '5'
        // still sets 0x10.
        switch (getGameAction(keyCode)) {
            case FIRE:
                keyState |= 0x10;
                break;
        }
    }

    /**
     * Clears the bits that keyPressed set for the same key. Releasing '1' clears both 4 and 1 even
     * while '4' or '2' is still held.
     */
    protected final void keyReleased(int keyCode) {
        switch (keyCode) {
            case -1:
            case '2':
                keyState &= ~1;
                break;
            case -2:
            case '8':
                keyState &= ~2;
                break;
            case -3:
            case '4':
                keyState &= ~4;
                break;
            case -4:
            case '6':
                keyState &= ~8;
                break;
            case -5:
            case '5':
                keyState &= ~0x10;
                break;
            case -7:
                keyState &= ~0x20;
                break;
            case -6:
                keyState &= ~0x40;
                break;
                
            case '1':
                keyState &= ~(4 + 1);
                break;
            case '7':
                keyState &= ~(4 + 2);
                break;
            case '3':
                keyState &= ~(8 + 1);
                break;
            case '9':
                keyState &= ~(8 + 2);
                break;
        }
        switch (getGameAction(keyCode)) {
            case FIRE:
                keyState &= ~0x10;
                break;
        }
    }

    /**
     * Records whether the game was paused when the canvas was hidden. Unpaused play in state 20
     * switches to state 70, which pauses and opens the pause menu.
     */
    protected final void hideNotify() {
        wasPaused = paused;
        if (state == 20 && !paused) {
            changeState(70);
        }
    }

    protected final void showNotify() {
    }

    /**
     * One frame of the loop. The first call comes from the thread in startGame; every later one is
     * queued with callSerially and so runs after pending repaints.
     */
    public final void run() {
        handleInput();
        update();
        repaint();
        long elapsed;
        // Sleeps off the rest of 90 ms since the previous frame ended; 30 ms of work leaves a 60
        // ms sleep. On the first frame lastFrameTime is 0, so no sleep happens.
        if( ( elapsed = System.currentTimeMillis() - lastFrameTime ) < 90 ) {
            try {
                Thread.sleep( 90 - elapsed);
            }
            catch (Exception e){
            }
        }
        lastFrameTime = System.currentTimeMillis();
        if (running) {
            MainMIDlet.display.callSerially( this );
        }
    }

    /**
     * Thirty-one image slots, so index 30 is the highest an image can use.
     */
    private final void allocateArrays() {
        images = new Image[31];
        animatedSprites = new Actor[5];
    }

    /**
     * Does nothing if newState equals the current state, so repeated calls neither reload
     * resources nor reset the timers.
     */
    public final void changeState( int newState) {
        if (state != newState) {
            // Drops every held key except the 0x80 toggle, so the press that caused the change
            // does not also act in the new state.
            keyState &= 0x80;
            switch (newState) {
                case 110:
                    maxUnlockedLevel = Integer.parseInt(MainMIDlet.prefs.get("LVL"));

                    // After a completed level the cursor starts on the level just played;
                    // otherwise it starts on the highest unlocked one.
                    if (bonusMode) {
                        setLevel(currentLevel);
                    } else {
                        setLevel(maxUnlockedLevel);
                    }
                    menuSelection = currentLevel;
                    totalScore = 0;
                    // Rebuilds totalScore as the sum of the saved scores SCO0 through
                    // SCO<maxUnlockedLevel>.
                    for (int i = 0; i <= maxUnlockedLevel; i++) {
                        totalScore += Integer.parseInt(MainMIDlet.prefs.get("SCO" + i));
                    }
                    targetX = levelX[currentLevel];
                    targetY = levelY[currentLevel];

                    // Dropping the old image first leaves it unreferenced while the replacement
                    // loads.
                    images[1] = null;
                    images[1] = MainMIDlet.loadImage("continue.png");

                    // This actor serves as the map cursor. Markers are drawn top-centred at levelY
                    // and the cursor bottom-centred, so adding half of frame 0's height puts its
                    // feet at the marker's middle.
                    player = new Actor(4, 0, 0, 2);
                    player.direction = 1;
                    player.posX = targetX;
                    player.posY = targetY + spriteTiles[0][3] / 2;
                    break;

                case 40:
                case 30:
                    menuSelection = 0;
                    break;

                case 70:
                    pause();
                    showingOptions = false;
                    menuSelection = 0;
                    break;

                // Frees every image except common.png and the logo, then loads the logo only if it
                // is missing.
                case 10:
                    for (int i = 0; i < images.length; i++) {
                        if (i != 9 && i != 0) {
                            images[i] = null;
                        }
                    }
                    if (images[9] == null) {
                        images[9] = MainMIDlet.loadImage("logo.png");
                    }
                    String temp = MainMIDlet.prefs.get("LVL");
                    // With no saved "LVL" value the title starts as if level 0 were the highest
                    // reached.
                    setLevel(temp == null ? 0 : Integer.parseInt(temp));
                    // With no level beyond 0 reached, menuMin is 1, so entry 0 (which opens the
                    // level map) cannot be selected.
                    menuSelection = menuMin = currentLevel > 0 ? 0 : 1;
                    break;

                // Frees every image but common.png and always reloads the logo into slot 9.
                case 5:
                    for (int i = 0; i < images.length; i++) {
                        if (i != 0) {
                            images[i] = null;
                        }
                    }
                    images[9] = MainMIDlet.loadImage("logo.png");
                    MainMIDlet.resumeSound();
                    break;

                case 1:
                    images[9] = MainMIDlet.loadImage("company.png");
                    MainMIDlet.playSound(-1);
                    break;

                case 60:
                    wrapText(MainMIDlet.getString(13), 108);
                    textScroll = 64;
                    break;
                // A totalScore of 100 selects text 14; any other total selects text 15 and the
                // world1 image, which drawTextPanel frames in dark colours.
                case 90:
                    wrapText(MainMIDlet.getString(totalScore == 100 ? 14 : 15), 108);
                    textScroll = 64;
                    if (totalScore != 100) {
                        images[1] = null;
                        images[1] = MainMIDlet.loadImage("world1.png");
                    }
                    break;

                // Pausing here makes paintFrame skip actors and draw the text panel over the map.
                case 100:
                    pause();
                    wrapText(MainMIDlet.getString(42 + chapterIndex), 108);
                    textScroll = 64;
                    break;
                    
                case 120:
                    pendingScore = 0;
                    break;
            }
            // Recorded after the setup above, so timers measure from when the new state actually
            // begins.
            stateTime = System.currentTimeMillis();
            stateStartTick = frameTick;
            state = newState;
        }
    }

    /**
     * reset must run before the first state change because it allocates images, which state 1
     * writes into. The new thread runs run() once, and later frames are queued from there.
     */
    public final void startGame() {
        reset();
        changeState( 1 );
        MainMIDlet.display.setCurrent( this );
        new Thread( this ).start();
    }

    /**
     * Saves the tick so that resume can rewind frameTick to it.
     */
    public final void pause() {
        savedTick = frameTick;
        paused = true;
    }

    public final void resume() {
        frameTick = savedTick;
        paused = false;
    }

    /**
     * Everything is confined to the 128x128 area. Only state 1 gets a white background; every
     * other state starts from black.
     */
    private final void paintFrame() {
        graphics.setClip(0, 0, 128, 128);
        graphics.setColor( state != 1 ? 0 : 0xffffff);
        graphics.fillRect(0, 0, 128, 128);

        switch (state) {
            case 1:
                graphics.drawImage(images[9], 64, 64, Graphics.HCENTER | Graphics.VCENTER);
                break;

            case 5:
                graphics.drawImage(images[9], 64, 64, Graphics.HCENTER | Graphics.VCENTER);
                break;

            case 10:
                drawTitleText();
                break;

            case 110:
                cameraX = targetX - 128 / 2;
                cameraY = targetY - (120) / 2;
                drawWorldMap();
                break;

            // State 120 narrows the clip to the growing transition square, then falls through to
            // the normal play drawing.
            case 120:
                applyCameraClip();
            case 20:
            case 70:
            case 100:
                // The camera follows the player on every frame in these states, clamped by
                // scrollTo.
                scrollTo(player.posX, player.posY);

                drawMap();
                // Actors are hidden while paused; the map and HUD stay visible under the dialog.
                if (!paused) {
                    drawSprites();
                }
                drawOverlay();
                if (paused) {
                    if( state == 100 ) {
                        graphics.setColor( 0xD4894F );
                        graphics.fillRoundRect(7, 37, 114, 54, 6, 6);
                        graphics.setColor( 0xFFB47B );
                        graphics.fillRoundRect(9, 39, 110, 50, 6, 6);
                        drawTextPanel();
                    } else {
                        drawPauseDialog();
                    }
                }
                break;

            case 30:
                drawOptionsMenu();
                break;

            case 40:
                drawHelpScreen();
                break;

            case 50:
                drawCredits();
                break;

            case 60:
                drawTextPanel();
                break;

            case 90:
                drawTextPanel();
                break;
        }
        // The splash states 1 and 5 get no status bar.
        if (state != 1 && state != 5) {
            drawStatusBar();
        }
    }

    /**
     * Centres the view on (x, y) and clamps it to the map. For 20 columns the largest cameraX is
     * 14 * 24 - 12 = 324. drawMap then reads columns 324 / 24 = 13 through 19, the last column.
     * For 10 rows the largest cameraY is 4 * 32 = 128, so rows 4 through 9 are read.
     */
    public final void scrollTo(int x, int y) {
        cameraX = x - 128 / 2;
        cameraY = y - 128 / 2;

        if (cameraX < 0) {
            cameraX = 0;
        } else if (cameraX > (map.length - 5 - 1) * 24 - 12) {
            cameraX = (map.length - 5 - 1) * 24 - 12;
        }
        if (cameraY < 0) {
            cameraY = 0;
        } else if (cameraY > (map[0].length - 4 - 2) * 32) {
            cameraY = (map[0].length - 4 - 2) * 32;
        }
    }

    /**
     * Resets the clip and draws backgroundTiles frame 17 or 18 bottom-centred at (4, 125),
     * switching every two ticks.
     */
    public final void drawStatusBar() {
        applyCameraClip();
        drawSprite(0, 4, 125, backgroundTiles, 17 + ((frameTick >> 1) & 1), 33, false );
    }

    /**
     * Restores the clip after helpers narrow it with clipRect. In state 120 it returns a centred
     * square whose half-size grows by 128 / 10 px per tick; 3 ticks give 38, a clip of (26, 26,
     * 76, 76). From 5 ticks on, the square covers the whole area.
     */
    public static final void applyCameraClip() {
        if( instance.state == 120 ) {
            int width = ( 128 * ( instance.frameTick - instance.stateStartTick ) / 10 );
            int height = ( 128 * ( instance.frameTick - instance.stateStartTick ) / 10 );
            graphics.setClip( 128/2 - width, 128/2 - height, 2*width, 2*height );
        } else {
            graphics.setClip(0, 0, 128, 128);
        }
    }
    
    /**
     * Draws the scrolling text of states 60, 90 and 100 in a box. In state 100 the box is y 40 and
     * 48 high, over the paused game; otherwise it is y 30 and 68 high, with a full-screen frame
     * and decorations behind it.
     */
    public final void drawTextPanel() {
        int boxY = 0;
        int boxHeight = 0;
        boxY = state != 100 ? 30 : 40;
        boxHeight = state != 100 ? 68 : 48;
        if( state != 100 ) {
            // State 90 below a full 100 score uses dark frame colours and draws white text.
            if( state == 90 && totalScore != 100 ) {
                int borderColor = 0x080000;
                int lineColor = 0xAF5324;
                int fillColor = 0x3A2416;
                if (stateStartTick - frameTick < 2) {
                    drawPanelBorder(borderColor, lineColor, fillColor);
                } else {
                    graphics.setColor(fillColor);
                    graphics.fillRect(10, boxY, 108, boxHeight);
                }
                drawSprite(0, 56, 115, Actor.frameTable, 9, 33, false);
                drawSprite(1, 72, 108, Actor.tileFrames, 24, 33, false);
                drawSprite(1, 104, 120, Actor.tileFrames, 26, 33, false);
            } else {
                int badgeColor = 0;

                int borderColor = 0x7D471D;
                int lineColor = 0xD4894F;
                int fillColor = 0xFFB47B;
                if( state == 90 ) {
                    badgeColor = 3;
                }

                if (stateStartTick - frameTick < 2) {
                    drawPanelBorder(borderColor, lineColor, fillColor);
                } else {
                    graphics.setColor(fillColor);
                    graphics.fillRect(10, boxY, 108, boxHeight);
                }
                drawSprite(0, 2, 2, backgroundTiles, 0, 20, false);
                
                drawSprite(0, 108, 119, Actor.tileFrames, 4 + ((frameTick >> 1) & 1), 33, true);
                // (frameTick >> 1) & 3 cycles through 0 to 3 every two ticks, so from none to all
                // three badge pairs appear in turn. badgeColor 3 in state 90 moves each pair onto
                // a different colour index.
                for (int i = 0; i < ((frameTick >> 1) & 3); i++) {
                    switch (i) {
                        case 0:
                            Actor.drawBadge(110, 98, badgeColor + 0);
                            Actor.drawBadge(111, 93, badgeColor + 0);
                            break;

                        case 1:
                            Actor.drawBadge(107, 79, badgeColor + 1);
                            Actor.drawBadge(101, 65, badgeColor + 1);
                            break;

                        case 2:
                            Actor.drawBadge(94, 44, badgeColor + 2);
                            Actor.drawBadge(106, 22, badgeColor + 2);
                            break;
                    }
                }
            }
        }
        // Text lines are clipped to the box so that partly scrolled lines are cut at its edges.
        graphics.clipRect(10, boxY, 108, boxHeight);
        if( state == 90 && totalScore != 100 ) {
            graphics.setColor(0xffffff);
        } else {
            graphics.setColor(0);
        }
        // Line i sits at textScroll + i * (font height + 2). A line is drawn only if some part of
        // it can fall inside the box.
        for (int i = 0; i < textLines.length; i++) {
            int y;
            if ((y = textScroll + i * (font.getHeight() + 2)) > boxY - font.getHeight() + 2 
                    && y < boxY + boxHeight) {
                graphics.drawString(textLines[i], 10, textScroll + i * (font.getHeight() + 2), Graphics.LEFT | Graphics.TOP);
            }
        }
        // Undoes the clipRect above.
        applyCameraClip();
    }

    /**
     * Fills the whole 128x128 area with a frame: the border colour, a line-colour band with 5 px
     * stripes every 9 px down both sides, a fill-colour interior inset 7 px, and white corner
     * marks. The recurring 128 / 2 - 128 / 2 is 0, so those x values are plain insets from the
     * left edge.
     */
    public final void drawPanelBorder(int borderColor, int lineColor, int fillColor ) {
        graphics.setColor( borderColor );
        graphics.fillRect(0, 0, 128, 128);
        graphics.setColor( lineColor );
        graphics.fillRect(128 / 2 - 128 / 2 + 3, 2, 128 - 6, 128 - 4);
        for (int j = 2; j < 128 - 4; j += 9) {
            graphics.fillRect(128 / 2 - 128 / 2 + 2, j, 128 - 4, 5);
            graphics.fillRect(128 / 2 - 128 / 2 + 1, j + 1, 128 - 2, 3);
        }
        graphics.setColor( fillColor );
        graphics.fillRect(128 / 2 - 128 / 2 + 7, 5, 128 - 14, 128 - 10);

        graphics.drawLine(128 / 2 - 128 / 2 + 6, 6, 128 / 2 - 128 / 2 + 6, 128 - 7);
        graphics.drawLine(128 / 2 - 128 / 2 + 5, 7, 128 / 2 - 128 / 2 + 5, 128 - 8);

        graphics.drawLine(128 / 2 + 128 / 2 - 7, 6, 128 / 2 + 128 / 2 - 7, 128 - 7);
        graphics.drawLine(128 / 2 + 128 / 2 - 6, 7, 128 / 2 + 128 / 2 - 6, 128 - 8);

        graphics.setColor( 0xFFFFFF );
        // For j of 6 and 7 it places 3x2 blocks at all four corners, stepping diagonally; for j of
        // 8 it draws short two-pixel lines on the top and bottom inner edges.
        for (int j = 6; j <= 8; j++) {
            if (j != 8) {
                graphics.fillRect(128 / 2 - 128 / 2 + j, 128 / 2 - 128 / 2 + 8 + 6 - j, 3, 2);
                graphics.fillRect(128 / 2 - 128 / 2 + j, 128 - (128 / 2 - 128 / 2 + 8 + 6 - j) - 2, 3, 2);
                graphics.fillRect(128 / 2 + 128 / 2 - j - 3, 128 / 2 - 128 / 2 + 8 + 6 - j, 3, 2);
                graphics.fillRect(128 / 2 + 128 / 2 - j - 3, 128 - (128 / 2 - 128 / 2 + 8 + 6 - j) - 2, 3, 2);
            } else {
                graphics.drawLine(128 / 2 - 128 / 2 + j, 6, 128 / 2 - 128 / 2 + j + 1, 6);
                graphics.drawLine(128 / 2 - 128 / 2 + j, 128 - 7, 128 / 2 - 128 / 2 + j + 1, 128 - 7);
                graphics.drawLine(128 / 2 + 128 / 2 - j - 3 + 1, 6, 128 / 2 + 128 / 2 - j - 3 + 1 + 1, 6);
                graphics.drawLine(128 / 2 + 128 / 2 - j - 3 + 1, 128 - 7, 128 / 2 + 128 / 2 - j - 3 + 1 + 1, 128 - 7);
            }
        }
    }

    /**
     * Each frameMask row is {sourceX, sourceY, width, height}. The anchor bits use the Graphics
     * anchor values: 1 HCENTER, 2 VCENTER, 8 RIGHT, 32 BOTTOM. So 17 is top-centre, 33 is
     * bottom-centre, 20 is top-left and 40 is bottom-right.
     */
    public static final void drawSprite(int image, int x, int y, byte[][] frameMask, int frameNumber, int anchor, boolean mirror) {
        // Converts the anchored point to the frame's top-left. Bottom (32) wins over vertical
        // centre (2), and right (8) wins over horizontal centre (1).
        if ((anchor & 32) > 0) {
            y -= frameMask[frameNumber][3];
        } else if ((anchor & 2) > 0) {
            y -= frameMask[frameNumber][3] / 2;
        }
        if ((anchor & 8) > 0) {
            x -= frameMask[frameNumber][2];
        } else if ((anchor & 1) > 0) {
            x -= frameMask[frameNumber][2] / 2;
        }
        // Skips frames that lie wholly outside the current clip, which saves the draw in the
        // shrinking state 120 clip and off the map view.
        if (x < -frameMask[frameNumber][2] + graphics.getClipX()
                || x > graphics.getClipX() + graphics.getClipWidth()
                || y < -frameMask[frameNumber][3] + graphics.getClipY()
                || y > graphics.getClipY() + graphics.getClipHeight()) {
            return;
        }
        // Narrows the clip to the frame's rectangle and draws the whole image shifted so the
        // frame's source corner lands at (x, y). The clip therefore depends on the clip already in
        // place.
        graphics.clipRect(x, y, frameMask[frameNumber][2], frameMask[frameNumber][3]);
        // Flipped images read the frame from the right edge; for a 100 px wide image, source x 10
        // and width 20 give 100 - 10 - 20 = 70, so the image is drawn at x - 70.
        int x2 = x - (mirror ? images[image].getWidth() - unsignedByte(frameMask[frameNumber][0]) - frameMask[frameNumber][2] : unsignedByte(frameMask[frameNumber][0]));
        int y2 = y - unsignedByte(frameMask[frameNumber][1]);
        if (mirror) {
            directGraphics.drawImage(images[image], x2, y2, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
        } else {
            graphics.drawImage(images[image], x2, y2, Graphics.LEFT | Graphics.TOP);
        }
        // The clip is reset after every sprite, so callers that narrowed it with clipRect lose
        // that narrowing here.
        applyCameraClip();
    }

    /**
     * Reads a byte as 0 to 255, since table coordinates can exceed 127; -56 (0xC8) becomes 0x48 +
     * 128 = 200.
     */
    public static final int unsignedByte(byte i) {
        if ((i & 0x80) != 0) {
            return (i & 0x7F) + 128;
        }
        return i;
    }

    /**
     * Draws a 23x6 ellipse centred 3 px above the feet. While the player rides a carrier it is
     * clipped to a 24 px strip centred on that carrier. Otherwise, at a ground edge it is clipped
     * to the solid side, and on the bottom row it is drawn unclipped.
     */
    public final void drawShadow(int x, int y) {
        graphics.setColor(0x685457);
        int tileX = x / 24;
        int tileY = y / 32;
        if (player.target != null) {
            graphics.clipRect(player.target.posX - 12 - cameraX, y - 3 - cameraY, 24, 7);
        } else if (tileY < map[0].length - 1) {
            // no ground below: no shadow
            if (map[tileX][tileY + 1] == 0) {
                return;
            }
            // An empty cell to the lower left limits the shadow to this column and the next. If
            // the lower right is also empty, the second clip meets the first and only this
            // column's 24 px remain.
            if (tileX > 0 && map[tileX - 1][tileY + 1] == 0) {
                graphics.clipRect(tileX * 24 - cameraX, y - 3 - cameraY, 48, 7);
            }
            if (tileX < map.length - 1 && map[tileX + 1][tileY + 1] == 0) {
                graphics.clipRect((tileX - 1) * 24 - cameraX, y - 3 - cameraY, 48, 7);
            }
        }
        graphics.fillArc(x - 12 - cameraX, y - 3 - cameraY, 23, 6, 0, 360);
        applyCameraClip();
    }

    /**
     * Draws the level map: the frame, a header sprite, and the selected level's score against its
     * target beside the total against 100. It also draws a bar filled in proportion to the level
     * score, the nine level markers with labels, a cover over locked levels, and the cursor actor.
     * cameraX and cameraY were set by paintFrame from the cursor.
     */
    public final void drawWorldMap() {
    	int i, achieved, target;
    	
        if (stateStartTick - frameTick < 2) {
            drawPanelBorder(0x080000, 0xAF5324, 0x3A2416);
        } else {
            graphics.setColor(0xFFB47B);
            graphics.fillRect(10, 5, 108, 118);
        }

        graphics.setColor(0xffffff);
        drawSprite(1, 128 / 2, 9, spriteTiles, 3, 17, false);

        applyCameraClip();
        drawSprite(1, 38, 109, spriteTiles, 16, 3, false);
        applyCameraClip();
        drawSprite(1, 104, 109, spriteTiles, 16, 3, false);
        applyCameraClip();
        drawCenteredNumber(totalScore, 104, 98);
        applyCameraClip();
        drawCenteredNumber(100, 104, 112);
        applyCameraClip();
        // Shows the saved score of the level under the cursor, not that of currentLevel.
        achieved = Integer.parseInt(MainMIDlet.prefs.get("SCO" + menuSelection));
        target = levelTargetScore[menuSelection];

        if (bonusMode && frameTick - stateStartTick < 10) {
            // Counts the score up over ten ticks; an achieved score of 12 shows 6 at tick 5.
            drawCenteredNumber(achieved * (frameTick - stateStartTick) / 10, 38, 98);
        } else {
            drawCenteredNumber(achieved, 38, 98);
        }

        applyCameraClip();
        drawCenteredNumber(target, 38, 112);
        applyCameraClip();

        drawSprite(1, 11, 98, spriteTiles, 14, 20, false);
        applyCameraClip();
        // The unfilled top part of the bar in pixels. With a 40 px bar, a target of 12 and a score
        // of 9 this is 40 * 3 / 12 = 10.
        int emptyHeight = spriteTiles[14][3] * (target - achieved) / target;

        if( bonusMode ) {
            // the filled part of the bar grows during the first frames
            int filledHeight = spriteTiles[14][3] - emptyHeight;
            // A filled part of 30 px at tick 5 hides 30 - 15 = 15 px. From tick 10 the result
            // reaches 0 or below and is clamped to 0.
            int hiddenHeight = filledHeight - filledHeight * (frameTick - stateStartTick) / 10;
            if( hiddenHeight < 0 ) {
                hiddenHeight = 0;
            }
            emptyHeight += hiddenHeight;
        }
        // Only the part of the bar below the empty height is painted by the filled frame 15 that
        // follows.
        graphics.clipRect(13, 98 + emptyHeight, spriteTiles[14][2], spriteTiles[14][3]);

        drawSprite(1, 11, 98, spriteTiles, 15, 20, false);
        drawSprite(0, 94, 118, Actor.tileFrames, 6 + (frameTick & 1), 40, false);

        graphics.clipRect(10, 0, 108, 128 - font.getHeight() * 4);
        applyCameraClip();
        
        graphics.clipRect(10, 0, 108, 128);
        drawSprite(1, 10, 26, spriteTiles, 4, 20, false);

        applyCameraClip();
        graphics.setColor(0x016FA0);

        graphics.drawRect(9, 25, 110, spriteTiles[4][3] + 2);

        // Each level draws its world's marker frame (0 + i / 3) and a label frame 5 + i 20 px
        // lower. A cover frame 27 goes over levels above maxUnlockedLevel, all clipped to the
        // panel's inner 108 px.
        for (i = 0; i < levelX.length; i++) {
          applyCameraClip();
          graphics.clipRect(10, 0, 108, 128);        
          drawSprite( 1, (levelX[i] - cameraX), (levelY[i] - cameraY), spriteTiles, 0 + i / 3, 17, false);
          applyCameraClip();
          graphics.clipRect(10, 0, 108, 128);        
          drawSprite( 1, (levelX[i] - cameraX), (levelY[i] + 20 - cameraY), spriteTiles, 5 + i, 17, false);
          if( i > maxUnlockedLevel ) {
              applyCameraClip();
              graphics.clipRect(10, 0, 108, 128);        
              drawSprite( 1, (levelX[i] - cameraX), ( levelY[i] - cameraY ), spriteTiles, 27, 17, false);
          }
        }
        player.render(-cameraX, -cameraY, 33);
    }

    /**
     * Draws the title screen. The label is string 2 + menuSelection, so entries 0 to 5 use strings
     * 2 to 7.
     */
    public final void drawTitleText() {
        if (stateStartTick - frameTick < 2) {
            graphics.drawImage(images[9], 128 / 2, 128 / 2, Graphics.HCENTER | Graphics.VCENTER);
            drawFramedBox( 0x080000, 0xAF5324, 0x3A2416, 10, 128 / 2 + 6, 128 - 20, 31);
            applyCameraClip();
            drawSprite(0, 64, 72, backgroundTiles, 19, 33, false);
            applyCameraClip();
            drawSprite( 0, 64, 99, backgroundTiles, 20, 17, false);
        }
        MainMIDlet.drawOutlinedString( graphics, MainMIDlet.getString(2 + menuSelection), 64, 80,  0xFFFFFF, 0, Graphics.TOP | Graphics.HCENTER);
    }
    
    /**
     * Shows one option at a time: sound or vibration followed by string 16 or 17 for its flag, or
     * string 1 for entry 2.
     */
    public final void drawOptionsMenu() {
        if (stateStartTick - frameTick < 2) {
            graphics.drawImage(images[9], 128 / 2, 128 / 2, Graphics.HCENTER | Graphics.VCENTER);
            drawFramedBox( 0x080000, 0xAF5324, 0x3A2416, 10, 128 / 2 + 6, 128 - 20, 31);
            applyCameraClip();
            drawSprite(0, 64, 72, backgroundTiles, 19, 33, false);
            applyCameraClip();
            drawSprite( 0, 64, 99, backgroundTiles, 20, 17, false);
        }
        String menuItem = "";
        switch (menuSelection) {
            case 0:
                menuItem = MainMIDlet.getString( 11 ) + MainMIDlet.getString(( MainMIDlet.soundEnabled ? 16 : 17 ));
                break;

            case 1:
                menuItem = MainMIDlet.getString( 12 ) + MainMIDlet.getString(( MainMIDlet.vibraEnabled ? 16 : 17 ));
                break;

            case 2:
                menuItem = MainMIDlet.getString( 1 );
                break;
        }
        MainMIDlet.drawOutlinedString( graphics, menuItem, 64, 80,  0xFFFFFF, 0, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Shows help page menuSelection (0 to 4) under title string 5. y follows the bottom of the
     * page's text, so the decoration drawn at the end hugs the content.
     */
    public final void drawHelpScreen() {
        int y;
        
        drawPanelBorder(0x080000, 0xAF5324, 0x3A2416);
        drawSprite( 0, 2, 2, backgroundTiles, 0, 20, false);
        drawSprite( 0, 128 - 2, 128 - 2, backgroundTiles, 1, 40, true);
        MainMIDlet.drawOutlinedString( graphics, MainMIDlet.getString( 5 ), 64, 6, 16777215, 0, Graphics.TOP | Graphics.HCENTER);
        graphics.setColor( 0xffffff );
        
        y = 3 + backgroundTiles[0][3] + 2;
        switch (menuSelection) {
            case 0:
                for( int i = 0; i < 4; i++ ) {
                    graphics.drawString(MainMIDlet.getString( 23 + i ), 64, y + i * (font.getHeight() + 4),  Graphics.HCENTER | Graphics.TOP);
                }
                y += 4 * (font.getHeight() + 4);
                break;

            case 1:
                for( int i = 0; i < 5; i++ ) {
                    graphics.drawString(MainMIDlet.getString(27 + i ), 64, y + i * (font.getHeight() + 4), Graphics.HCENTER | Graphics.TOP);
                }
                y += 5 * (font.getHeight() + 4);
                break;

            case 2:
                drawSprite( 0, 64, 30, Actor.tileFrames, 0, 17, false);
                graphics.drawString(MainMIDlet.getString(32), 64, 50, Graphics.HCENTER | Graphics.TOP);
                drawSprite( 0, 64, 70, Actor.tileFrames, 4 + ((frameTick >> 1) & 1), 17, false);
                graphics.drawString(MainMIDlet.getString(33), 64, 100, Graphics.HCENTER | Graphics.TOP);
                y = 100 + (font.getHeight() + 2);
                break;

            case 3:
                for( int i = 0; i < 5; i++ ) {
                    graphics.drawString(MainMIDlet.getString(34 + i), 64, y + i * (font.getHeight() + 4), Graphics.HCENTER | Graphics.TOP);
                }
                y += 5 * (font.getHeight() + 4);
                break;

            case 4:
              for( int i = 0; i < 3; i++ ) {
                  graphics.drawString(MainMIDlet.getString( 39 + i ), 64, y + i * (font.getHeight() + 4), Graphics.HCENTER | Graphics.TOP);
              }
              y += 3 * (font.getHeight() + 4);
              break;
        }
        drawGlowLines(64, 20, y);
    }

    /**
     * Draws nested white, brown and red triangles: one widening down from y0, the other narrowing
     * toward y1 + 6. Each row i is 2i + 1 px wide, centred on x.
     */
    public final void drawGlowLines( int x, int y0, int y1 ) {
        for( int i = 1; i < 8; i++ ) {
            graphics.setColor(0xffffff);
            graphics.drawLine(x - i, y0 - 1 + i, x + i, y0 - 1 + i);
            graphics.drawLine(x - i, y1 + 6 - i, x + i, y1 + 6 - i);
        }
        for( int i = 1; i < 6; i++ ) {
            graphics.setColor(0xA57731);
            graphics.drawLine(x - i, y0 + i, x + i, y0 + i);
            graphics.drawLine(x - i, y1 + 5 - i, x + i, y1 + 5 - i);
        }
        for( int i = 1; i < 4; i++ ) {
            graphics.setColor(0xFF0000);
            graphics.drawLine(x - i, y0 + 1 + i, x + i, y0 + 1 + i);
            graphics.drawLine(x - i, y1 + 4 - i, x + i, y1 + 4 - i);
        }
    }

    /**
     * Shows strings 18 to 22 under title string 6.
     */
    public final void drawCredits() {
        drawPanelBorder(0x080000, 0xAF5324, 0x3A2416);
        drawSprite(0, 2, 2, backgroundTiles, 0, 20, false);
        drawSprite(0, 128 - 2, 128 - 2, backgroundTiles, 1, 40, true);
        MainMIDlet.drawOutlinedString( graphics, MainMIDlet.getString( 6 ), 64, 6, 16777215, 0, Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(16777215);
        int y = 3 + backgroundTiles[0][3] + 2;
        for (int i = 0; i < 5; i++) {
            graphics.drawString(MainMIDlet.getString(18 + i), 64,  y + i * (font.getHeight() + 2), Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Fills with the world colour. World 2 first draws six 25 px slices of images[1], clipped to
     * the top 36 px.
     */
    public final void drawMap() {
        graphics.setColor(backgroundColors[world]);
        graphics.fillRect(0, 0, 128, 128);
        if (world == 2 ) {
            for (int i = 0; i < 6; i++) {
                graphics.setClip(i * 25, 0, 25, 36);
                graphics.drawImage(images[1], (i * 25) - 55, -83, Graphics.TOP | Graphics.LEFT);
            }
        }
        applyCameraClip();

        // Visits seven columns and six rows, from the bottom-right cell back to cameraX / 24,
        // cameraY / 32, so cells with lower indices are painted over higher ones. Each tile is
        // top-centred at the column's centre, 12 px above its row's top.
        for (int y = cameraY / 32, y2 = y + 4 + 1; y2 >= y; y2--) {
            for (int x = cameraX / 24, x2 = x + 5 + 1; x2 >= x; x2--) {
                if (map[x2][y2] != 0) {
                    drawSprite(1, x2 * 24 + 12 - cameraX, y2 * 32 - 12 - cameraY, backgroundTiles, tileOffsets[world] + (map[x2][y2] & 15), 17, false);
                }
            }
        }
        // Draws static objects whose cell lies in the same window. Each is bottom-anchored 6 px
        // above the top of the row below.
        if (staticObjects != null) {
            int x = cameraX / 24;
            int y = cameraY / 32;
            for (int q = 0; q < staticObjects.length; q++) {
                if (staticObjects[q][2] >= x && staticObjects[q][2] <= x + 5
                        && staticObjects[q][3] >= y && staticObjects[q][3] <= y + 4) {
                    drawSprite( staticObjects[q][1] == 0 ? 0 : 1, staticObjects[q][2] * 24 + 12 - cameraX, (staticObjects[q][3] + 1) * 32 - 6 - cameraY, backgroundTiles, tileOffsets[world] + (staticObjects[q][0]), 33, false);
                }
            }
        }
    }

    /**
     * The HUD draws pendingScore right-aligned, the lives frame 12 + livesLeft (only while
     * livesLeft is not negative), and one marker per health point. Markers alternate 6 px sideways
     * and step 5 px down.
     */
    public final void drawOverlay() {
        drawSprite( 0, 9, 128 - 24, backgroundTiles, 0, 20, false);
        drawSprite( 0, 128 - 25, 128 - 24, backgroundTiles, 1, 20, false);

        drawDigitsSmall(pendingScore, 128 - 27, 128 - 16);

        if( livesLeft >= 0 ) {
            drawSprite( 0, 4 + 31, 128 - 21, backgroundTiles, 12 + livesLeft, 20, false);
        }

        for( int i = 0; i < player.health; i++ ) {
            Actor.drawMarker( 13 + 41 + ( i & 1 ) * 6, 128 - 17 + i * 5, 3 + i);
        }
        drawStatusBar();
    }

    /**
     * Actors of kind 2 are drawn first, top-anchored, then the shadow and player, then every other
     * actor bottom-anchored. The player therefore overlaps kind 2 actors and is overlapped by the
     * others.
     */
    public final void drawSprites() {
        for (int i = 0; i < animatedSprites.length; i++) {
            if (animatedSprites[i].kind == 2) {
                animatedSprites[i].render(-cameraX, -cameraY, 17);
            }
        }
        drawShadow(player.posX, player.posY);
        player.render(-cameraX, -cameraY, 33);
        for (int i = 0; i < animatedSprites.length; i++) {
            if (animatedSprites[i].kind != 2) {
                animatedSprites[i].render(-cameraX, -cameraY, 33);
            }
        }
    }

    /**
     * The top level of the pause menu shows strings 9, 4 and 10; with showingOptions it shows the
     * same three items as drawOptionsMenu.
     */
    public final void drawPauseDialog() {
        drawFramedBox( 0x080000, 0xAF5324, 0x3A2416, 10, 70, 108, 31);
        applyCameraClip();
        drawSprite(0, 64, 72, backgroundTiles, 19, 33, false);
        applyCameraClip();
        drawSprite(0, 64, 99, backgroundTiles, 20, 17, false);
        String menuItem = "";
        switch (menuSelection) {
            case 0:
                menuItem = showingOptions ? MainMIDlet.getString( 11 ) + MainMIDlet.getString(( MainMIDlet.soundEnabled ? 16 : 17 )) : MainMIDlet.getString( 9 );
                break;

            case 1:
                menuItem = showingOptions ? MainMIDlet.getString( 12 ) + MainMIDlet.getString(( MainMIDlet.vibraEnabled ? 16 : 17 )) : MainMIDlet.getString( 4 );
                break;

            case 2:
                menuItem = showingOptions ? MainMIDlet.getString( 1 ) : MainMIDlet.getString( 10 );
                break;
        }
        MainMIDlet.drawOutlinedString( graphics, menuItem, 64, 80,  0xFFFFFF, 0, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Draws v right-aligned at x with backgroundTiles digit frames 2 to 11 and a 1 px gap between
     * digits, then returns the total width. The hundreds digit is v / 100, so it maps to a single
     * digit frame only when v is below 1000. For 105 the tens 0 is still drawn, because the
     * hundreds digit is not 0.
     */
    public final int drawDigitsSmall( int v, int x, int y ) {
        int lastWidth = 0;
        int tens = 0;
        int hunds = 0;
        int units = v % 10;
        tens = ( v / 10 ) % 10;
        hunds = v / 100;

        drawSprite( 0, x, y, backgroundTiles, 2 + units, 24, false);
        if( tens > 0 || hunds > 0 ) {
            drawSprite( 0, x - backgroundTiles[2 + units][2] - 1, y, backgroundTiles, 2 + tens, 24, false);
        }
        if( hunds > 0 ) {
            drawSprite( 0, x - backgroundTiles[2 + units][2] - backgroundTiles[2 + tens][2] - 2, y, backgroundTiles, 2 + hunds, 24, false);
        }
        lastWidth = backgroundTiles[2 + units][2];
        if( tens > 0 || hunds > 0 ) {
            lastWidth += backgroundTiles[2 + tens][2] + 1;
        }
        if( hunds > 0 ) {
            lastWidth += backgroundTiles[2 + hunds][2] + 1;
        }
        return lastWidth;
    }

    /**
     * Same layout as drawDigitsSmall, using spriteTiles digit frames 17 to 26 from image 1.
     */
    public final int drawDigits( int v, int x, int y ) {
        int lastWidth = 0;
        int tens = 0;
        int hunds = 0;
        int units = v % 10;
        tens = ( v / 10 ) % 10;
        hunds = v / 100;

        drawSprite( 1, x, y, spriteTiles, 17 + units, 24, false);
        if( tens > 0 || hunds > 0 ) {
            drawSprite( 1, x - spriteTiles[17 + units][2] - 1, y, spriteTiles, 17 + tens, 24, false);
        }
        if( hunds > 0 ) {
            drawSprite( 1, x - spriteTiles[17 + units][2] - spriteTiles[17 + tens][2] - 2, y, spriteTiles, 17 + hunds, 24, false);
        }
        lastWidth = spriteTiles[17 + units][2];
        if( tens > 0 || hunds > 0 ) {
            lastWidth += spriteTiles[17 + tens][2] + 1;
        }
        if( hunds > 0 ) {
            lastWidth += spriteTiles[17 + hunds][2] + 1;
        }
        return lastWidth;
    }

    /**
     * Measures the width the same way drawDigits does, then draws with the right edge at x + width
     * / 2 so the number is centred on x; a width of 11 puts the right edge at x + 5.
     */
    public final void drawCenteredNumber(int v, int x, int y) {
        int lastWidth = 0;
        int tens = 0;
        int hunds = 0;
        int units = v % 10;
        tens = ( v / 10 ) % 10;
        hunds = v / 100;

        lastWidth = spriteTiles[17 + units][2];
        if( tens > 0 || hunds > 0 ) {
            lastWidth += spriteTiles[17 + tens][2] + 1;
        }
        if( hunds > 0 ) {
            lastWidth += spriteTiles[17 + hunds][2] + 1;
        }
        drawDigits(v, x + lastWidth / 2, y);
    }

    /**
     * Same frame as drawPanelBorder, but in an arbitrary rectangle and with brown corner marks.
     */
    public final void drawFramedBox( int borderColor, int lineColor, int fillColor, int x, int y, int w, int h) {
        graphics.setColor( borderColor );
        graphics.fillRect(x, y, w, h);
        graphics.setColor( lineColor );
        graphics.fillRect(x + 3, y + 2, w - 6, h - 4);
        for (int j = 2; j < h - 4; j += 9) {
            graphics.fillRect(x + 2, y + j, w - 4, 5);
            graphics.fillRect(x + 1, y + j + 1, w - 2, 3);
        }
        graphics.setColor( fillColor );
        graphics.fillRect(x + 7, y + 5, w - 14, h - 10);

        graphics.drawLine(x + 6, y + 6, x + 6, y + h - 7);
        graphics.drawLine(x + 5, y + 7, x + 5, y + h - 8);

        graphics.drawLine(x + w - 7, y + 6, x + w - 7, y + h - 7);
        graphics.drawLine(x + w - 6, y + 7, x + w - 6, y + h - 8);

        graphics.setColor( 0xBD591D );
        for (int j = 6; j <= 8; j++) {
            if (j != 8) {
                graphics.fillRect(x + j, y + 8 + 6 - j, 3, 2);
                graphics.fillRect(x + j, y + h - (8 + 6 - j) - 2, 3, 2);
                graphics.fillRect(x + w - j - 3, y + 8 + 6 - j, 3, 2);
                graphics.fillRect(x + w - j - 3, y + h - (8 + 6 - j) - 2, 3, 2);
            } else {
                graphics.drawLine(x + j, y + 6, x + j + 1, y + 6);
                graphics.drawLine(x + j, y + h - 7, x + j + 1, y + h - 7);
                graphics.drawLine(x + w - j - 3 + 1, y + 6, x + w - j - 3 + 1 + 1, y + 6);
                graphics.drawLine(x + w - j - 3 + 1, y + h - 7, x + w - j - 3 + 1 + 1, y + h - 7);
            }
        }
    }

    /**
     * Reads the named entry of /res1.bin into MainMIDlet.resourceBuffer and packs it into rows of
     * four bytes, dropping any remainder; 18 bytes give 4 rows. An entry that reads 0 bytes
     * returns null, and the null checks in state 5 then try again on the next tick.
     */
    public final byte[][] loadResource(String resource) {
        int bytesRead;
        byte[][] rows = null;
        if ((bytesRead = MainMIDlet.loadResource( "/res1.bin", resource)) != 0) {
            rows = new byte[bytesRead / 4][4];
            for (int row = 0; row < bytesRead >> 2; row++) {
                for (int column = 0; column < 4; column++) {
                    rows[row][column] = MainMIDlet.resourceBuffer[(row << 2) + column];
                }
            }
        } else {
            System.out.println( "Cannot read " + resource );
        }
        return rows;
    }

    /**
     * Splits the text into lines narrower than border px. Lines break at a space or at '~', where
     * '~' forces a new line. The result replaces textLines.
     */
    public static final void wrapText(String whichString, int border) {
        Vector v = new Vector();
        String s = null;
        int offset = 0;
        int len = whichString.length();
        int end;
        do {
            end = offset;
            do {
                int prevEnd = end;
                String prevLine = s;
                // The next candidate end is whichever of '~' (126) or space (32) comes first after
                // the current end, or the end of the string.
                int i1 = whichString.indexOf(126, end + 1);
                int i2 = whichString.indexOf(32, end + 1);
                if (i1 == -1 && i2 == -1) {
                    end = len;
                } else if (i1 == -1 && i2 != -1) {
                    end = i2;
                } else if (i2 == -1 && i1 != -1) {
                    end = i1;
                } else if (i1 < i2) {
                    end = i1;
                } else {
                    end = i2;
                }
                s = whichString.substring(offset, end);
                // line too wide or contains a forced break: keep the previous word boundary
                if (font.stringWidth(s) >= border || s.indexOf('~') != -1) {
                    end = prevEnd;
                    s = prevLine;
                    break;
                }
            } while (end < len);
            v.addElement(s);
        } while ((offset = end + 1) < len);
        textLines = new String[v.size()];
        v.copyInto(textLines);
    }

    /**
     * Builds the level for currentLevel from ma.bin. References to the previous level are dropped
     * first, so they can be freed before the new data is allocated. The new player starts with
     * livesLeft of 1.
     */
    public final void loadLevelData() {
        int p = 0;

        images[1] = null;
        animatedSprites = null;
        staticObjects = null;
        map = null;

        images[1] = MainMIDlet.loadImage( "world" + ( world ) + ".png" );

        player = new Actor(0, 0, 0, 2);
        player.direction = 1;
        livesLeft = 1;

        MainMIDlet.loadResource( "/res1.bin", "ma.bin" );
        p = 0;
        // Each level record starts with two size bytes, read as first * 127 + second, followed by
        // that many bytes. The loop skips the earlier records, and p += 2 passes this record's own
        // size bytes.
        for( int i = 0; i < currentLevel; i++ ) {
            int levelSize = MainMIDlet.resourceBuffer[ p++ ] * 127 + MainMIDlet.resourceBuffer[ p++ ];
            p += levelSize;
        }
        p += 2;

        System.out.println( "level start at:" + p );

        // The start cell becomes pixels: column * 24, and row * 32 - 4, which is the 4 px band
        // above a row boundary where moveSprite lets a sprite stand.
        startX = MainMIDlet.resourceBuffer[ p++ ] * 24;
        startY = MainMIDlet.resourceBuffer[ p++ ] * 32 - 4;

        player.posX = startX;
        player.posY = startY;

        int animatedCount = MainMIDlet.resourceBuffer[ p++ ];
        System.out.println( "animated:" + animatedCount );
        animatedSprites = new Actor[ animatedCount ];
        if( animatedCount > 0 ) {
            for( int i = 0; i < animatedCount; i++ ) {
                // Each actor reads two bytes for the Actor constructor, then a column, a row and a
                // behavior byte. x is set to the column's centre.
                animatedSprites[ i ] = new Actor( MainMIDlet.resourceBuffer[ p++ ], 1, MainMIDlet.resourceBuffer[ p++ ], 2 );
                animatedSprites[ i ].posX = MainMIDlet.resourceBuffer[ p++ ] * 24  + 12;
                animatedSprites[ i ].posY = MainMIDlet.resourceBuffer[ p++ ] * 32;
	
                animatedSprites[ i ].behavior = MainMIDlet.resourceBuffer[ p++ ];
                // Every actor except kind 2 with behavior 1, 4, 5 or 6 is moved 28 px down, to the
                // bottom of its row; kind 2 actors outside those behaviors also get spriteId 0.
                if( animatedSprites[ i ].kind != 2 ||
                        animatedSprites[ i ].behavior != 1 &&
                        animatedSprites[ i ].behavior != 6 &&
                        animatedSprites[ i ].behavior != 4 &&
                        animatedSprites[ i ].behavior != 5 ) {
                    animatedSprites[ i ].posY += 28;
                }
                if( animatedSprites[ i ].kind == 2 &&
                        animatedSprites[ i ].behavior != 1 &&
                        animatedSprites[ i ].behavior != 6 &&
                        animatedSprites[ i ].behavior != 4 &&
                        animatedSprites[ i ].behavior != 5 ) {
                    animatedSprites[ i ].spriteId = 0;
                }

                if( animatedSprites[ i ].kind == 2 ) {
                    switch( animatedSprites[ i ].behavior ) {
                    case 1:
                    case 6:
                        // Behaviors 1 and 6 are followed by a count and that many byte pairs of
                        // waypoints.
                        animatedSprites[ i ].waypoints = new byte[ MainMIDlet.resourceBuffer[ p++ ] ][ 2 ];
                        for( int j = 0; j < animatedSprites[ i ].waypoints.length; j++ ) {
                            animatedSprites[ i ].waypoints[ j ][ 0 ] = MainMIDlet.resourceBuffer[ p++ ];
                            animatedSprites[ i ].waypoints[ j ][ 1 ] = MainMIDlet.resourceBuffer[ p++ ];
                        }
                        break;

                    case 2:
                        // Roughly one in nine of these actors gets itemType 2, the rest 1.
                        animatedSprites[ i ].itemType = MainMIDlet.randomBelow( 9 ) == 0 ? 2 : 1;
                        break;
                    }
                } else if( animatedSprites[ i ].kind == 1 && animatedSprites[ i ].behavior == 2 ) {
                    // Kind 1 with behavior 2 is raised 16 px and reads one pair, the lowest and
                    // highest column it may walk between in moveSprite.
                    animatedSprites[ i ].posY -= 16;
                    animatedSprites[ i ].waypoints = new byte[ 1 ][ 2 ];
                    animatedSprites[ i ].waypoints[ 0 ][ 0 ] = MainMIDlet.resourceBuffer[ p++ ];
                    animatedSprites[ i ].waypoints[ 0 ][ 1 ] = MainMIDlet.resourceBuffer[ p++ ];
                }
            }
        }	
        // A count, then four bytes per static object. With a count of 0, staticObjects stays null
        // and drawMap skips it.
        int staticCount = MainMIDlet.resourceBuffer[ p++ ];
        System.out.println( "static:" + staticCount );
        if( staticCount > 0 ) {
            staticObjects = new byte[ staticCount ][ 4 ];
            for( int i = 0; i < staticCount; i++ ) {
                System.arraycopy( MainMIDlet.resourceBuffer, p, staticObjects[ i ], 0, 4 );
                p += 4;
            }
        }

        // The map width and height are followed by the cells row by row, stored in [column][row]
        // order.
        map = new byte[ MainMIDlet.resourceBuffer[ p++ ] ][ MainMIDlet.resourceBuffer[ p++ ] ];
        System.out.println( "map size:" + map.length  + "x" + map[ 0 ].length );
        for (int i = 0; i < map[ 0 ].length; i++ ) {
            for( int j = 0; j < map.length; j++ ) {
                map[ j ][ i ] = MainMIDlet.resourceBuffer[ p++ ];
            }
        }
        System.out.println( "level end at:" + p );
    }

    /**
     * Applies keyState to the current state. Outside state 20, the bits other than 0x80 are
     * cleared at the end, so each press acts once. In state 20 they stay set until release, giving
     * continuous movement. States without a case return early and leave keyState untouched, which
     * states 1 and 5 need for their any-key check.
     */
    public final void handleInput() {
        switch (state) {
            case 10:
                // The title menu wraps between menuMin and 5. The 0x50 mask accepts either 0x10 or
                // 0x40 as confirm.
                if ((keyState & 1) > 0) {
                    menuSelection--;
                    if (menuSelection < menuMin) {
                        menuSelection = 5;
                    }
                } else if ((keyState & 2) > 0) {
                    menuSelection++;
                    if (menuSelection > 5) {
                        menuSelection = menuMin;
                    }
                } else if ((keyState & 0x50) > 0) {
                    MainMIDlet.playSound( 1 );
                    switch (menuSelection) {
                        case 0:
                            bonusMode = false;
                            changeState( 110 );
                            break;

                        case 1:
                            // Resets progress: level 0, the nine saved scores zeroed, "LVL" set to
                            // 0 and saved. The text of state 60 is then shown, and confirming it
                            // leads to state 80, which loads level 0.
                            setLevel(0);
                            pendingScore = 0;
                            MainMIDlet.prefs.put( "LVL", "0" );
                            maxUnlockedLevel = 0;
                            totalScore = 0;

                            for( int i = 0; i < 9; i++ ) {
                                MainMIDlet.prefs.put( "SCO" + i, "0" );
                            }

                            MainMIDlet.prefs.save();
                            changeState(60);
                            break;

                        case 2:
                            changeState( 30 );
                            break;

                        case 3:
                            changeState( 40 );
                            break;

                        case 4:
                            changeState( 50 );
                            break;

                        case 5:
                            MainMIDlet.midlet.quit();
                            break;
                    }
                }
                break;

            case 90:
                if ((keyState & 0x50) > 0) {
                    changeState(10);
                }
                break;

            case 100:
                if ((keyState & 0x50) > 0) {
                    resume();
                    changeState(20);
                }
                break;

            case 20:
                // In player states 32, 6 and 7, horizontal input is ignored and speedX keeps its
                // value.
                if( player.state != 32 && player.state != 6 && player.state != 7 ) {
                    if( ( keyState & 4 ) > 0 ) {
                          if( player.state != 1 ) {
                            player.setState( 2, false );
                          }
                          // speedX is the horizontal step in pixels per tick, and moveSprite
                          // adds it to posX.
                          player.speedX = -6;
                          player.direction = -1;
                    } else if( (keyState & 8 ) > 0 ) {
                        if( player.state != 1 ) {
                            player.setState( 2, false );
                        }
                        player.speedX = 6;
                        player.direction = 1;
                    } else {
                        player.speedX = 0;
                    }
                }
                // While the 0x80 toggle is on, the player is forced into phase 1 on every frame.
                if( ( keyState & 128 ) > 0 ) {
                    if( player.phase != 1 ) {
                        player.setPhase( 1 );
                    }
                }

                // Bit 1 enters player state 1 only when there is no vertical speed.
                if( ( keyState & 1 ) > 0 && player.speedY == 0 ) {
                    player.setState( 1, false );
                }

                if( ( keyState & 16 ) > 0 ) {
                    player.setState( 16, false );
                }

                if( ( keyState & 64 ) > 0 ) {
                    MainMIDlet.playSound( 1 );
                    changeState(70);
                }

                // With none of bits 1 to 16 held, the player returns to state 0. The only
                // exception is player state 1 exactly one tick after its stateTime.
                if( (keyState & 31) == 0 && ( player.state != 1 || frameTick - player.stateTime != 1) ) {
                    player.setState( 0, false );
                }
                break;

            // The options menu wraps over 0 to 2. Toggles are stored as "true" or "false" strings.
            // prefs.save runs on any confirm, including the return to the title.
            case 30:
                if( ( keyState & 1 ) > 0 ) {
                    menuSelection--;
                    if( menuSelection < 0 ) {
                        menuSelection = 2;
                    }
                } else if( ( keyState & 2 ) > 0 ) {
                    menuSelection++;
                    if( menuSelection > 2 ) {
                        menuSelection = 0;
                    }
                } else if( ( keyState & 0x50) > 0 ) {
                    switch( menuSelection ) {
                        case 0:
                            MainMIDlet.soundEnabled = !MainMIDlet.soundEnabled;
                            MainMIDlet.prefs.put( "SND", "" + MainMIDlet.soundEnabled );
                            break;

                        case 1:
                            MainMIDlet.vibraEnabled = !MainMIDlet.vibraEnabled;
                            MainMIDlet.prefs.put( "VIB", "" + MainMIDlet.vibraEnabled );
                            break;

                        case 2:
                            changeState( 10 );
                            break;
                    }
                    MainMIDlet.prefs.save();
                }
                break;

            // Help pages wrap over 0 to 4; confirm returns to the title from any page.
            case 40:
                if( ( keyState & 1 ) > 0 ) {
                    menuSelection--;
                    if( menuSelection < 0 ) {
                        menuSelection = 4;
                    }
                } else if( ( keyState & 2 ) > 0 ) {
                    menuSelection++;
                    if( menuSelection > 4 ) {
                        menuSelection = 0;
                    }
                }
                if( ( keyState & 0x50 ) > 0 ) {
                    changeState( 10 );
                }
                break;

            case 50:
                if( ( keyState & 0x50 ) > 0 ) {
                    changeState( 10 );
                }
                break;
                
            case 60:
                if ((keyState & 0x50) > 0) {
                    // Clearing textLines drops the wrapped text before state 80 loads the level.
                    textLines = null;
                    changeState( 80 );
                }
                break;

            // Without showingOptions, entry 0 resumes play, entry 1 opens the options sub-menu at
            // entry 0, and entry 2 resumes and goes to state 5, back through the splash to the
            // title. With showingOptions, entries 0 and 1 toggle settings and entry 2 resumes
            // play.
            case 70:
                if( ( keyState & 1 ) > 0 ) {
                    menuSelection--;
                    if( menuSelection < 0 ) {
                        menuSelection = 2;
                    }
                } else if( ( keyState & 2 ) > 0 ) {
                    menuSelection++;
                    if( menuSelection > 2 ) {
                        menuSelection = 0;
                    }
                } else if( ( keyState & 0x50) > 0 ) {
                    if( showingOptions ) {
                        switch( menuSelection ) {
                            case 0:
                                MainMIDlet.soundEnabled = !MainMIDlet.soundEnabled;
                                MainMIDlet.prefs.put( "SND", "" + MainMIDlet.soundEnabled );
                                break;

                            case 1:
                                MainMIDlet.vibraEnabled = !MainMIDlet.vibraEnabled;
                                MainMIDlet.prefs.put( "VIB", "" + MainMIDlet.vibraEnabled );
                                break;

                            case 2:
                                resume();
                                changeState( 20 );
                                break;
                        }
                        MainMIDlet.prefs.save();
                    } else {
                        switch( menuSelection ) {
                            case 0:
                                resume();
                                changeState( 20 );
                                break;

                            case 1:
                                menuSelection = 0;
                                showingOptions = true;
                                break;

                            case 2:
                                resume();
                                changeState( 5 );
                                break;
                        }
                    }
                }
                break;

            case 110:
                // The cursor accepts a new direction only once it has arrived, that is once update
                // has set currentLevel to menuSelection. It is kept between 0 and
                // maxUnlockedLevel.
                if( menuSelection == currentLevel ) {
                    if( ( keyState & 4 ) > 0 ) {
                        menuSelection--;
                        if( menuSelection < 0 ) {
                            menuSelection = 0;
                        } else {
                            player.direction = -1;
                            player.setState( 1, true );
                        }
                    } else if( ( keyState & 8 ) > 0 ) {
                        menuSelection++;
                        if( menuSelection > maxUnlockedLevel ) {
                            menuSelection = maxUnlockedLevel;
                        } else {
                            player.direction = 1;
                            player.setState( 1, true );
                        }
                    }
                }
                if( ( keyState & 0x50 ) > 0 ) {
                    MainMIDlet.playSound( 1 );
                    // Taking this level's old saved score out of totalScore means that
                    // completeLevel, which adds the new pendingScore, leaves the total with the
                    // old score replaced rather than counted twice.
                    totalScore -= Integer.parseInt( MainMIDlet.prefs.get( "SCO" + ( currentLevel ) ) );
                    changeState( 80 );
                } else if( ( keyState & 32 ) > 0 ) {
                    changeState( 10 );
                }
                break;

            default:
                return;
        }

        switch (state) {
        	case 20: break;
            default:
                keyState &= 0x80;
        }
    }

    /**
     * Moves a sprite by its speed against the map. speedX is zeroed when the next x leaves the
     * map, enters a cell with bit 64 in the current row, or breaks the sprite's walking limits. A
     * sprite that should fall is started falling, and vertical motion ends on a solid cell or a
     * carrier.
     */
    public final void moveSprite(Actor sprite) {
        int nextX = sprite.posX + sprite.speedX;
        int relativeX, relativeY;
        relativeX = sprite.posX / 24;
        relativeY = sprite.posY / 32;
        int nextRelX = nextX / 24;

        if( sprite.speedX != 0 ) {
            // x must stay in [0, (columns - 1) * 24); for 20 columns that is below 456.
            if( nextX < 0 || nextX >= ( map.length - 1 ) * 24 || ( map[ nextRelX ][ relativeY ] & 64 ) != 0 ) {
                sprite.speedX = 0;
            } else if( sprite.kind == 1 ) {
                // Walkers with behavior 1 turn back at an edge: they stop when the cell 4 px
                // below, in the next column, is empty.
                if( sprite.behavior == 1 ) {
                    int fallCheckY = ( sprite.posY + 4 ) / 32;
                    if( map[ nextRelX ][ fallCheckY ] == 0 ) {
                        sprite.speedX = 0;
                    }
                } else {
                    // Other kind 1 sprites stay within their waypoint columns; with columns 3 to
                    // 6, speedX is zeroed once the next x is below 72 or at least 168.
                    int check = (sprite.posX + sprite.speedX) / 24;
                    if( check < sprite.waypoints[0][0] || check > sprite.waypoints[0][1]) {
                        sprite.speedX = 0;
                    }
                }
            }
        }

        // A resting kind 0 sprite that is not riding stays up only when posY + 4 crosses into the
        // next row and that cell is solid. posY 60 checks row 2 below row 1; posY 50 stays in row
        // 1 and falls.
        if( sprite.speedY == 0 && sprite.kind == 0 && sprite.target == null ) {
            int fallCheckY = ( sprite.posY + 4 ) / 32;
            if( map[relativeX][fallCheckY] == 0 || fallCheckY == relativeY ) {
                sprite.startFall();
            }
        }

        int tmpRelY, nextY = sprite.posY + sprite.speedY;
        tmpRelY = nextY / 32;

        if( sprite.speedY > 0 ) {
            // A fall stops at the top of the map, or on entering a new row whose cell has bit 32
            // or 64 set.
            if( nextY < 0 || tmpRelY != relativeY && ( map[ relativeX ][ tmpRelY ] & 96 ) != 0 ) {
                sprite.endFall();
            } else if( sprite.kind == 0 &&  sprite.target == null && sprite.state != 1 ) {
                for( int i = 0; i < animatedSprites.length; i++ ) {
                    if( animatedSprites[ i ].kind == 2 && 
                            ( animatedSprites[ i ].behavior == 1 || 
                              animatedSprites[ i ].behavior == 6 || 
                              animatedSprites[ i ].behavior == 4 && animatedSprites[ i ].phase == 0 || 
                              animatedSprites[ i ].behavior == 5 && ( frameTick & 0x1F ) <= 15 ) )
                    {
                        // Lands on a carrier when the feet are within 12 px horizontally and up to
                        // 4 px above its posY, on a blinking one only in the ticks it holds the
                        // player. The carrier is stored as target, so later movement follows it.
                        if( sprite.posX >= animatedSprites[ i ].posX - 12 && sprite.posX <= animatedSprites[ i ].posX + 12 && (sprite.posY <= animatedSprites[ i ].posY) && (sprite.posY + 4 >= animatedSprites[ i ].posY) ) {
                            sprite.endFall();
                            sprite.target = animatedSprites[ i ];
                            if( animatedSprites[ i ].behavior == 4 ) {
                                animatedSprites[ i ].setPhase( 4 );
                            }
                            break;
                        }
                    }
                }
            }
        }

        // posY is clamped at 0 so that later row indexing stays non-negative.
        sprite.posX += sprite.speedX;
        sprite.posY += sprite.speedY;
        if( sprite.posY < 0 ) {
            sprite.posY = 0;
        }
        // A player riding this sprite moves by the same step. update runs player.update before the
        // actors, so the carrier's step is added after the player's own.
        if( player.target == sprite ) {
            player.posX += sprite.speedX;
            player.posY += sprite.speedY;
        }
    }

    /**
     * Advances the game by one tick for the current state.
     */
    public final void update() {
        // Calls setLights(100) during every other block of 32 ticks (ticks 32 to 63, 96 to 127 and
        // so on).
        if( ( ( frameTick >> 5 ) & 1 ) > 0 ) {
            MainMIDlet.setLights(100);
        }
        
        if( pendingLevelLoad ) {
            if( state == 20 ) {
                // The second key sequence finishes the level as if its full target score had been
                // collected.
                pendingScore = levelTargetScore[currentLevel];
                completeLevel();
            }
            pendingLevelLoad = false;
        }
        
        switch (state) {
            case 110:
                // After 15 ticks of the bonus view, the cursor walks on to the next level if that
                // level is unlocked and its saved score is still 0; otherwise it stays.
                if( bonusMode && frameTick - stateStartTick > 15 ) {
                    bonusMode = false;
                    menuSelection++;
                    if( menuSelection > maxUnlockedLevel ) {
                        menuSelection = maxUnlockedLevel;
                    } else {
                        if( Integer.parseInt( MainMIDlet.prefs.get( "SCO" + ( menuSelection ) ) ) == 0 ) {
                            player.direction = 1;
                            player.setState( 1, true );
                        } else {
                            menuSelection--;
                        }
                    }
                }
            
                // Arrival at the selected marker makes that level current, which unlocks input in
                // handleInput.
                if( targetX == levelX[ menuSelection ] && targetY == levelY[ menuSelection ] ) {
                    setLevel( menuSelection );
                }
                
                // The cursor moves 5 px per tick on each axis, so the 40 px between markers takes
                // 8 ticks. The break applies only while moving; once arrived, control falls into
                // case 10 and stops.
                if( currentLevel != menuSelection ) {
                    targetX += MainMIDlet.sign( levelX[ menuSelection ] - targetX ) * 5;
                    targetY += MainMIDlet.sign( levelY[ menuSelection ] - targetY ) * 5;
                    player.posX = targetX;
                    player.posY = targetY + spriteTiles[0][3] / 2;
                    break;
                }

            case 10:
                break;

            case 1:
                // common.png is loaded on the first tick of the splash, while the company image is
                // shown.
                if (images[0] == null) {
                    images[0] = MainMIDlet.loadImage( "common.png" );
                }
                // Waits 3000 ms, or moves on as soon as any key bit is set.
                if( System.currentTimeMillis() - stateTime <= 3000 && keyState == 0 ) {
                    break;
                }
                changeState( 5 );
                break;

            case 5:
            	// Loads each frame table once; a table that is still null is tried again on the
            	// next tick.
            	if (backgroundTiles == null) {
                    backgroundTiles = loadResource( "bk.bin" );
                }
                if (spriteTiles == null) {
                    spriteTiles = loadResource( "co.bin" );
                }
                if (Actor.frameTable == null) {
                    Actor.frameTable = loadResource( "wiz.bin" );
                }
                if (Actor.tileFrames == null) {
                    Actor.tileFrames = loadResource( "an.bin" );
                }
                if (( System.currentTimeMillis() - stateTime <= 3000 && keyState == 0 )) {
                    break;
                }
                changeState( 10 );
                MainMIDlet.stopSound();
                break;

            case 60:
            case 90:
            case 100:
                // Scrolls until textScroll reaches 64 minus the height of all lines. Ten 12 px
                // lines stop at 64 - 140 = -76, where the last line has moved above y 64.
                if (textScroll > 64 - textLines.length * (font.getHeight() + 2)) {
                    textScroll -= 2;
                    break;
                }
                break;

            case 120:
                // The opening transition lasts just over 10 ticks, the time applyCameraClip's
                // square needs to cover the screen, and then play begins.
                if( frameTick - stateStartTick > 10 ) { 
                    changeState( 20 );
                    break;
                }
                break;

            case 20:
                if (!paused) {
                	
                    // Reaching the bottom row costs a life and respawns a fresh player at the
                    // start point. Since livesLeft starts at 1, the second such fall takes it
                    // below 0 and switches to state 90.
                    if (player.posY / 32 >= map[0].length - 1) {
                        livesLeft--;
                        player = new Actor(0, 0, 0, 2);
                        player.posX = startX;
                        player.posY = startY;
                    }
                    if ( livesLeft < 0 ) {
                        MainMIDlet.playSound( 4 );
                        changeState( 90 );
                        break;
                    }

                    player.update();
                    // Standing in a cell equal to 13, with no vertical speed, completes the level.
                    int tileInPlayerCenter = map[player.posX / 24][player.posY / 32];
                    if( tileInPlayerCenter == 13 && player.speedY == 0 ) {
                        completeLevel();
                        break;
                    }
                    for (int i = 0; i < animatedSprites.length; i++) {
                        animatedSprites[i].update();
                        // The player collides with kind 1 actors not in phase 2, kind 2 actors
                        // with behavior 2 or 3, and every kind 3 actor.
                        if( animatedSprites[i].kind == 1 && animatedSprites[i].phase != 2 ||
                                animatedSprites[i].kind == 2 && ( animatedSprites[ i ].behavior == 2 || animatedSprites[ i ].behavior == 3 ) ||
                                animatedSprites[ i ].kind == 3 ) {
                            player.collideWith( animatedSprites[ i ] );
                        }
                    }
                }   
                break;

            case 80:
            	// The logo image and the wrapped text are released, and a collection requested,
            	// before the level data is loaded.
            	images[9] = null;

                System.gc();
                loadLevelData();
                
                changeState( 120 );
            break;
        }
    }

    /**
     * Saves pendingScore as this level's score, replacing any earlier one, and adds it to
     * totalScore. The ++ and -- pair only computes the next level's index for "LVL" and leaves
     * currentLevel unchanged; finishing level 2 with maxUnlockedLevel 2 stores "3". The last
     * level, index 8, never writes 9.
     */
    public final void completeLevel() {
        MainMIDlet.prefs.put( "SCO" + currentLevel, "" + pendingScore );
        MainMIDlet.prefs.save();
        currentLevel++;
        totalScore += pendingScore;
        pendingScore = 0;
        if( currentLevel > maxUnlockedLevel && currentLevel < levelX.length ) {
            MainMIDlet.prefs.put( "LVL", "" + currentLevel );
            MainMIDlet.prefs.save();
        }
        currentLevel--;
        // The level goals add up to 100, so a total of 100 leads to state 90. Any other total
        // returns to the map in bonus mode.
        if( totalScore == 100 ) {
            changeState( 90 );
        } else {
            bonusMode = true;
            changeState( 110 );
        }
    }

    /**
     * Three levels per world; level 7 gives world 2.
     */
    public final void setLevel(int level) {
        currentLevel = level;
        world = currentLevel / 3;
    }
}
