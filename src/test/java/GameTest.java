/*
 * Drives the whole game in MicroEmulator without a window. start launches the MIDlet once and
 * records the intro, and every test then shares that running canvas and the game's statics. Keys
 * go straight to keyPressed and keyReleased, and waitFor polls a condition up to 30 seconds.
 * Battle tests pause play and call step themselves, so frames, spawns and outcomes are counted
 * rather than timed. restart relaunches the MIDlet and resets the statics that a real launch would
 * find fresh. Each test begins from toMenu or newGame, since none can rely on where an earlier
 * test left the game.
 */
import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs the real MIDlet in MicroEmulator's headless device; keys go in as the phone sends them.
 */
public class GameTest {

    /**
     * LEFT_SOFT pauses play, as pauseResumesPlayOrLeavesForTheMenu shows.
     */
    static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6;
    /**
     * Screen numbers in the order start saw them, each after a space.
     */
    static String intro = "";
    static boolean hintShown, hintHidden;
    static int logoWidth, legalWidth;
    /**
     * A 176 by 220 target for step, so the frames the test runs draw nowhere visible.
     */
    static Graphics offscreen;

    @BeforeClass
    public static void start() throws Exception {
        // The system class loader lets the test reach ww_Main.game and the game's statics
        // directly.
        Headless.main(new String[] {"--appclassloader", "system", "ww_Main"});
        // Records each screen in turn, "L" for the loading line, until the main menu settles.
        long end = System.currentTimeMillis() + 30000;
        int last = -1;
        boolean loading = false;
        while (System.currentTimeMillis() < end && !(game().screen == 4 && settled())) {
            GameCanvas c = game();
            if (c.screen != last) {
                last = c.screen;
                intro += " " + last;
                // logoImage is read on screens 13 and 14; its two widths show that screen 14 puts
                // another picture in the same field.
                if (last == 13)
                    logoWidth = world().logoImage.getWidth();
                if (last == 14)
                    legalWidth = world().logoImage.getWidth();
            }
            // titleFrames passing 1 marks the loading line, which is recorded once as L.
            if (c.titleFrames > 1 && !loading) {
                loading = true;
                intro += " L";
            }
            // The hint must rise above 20 and later fall back, which shows that it blinks.
            hintShown |= GameCanvas.blinkTimer > 20;
            hintHidden |= hintShown && GameCanvas.blinkTimer <= 20;
            Thread.sleep(2);
        }
        offscreen = Image.createImage(176, 220).getGraphics();
    }

    static GameCanvas game() {
        return ww_Main.game;
    }

    static GameWorld world() {
        return ww_Main.game.game;
    }

    static GameState hero() {
        return world().players[0];
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            Thread.sleep(5);
        }
    }

    /**
     * The release follows at once, so the held flag is already clear and only the latch is left
     * for the next frame to act on.
     */
    static void press(int key) {
        game().keyPressed(key);
        game().keyReleased(key);
    }

    /**
     * True when no slide out is running and the slide in has come within 5 of centerX.
     */
    static boolean settled() {
        return game().slidingOut == 0 && game().slideOffsetY > game().centerX - 5;
    }

    /** Waits for the slide to end and for the page's 2-second key guard. */
    static void settle() throws InterruptedException {
        waitFor("the page", () -> settled() && System.currentTimeMillis() - game().lastActionTime > 2000);
    }

    /**
     * Shows the menu directly, then walks the cursor up until it wraps round to 1, New game.
     */
    static void toMenu() throws InterruptedException {
        GameCanvas.showScreen(4);
        settle();
        while (game().menuCursor != 1)
            press(UP);
    }

    /**
     * FIRE on New game opens the level intro, page 5; FIRE there starts play, state 0.
     */
    static void newGame() throws InterruptedException {
        toMenu();
        press(FIRE);
        assertEquals(5, game().screen);
        settle();
        press(FIRE);
        assertEquals(0, game().state);
    }

    /** One frame of play, stepped by the test while the canvas shows the pause page. */
    static void step() {
        // drawOverlay counts down the hurt timer; without it, a hurt hero could never win a level.
        world().drawSprites(offscreen);
        world().setPhase(0);
        world().drawOverlay(offscreen);
    }

    /** With play paused, steps the battle until it leaves for page 11 or 2. */
    static void playOut() {
        // The 20000-frame cap keeps a stuck battle from hanging the test.
        for (int i = 0; i < 20000 && game().screen == 1; i++)
            step();
        assertTrue(game().screen == 11 || game().screen == 2);
    }

    /** A new launch of the MIDlet; this JVM keeps the statics, so they go back to their defaults. */
    static void restart() throws InterruptedException {
        GameCanvas.mode = 1;
        GameCanvas.soundOn = 1;
        GameWorld.currentLevel = GameWorld.maxLevel = GameWorld.currentScore = 0;
        GameCanvas old = game();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        // A new canvas object shows that the relaunch has happened.
        waitFor("the main menu", () -> game() != old && game().screen == 4 && settled());
    }

    /**
     * Reads the score field of the record with that number. Record 11 holds the mode, 9 the level
     * reached, 4 the hero's HP, 12 a wall strength, and each mode's own number its best score.
     */
    static int record(int number) {
        game().store.findLevelRecord(number);
        return game().store.getLevelScore();
    }

    /** What the phone's screen shows now, one colour a pixel. */
    static int[] screen() {
        int[] rgb = new int[176 * 220];
        ((J2SEMutableImage) DeviceImpl.getEmulatorContext().getDisplayComponent().getDisplayImage())
                .getRGB(rgb, 0, 176, 0, 0, 176, 220);
        // Drops the alpha byte so the colours compare with the game's RGB values.
        for (int i = 0; i < rgb.length; i++)
            rgb[i] &= 0xffffff;
        return rgb;
    }

    static boolean fieldShows(int color, int top, int bottom) {
        int[] rgb = screen();
        // Scans rows top up to bottom, only at x 24 and to the right of it, the field past the
        // fort.
        for (int i = top * 176; i < bottom * 176; i++)
            if (i % 176 >= 24 && rgb[i] == color)
                return true;
        return false;
    }

    @Test
    public void startUpShowsIntroScreensInTurn() {
        // Screens 13, 14 and 12 in turn, then the loading line, 0, and the main menu 4.
        assertEquals(" 13 14 12 L 0 4", intro);
        assertEquals(120, logoWidth);
        // The legal notice is the picture that screen 14 draws.
        assertEquals(160, legalWidth);
        assertTrue(hintShown && hintHidden);
        // One text a line: an empty or missing line would shift the last index.
        assertEquals("Left: ", game().texts[108]);
    }

    @Test
    public void menuCursorSkipsContinueAndSlotFiveAndWraps() throws Exception {
        toMenu();
        // At maxLevel 0 there is no Continue: DOWN from 1 runs 3, 4, 6, 7 and wraps to 1, never
        // visiting 2 or 5. With a saved level, 2 comes back.
        GameWorld.maxLevel = 0;
        int[] down = {3, 4, 6, 7, 1};
        for (int i = 0; i < down.length; i++) {
            press(DOWN);
            assertEquals(down[i], game().menuCursor);
        }
        int[] up = {7, 6, 4, 3, 1};
        for (int i = 0; i < up.length; i++) {
            press(UP);
            assertEquals(up[i], game().menuCursor);
        }
        GameWorld.maxLevel = 2;
        press(DOWN);
        assertEquals(2, game().menuCursor);
        // Statics outlive the test, so maxLevel goes back to 0.
        GameWorld.maxLevel = 0;
    }

    @Test
    public void menuOpensHowToPlayAndHighScoresAndAnyKeyGoesBack() throws Exception {
        toMenu();
        press(DOWN);
        press(FIRE);
        assertEquals(8, game().screen);
        settle();
        press(Canvas.KEY_NUM5);
        assertEquals(4, game().screen);
        settle();
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertEquals(9, game().screen);
        settle();
        press(UP);
        assertEquals(4, game().screen);
    }

    @Test
    public void modeCyclesAndIsSaved() throws Exception {
        // FIRE on slot 4 cycles the mode 1, 2, 3, 1, and each change is written to record 11 at
        // once.
        toMenu();
        GameCanvas.mode = 1;
        while (game().menuCursor != 4)
            press(DOWN);
        int[] modes = {2, 3, 1};
        for (int i = 0; i < modes.length; i++) {
            press(FIRE);
            assertEquals(modes[i], GameCanvas.mode);
            assertEquals(modes[i], record(11));
        }
    }

    @Test
    public void newGameShowsLevelIntroThenPlay() throws Exception {
        toMenu();
        press(FIRE);
        assertEquals(5, game().screen);
        assertEquals(0, GameWorld.currentLevel);
        settle();
        press(FIRE);
        assertEquals(0, game().state);
        // introShown stays 0 until the start line has scrolled by.
        assertEquals(0, game().introShown);
        waitFor("the start line to scroll", () -> game().introShown == 1);
        assertEquals(4, hero().rowIndex);
        // HUD and bottom strip, the fort panel, both wall layers and the hero in lane 4
        waitFor("the field", () -> {
            int[] rgb = screen();
            return rgb[14 * 176 + 88] == 2236962 && rgb[218 * 176 + 88] == 2236962
                    && rgb[20 * 176 + 8] == 6697728 && rgb[20 * 176 + 17] == 13421772
                    && rgb[20 * 176 + 21] == 13421772 && rgb[101 * 176 + 7] == 16777215;
        });
        waitFor("a monster", () -> fieldShows(4259648, 16, 196));
        press(UP);
        waitFor("the hero to move up", () -> hero().rowIndex == 3);
        press(FIRE);
        // Lane 3 covers rows 76 to 95.
        waitFor("a bolt in lane 3", () -> fieldShows(16776960, 16 + 3 * 20, 16 + 4 * 20));
        press(DOWN);
        waitFor("the hero to move down", () -> hero().rowIndex == 4);
    }

    @Test
    public void levelWonShowsHeroThenNextIntroAndSaves() throws Exception {
        newGame();
        // Paused, so only step moves the battle.
        press(LEFT_SOFT);
        playOut();
        assertEquals(11, game().screen);
        press(FIRE);
        // The 2-second guard holds the page.
        assertEquals(11, game().screen);
        settle();
        press(FIRE);
        assertEquals(1, GameWorld.currentLevel);
        assertEquals(1, GameWorld.maxLevel);
        settle();
        assertEquals(5, game().screen);
        // Winning saves the level reached, the hero's HP and the walls.
        assertEquals(1, record(9));
        assertEquals(hero().lives, record(4));
        assertEquals(hero().walls[0][0], record(12));
    }

    @Test
    public void gameOverShowsPageThenMenuAndKeepsBestScore() throws Exception {
        newGame();
        press(LEFT_SOFT);
        // With no walls and 1 HP, the first monster through ends the game.
        for (int lane = 0; lane < 9; lane++)
            hero().walls[lane][0] = hero().walls[lane][1] = 0;
        hero().lives = 1;
        // A score above any that play could earn here, to check that it is kept as the mode's
        // best.
        GameWorld.currentScore = 123456;
        playOut();
        assertEquals(2, game().screen);
        settle();
        press(FIRE);
        assertEquals(4, game().screen);
        assertEquals(123456, record(GameCanvas.mode));
    }

    @Test
    public void pauseResumesPlayOrLeavesForTheMenu() throws Exception {
        newGame();
        press(UP);
        waitFor("the hero to move", () -> hero().rowIndex == 3);
        press(LEFT_SOFT);
        // State 1 is paused, and page 1 is the pause menu.
        assertEquals(1, game().state);
        assertEquals(1, game().screen);
        // The cursor holds Resume and Main menu only.
        press(DOWN);
        assertEquals(3, game().menuCursor);
        press(UP);
        press(FIRE);
        waitFor("play", () -> game().state == 0);
        assertEquals(3, hero().rowIndex);
        press(LEFT_SOFT);
        settle();
        press(DOWN);
        press(FIRE);
        assertEquals(4, game().screen);
        assertEquals(1, game().state);
    }

    @Test
    public void lastLevelWonShowsVictoryAndDropsContinue() throws Exception {
        newGame();
        press(LEFT_SOFT);
        // As if continued at the last level; a fixed seed keeps its 21 monsters off the hero.
        game().random = new java.util.Random(1);
        GameWorld.currentLevel = 5;
        // finishLevel re-arms the wave for level 5: 21 monsters.
        world().finishLevel();
        playOut();
        assertEquals(11, game().screen);
        settle();
        press(FIRE);
        assertEquals(6, GameWorld.currentLevel);
        settle();
        // Winning past the last level leads to page 2, the same page as game over.
        assertEquals(2, game().screen);
        // Clearing maxLevel removes Continue, and restart shows that this is saved.
        waitFor("Continue to go", () -> GameWorld.maxLevel == 0);
        press(FIRE);
        assertEquals(4, game().screen);
        restart();
        assertEquals(0, GameWorld.maxLevel);
    }

    @Test
    public void exitSavesAndRestartContinuesWithSavedHeroAndWalls() throws Exception {
        newGame();
        press(LEFT_SOFT);
        playOut();
        settle();
        press(FIRE);
        int lives = hero().lives;
        byte[] saved = {hero().walls[0][0], hero().walls[8][1]};
        toMenu();
        // With maxLevel 1, the cursor runs 1, 2, 3, 4; FIRE on 4 changes the mode, then two DOWN
        // presses reach 6 and 7, Exit.
        press(DOWN);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        int mode = GameCanvas.mode;
        press(DOWN);
        press(DOWN);
        assertEquals(7, game().menuCursor);
        press(FIRE);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof ww_Main);
        // Exit closes the score store: no count is available any more.
        assertEquals(-1, game().store.getRecordCount());
        // Reopened only to read the saved mode.
        assertTrue(game().store.openStore());
        assertEquals(mode, record(11));

        restart();
        assertEquals(mode, GameCanvas.mode);
        // maxLevel comes back from the store, so Continue, slot 2, is offered.
        assertEquals(1, GameWorld.maxLevel);
        press(DOWN);
        assertEquals(2, game().menuCursor);
        press(FIRE);
        assertEquals(5, game().screen);
        assertEquals(1, GameWorld.currentLevel);
        settle();
        press(FIRE);
        assertEquals(0, game().state);
        assertEquals(lives, hero().lives);
        assertEquals(saved[0], hero().walls[0][0]);
        assertEquals(saved[1], hero().walls[8][1]);
    }

    @Test
    public void restartAfterFirstGameWithoutExitKeepsMode() throws Exception {
        // A phone with no saved data; the first game ends without Exit.
        RecordStore.openRecordStore("WarMonsterScores", false).closeRecordStore();
        // With the scores deleted, the restart finds a phone with no saved data.
        RecordStore.deleteRecordStore("WarMonsterScores");
        restart();
        newGame();
        restart();
        assertEquals(1, GameCanvas.mode);
        assertEquals(0, GameWorld.maxLevel);
    }

    @Test
    public void scoreStoreKeepsRecordsByNumber() {
        // saveScore names the record and saveLevel fills its two fields. Saving 30 again
        // overwrites that record, so the count stays the same, and a number never saved reads as 0
        // and 0.
        ScoreStore store = new ScoreStore();
        assertTrue(store.openStore());
        store.saveScore(30);
        store.saveLevel(7, 8);
        store.saveScore(31);
        store.saveLevel(9, 10);
        int count = store.getRecordCount();
        store.saveScore(30);
        store.saveLevel(11, 12);
        assertEquals(count, store.getRecordCount());
        store.findLevelRecord(31);
        assertEquals(9, store.getLevelScore());
        assertEquals(10, store.getLevelTime());
        store.findLevelRecord(30);
        assertEquals(11, store.getLevelScore());
        assertEquals(12, store.getLevelTime());
        store.findLevelRecord(32);
        assertEquals(0, store.getLevelScore());
        assertEquals(0, store.getLevelTime());
    }

    /** The strength left in all wall layers. */
    static int walls() {
        // Nine lanes of two layers: the sum is 18 when each layer is 1.
        int sum = 0;
        for (int lane = 0; lane < 9; lane++)
            sum += hero().walls[lane][0] + hero().walls[lane][1];
        return sum;
    }

    @Test
    public void wallsTakeBlowsBeforeHp() throws Exception {
        newGame();
        press(LEFT_SOFT);
        GameCanvas.mode = 1;
        for (int lane = 0; lane < 9; lane++) {
            hero().walls[lane][0] = 1;
            hero().walls[lane][1] = 1;
        }
        // Each loop stops at the first blow or after 500 frames.
        for (int i = 0; i < 500 && walls() == 18; i++)
            step();
        assertEquals(17, walls());
        assertEquals(10, hero().lives);
        int lane = 0;
        while (hero().walls[lane][0] != 0)
            lane++;
        // A lane that has lost its outer layer still keeps its inner one.
        assertEquals("the outer layer goes first", 1, hero().walls[lane][1]);

        for (lane = 0; lane < 9; lane++)
            hero().walls[lane][0] = 0;
        for (int i = 0; i < 500 && walls() == 9; i++)
            step();
        assertEquals(8, walls());
        // With the outer layers gone, the inner ones take the blow and HP stays whole.
        assertEquals(10, hero().lives);

        for (lane = 0; lane < 9; lane++)
            hero().walls[lane][1] = 0;
        for (int i = 0; i < 500 && hero().lives == 10; i++)
            step();
        // A kind 1 monster on Easy with defence 0 still takes at least 1 HP.
        assertEquals(9, hero().lives);
    }

    @Test
    public void fireWaveNeedsFullMpAndEveryEighthKillRaisesLevel() throws Exception {
        newGame();
        press(LEFT_SOFT);
        // One monster has entered after 30 - 5 x mode frames.
        for (int i = 0; i < 30; i++)
            step();
        // One short of full MP: zero does nothing and MP stays at 4.
        hero().magic = 4;
        GameWorld.zeroLatch = true;
        step();
        assertEquals("no wave below full MP", 4, hero().magic);

        hero().magic = 5;
        // One kill short of 8, so the wave's kill brings a level-up.
        hero().experience = 7;
        GameWorld.zeroLatch = true;
        step();
        assertEquals("the wave empties MP", 0, hero().magic);
        for (int i = 0; i < 30 && hero().experience == 7; i++)
            step();
        // The kill adds 1 MP to the emptied pool. The level-up then raises attack and defence by
        // 1, max HP by 2 with a full heal, and max MP by 1.
        assertEquals(8, hero().experience);
        assertEquals(1, hero().magic);
        assertEquals(2, hero().attack);
        assertEquals(1, hero().defence);
        assertEquals(12, hero().maxLives);
        assertEquals(12, hero().lives);
        assertEquals(6, hero().maxMagic);
    }

    @Test
    public void heroStaysWithinLanes() throws Exception {
        newGame();
        press(LEFT_SOFT);
        // Six presses from lane 4 would reach -2, but the clamp holds at 0; ten presses of 8 stop
        // at 8.
        for (int i = 0; i < 6; i++) {
            GameWorld.upLatch = true;
            step();
        }
        assertEquals(0, hero().rowIndex);
        for (int i = 0; i < 10; i++) {
            GameWorld.eightLatch = true;
            step();
        }
        assertEquals(8, hero().rowIndex);
    }
}
