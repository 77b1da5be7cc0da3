/**
 * Bag of public game fields with no logic beyond the constructor. The constructor copies def into
 * both kind and tileType and sets attack to 1. It also sets maxLives and experience to 0, which is
 * already the Java default. Every other field keeps its default of 0 or null, so walls and
 * scoreGrid must be allocated before use.
 */
public class GameState {
    public byte kind;
    public byte tileType;
    public int maxLives;
    public int maxMagic;
    public int energy;
    public int depth;
    public byte attack;
    public byte flags;
    public byte width;
    public byte defence;
    public int experience;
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
    public int magic;
    public int imageIndex;
    public int keyCode;
    public byte gravity;
    public byte orientation;
    public byte speed;
    public int gamestate;
    public byte[][] walls;
    public int[][] scoreGrid;
    public int lives;
    public byte visible;
    public byte rowIndex;
    
    /**
     * def seeds both kind and tileType; attack starts at 1.
     */
    public GameState(byte def) {
        kind=def;
        tileType=def;        

        attack = 1;
        maxLives = 0;
        experience = 0;
    }
}
