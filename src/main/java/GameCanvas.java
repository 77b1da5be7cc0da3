/*
 * Runs the menu and info screens of the game, and passes gameplay input and drawing on to a
 * GameWorld. The constructor creates the world and a ScoreStore, restores the saved settings and
 * level, and loads the UI texts from a resource. The first paint starts a timer that runs
 * AnimationTask every 70 ms. The state field chooses the path: at 0, keys set GameWorld's static
 * key flags and paint draws the play field. Otherwise keyPressed and drawScreen follow a page
 * state machine keyed by screen. Settings, the best score for each mode and a player snapshot
 * share one store, addressed by fixed record numbers.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Two fields drive the class: state picks gameplay (0) or page drawing (any other value), and
 * screen picks which page keyPressed and drawScreen handle.
 */
public class GameCanvas extends FullCanvas {

    private Display display;
 
    /**
     * Null until the first paint creates it; stopTimer cancels it and sets it back to null, so the
     * next paint starts a fresh timer.
     */
    public Timer timer;  
    /**
     * Every gameplay draw call in paint, and the level start and finish steps in keyPressed, go
     * through this world.
     */
    public GameWorld game;         
    private TimerTask timerTask;   

    /**
     * Taken from getWidth and getHeight in the constructor and also written into GameWorld's
     * static canvasWidth and canvasHeight, so both classes lay out with the same size.
     */
    public int screenWidth, screenHeight;
    /**
     * Integer halves of the screen size; centerX also sets the slide threshold, centerX - 5, that
     * both keyPressed and drawScreen test.
     */
    public int centerX, centerY;

    public byte lineIndex;
    /**
     * 1 means on and 0 means off; the menus toggle it, saveSettings stores it as record 10 and
     * loadSettings reads it back.
     */
    public static int soundOn = 1;

    public static int optionFlag = 1;

    /**
     * Runs 1 to 3 and is cycled by the game menu; it picks which of records 1 to 3 saveRecord
     * writes, and it is saved as record 11.
     */
    public static int mode = 1;

    // Counter that gates the "back" hints at the bottom of the menu screens
    public static int blinkTimer;

    /**
     * Scratch for composed labels; drawGameMenu and drawPlayerStats overwrite it on every paint,
     * so it carries nothing between frames.
     */
    public String menuText;
    
    /**
     * Upward offset of the intro title in pixels, raised by 2 on each paint in drawIntro and reset
     * once it passes 30.
     */
    public int titleScrollY = 0;
  
    /**
     * Time of the last page transition. Screens 2, 4, 5 and 11 ignore every key until more than
     * 2000 ms have passed since it, so a key pressed within two seconds of arriving does nothing.
     */
    public long lastActionTime = System.currentTimeMillis();        
    /**
     * Non-empty lines of /ingametext.txt, by position; the drawing code reads fixed indices from 0
     * to 106, so the order of the non-empty lines in that file must not change.
     */
    public String[] texts;
    /**
     * Vertical step between text rows; the constructor sets it to the font height, but never below
     * 14.
     */
    private int lineHeight = 12;
    /**
     * 0 sends keys to handleGameKey and sends paint to the gameplay drawing; any other value uses
     * the pages. As an int field it starts at 0.
     */
    public int state;
    
    /**
     * Small system font, set on the Graphics at every paint; its height sets lineHeight.
     */
    public Font font;
    public ww_Main midlet;
    /**
     * Starts at 12, the page that drawCredits draws.
     */
    public int screen = 12;
  
    /**
     * Record numbers used in this class: 1 to 3 hold the best score for each mode, 4 to 9 the
     * player snapshot and the level, 10 the sound setting, 11 the mode, and 12 to 20 the lane
     * walls.
     */
    public ScoreStore store;
   
    /**
     * Set to three seconds after the logo image loads; it stays 0 if that load throws.
     */
    public long logoDeadline;

    public Random random = new Random();

    public GameCanvas(ww_Main midlet) {        
        
        this.midlet = midlet;        
        
        // The world gets a reference to this canvas; the canvas reaches the world through game for
        // all gameplay drawing.
        this.game = new GameWorld(this);
        
        store  = new ScoreStore();

        this.display = Display.getDisplay(midlet);
        
        // The store is opened before the record count is checked below, since both the load and
        // the save paths read or write records.
        store.openStore();

        // An empty store gets the static defaults, sound on and mode 1, written at once, so a
        // later start reads them back even if this game never reaches Exit.
        if(store.getRecordCount() > 0)
            this.loadSettings();        
        else
            this.saveSettings();
       
        // loadSettings put the saved level into currentLevel, so the continue entry of the game
        // menu starts from the level that savePlayer last stored.
        GameWorld.maxLevel = GameWorld.currentLevel;

        // A saved level above 5 means the last level was finished, and maxLevel 0 then turns off
        // continue. Example: finishing level 5 on screen 11 saves 6, so the next start offers no
        // continue.
        if(GameWorld.maxLevel > 5)
            GameWorld.maxLevel = 0;

        // A failure to load the logo is swallowed; logoImage and logoDeadline then keep the values
        // they had.
        try {
            this.game.logoImage = Image.createImage("/logo_monternet.png");
            this.logoDeadline = System.currentTimeMillis() + 3000L;
        } catch (Exception e) {}

        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);        
        
        lineHeight = font.getHeight();
        
        // Rows stay at least 14 pixels apart even when the system font is shorter.
        if (lineHeight < 14)
            lineHeight = 14;        

        screenWidth = GameWorld.canvasWidth = this.getWidth();
        screenHeight = GameWorld.canvasHeight = this.getHeight();
        
        centerX  = screenWidth / 2;
        centerY = screenHeight / 2;

        // At most 193 lines are read, which matches the fixed array size inside loadTexts.
        this.texts = this.loadTexts("/ingametext.txt", 193);
    }    
    
    /**
     * Decodes one-, two- and three-byte UTF-8 sequences by the lead byte. A byte below 128 is kept
     * as it is. A lead byte below 224 takes one continuation byte, and any higher one takes two.
     * Example: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9. Each step of the loop uses at least one
     * byte and adds at most one character, so an array the length of the input always has room;
     * the result is then cut to count.
     */
    public static final String decodeUtf8(byte bytes[]) {
        int length = bytes.length;
        char chars[] = new char[length];
        int count = 0;
        for (int i = 0; i < length;) {
            // The & 0xff turns the signed byte into 0 to 255 before the range tests.
            int code = bytes[i++] & 0xff;
            if (code >= 128)
                if (code < 224) {
                    code = ((code & 0x1f) << 6) | (bytes[i++] & 0x3f);
                } else {
                    code = ((code & 0xf) << 12)
                            | ((bytes[i++] & 0x3f) << 6)
                            | (bytes[i++] & 0x3f);
                }
            // skip the byte order mark and padding zeros
            if (code != 0xfeff && code != 0)
                chars[count++] = (char) code;
        }
        return new String(chars, 0, count);
    }

    /**
     * Reads the resource one byte at a time into an 80-byte line buffer and splits lines at '\n',
     * '\r' or a zero byte. The buffer is zeroed after each line, so leftover bytes from a longer
     * earlier line decode as zeros, which decodeUtf8 drops. A "\r\n" pair ends a line at '\r',
     * then makes an empty line at '\n', which is thrown away. On any exception the stack trace is
     * printed and the lines read so far are returned; unfilled slots stay null.
     */
    public final String[] loadTexts(String filename, int maxLines) {

        String strings[] = new String[193];
        int k = 0;
        byte byteInput[] = new byte[80];
        int readValue;
        char charInput;
        
        int l = 0;
        
        for (int i1 = 0; i1 < 80; i1++)
            byteInput[i1] = 0;

        try {
            // getResourceAsStream returns null for a missing resource; the read on it then throws
            // into the catch below, and an array of nulls is returned.
            InputStream is = this.getClass().getResourceAsStream(filename);
            while (true) {
                // maxLines stops reading once that many non-empty lines are stored.
                if ((readValue = is.read()) == -1 || k >= maxLines)
                    break;

                // Each byte is kept raw as a value from 0 to 255; the cast back to byte below
                // restores the original UTF-8 byte for decodeUtf8.
                charInput = (char) readValue;

                if (charInput == '\n' || charInput == 0 || charInput == '\r') {

                    byteInput[l] = 0;
                    
                    strings[k] = decodeUtf8(byteInput);

                    k++;          
                    
                    for (int ix = 0; ix < 80; ix++)                    
                        byteInput[ix] = 0;

                    // empty lines are not kept
                    if (strings[k-1].length() == 0)
                        k--;  
                    
                    l = 0;
                } else
                    byteInput[l++] = (byte) charInput;
            }
            is.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return strings;
    }

    /**
     * Cancelling stops AnimationTask from being run. Because paint makes a new timer whenever this
     * field is null, the next repaint starts the animation again.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Static, so it switches whatever canvas ww_Main.game holds, not the caller. State 1 makes
     * paint call drawScreen, and screen picks the page.
     */
    public static final void showScreen(int screenToShow) {
         
        ww_Main.game.state = 1;
        ww_Main.game.screen = screenToShow;
    }       

    /**
     * Clears the held-key flags both by raw key code and by game action, so a direction counts as
     * released however the device reports it. FIRE is cleared only through its game action, and
     * the latch flags set by handleGameKey are left as they are.
     */
    public final void keyReleased(int keyReleased) {

        int gameKeyReleased = getGameAction(keyReleased);

        // -1 to -4 are handled as up, down, left and right.
        switch (keyReleased) {
            case Canvas.KEY_NUM0:
                GameWorld.key0 = false;
                break;
            case Canvas.KEY_NUM1:
                GameWorld.key1 = false;
                break;
            case Canvas.KEY_NUM2:
                GameWorld.key2 = false;
                break;
            case Canvas.KEY_NUM3:
                GameWorld.key3 = false;
                break;
            case Canvas.KEY_NUM4:
                GameWorld.key4 = false;
                break;
            case Canvas.KEY_NUM5:
                GameWorld.key5 = false;
                break;
            case Canvas.KEY_NUM6:
                GameWorld.key6 = false;
                break;
            case Canvas.KEY_NUM7:
                GameWorld.key7 = false;
                break;
            case Canvas.KEY_NUM8:
                GameWorld.key8 = false;
                break;
            case Canvas.KEY_NUM9:
                GameWorld.key9 = false;
                break;
            case Canvas.KEY_STAR:
                GameWorld.keyStar = false;
                break;
            case Canvas.KEY_POUND:
                GameWorld.keyHash = false;
                break;
            case -1:
                GameWorld.keyUp = false;
                break;
            case -2:
                GameWorld.keyDown = false;
                break;
            case -3:
                GameWorld.keyLeft = false;
                break;
            case -4:
                GameWorld.keyRight = false;
                break;                    
        }    

        switch (gameKeyReleased) {
            case Canvas.FIRE:
                GameWorld.keyFire = false;
                break;
            case Canvas.UP:
                GameWorld.keyUp = false;
                break;
            case Canvas.DOWN:
                GameWorld.keyDown = false;
                break;
            case Canvas.LEFT:
                GameWorld.keyLeft = false;
                break;
            case Canvas.RIGHT:
                GameWorld.keyRight = false;
                break;                
        }       

    }   

    /**
     * Auto-repeat is handled as a fresh press, so during play the latches are set again on each
     * repeat, and the menus step once for each repeat.
     */
    public final void keyRepeated(int i) {
        this.keyPressed(i);
    }

    /**
     * Used only while state is 0. Each key sets a held flag, which keyReleased clears, and a latch
     * flag, which keyReleased never touches. Directions come only from the raw codes -1 to -4
     * here, and FIRE only from the game action.
     */
    public final void handleGameKey(int keyPressed, int gameKeyPressed) {
        switch (keyPressed) {
            // Key -6 leaves play: showScreen sets state 1 and opens screen 1, the two-entry menu
            // drawn by drawOptionsMenu, with its first entry selected.
            case -6:
                showScreen(1);
                this.menuCursor = 1;
                break;
            case Canvas.KEY_NUM0:
                GameWorld.key0 = true;
                GameWorld.zeroLatch = true;
                break;
            case Canvas.KEY_NUM1:
                GameWorld.key1 = true;
                GameWorld.oneLatch = true;
                break;
            case Canvas.KEY_NUM2:
                GameWorld.key2 = true;
                GameWorld.twoLatch = true;
                break;
            case Canvas.KEY_NUM3:
                GameWorld.key3 = true;
                GameWorld.threeLatch = true;
                break;
            case Canvas.KEY_NUM4:
                GameWorld.key4 = true;
                GameWorld.fourLatch = true;
                break;
            case Canvas.KEY_NUM5:
                GameWorld.key5 = true;
                GameWorld.fiveLatch = true;
                break;
            case Canvas.KEY_NUM6:
                GameWorld.key6 = true;
                GameWorld.sixLatch = true;
                break;
            case Canvas.KEY_NUM7:
                GameWorld.key7 = true;
                GameWorld.sevenLatch = true;
                break;
            case Canvas.KEY_NUM8:
                GameWorld.key8 = true;
                GameWorld.eightLatch = true;
                break;
            case Canvas.KEY_NUM9:
                GameWorld.key9 = true;
                GameWorld.nineLatch = true;
                break;
            case Canvas.KEY_STAR:
                GameWorld.keyStar = true;
                GameWorld.starLatch = true;
                break;
            case Canvas.KEY_POUND:
                GameWorld.keyHash = true;
                GameWorld.hashLatch = true;
                break;
            case -1:
                GameWorld.keyUp = true;
                GameWorld.upLatch = true;
                break;
            case -2:
                GameWorld.keyDown = true;
                GameWorld.downLatch = true;
                break;
            case -3:
                GameWorld.keyLeft = true;
                GameWorld.leftLatch = true;
                break;
            case -4:
                GameWorld.keyRight = true;
                GameWorld.rightLatch = true;
                break;
        }
        switch (gameKeyPressed) {
            case Canvas.FIRE:
                GameWorld.keyFire = true;
                GameWorld.fireLatch = true;
                break;
        }
    }

    /**
     * Sends each key by state and screen. Outside play, keys are ignored while slideOffsetY is at
     * or below centerX - 5, the same test drawScreen makes before drawing a page, so a page takes
     * no input while it is not drawn. Transitions set slidingOut and lower slideOffsetY by 5 to
     * 25, which blocks input and drawing whenever the offset falls to or below that threshold.
     */
    public final void keyPressed(int keyPressed) {

        int gameKeyPressed = getGameAction(keyPressed);
        
        if (state == 0) {

            handleGameKey(keyPressed, gameKeyPressed);
           
        } else if (this.slideOffsetY > centerX - 5) {             

            switch (screen) {                
                // Two-entry menu; moving up or down keeps the cursor on 1 or 3.
                case 1:
                    // On this menu '*', '#' and key -6 act as FIRE.
                    if (keyPressed == Canvas.KEY_STAR || keyPressed == Canvas.KEY_POUND || keyPressed == -6) {
                        gameKeyPressed = Canvas.FIRE;
                    }
                    switch (gameKeyPressed) {
                        default:
                            break;

                        // From 1, UP gives 0, which wraps to 3; from 3 it gives 2, which is moved
                        // on to 1.
                        case Canvas.UP:
                            this.menuCursor--;

                            if (this.menuCursor < 1)
                                this.menuCursor = 3;                        
                            
                            if (this.menuCursor == 2)
                                this.menuCursor = 1;

                            break;

                        // From 1, DOWN gives 2, which is moved on to 3; from 3 it gives 4, which
                        // wraps to 1.
                        case Canvas.DOWN:
                            this.menuCursor++;

                            if (this.menuCursor > 3)
                                this.menuCursor = 1;                       
                            
                            if (this.menuCursor == 2)
                                this.menuCursor = 3;
                            
                            break;

                        case Canvas.FIRE:

                            switch (this.menuCursor) {
                                default:
                                    break;

                                // Entry 1 leaves this menu for the screen number held in
                                // ww_Main.exitState.
                                case 1:
                                    this.slidingOut = 1;
                                    this.slideOffsetY -= 25;
                                    screen = ww_Main.exitState;
                                    break;

                                case 2:
                                    if (soundOn == 0)
                                        soundOn = 1;                                   
                                    else
                                        soundOn = 0;

                                    break;

                                // Entry 3 opens the game menu (screen 4) with its first entry
                                // selected.
                                case 3:
                                    this.screen = 4;
                                    this.slidingOut = 1;
                                    this.slideOffsetY -= 25;
                                    this.menuCursor = 1;
                                    break;

                            }
                            break;
                    }
                    break;
                // Result page: after the two-second wait any key saves the score for the current
                // mode and goes back to the game menu.
                case 2:
                    if (System.currentTimeMillis() - this.lastActionTime > 2000L) {
                        this.saveRecord();
                        this.slidingOut = 1;
                        this.slideOffsetY -= 25;

                        this.lastActionTime = System.currentTimeMillis();
                        screen = 4;
                    }
                    break;

                // Game menu with entries 1 to 7. Keys within two seconds of lastActionTime are
                // ignored, and '*', '#' and -6 act as FIRE, as on screen 1.
                case 4:
                    if (System.currentTimeMillis() - this.lastActionTime > 2000L) {
                        if (keyPressed == Canvas.KEY_STAR || keyPressed == Canvas.KEY_POUND || keyPressed == -6) {
                            gameKeyPressed = Canvas.FIRE;
                        }
                        switch (gameKeyPressed) {
                            default:
                                break;

                            // Moving never lands on entry 5, and it skips entry 2 while maxLevel
                            // is 0 or less. With maxLevel 0: from 3, UP gives 2, which is moved to
                            // 1; from 1 it gives 0, which wraps to 7; from 6 it gives 5, which is
                            // moved to 4.
                            case Canvas.UP:
                                this.menuCursor--;

                                if (this.menuCursor == 2 && GameWorld.maxLevel <= 0)
                                    this.menuCursor--;

                                if (this.menuCursor < 1)
                                    this.menuCursor = 7;

                                if (this.menuCursor == 5)
                                    this.menuCursor = 4;
                                break;

                            // With maxLevel 0: from 1, DOWN gives 2, which is moved to 3; from 4
                            // it gives 5, which is moved to 6; from 7 it gives 8, which wraps to
                            // 1.
                            case Canvas.DOWN:
                                this.menuCursor++;

                                if (this.menuCursor == 2 && GameWorld.maxLevel <= 0)
                                    this.menuCursor++;

                                if (this.menuCursor > 7)
                                    this.menuCursor = 1;

                                if (this.menuCursor == 5)
                                    this.menuCursor = 6;
                                
                                break;

                            case Canvas.FIRE:

                                switch (this.menuCursor) {
                                    default:
                                        break;

                                    // New game: restarts from level 0, clears resumeGame and shows
                                    // the level intro (screen 5).
                                    case 1:
                                        this.lastActionTime = System.currentTimeMillis();
                                        this.screen = 5;
                                        this.resumeGame = 0;
                                        GameWorld.currentLevel = 0;

                                        game.startLevel();

                                        this.slidingOut = 1;
                                        this.slideOffsetY -= 25;

                                        break;

                                    // Continue works only when a level is saved. It sets
                                    // currentLevel to maxLevel and sets resumeGame, so leaving the
                                    // intro restores the saved player through loadPlayer.
                                    case 2:
                                        if (GameWorld.maxLevel > 0) {
                                            this.lastActionTime = System.currentTimeMillis();
                                            this.screen = 5;
                                            this.resumeGame = 1;
                                            GameWorld.currentLevel = GameWorld.maxLevel;
                                            if (GameWorld.currentLevel == 0)
                                                game.startLevel();

                                            this.slidingOut = 1;
                                            this.slideOffsetY -= 25;                                           
                                        }
                                        break;

                                    case 3:
                                        this.screen = 8;
                                        this.slidingOut = 1;
                                        this.slideOffsetY -= 25;
                                        break;

                                    // Changing the mode clears progress in memory, and the mode
                                    // runs 1, 2, 3 and back to 1. saveSettings writes only records
                                    // 10 and 11, so record 9 keeps the level saved before.
                                    case 4:                                                                           
                                        GameWorld.currentLevel = 0;
                                        GameWorld.maxLevel = 0;
                                        mode++;
                                        if(mode > 3)
                                            mode = 1;
                                        this.saveSettings();                                                                                                                                                           
                                        break;

                                    case 5:
                                        if (soundOn == 0)
                                            soundOn = 1;                                        
                                        else
                                            soundOn = 0;

                                        break;

                                    // Opens the best-score page (screen 9).
                                    case 6:
                                        this.screen = 9;
                                        this.slidingOut = 1;
                                        this.slideOffsetY -= 25;
                                        break;

                                    // Settings are written before the midlet is destroyed.
                                    case 7:
                                        this.saveSettings();
                                        midlet.destroyApp(false);
                                        break;

                                }
                                break;
                        }
                    }
                    break;

                // Level intro: after the wait the score is saved. Past level 5 the result page
                // follows; otherwise the level starts.
                case 5:                   
                    if (System.currentTimeMillis() - this.lastActionTime > 2000L) {
                        this.lastActionTime = System.currentTimeMillis();
                        this.slidingOut = 0;
                        this.saveRecord();
                        // A currentLevel above 5 means every level is done, so the result page is
                        // shown instead of play.
                        if (GameWorld.currentLevel > 5) {
                            this.saveRecord();
                            screen = 2;
                        } else {
                            game.finishLevel();
                            // On a resumed game the player snapshot from records 4 to 8 and 12 to
                            // 20 is loaded after finishLevel; resumeGame is then cleared.
                            if (this.resumeGame == 1) {
                                this.loadPlayer();
                            }
                            this.resumeGame = 0;
                            game.setPhase(1);
                            screen = ww_Main.exitState;
                            // State 0 hands keys to handleGameKey and paint to the gameplay path,
                            // and introShown 0 makes paint run drawIntro again.
                            this.state = 0;
                            this.introShown = 0;
                        }
                    }
                    break;

                // Info page: any key goes back to the game menu, with no two-second wait and a
                // smaller slide step.
                case 8:
                    this.slidingOut = 1;
                    this.slideOffsetY -= 5;
                    screen = 4;
                    break;

                // The best-score page leaves the same way as the info page.
                case 9:
                    this.slidingOut = 1;
                    this.slideOffsetY -= 5;
                    screen = 4;
                    break;

                // Player stats after a level: after the wait the level is advanced and the
                // snapshot is saved.
                case 11:
                    if (System.currentTimeMillis() - this.lastActionTime > 2000L) {
                        this.lastActionTime = System.currentTimeMillis();
                        this.slidingOut = 1;
                        this.slideOffsetY -= 15;
                        // scratchValue keeps the level just finished, before the increment below.
                        // Finishing level 4 leads to the intro of level 5; finishing level 5 leads
                        // to the result screen.
                        this.scratchValue = GameWorld.currentLevel;
                        this.menuCursor = 1;
                        if (this.scratchValue < 5) {
                            screen = 5;
                        } else {
                            screen = 2;
                        }

                        // advanceLevel is called before the increment below, so it still sees the
                        // finished level in currentLevel.
                        game.advanceLevel();

                        GameWorld.currentLevel++;
                        
                        // savePlayer writes the raised level to record 9, so a restart continues
                        // at the next level. maxLevel follows it, and the game menu shows maxLevel
                        // + 1. Example: finishing level 2 stores 3, and the menu offers level 4.
                        this.savePlayer();
                        GameWorld.maxLevel = GameWorld.currentLevel;

                        if (this.scratchValue > 5) {
                            this.saveRecord();
                            screen = 2;
                        }                       
                    }
                    break;
                    
            }
        }
    }

    /**
     * When shadowOffset is 1 the text is drawn twice: first in color, one pixel right and down,
     * then in outlineColor at (x, y) on top. Any other shadowOffset draws only the outlineColor
     * copy. The anchors used in this class are 17 (HCENTER | TOP), 20 (LEFT | TOP) and 24 (RIGHT |
     * TOP).
     */
    public static final void drawShadowedText(Graphics g, String string,
            int x, int y, int anchor, int shadowOffset, int color,
            int outlineColor) {
        if (shadowOffset == 1) {
            g.setColor(color);
            g.drawString(string, x + 1, y + 1, anchor);
        }

        g.setColor(outlineColor);
        g.drawString(string, x, y, anchor);
    }

    /**
     * Helper for menu entries: a selected entry is drawn one pixel lower in c1, and an unselected
     * one at y in c2; both keep the same shadow colour.
     */
    public static final void drawTextOffset(Graphics g, String s, int x, int y,
            int anchor, int shadowOffset, int color, int c1, int c2,
            boolean selected) {

        if (selected) {
            drawShadowedText(g, s, x, y + 1, anchor, shadowOffset, color, c1);
        } else
            drawShadowedText(g, s, x, y, anchor, shadowOffset, color, c2);

    }

    /**
     * The first paint, and the first after stopTimer, schedules AnimationTask every 70 ms after a
     * 70 ms delay. animationTick counts paints and drives the frame colour pulse in drawScreen. In
     * play the world is drawn back to front in a fixed order, so later calls cover earlier ones:
     * layer-0 walls lie under the hero and layer-1 walls over it.
     */
    public final void paint(Graphics g) {
        
        if (timer == null) {           
            timer = new Timer();
            timerTask = new AnimationTask(this);
            timer.schedule(timerTask, 70L, 70L);
        }

        g.setFont(font);

        game.animationTick++;

        if (state == 0) {
            
            game.drawWorld(g);
            game.drawHud(g);
            game.drawSprites(g);            
            
            game.setPhase(0);
            
            game.drawWalls(g, 0);
            game.drawBolts(g, 1);
            game.drawPanel(g);
            game.drawBolts(g, 0);
            game.drawHero(g);
            game.drawWalls(g, 1);
            game.drawBottom(g);
            game.drawOverlay(g);            
                       
            // introShown stays 0 for the first frames after a level starts; drawIntro sets it to 1
            // once its scroll ends.
            if (this.introShown != 1) {
               
                this.drawIntro(g);
            }
        } else
            this.drawScreen(g);
    }

    /**
     * Scrolls texts[0] up from centerY by 2 pixels per paint. After 16 paints titleScrollY is 32,
     * which is above 30, so introShown is set and the scroll resets for the next level.
     */
    public final void drawIntro(Graphics g) {

        this.titleScrollY += 2;

        drawShadowedText(g, this.texts[0], this.centerX,
                this.centerY - this.titleScrollY, 17, 1, 0, 12303291);

        if (this.titleScrollY > 30) {
            this.introShown = 1;
            this.titleScrollY = 0;
        }

    }    
    
    /**
     * Keeps the best score for each mode in record 1, 2 or 3. The stored score is replaced when
     * the current score is higher, or when the stored value is 0, so a current score of 0 is also
     * written over a 0 record. Example: stored 120 and current 90 leaves 120; stored 90 and
     * current 120 writes 120.
     */
    public final void saveRecord() {
        
        store.findLevelRecord(mode);
        
        int storedScore = store.getLevelScore();
        
        if (storedScore < GameWorld.currentScore || storedScore == 0) {
            store.saveScore(mode);
            store.saveLevel(GameWorld.currentScore, 0);
        }
    }    
    
    /**
     * Each record is written by saveScore with its number, then saveLevel with two values. Here
     * record 10 holds soundOn and record 11 holds mode, each with a second value of 0.
     */
    public final void saveSettings() {       
        store.saveScore(10);
        store.saveLevel(soundOn, 0);
        store.saveScore(11);
        store.saveLevel(mode, 0);        
    }
          
    /**
     * Records 4 to 8 hold pairs of player fields, 9 the current level and 12 to 20 the walls of the
     * nine lanes. loadPlayer reads them in the same order, so the two methods must change
     * together.
     */
    public final void savePlayer() {        
        
        store.saveScore(4);
        store.saveLevel(game.players[GameWorld.selectedPlayer].lives, game.players[GameWorld.selectedPlayer].maxLives);
        store.saveScore(5);
        store.saveLevel(game.players[GameWorld.selectedPlayer].magic, game.players[GameWorld.selectedPlayer].maxMagic);
        store.saveScore(6);
        store.saveLevel(game.players[GameWorld.selectedPlayer].attack, game.players[GameWorld.selectedPlayer].visible);
        store.saveScore(7);
        store.saveLevel(game.players[GameWorld.selectedPlayer].rowIndex, game.players[GameWorld.selectedPlayer].defence);
        store.saveScore(8);
        store.saveLevel(game.players[GameWorld.selectedPlayer].kind, game.players[GameWorld.selectedPlayer].experience);
        store.saveScore(9);                
        store.saveLevel(GameWorld.currentLevel, 0);                     
        
        // Lanes 0 to 8 go to records 12 to 20, with two wall values each.
        for(int d = 0; d < 9; d++) {
            store.saveScore(12 + d);        
            store.saveLevel(game.players[GameWorld.selectedPlayer].walls[d][0], game.players[GameWorld.selectedPlayer].walls[d][1]);
        }
    }    
    
    /**
     * Reads record 9 into currentLevel, 10 into soundOn and 11 into mode, using only the first
     * value of each. The constructor calls it only when the store already holds records.
     */
    public final void loadSettings() {                

        store.findLevelRecord(9);
        GameWorld.currentLevel = store.getLevelScore();
        store.findLevelRecord(10);
        soundOn = (byte) store.getLevelScore();        
        store.findLevelRecord(11);
        mode = (short) store.getLevelScore();
    }
    
    /**
     * Mirror of savePlayer: each findLevelRecord is followed by getLevelScore for the first value
     * and getLevelTime for the second. The byte and short casts drop high bits, so a value outside
     * their range comes back changed; 200 read through a byte cast becomes -56. Record 9 is not
     * read here.
     */
    public final void loadPlayer() {
        
        store.findLevelRecord(4);
        game.players[GameWorld.selectedPlayer].lives = (short) store.getLevelScore();
        game.players[GameWorld.selectedPlayer].maxLives = (short) store.getLevelTime();
        store.findLevelRecord(5);
        game.players[GameWorld.selectedPlayer].magic = (short) store.getLevelScore();
        game.players[GameWorld.selectedPlayer].maxMagic = (short) store.getLevelTime();
        store.findLevelRecord(6);
        game.players[GameWorld.selectedPlayer].attack = (byte) store.getLevelScore();
        game.players[GameWorld.selectedPlayer].visible = (byte) store.getLevelTime();
        store.findLevelRecord(7);
        game.players[GameWorld.selectedPlayer].rowIndex = (byte) store.getLevelScore();
        game.players[GameWorld.selectedPlayer].defence = (byte) store.getLevelTime();        
        store.findLevelRecord(8);
        game.players[GameWorld.selectedPlayer].kind = (byte) store.getLevelScore();
        game.players[GameWorld.selectedPlayer].experience = (short) store.getLevelTime();
        
        for(int d = 0; d < 9; d++) {
            store.findLevelRecord(12 + d);
            game.players[GameWorld.selectedPlayer].walls[d][0] = (byte) store.getLevelScore();
            game.players[GameWorld.selectedPlayer].walls[d][1] = (byte) store.getLevelTime();     
        }
    }

    /**
     * Title texts[1] sits above five rows that start one line above centre. Each row pairs a
     * left-anchored text at x 7 with a right-anchored one ending 5 pixels from the right edge, and
     * texts 2 to 11 fill the rows in pairs.
     */
    public final void drawInfoPage(Graphics g) {        
        int rightAlignX = this.screenWidth  - 5;        

        drawShadowedText(g, this.texts[1], this.centerX,
                this.centerY - this.lineHeight * 4 + 6, 17, 1, 4473924, 12303291);

        int startY = this.centerY - this.lineHeight * 1;

        drawShadowedText(g, this.texts[2], 7, startY, 20, 1,
                4473924, 16777215);
        drawShadowedText(g, this.texts[3], rightAlignX, startY, 24, 1,
                4473924, 16777215);

        startY += this.lineHeight;
        drawShadowedText(g, this.texts[4], 7, startY, 20, 1,
                4473924, 16777215);
        drawShadowedText(g, this.texts[5], rightAlignX, startY, 24, 1,
                4473924, 16777215);

        startY += this.lineHeight;
        drawShadowedText(g, this.texts[6], 7, startY, 20, 1,
                4473924, 16777215);
        drawShadowedText(g, this.texts[7], rightAlignX, startY, 24, 1,
                4473924, 16777215);

        startY += this.lineHeight;
        drawShadowedText(g, this.texts[8], 7,
                startY, 20, 1, 4473924, 16777215);
        drawShadowedText(g, this.texts[9], rightAlignX,
                startY, 24, 1, 4473924, 16777215);

        startY += this.lineHeight;
        drawShadowedText(g, this.texts[10], 7, startY, 20,
                1, 4473924, 16777215);
        drawShadowedText(g, this.texts[11], rightAlignX,
                startY, 24, 1, 4473924, 16777215);
    }    

    /**
     * Draws the game menu left-aligned 28 pixels left of centre; the highlight follows menuCursor
     * through drawTextOffset. Slot 5 has no line, so the step to entries 6 and 7 is a double step.
     */
    public final void drawGameMenu(Graphics g) {
        
        String s;
        int voffset = 7;
        int align = 20;
        int labelXOffset = 28;
        int labelX = this.centerX - labelXOffset;        

        drawShadowedText(g, this.texts[12], this.centerX,
                this.centerY - this.lineHeight * 4 + 6 + voffset, 17, 1,
                4473924, 16777215);

        int currentY = this.centerY - this.lineHeight * 2;

        // New game
        drawTextOffset(g, this.texts[13], labelX, currentY + voffset,
                align, 1, 4473924, 16777215, 12303291,
                this.menuCursor == 1);
        
        currentY += this.lineHeight;

        // Continue from the saved level
        s = this.texts[14] + (GameWorld.maxLevel + 1);       

        // While maxLevel is 0, continue is drawn in its own colour and is never highlighted.
        drawTextOffset(g, s, labelX, currentY + voffset, align, 1, 4473924,
                16777215, GameWorld.maxLevel > 0 ? 12303291 : 9211020,
                this.menuCursor == 2 && GameWorld.maxLevel > 0);

        currentY += this.lineHeight;
        
        drawTextOffset(g, this.texts[15], labelX, currentY + voffset, 20, 1,
                4473924, 16777215, 12303291, this.menuCursor == 3);

        // keyPressed also writes scratchValue on screen 11.
        this.scratchValue = mode;
        
        // Modes 1 and 2 pick texts[16] and texts[17]; any other value, 3 included, picks
        // texts[18].
        if (this.scratchValue == 1) {
           s = this.texts[16];
        } else if (this.scratchValue == 2) {
            s = this.texts[17];
        } else {
            s = this.texts[18];
        }

        this.menuText = this.texts[19] + s;

        currentY += this.lineHeight;        
        
        drawTextOffset(g, this.menuText, labelX, currentY + voffset,
                align, 1, 4473924, 16777215, 12303291, this.menuCursor == 4);

        this.scratchValue = soundOn;
        
        if (this.scratchValue == 1) {           
            s = this.texts[20];
        } else {            
            s = this.texts[21];
        }
        
        // The sound entry is built but not drawn; the cursor skips slot 5
        this.menuText = this.texts[22] + s;

        // Entries 1 to 4 sit voffset below their row and entries 6 and 7 voffset above it, which
        // closes the gap of slot 5. With lineHeight 14, entry 4 is at y + 7 and entry 6 at y + 28
        // - 7, exactly one row apart.
        currentY += this.lineHeight + this.lineHeight;

        drawTextOffset(g, this.texts[23], labelX, currentY - voffset,
                align, 1, 4473924, 16777215, 12303291,
                this.menuCursor == 6);

        currentY += this.lineHeight;

        drawTextOffset(g, this.texts[24], labelX, currentY - voffset,
                align, 1, 4473924, 16777215, 12303291,
                this.menuCursor == 7);
        
    }

    /**
     * Picks the picture and text block by currentLevel. Each case draws an image centred at
     * (centerX, 26) with anchor 0x03 (HCENTER | VCENTER), then rows from four lines above centre,
     * the second row in its own colour. Levels 0 and 5 share bgImage. Level 0 shows seven rows
     * (texts 25 to 31), level 4 ten (56 to 65) and the others eight. A level outside 0 to 5 draws
     * nothing.
     */
    public final void drawLevelIntro(Graphics g) {
        int titleStartY = this.centerY - this.lineHeight * 4;        

        switch(GameWorld.currentLevel) {
        case 0: g.drawImage(game.bgImage, this.centerX, 26, 0x03);
                drawShadowedText(g, this.texts[25], this.centerX, titleStartY, 17, 1, 4473924, 16777215);
                titleStartY += this.lineHeight;
                drawShadowedText(g, this.texts[26], this.centerX, titleStartY, 17, 1, 4473924, 12303291);
                titleStartY += this.lineHeight;
                drawShadowedText(g, this.texts[27], this.centerX, titleStartY, 17, 1, 4473924, 16777215);
                titleStartY += this.lineHeight;
                drawShadowedText(g, this.texts[28], this.centerX, titleStartY, 17, 1, 4473924, 16777215);
                titleStartY += this.lineHeight;
                drawShadowedText(g, this.texts[29], this.centerX, titleStartY, 17, 1, 4473924, 16777215);
                titleStartY += this.lineHeight;
                drawShadowedText(g, this.texts[30], this.centerX, titleStartY, 17, 1, 4473924, 16777215);
                titleStartY += this.lineHeight;
                drawShadowedText(g, this.texts[31], this.centerX, titleStartY, 17, 1, 4473924, 16777215);
                      
                break;
                     
        case 1: g.drawImage(game.stageImageA, this.centerX, 26, 0x03);
                drawShadowedText(g, this.texts[32], this.centerX, titleStartY, 17, 1, 4473924, 16777215);
                titleStartY += this.lineHeight;
                drawShadowedText(g, this.texts[33], this.centerX, titleStartY, 17, 1, 4473924, 12303291);
                titleStartY += this.lineHeight;
                drawShadowedText(g, this.texts[34], this.centerX, titleStartY, 17, 1, 4473924, 16777215);
                titleStartY += this.lineHeight;
                drawShadowedText(g, this.texts[35], this.centerX, titleStartY, 17, 1, 4473924, 16777215);
                titleStartY += this.lineHeight;
                drawShadowedText(g, this.texts[36], this.centerX, titleStartY, 17, 1, 4473924, 16777215);
                titleStartY += this.lineHeight;
                drawShadowedText(g, this.texts[37], this.centerX, titleStartY, 17, 1, 4473924, 16777215);
                titleStartY += this.lineHeight;
                drawShadowedText(g, this.texts[38], this.centerX, titleStartY, 17, 1, 4473924, 16777215);
                titleStartY += this.lineHeight;
                drawShadowedText(g, this.texts[39], this.centerX, titleStartY, 17, 1, 4473924, 16777215);
                break;
        case 2: g.drawImage(game.stageImageB, this.centerX, 26, 0x03);
                drawShadowedText(g, this.texts[40], this.centerX, titleStartY, 17, 1, 4473924, 16777215);
                titleStartY += this.lineHeight;
                drawShadowedText(g, this.texts[41], this.centerX, titleStartY, 17, 1, 4473924, 12303291);
                titleStartY += this.lineHeight;
                drawShadowedText(g, this.texts[42], this.centerX, titleStartY, 17, 1, 4473924, 16777215);
                titleStartY += this.lineHeight;
                drawShadowedText(g, this.texts[43], this.centerX, titleStartY, 17, 1, 4473924, 16777215);
                titleStartY += this.lineHeight;
                drawShadowedText(g, this.texts[44], this.centerX, titleStartY, 17, 1, 4473924, 16777215);
                titleStartY += this.lineHeight;
                drawShadowedText(g, this.texts[45], this.centerX, titleStartY, 17, 1, 4473924, 16777215);
                titleStartY += this.lineHeight;
                drawShadowedText(g, this.texts[46], this.centerX, titleStartY, 17, 1, 4473924, 16777215);
                titleStartY += this.lineHeight;
                drawShadowedText(g, this.texts[47], this.centerX, titleStartY, 17, 1, 4473924, 16777215);
                              
                break;   
        case 3: g.drawImage(game.stageImageC, this.centerX, 26, 0x03);
                drawShadowedText(g, this.texts[48], this.centerX, titleStartY, 17, 1, 4473924, 16777215);
                titleStartY += this.lineHeight;
                drawShadowedText(g, this.texts[49], this.centerX, titleStartY, 17, 1, 4473924, 12303291);
                titleStartY += this.lineHeight;
                drawShadowedText(g, this.texts[50], this.centerX, titleStartY, 17, 1, 4473924, 16777215);
                titleStartY += this.lineHeight;
                drawShadowedText(g, this.texts[51], this.centerX, titleStartY, 17, 1, 4473924, 16777215);
                titleStartY += this.lineHeight;
                drawShadowedText(g, this.texts[52], this.centerX, titleStartY, 17, 1, 4473924, 16777215);
                titleStartY += this.lineHeight;
                drawShadowedText(g, this.texts[53], this.centerX, titleStartY, 17, 1, 4473924, 16777215);
                titleStartY += this.lineHeight;
                drawShadowedText(g, this.texts[54], this.centerX, titleStartY, 17, 1, 4473924, 16777215);
                titleStartY += this.lineHeight;
                drawShadowedText(g, this.texts[55], this.centerX, titleStartY, 17, 1, 4473924, 16777215);
           
                break;   
        case 4: g.drawImage(game.stageImageD, this.centerX, 26, 0x03);
                drawShadowedText(g, this.texts[56], this.centerX, titleStartY, 17, 1, 4473924, 16777215);
                titleStartY += this.lineHeight;
                drawShadowedText(g, this.texts[57], this.centerX, titleStartY, 17, 1, 4473924, 12303291);
                titleStartY += this.lineHeight;
                drawShadowedText(g, this.texts[58], this.centerX, titleStartY, 17, 1, 4473924, 16777215);
                titleStartY += this.lineHeight;
                drawShadowedText(g, this.texts[59], this.centerX, titleStartY, 17, 1, 4473924, 16777215);
                titleStartY += this.lineHeight;
                drawShadowedText(g, this.texts[60], this.centerX, titleStartY, 17, 1, 4473924, 16777215);
                titleStartY += this.lineHeight;
                drawShadowedText(g, this.texts[61], this.centerX, titleStartY, 17, 1, 4473924, 16777215);
                titleStartY += this.lineHeight;
                drawShadowedText(g, this.texts[62], this.centerX, titleStartY, 17, 1, 4473924, 16777215);
                titleStartY += this.lineHeight;
                drawShadowedText(g, this.texts[63], this.centerX, titleStartY, 17, 1, 4473924, 16777215);
                titleStartY += this.lineHeight;
                drawShadowedText(g, this.texts[64], this.centerX, titleStartY, 17, 1, 4473924, 16777215);
                titleStartY += this.lineHeight;
                drawShadowedText(g, this.texts[65], this.centerX, titleStartY, 17, 1, 4473924, 16777215);
                      
                break;
        case 5: g.drawImage(game.bgImage, this.centerX, 26, 0x03);
                drawShadowedText(g, this.texts[66], this.centerX, titleStartY, 17, 1, 4473924, 16777215);
                titleStartY += this.lineHeight;
                drawShadowedText(g, this.texts[67], this.centerX, titleStartY, 17, 1, 4473924, 12303291);
                titleStartY += this.lineHeight;
                drawShadowedText(g, this.texts[68], this.centerX, titleStartY, 17, 1, 4473924, 16777215);
                titleStartY += this.lineHeight;
                drawShadowedText(g, this.texts[69], this.centerX, titleStartY, 17, 1, 4473924, 16777215);
                titleStartY += this.lineHeight;
                drawShadowedText(g, this.texts[70], this.centerX, titleStartY, 17, 1, 4473924, 16777215);
                titleStartY += this.lineHeight;
                drawShadowedText(g, this.texts[71], this.centerX, titleStartY, 17, 1, 4473924, 16777215);
                titleStartY += this.lineHeight;
                drawShadowedText(g, this.texts[72], this.centerX, titleStartY, 17, 1, 4473924, 16777215);
                titleStartY += this.lineHeight;
                drawShadowedText(g, this.texts[73], this.centerX, titleStartY, 17, 1, 4473924, 16777215);
         
                break;
        }
      
    }

    /**
     * Reads records 1, 2 and 3 on every paint, the best score for each mode as written by
     * saveRecord, and shows them two rows apart below the title.
     */
    public final void drawStatsPage(Graphics g) {

        drawShadowedText(g, this.texts[74], this.centerX,
                this.centerY - this.lineHeight * 4 + 6, 17, 1, 4473924, 12303291);       

        store.findLevelRecord(1);
               
        drawShadowedText(g, this.texts[75] + store.getLevelScore(), this.centerX, this.centerY - this.lineHeight, 17, 1, 4473924, 16777215);

        store.findLevelRecord(2);
       
        drawShadowedText(g, this.texts[76] + store.getLevelScore(), this.centerX, this.centerY + this.lineHeight, 17, 1, 4473924, 16777215);

        store.findLevelRecord(3);       
          
        drawShadowedText(g, this.texts[77] + store.getLevelScore(), this.centerX, this.centerY + this.lineHeight * 3, 17, 1, 4473924, 16777215);

    }

    /**
     * Only entries 1 and 3 exist, which matches the cursor moves on screen 1. The second entry
     * sits 2 * lineHeight - 14 below centre, which is 14 pixels at the minimum line height.
     */
    public final void drawOptionsMenu(Graphics g) {
        int labelX = this.centerX - 20;

        drawShadowedText(g, this.texts[78], this.centerX, this.centerY - this.lineHeight * 2, 17, 1, 4473924, 12303291);

        drawTextOffset(g, this.texts[79], labelX, this.centerY,
                20, 1, 4473924, 16777215, 12303291, this.menuCursor == 1);

        drawTextOffset(g, this.texts[80], labelX, this.centerY + this.lineHeight * 2 - 14, 20,
                1, 4473924, 16777215, 12303291, this.menuCursor == 3);
    }

    /**
     * Past level 5 it shows the finished-game text (texts 81 to 84) and clears maxLevel on every
     * paint, so the game menu then offers no continue; otherwise it shows texts 85 to 90.
     */
    public final void drawResultScreen(Graphics g) {      

        g.drawImage(game.bgImage, this.centerX, 26, 0x03);        

        if(GameWorld.currentLevel > 5) {

            GameWorld.maxLevel = 0;
            drawShadowedText(g,  this.texts[81], this.centerX, this.centerY - this.lineHeight * 2, 17, 1, 4473924, 12303291);
                   
            drawShadowedText(g, this.texts[82], this.centerX, this.centerY, 17, 1,
                    4473924, 16777215);
            drawShadowedText(g, this.texts[83], this.centerX, this.centerY + this.lineHeight, 17, 1,
                    4473924, 16777215);
            drawShadowedText(g, this.texts[84], this.centerX, this.centerY + this.lineHeight * 2, 17, 1,
                    4473924, 16777215);
        
        } else {
           
            g.drawImage(game.bgImage, this.centerX, 26, 0x03);
            drawShadowedText(g, this.texts[85], this.centerX, this.centerY - this.lineHeight * 2, 17, 1, 4473924, 12303291);
            drawShadowedText(g, this.texts[86], this.centerX, this.centerY, 17, 1,
                    4473924, 16777215);
            drawShadowedText(g, this.texts[87], this.centerX, this.centerY + this.lineHeight, 17, 1,
                    4473924, 16777215);
            drawShadowedText(g, this.texts[88], this.centerX, this.centerY + this.lineHeight * 2, 17, 1,
                    4473924, 16777215);
            drawShadowedText(g, this.texts[89], this.centerX, this.centerY + this.lineHeight * 3, 17, 1,
                    4473924, 16777215);     
            drawShadowedText(g, this.texts[90], this.centerX, this.centerY + this.lineHeight * 4, 17, 1,
                    4473924, 16777215);
        }
       
    }

    /**
     * Shows the selected player's lives, magic, attack and defence, plus a level worked out from
     * experience, each line in its own colour and left-anchored 35 pixels left of centre.
     */
    public final void drawPlayerStats(Graphics g) {
        int leftX = this.centerX - 35;

        drawShadowedText(g, this.texts[91], this.centerX, this.centerY - this.lineHeight * 3, 17, 1, 4473924, 12303291);

        this.menuText = this.texts[92] + game.players[GameWorld.selectedPlayer].lives + "/" + game.players[GameWorld.selectedPlayer].maxLives;

        drawShadowedText(g, this.menuText, leftX, this.centerY - this.lineHeight,
                20, 1, 4473924, 16744576);

        this.menuText = this.texts[93] + game.players[GameWorld.selectedPlayer].magic + "/"
                + game.players[GameWorld.selectedPlayer].maxMagic;

        drawShadowedText(g, this.menuText, leftX, this.centerY,
                20, 1, 4473924, 8421631);

        this.menuText =  this.texts[94] + game.players[GameWorld.selectedPlayer].attack;

        drawShadowedText(g, this.menuText, leftX, this.centerY + this.lineHeight,
                20, 1, 4473924, 4259648);

        this.menuText = this.texts[95] + game.players[GameWorld.selectedPlayer].defence;

        drawShadowedText(g, this.menuText, leftX, this.centerY + this.lineHeight
                * 2, 20, 1, 4473924, 16777024);

        // Shown as experience / 8 + 1, so 17 experience prints as 3.
        this.menuText = this.texts[96] + (game.players[GameWorld.selectedPlayer].experience / 8 + 1);

        drawShadowedText(g, this.menuText, leftX, this.centerY + this.lineHeight * 3, 20, 1, 4473924, 16777215);     
    }

    /**
     * Counter for the loading step at the end of drawScreen: 0 and 1 do nothing, and from 2 it
     * counts up on each page paint.
     */
    public int titleFrames = 0;

    /**
     * Centres logoImage with anchor 3 (HCENTER | VCENTER). The loading step in drawScreen replaces
     * that field with /titlechar.png, so the picture shown depends on whether that step has run.
     */
    public final void drawLogo(Graphics g) {
        g.drawImage(this.game.logoImage, this.centerX, this.centerY, 3);
    }
    
    /**
     * Seven centred rows, texts 97 to 103, at -6, -5, -3, -1, 0, +1 and +3 line heights from
     * centre.
     */
    public final void drawCredits(Graphics g) {
        drawShadowedText(g, this.texts[97], this.centerX,
                this.centerY - this.lineHeight * 6, 17, 1, 4473924, 12303291); 
        drawShadowedText(g, this.texts[98], this.centerX,
                this.centerY - this.lineHeight * 5, 17, 1, 4473924, 12303291); 
        drawShadowedText(g, this.texts[99], this.centerX,
                this.centerY - this.lineHeight * 3, 17, 1, 4473924, 12303291); 
        drawShadowedText(g, this.texts[100], this.centerX,
                this.centerY - this.lineHeight * 1, 17, 1, 4473924, 12303291); 
        drawShadowedText(g, this.texts[101], this.centerX,
                this.centerY, 17, 1, 4473924, 12303291); 
        drawShadowedText(g, this.texts[102], this.centerX,
                this.centerY + this.lineHeight * 1, 17, 1, 4473924, 12303291);  
        drawShadowedText(g, this.texts[103], this.centerX,
                this.centerY + this.lineHeight * 3, 17, 1, 4473924, 12303291);  
        
    }

    /**
     * Clears the screen, then draws the frame and header images, the page for screen when the
     * slide offset allows, and a blinking hint at the bottom. It ends by advancing the loading
     * step.
     */
    public final void drawScreen(Graphics g) {      

        g.setColor(0);
        
        // Screen 13 clears in its own colour; every other screen clears with 0.
        if (this.screen == 13)
            g.setColor(16777215);

        g.fillRect(0, 0, this.screenWidth, this.screenHeight + 16);

        // No frame or title images on the credits and logo screens
        if (this.screen != 12) {
        if (this.screen != 13) {
        if (this.screen != 14) {
            // The level intro (5) and result (2) pages draw bgImage themselves, so the logo and
            // heading are left out there.
            if (this.screen != 5 && this.screen != 2) {
                g.drawImage(this.game.logoImage, this.centerX, this.screenHeight - 54, 0x03);           
            }

            if (this.screen != 5 && this.screen != 2) {
                g.drawImage(this.game.headingImage, this.centerX,
                    24, 0x03);
            }

            
            // Frame: an outer rectangle in a fixed colour, and an inner one whose colour follows
            // animationTick.
            if (screen != 0) {     
            
                g.setColor(8388608);
                g.drawRect(2, 2, this.screenWidth - 4, this.screenHeight - 4);

                int step = 1;                

                // pulsing colour of the inner frame
                int phase = this.game.animationTick % (16 * step);         

                // phase runs from 0 to 15, and each passing test overrides the one before, so the
                // last true one wins. Phases 0 and 1 keep the outer colour, 2 to 9 step up and 10
                // to 15 step back down. Example: phase 9 passes the test against 8 but not the one
                // against 9, so it uses 16740432.
                if (phase > 1 * step) {
                    g.setColor(9453600);
                }       
                if (phase > 2 * step) {
                    g.setColor(10502176);
                }    
                if (phase > 3 * step) {
                    g.setColor(11554864);
                }   
                if (phase > 4 * step) {
                    g.setColor(12603440);
                }   
                if (phase > 5 * step) {
                    g.setColor(13656128);
                }   
                if (phase > 6 * step) {
                    g.setColor(14704704);
                }
                if (phase > 7 * step) {
                    g.setColor(15757392);
                }
                if (phase > 8 * step) {
                    g.setColor(16740432);
                }
                if (phase > 9 * step) {
                    g.setColor(15757392);
                }
                if (phase > 10 * step) {
                    g.setColor(14704704);
                }
                if (phase > 11 * step) {
                    g.setColor(13656128);
                }
                if (phase > 12 * step) {
                    g.setColor(12603440);
                }
                if (phase > 13 * step) {
                    g.setColor(11554864);
                }
                if (phase > 14 * step) {
                    g.setColor(10502176);
                }
                g.drawRect(4, 4, this.screenWidth - 8, this.screenHeight - 8);
            }           
                

        }

        }

        }

        if (this.screen == 0)
            g.setColor(15658734);

        // Page content and hints are drawn only above the same slide threshold that keyPressed
        // uses.
        if (this.slideOffsetY > this.centerX - 5) {

            switch (this.screen) {
            case 13:
            case 14:
                drawLogo(g);
                break;

            case 1:
                drawOptionsMenu(g);
                break;

            case 9:
                drawStatsPage(g);
                break;

            case 4:
                drawGameMenu(g);
                break;

            case 5:
                drawLevelIntro(g);
                break;

            case 11:
                this.drawPlayerStats(g);
                break;

            case 8:
                this.drawInfoPage(g);
                break;

            case 2:
                this.drawResultScreen(g);
                break;

            case 12:
                this.drawCredits(g);
                break;
            }

             // The hint is texts[104] on every page except the two menus (4 and 1), which show
             // texts[105]; either one appears only while blinkTimer is above 20.
             if (this.screen != 4 && this.screen != 1) {

                 if (blinkTimer > 20)

                    drawShadowedText(
                        g, this.texts[104], this.centerX,
                            this.screenHeight - this.lineHeight - 3, 17, 1, 0, 16777215);


             } else if (blinkTimer > 20) {

                    drawShadowedText(
                        g, this.texts[105], this.centerX,
                            this.screenHeight - this.lineHeight - 3, 17, 1, 0, 16777215);
             }

        }

        // Loading step: starting at 2 it counts up and shows texts[106], and on the fourth paint
        // it passes 5. Then it loads the title images, switches to screen 0, initialises the title
        // and the game, and resets the counter. A failed image load is ignored and keeps the
        // images there before.
        if (this.titleFrames > 1) {

            this.titleFrames++;

            drawShadowedText(g, this.texts[106], this.centerX,
                    this.centerY - this.lineHeight * 2 + 4, 17, 1, 0, 16777215);

            if (this.titleFrames > 5) {

                try {

                    this.game.logoImage = Image.createImage("/titlechar.png");

                    this.game.headingImage = Image.createImage("/titleheading.png");

                } catch (Exception ex) {

                }

                // Restarting lastActionTime makes the two-second waits count from this switch.
                this.lastActionTime = System.currentTimeMillis();
                this.screen = 0;
                this.game.initTitle();               
                this.game.initGame();
                this.titleFrames = 0;
            }
        }

    }

    /**
     * 1 once drawIntro has finished; screen 5 resets it to 0 when play starts.
     */
    public int introShown = 0;

    /**
     * Shared scratch: drawGameMenu uses it for the mode and sound labels and screen 11 for the
     * finished level, each only within a single call.
     */
    public int scratchValue;
    /**
     * Selected entry of the current menu, counted from 1; screen 1 uses 1 and 3, and screen 4 uses
     * 1 to 7 except 5.
     */
    public int menuCursor = 1;
    public byte slidingOut;
    /**
     * Pages are drawn and take keys only while this is above centerX - 5, and transitions lower
     * it. As a byte it holds -128 to 127.
     */
    public byte slideOffsetY;
    // AnimationTask raises it to 64 on the title screen and lowers it while a screen slides out.
    public byte titleOffsetY;
          
    /**
     * Set to 1 by continue and used by screen 5 to call loadPlayer, which then clears it.
     */
    public int resumeGame = 0;
      
}
