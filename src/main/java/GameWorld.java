/*
 * Runs one battle of a lane-defence game: a fort on the left guards nine lanes while monsters walk
 * in from the right edge. initGame builds the hero, a fixed pool of monsters, one bolt slot per
 * lane and the field, so it must run before the other methods. startLevel sets the hero's base
 * stats, finishLevel arms a level's wave and advanceLevel mends the fort between levels. Each
 * frame, drawSprites steps the whole battle from the key latches, and the other draw methods paint
 * the layers. The canvas size, level, score and key flags are statics shared with GameCanvas.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The battle: a fort at the left holds nine lanes against monsters that walk in from the right.
 * GameCanvas steps and draws it once per paint while its state is 0.
 */
public class GameWorld {

    /**
     * Set before initGame, which sizes the field from them.
     */
    public static int canvasWidth, canvasHeight;
    /**
     * 0 to 5 while playing; 6 once the last level is won.
     */
    public static int currentLevel;
    public static int maxLevel;
    /**
     * Cleared by startLevel and raised by 10 x kind x mode for each kill in drawSprites.
     */
    public static int currentScore;
    public static int selectedPlayer = 0;

    // Held flags; keyReleased clears them.
    public static boolean key0, key1, key2, key3, key4, key5, key6, key7, key8, key9,
            keyStar, keyHash, keyUp, keyDown, keyLeft, keyRight, keyFire;
    // Set with each press and spent by setPhase once a frame.
    public static boolean zeroLatch, oneLatch, twoLatch, threeLatch, fourLatch, fiveLatch,
            sixLatch, sevenLatch, eightLatch, nineLatch, starLatch, hashLatch, upLatch,
            downLatch, leftLatch, rightLatch, fireLatch;

    public Image logoImage, headingImage, bgImage, stageImageA, stageImageB, stageImageC,
            stageImageD;
    public int animationTick;
    public GameState[] players;

    private GameCanvas canvas;
    /**
     * The play area right of the fort; monster and bolt depths count from its left edge, so depth
     * 0 is the fort and the field width is the right edge.
     */
    private Bounds field;
    /**
     * Integer division: at 220 high the field runs from 16 to 204, so 188 / 9 gives 20, and the
     * nine lanes end at 196.
     */
    private int laneHeight;
    private GameState[] monsters;
    /**
     * One bolt a lane; kind 0 is a shot, 1 a fire wave.
     */
    private GameState[] bolts;
    /**
     * Monsters not yet spawned; monstersLeft also counts those still alive on the field, and drops
     * when one dies or gets through.
     */
    private int toCome;
    private int monstersLeft;
    private int spawnClock;
    /**
     * Frames left of the hurt flash: set to 10 on each loss of HP, counted down by drawOverlay,
     * and the level cannot be won while it is above 0.
     */
    private int hurtTimer;

    public GameWorld(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * A failed load keeps the previous images, as drawScreen does.
     */
    public final void initTitle() {
        // All loads share one try, so the first image that fails stops the ones after it: a
        // missing stage2.png also leaves C and D unloaded.
        try {
            this.bgImage = Image.createImage("/bg.png");
            this.stageImageA = Image.createImage("/stage1.png");
            this.stageImageB = Image.createImage("/stage2.png");
            this.stageImageC = Image.createImage("/stage3.png");
            this.stageImageD = Image.createImage("/stage4.png");
        } catch (Exception e) {
        }
    }

    public final void initGame() {
        this.players = new GameState[1];
        this.players[selectedPlayer] = new GameState((byte) 0);
        // [lane][0] is the outer wall layer, [lane][1] the inner one.
        this.players[selectedPlayer].walls = new byte[9][2];

        // A fixed pool: at most 10 monsters are on the field at once, and spawning reuses the
        // first dead slot.
        this.monsters = new GameState[10];
        for (int i = 0; i < 10; i++)
            this.monsters[i] = new GameState((byte) 0);

        this.bolts = new GameState[9];
        for (int lane = 0; lane < 9; lane++)
            this.bolts[lane] = new GameState((byte) 0);

        // The fort takes x 0 to 23: the hero's panel, then the inner and outer wall.
        this.field = new Bounds();
        this.field.left = 24;
        this.field.top = 16;
        this.field.right = canvasWidth;
        // The bottom 16 rows are left for drawBottom's strip, as the top 16 are for the HUD.
        this.field.bottom = canvasHeight - 16;
        this.laneHeight = (this.field.bottom - this.field.top) / 9;
    }

    /**
     * The monsters and the counts are set by finishLevel, not here.
     */
    public final void startLevel() {
        GameState hero = this.players[selectedPlayer];
        hero.lives = hero.maxLives = 10;
        hero.magic = 0;
        hero.maxMagic = 5;
        hero.attack = 1;
        hero.defence = 0;
        hero.experience = 0;
        hero.rowIndex = 4;
        hero.visible = 1;
        for (int lane = 0; lane < 9; lane++)
            hero.walls[lane][0] = hero.walls[lane][1] = 3;
        currentScore = 0;
    }

    /**
     * Empties the field and sets both counts for currentLevel, so it must follow any change to the
     * level.
     */
    public final void finishLevel() {
        for (int i = 0; i < 10; i++)
            this.monsters[i].alive = 0;
        for (int lane = 0; lane < 9; lane++)
            this.bolts[lane].alive = 0;
        // Level 0 brings 6 monsters; level 5 brings 6 + 15 = 21.
        this.toCome = this.monstersLeft = 6 + 3 * currentLevel;
        this.spawnClock = 0;
        this.hurtTimer = 0;
        // Without this, a level that ended mid-blink would leave the hero hidden.
        this.players[selectedPlayer].visible = 1;
    }

    /**
     * Between levels the hero heals and each wall layer is mended by one.
     */
    public final void advanceLevel() {
        GameState hero = this.players[selectedPlayer];
        // maxLives keeps any level-ups, so the heal goes to the raised maximum.
        hero.lives = hero.maxLives;
        for (int lane = 0; lane < 9; lane++) {
            if (hero.walls[lane][0] < 3)
                hero.walls[lane][0]++;
            if (hero.walls[lane][1] < 3)
                hero.walls[lane][1]++;
        }
    }

    /**
     * Phase 0 spends the latches after a frame; phase 1, as play starts, drops the held flags
     * too.
     */
    public final void setPhase(int phase) {
        zeroLatch = oneLatch = twoLatch = threeLatch = fourLatch = fiveLatch = sixLatch
                = sevenLatch = eightLatch = nineLatch = starLatch = hashLatch = upLatch
                = downLatch = leftLatch = rightLatch = fireLatch = false;
        if (phase == 1)
            key0 = key1 = key2 = key3 = key4 = key5 = key6 = key7 = key8 = key9 = keyStar
                    = keyHash = keyUp = keyDown = keyLeft = keyRight = keyFire = false;
    }

    public final void drawWorld(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, canvasWidth, canvasHeight);

        // Levels 0, 5 and 6 fall through to the plain background.
        Image picture = this.bgImage;
        switch (currentLevel) {
            case 1:
                picture = this.stageImageA;
                break;
            case 2:
                picture = this.stageImageB;
                break;
            case 3:
                picture = this.stageImageC;
                break;
            case 4:
                picture = this.stageImageD;
                break;
        }
        // A failed load can leave the chosen image null, and then only the fill and the lane lines
        // show; 0x03 is HCENTER | VCENTER, which centres the picture on the field.
        if (picture != null)
            g.drawImage(picture, (this.field.left + this.field.right) / 2,
                    (this.field.top + this.field.bottom) / 2, 0x03);

        g.setColor(3355443);
        // Ten lines, 0 to 9, so the last lane is closed below as well as above.
        for (int lane = 0; lane <= 9; lane++)
            g.drawLine(this.field.left, this.field.top + lane * this.laneHeight,
                    this.field.right, this.field.top + lane * this.laneHeight);
    }

    public final void drawHud(Graphics g) {
        GameState hero = this.players[selectedPlayer];
        g.setColor(2236962);
        g.fillRect(0, 0, canvasWidth, this.field.top);
        GameCanvas.drawShadowedText(g, this.canvas.texts[92] + hero.lives + "/" + hero.maxLives,
                2, 1, 20, 1, 0, 16744576);
        GameCanvas.drawShadowedText(g, this.canvas.texts[93] + hero.magic + "/" + hero.maxMagic,
                canvasWidth - 2, 1, 24, 1, 0, 8421631);
    }

    /**
     * One step of the battle: keys, spawning, bolts, monsters and the end of the level; then the
     * monsters are drawn.
     */
    public final void drawSprites(Graphics g) {
        GameState hero = this.players[selectedPlayer];
        GameState m;
        int i, lane;

        // Moves use latches, not held flags, so each press moves the hero one lane, and rowIndex
        // stays within 0 to 8.
        if ((upLatch || twoLatch) && hero.rowIndex > 0)
            hero.rowIndex--;
        if ((downLatch || eightLatch) && hero.rowIndex < 8)
            hero.rowIndex++;

        // Fire shoots along the hero's lane; 0 with full MP sends a wave along every free lane.
        boolean wave = zeroLatch && hero.magic >= hero.maxMagic;
        // A lane whose bolt is still flying gets nothing: a shot needs the hero's lane to be free,
        // and a wave fills only the free lanes.
        for (lane = 0; lane < 9; lane++) {
            if (this.bolts[lane].alive == 0
                    && (wave || lane == hero.rowIndex && (fireLatch || fiveLatch))) {
                this.bolts[lane].alive = 1;
                this.bolts[lane].depth = 0;
                this.bolts[lane].kind = (byte) (wave ? 1 : 0);
            }
        }
        // The wave spends all MP even when every lane was busy and no bolt was sent.
        if (wave)
            hero.magic = 0;

        // Kinds 1 on levels 0-1, 1-2 on levels 2-3 and 1-3 on levels 4-5.
        if (++this.spawnClock >= 30 - 5 * GameCanvas.mode) {
            this.spawnClock = 0;
            for (i = 0; i < 10 && this.toCome > 0; i++) {
                m = this.monsters[i];
                if (m.alive == 0) {
                    m.alive = 1;
                    // nextInt() % 9 lies in -8 to 8, so abs gives lanes 0 to 8.
                    m.rowIndex = (byte) Math.abs(this.canvas.random.nextInt() % 9);
                    m.kind = (byte) (1
                            + Math.abs(this.canvas.random.nextInt() % (currentLevel / 2 + 1)));
                    // Tougher kinds have more health and less speed: on level 4 a kind 3 monster
                    // has health 3 + 2 = 5 and moves 1 a frame, while a kind 1 moves 3.
                    m.health = (byte) (m.kind + currentLevel / 2);
                    m.speed = (byte) (4 - m.kind);
                    m.depth = this.field.right - this.field.left;
                    this.toCome--;
                    break;
                }
            }
        }

        for (lane = 0; lane < 9; lane++) {
            GameState bolt = this.bolts[lane];
            if (bolt.alive == 0)
                continue;
            // The bolt moves first. Any live monster in its lane at or behind its depth counts as
            // reached, so none can slip past it.
            bolt.depth += 8;
            // The nearest live monster that the bolt has reached takes the hit.
            GameState target = null;
            for (i = 0; i < 10; i++) {
                m = this.monsters[i];
                if (m.alive == 1 && m.rowIndex == lane && m.depth <= bolt.depth
                        && (target == null || m.depth < target.depth))
                    target = m;
            }
            if (target != null) {
                bolt.alive = 0;
                // Each bolt hits once: at attack 1, a monster with health 3 needs three bolts.
                target.health -= hero.attack;
                if (target.health <= 0) {
                    target.alive = 0;
                    this.monstersLeft--;
                    hero.experience++;
                    if (hero.magic < hero.maxMagic)
                        hero.magic++;
                    // A kind 2 kill on mode 3 scores 60.
                    currentScore += 10 * target.kind * GameCanvas.mode;
                    // Every 8 experience the hero goes up a level.
                    if (hero.experience % 8 == 0) {
                        // MP is raised before maxMagic grows, so 5 of 5 becomes 5 of 6 after a
                        // level-up.
                        hero.attack++;
                        hero.defence++;
                        hero.maxLives += 2;
                        hero.lives = hero.maxLives;
                        hero.maxMagic++;
                    }
                }
            } else if (bolt.depth >= this.field.right - this.field.left) {
                bolt.alive = 0;
            }
        }

        for (i = 0; i < 10; i++) {
            m = this.monsters[i];
            if (m.alive == 0)
                continue;
            // With a 152-wide field, a monster at speed 3 reaches the fort after 51 frames.
            m.depth -= m.speed;
            if (m.depth <= 0) {
                // One blow and it is gone: the outer layer takes it, then the inner, then the hero.
                m.alive = 0;
                // A monster that gets through counts as gone, so a level can end with walls lost.
                this.monstersLeft--;
                if (hero.walls[m.rowIndex][0] > 0) {
                    hero.walls[m.rowIndex][0]--;
                } else if (hero.walls[m.rowIndex][1] > 0) {
                    hero.walls[m.rowIndex][1]--;
                } else {
                    // A kind 2 monster on mode 3 against defence 1 takes 2 + 3 - 1 - 1 = 3 HP.
                    hero.lives -= Math.max(1, m.kind + GameCanvas.mode - 1 - hero.defence);
                    this.hurtTimer = 10;
                }
            }
        }

        // The level is won once the hero has stopped blinking, so it is saved visible.
        if (hero.lives <= 0) {
            // Loss is checked before the win. lastActionTime starts the next page's 2-second key
            // guard.
            this.canvas.lastActionTime = System.currentTimeMillis();
            GameCanvas.showScreen(2);
        } else if (this.monstersLeft == 0 && this.hurtTimer == 0) {
            this.canvas.lastActionTime = System.currentTimeMillis();
            GameCanvas.showScreen(11);
        }

        // Drawing comes after the step, so a monster killed or let through this frame is not
        // shown.
        for (i = 0; i < 10; i++) {
            m = this.monsters[i];
            if (m.alive == 0)
                continue;
            g.setColor(m.kind == 1 ? 4259648 : m.kind == 2 ? 16744448 : 12599488);
            g.fillRect(this.field.left + m.depth, this.field.top + m.rowIndex * this.laneHeight + 4,
                    12, this.laneHeight - 7);
            g.setColor(0);
            g.fillRect(this.field.left + m.depth + 2,
                    this.field.top + m.rowIndex * this.laneHeight + 7, 2, 2);
        }
    }

    /**
     * Layer 0 is the outer wall at x 20, layer 1 the inner at x 16; stronger blocks are lighter.
     */
    public final void drawWalls(Graphics g, int layer) {
        for (int lane = 0; lane < 9; lane++) {
            // Strength 3 gives 3 x 4473924 = 13421772, the colour the tests find at x 17 and 21; a
            // layer at 0 is not drawn.
            int strength = this.players[selectedPlayer].walls[lane][layer];
            if (strength > 0) {
                g.setColor(strength * 4473924);
                g.fillRect(20 - 4 * layer, this.field.top + lane * this.laneHeight + 1, 4,
                        this.laneHeight - 1);
            }
        }
    }

    /**
     * Shots and waves are drawn by separate calls, one for each kind.
     */
    public final void drawBolts(Graphics g, int kind) {
        for (int lane = 0; lane < 9; lane++) {
            GameState bolt = this.bolts[lane];
            if (bolt.alive == 0 || bolt.kind != kind)
                continue;
            int y = this.field.top + lane * this.laneHeight;
            if (kind == 0) {
                g.setColor(16776960);
                g.fillRect(this.field.left + bolt.depth, y + this.laneHeight / 2 - 1, 6, 3);
            } else {
                g.setColor(65535);
                // Waves fill the lane's height except 3 rows at each lane line.
                g.fillRect(this.field.left + bolt.depth, y + 3, 4, this.laneHeight - 6);
            }
        }
    }

    public final void drawPanel(Graphics g) {
        g.setColor(6697728);
        // x 0 to 15 is the hero's panel; the wall layers follow at 16 to 23.
        g.fillRect(0, this.field.top, 16, this.field.bottom - this.field.top);
    }

    public final void drawHero(Graphics g) {
        GameState hero = this.players[selectedPlayer];
        if (hero.visible == 1) {
            // With 20-row lanes, the hero in lane 4 has its head at y 99 to 104, x 4 to 11, and a
            // body 9 rows tall below it.
            int y = this.field.top + hero.rowIndex * this.laneHeight;
            g.setColor(16777215);
            g.fillRect(4, y + 3, 8, 6);
            g.setColor(8421631);
            g.fillRect(3, y + 9, 10, this.laneHeight - 11);
        }
    }

    public final void drawBottom(Graphics g) {
        g.setColor(2236962);
        g.fillRect(0, this.field.bottom, canvasWidth, canvasHeight - this.field.bottom);
        GameCanvas.drawShadowedText(g, this.canvas.texts[107] + currentScore, 2,
                this.field.bottom + 1, 20, 1, 0, 16777215);
        GameCanvas.drawShadowedText(g, this.canvas.texts[108] + this.monstersLeft,
                canvasWidth - 2, this.field.bottom + 1, 24, 1, 0, 16777215);
    }

    /**
     * While the hurt timer runs the field has a red frame and the hero blinks; it ends visible.
     */
    public final void drawOverlay(Graphics g) {
        // The timer counts down only here, one step per call.
        if (this.hurtTimer > 0) {
            g.setColor(16711680);
            g.drawRect(this.field.left, this.field.top, this.field.right - this.field.left - 1,
                    this.field.bottom - this.field.top - 1);
            this.hurtTimer--;
            // From 10, the hero is hidden at 9, shown at 8, and visible again at 0.
            this.players[selectedPlayer].visible = (byte) (1 - this.hurtTimer % 2);
        }
    }
}
