/**
 * Mutable holder of game fields; fields not set in the constructor keep Java defaults of zero or
 * null.
 */
public class GameState {
    public byte cellType;
    public byte tileType;
    public int cursorCol;
    public int bonus;
    public int energy;
    public int depth;
    public byte unlocked;
    public byte flags;
    public byte width;
    public byte quality;
    public int score;
    public byte direction;
    public byte lifeCount;
    public byte bonusFlag;
    public byte jumpState;
    public byte jumpHeight;
    public byte isInside;
    public byte numEnemies;
    public byte exitFlag;
    public byte mode;
    public byte direction_y;
    public byte health;
    public byte pressed;
    public byte keyState;
    public byte alive;
    public int height;
    public int gameOver;
    public int energyCells;
    public int frameCount;
    public int imageIndex;
    public int keyCode;
    public byte gravity;
    public byte orientation;
    public byte speed;
    public int gamestate;
    public byte[][] tileMap;
    public int[][] scoreGrid;
    public int lives;
    public byte visible;
    public byte rowIndex;
    
    /**
     * def seeds both cellType and tileType; unlocked starts at 1.
     */
    public GameState(byte def) {
        cellType=def;
        tileType=def;        

        unlocked = 1;
        cursorCol = 0;
        score = 0;
    }
}
