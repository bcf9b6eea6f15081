package framework;

/**
 * Thin wrapper that hands a fighter read and attack access to the engine; every call goes straight
 * to the wrapped engine.
 */
public class BattleField {
  private Battle engine;

  /**
   * The value returned by the get method for a spot which is neither empty nor
   * an obstacle, and is occupied by the red team.
   */
  public static final int RED_TEAM = 0;

  /**
   * The value returned by the get method for a spot which is neither empty nor an
   * obstacle, and is occupied by the blue team.
   */
  public static final int BLUE_TEAM = 1;

  /**
   * The value returned by the get method for an empty spot.
   */
  public static final int EMPTY = 2;

  /**
   * The value returned by the get method for an out of bounds spot
   */
  public static final int OUT_OF_BOUNDS = 3;

  /**
   * The value returned by the get method for an obstacle.
   */
  public static final int OBSTACLE = 4;
  
  /**
   * wraps the engine that holds the battle state
   * @param engine
   */

  BattleField(Battle engine) {
      // The field is package-private to construct, so only framework code can build one around an
      // engine.
      this.engine = engine;
  }
  

  /**
   * attacks the soldier on the spot specified.
   *
   * @param row
   * @param col
   */

  public void attack(int row, int col) {
      // The attack is resolved entirely by the engine; no range or team check is made here.
      engine.attack(row, col);
  }

  /**
   * The answer will always be one of the five defined constants:
   * EMPTY, blue, red, out of bounds, obstacle
   *
   * @param row
   * @param col
   * @return returns the value for the spot specified.
   * @see BattleField#BLUE_TEAM
   * @see BattleField#RED_TEAM
   * @see BattleField#OUT_OF_BOUNDS
   * @see BattleField#EMPTY
   * @see BattleField#OBSTACLE
   */
  public int get(int row, int col) {
      // Out-of-range coordinates are valid input and should come back as OUT_OF_BOUNDS rather than
      // fail, which is why soldiers probe past the edges freely.
      return engine.cellStatus(row, col);
  }

  /**
   * Returns the current number of rows of the battle field.
   *
   * @return the current number of rows
   */
  public int getRows() {
      // Rows can change between battles, so callers should read this each time instead of caching
      // it.
      return engine.getRows();
  }

  /**
   * Returns the current number of columns of the battle field.
   *
   * @return the current number of columns
   */
  public int getCols() {
      return engine.getCols();
  }
}
