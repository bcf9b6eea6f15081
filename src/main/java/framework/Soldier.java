package framework;

import javax.swing.JOptionPane;

/**
 * Built-in fighter with the movement and search helpers used by its strategy.
 */
final class Soldier {

    // health of a soldier at full strength
    static final int FULL_HEALTH = 25;

    // returned when no direction toward a target was found
    static final int NO_DIRECTION = 991199;

    /**
     * Four-way directions 0 to 3 index directionOpen and dirScores; values 4 to 7 are diagonals
     * and never valid for step.
     */
    private static final int UP = 0, RIGHT = 1, DOWN = 2, LEFT = 3;

    private static final int UP_RIGHT = 4, DOWN_RIGHT = 5,
            DOWN_LEFT = 6, UP_LEFT = 7;
	
	int health, row, col;
  
     private BattleField board;
    
     int team, enemyTeam, jitter;
     int savedDir;

     // starts at -1000 in init
     int lastRecompute;

     /**
      * Static, so every soldier shares these arrays; each must be filled just before use.
      */
     static boolean directionOpen[] = new boolean[4];

    // used for searchDiagonals and moveBest.
   static  int directionOrder[];

    // filled by markRings.
   static  boolean ringMarks[] = new boolean[12];

    // used to get the x and y values of the square shaped diagonals
    // used in searchDiagonals and searchRings
    private int xs[] ;
    private int ys[] ;

    // each index corresponds to the value that direction will get if a
    // move is made to that part
    int dirScores[];

   /**
	 * construct the soldier
	 */
     Soldier() {
      // The result is discarded, but the draw still advances the shared generator, so removing it
      // changes every later random outcome.
      Random131.getRandomInteger( 1000);
    }

    /**
     * initializes the soldier on the given board
     * @param board
     * @param team
     * @param row
     * @param col
     */
    final void init(   BattleField board, int team, int row,
            int col) {
      this.board = board;
      this.health =  FULL_HEALTH;
      this.row = row;
      this.col = col;
      this.team = team;
      // Any team value other than RED_TEAM is treated as having red as the enemy.
      this.enemyTeam = (team == BattleField.RED_TEAM) ? BattleField.BLUE_TEAM
              : BattleField.RED_TEAM;
      this.xs = new int[4];
      this.ys = new int[4];
      lastRecompute = -1000;
      // get jitter value.
      jitter = Random131.getRandomInteger(100);
    }

    /**
     * answers the question of whether the soldier can move in a particular direction
     * @param dir
     * @return
     */
    final boolean canMove(int dir) {
      int tempRow = row;
      int tempCol = col;
      if (dir == LEFT)
        tempCol--;
      else if (dir == RIGHT)
        tempCol++;
      else if (dir == UP)
        tempRow--;
      else
        tempRow++;

      // Teammates, enemies, obstacles and the edge all block a move.
      if (board.get(tempRow, tempCol) == BattleField.EMPTY) {
        return true;
      } else {
        return false;
      }
    }

    /**
     * finds the nearest enemy on the board
     * @return the direction toward the nearest enemy, or NO_DIRECTION if there is none
     */
    final int dirToNearest() {
      int idealRows = board.getRows();
      int idealCols = board.getCols();
      // 10000 is the "none found" marker, so the board must have a Manhattan span under 10000.
      int closestDistance = 10000, closestRow = 1, closestCol = 1;
      int tempDistance;
      for (int rowCount = 0; rowCount < idealRows; rowCount++) {
        for (int colCount = 0; colCount < idealCols; colCount++) {
          if (board.get(rowCount, colCount) == this.enemyTeam) {
            tempDistance = Math.abs(rowCount - row) + Math.abs(colCount - col);
            // Strict comparison keeps the first nearest enemy in row-major scan order on ties.
            if (tempDistance < closestDistance) {
              closestDistance = tempDistance;
              closestRow = rowCount;
              closestCol = colCount;
            }
          }
        }
      }

      if (closestDistance == 10000)
        return NO_DIRECTION;

      return dirFrom( closestCol, closestRow);
    }

    /**
     * Gets the direction to an enemy within 14 steps, else NO_DIRECTION
     */
    final int dirToNearbyEnemy() {
      // Distances 1 to 14 are checked, nearest ring first, so the first hit is among the closest.
      int attackDist = 15;
      int tempRowDown = 0;
      int tempRowUp = 0;
      int tempColLeft = 0;
      int tempColRight = 0;

      // Each ring is a diamond of cells at Manhattan distance dist; e.g. dist 1 checks the four
      // neighbours.
      for (int dist = 1; dist < attackDist; dist++) {
        for (int spot = 0; spot < dist + 1; spot++) {
          tempRowDown = row + spot;
          tempRowUp = row - spot;
          tempColLeft = col - dist + spot;
          tempColRight = col + dist - spot;

          if (board.get(tempRowDown, tempColRight) == this.enemyTeam)
            return dirFrom(tempColRight, tempRowDown);
          if (board.get(tempRowDown, tempColLeft) == this.enemyTeam)
            return dirFrom(tempColLeft, tempRowDown);
          if (board.get(tempRowUp, tempColRight) == this.enemyTeam)
            return dirFrom(tempColRight, tempRowUp);
          if (board.get(tempRowUp, tempColLeft) == this.enemyTeam)
            return dirFrom(tempColLeft, tempRowUp);
        }
      }
      return NO_DIRECTION;
    }

    /**
     * moves in the given direction if possible, else moves randomly.
     * @param dir
     */
    final void moveOrWander(int dir) {
      if (dir != NO_DIRECTION && canMove(dir))
        step(dir);
      else {
        int dirWander;
        // Loops forever if the soldier is boxed in on all four sides.
        while (true) {
          dirWander = Random131.getRandomInteger(4);
          if (canMove(dirWander))
            break;
        }
        step(dirWander);
      }
    }

    private int dirFrom(int closestCol, int closestRow) {
      int changeCol = col - closestCol;
      int changeRow = row - closestRow;

      // Picks the dominant axis; ties on diagonals go to UP, then DOWN, in that order.
      if (changeRow >= 0 && Math.abs(changeCol) <= changeRow)
        return UP;
      if (changeRow <= 0 && Math.abs(changeCol) <= -changeRow)
        return DOWN;
      if (changeCol >= 0 && Math.abs(changeRow) <= changeCol)
        return LEFT;
      return RIGHT;
    }

    /**
     * moves in any free direction other than dir, else in dir; wanders
     * randomly when dir is NO_DIRECTION
     * @param dir
     */

    final void avoidOrMove(int dir) {
      if (dir != NO_DIRECTION) {
        // Prefers the lowest-numbered free direction that is not dir; falls back to dir even if it
        // is blocked.
        for (int dirTry2 = 0; dirTry2 < 4; dirTry2++)
          if (dirTry2 != dir)
            if (canMove(dirTry2)) {
              step(dirTry2);
              return;
            }
        step(dir);
        return;
      }
      int dirWander;

      while (true) {
        dirWander = Random131.getRandomInteger(4);
        if (canMove(dirWander))
          break;
      }
      step(dirWander);
    }

    /**
     * marks which spots of the ring around (r, c) hold teammates into ringMarks
     * @param r
     * @param c
     */
    final void markRings(int r, int c) {
      // Twelve spots at Manhattan distance about 4 around (r, c), clockwise from just right of
      // straight up.
      ringMarks[0] = (board.get(r - 3, c + 1) == team);
      ringMarks[1] = (board.get(r - 2, c + 2) == team);
      ringMarks[2] = (board.get(r - 1, c + 3) == team);
      ringMarks[3] = (board.get(r + 1, c + 3) == team);
      ringMarks[4] = (board.get(r + 2, c + 2) == team);
      ringMarks[5] = (board.get(r + 3, c + 1) == team);
      ringMarks[6] = (board.get(r + 3, c - 1) == team);
      ringMarks[7] = (board.get(r + 2, c - 2) == team);
      ringMarks[8] = (board.get(r + 1, c - 3) == team);
      ringMarks[9] = (board.get(r - 1, c - 3) == team);
      ringMarks[10] = (board.get(r - 2, c - 2) == team);
      ringMarks[11] = (board.get(r - 3, c - 1) == team);
    }

    /**
     * gets the eight-way direction toward the nearest enemy, else NO_DIRECTION
     * @return
     */
    final int dirToNearestOther() {
      int idealRows = board.getRows();
      int idealCols = board.getCols();
      int closestDistance = 10000, closestRow = 1, closestCol = 1;
      int tempDistance;
      for (int rowCount = 0; rowCount < idealRows; rowCount++) {
        for (int colCount = 0; colCount < idealCols; colCount++) {
          if (board.get(rowCount, colCount) == this.enemyTeam) {
            tempDistance = Math.abs(rowCount - row) + Math.abs(colCount - col);
            if (tempDistance < closestDistance) {
              closestDistance = tempDistance;
              closestRow = rowCount;
              closestCol = colCount;
            }
          }
        }
      }

      if (closestDistance == 10000)
        return NO_DIRECTION;

      // Returns one of eight directions, so callers must handle values 4 to 7.
      return dirOf( closestCol, closestRow);
    }

    /**
     * Searches growing squares around the soldier for an enemy and returns
     * the eight-way direction toward it
     * @param d
     * @return
     */

    final int searchDiagonals(int d) {
      int squareSize;
      int dir = NO_DIRECTION;

      // Squares of radius 1 to 6 are searched; directionOrder must hold a permutation of 0 to 3
      // set beforehand.
      for (squareSize = 1; squareSize < 7; squareSize++) {
        for (int Counter = 0; Counter < squareSize; Counter++) {
          xs[0] = col + squareSize - Counter;
          ys[0] = row - Counter;
          xs[1] = col + Counter;
          ys[1] = row + squareSize - Counter;
          xs[2] = col - squareSize + Counter;
          ys[2] = row + Counter;
          xs[3] = col - Counter;
          ys[3] = row - squareSize + Counter;

          for (int Counter2 = 0; Counter2 < 4; Counter2++) {
            if (board.get(ys[directionOrder[Counter2]], xs[directionOrder[Counter2]]) == this.enemyTeam) {
              return dirOf(xs[directionOrder[Counter2]], ys[directionOrder[Counter2]]);
            }
          }
        }
        // dir is never changed inside the loop, so this never returns; a hit returns directly
        // above.
        if (dir != NO_DIRECTION)
          return dir;
      }
      return dir;
    }

    /**
     * Searches growing squares around the soldier for an enemy and returns
     * the four-way direction toward it
     * @param d
     */

    final int searchRings(int d) {
      int r;
      int dir = NO_DIRECTION;
      for (r = 1; r < 7; r++) {
        for (int c = 0; c < r; c++) {
          xs[0] = col + r - c;
          ys[0] = row - c;
          xs[1] = col + c;
          ys[1] = row + r - c;
          xs[2] = col - r + c;
          ys[2] = row + c;
          xs[3] = col - c;
          ys[3] = row - r + c;

          // Unlike searchDiagonals, this uses fixed order 0 to 3 and returns a four-way direction.
          for (int i = 0; i < 4; i++) {
            if (board.get(ys[i], xs[i]) == this.enemyTeam) {
              return dirFrom(xs[i], ys[i]);
            }
          }
        }
        if (dir != NO_DIRECTION)
          break;
      }
      return dir;
    }

    /* eight-way direction toward (closestCol, closestRow) */
    private int dirOf(int closestCol, int closestRow) {
      if ((closestCol < col) && (closestRow < row))
        return UP_LEFT;
      if ((closestCol < col) && (closestRow > row))
        return DOWN_LEFT;
      if ((closestCol > col) && (closestRow < row))
        return UP_RIGHT;
      if ((closestCol > col) && (closestRow > row))
        return DOWN_RIGHT;
      if ((closestCol == col) && (closestRow > row))
        return DOWN;
      if ((closestCol == col) && (closestRow < row))
        return UP;
      if ((closestRow == row) && (closestCol < col))
        return LEFT;
      if ((closestRow == row) && (closestCol > col))
        return RIGHT;

      // Reached only when the target is the soldier's own spot.
      throw new RuntimeException("shouldn't get here.");
    }

    final void markClosed() {
      // Closed directions get score 3, which moveBest never picks; open ones keep their score.
      // dirScores must be allocated before use.
      for (int countA = 0; countA < 4; countA++)
        if (!directionOpen[countA])
          dirScores[countA] = 3;
    }

    /**
     * Diagonals 4 to 7 mark both of their component directions; squish is ignored.
     */
    final void markToward(int dir, int squish) {
      if (dir != NO_DIRECTION) {
        if (dir < 4) {
          dirScores[dir] = 2;
        } else if (dir == UP_RIGHT) {
          dirScores[UP] = 2;
          dirScores[RIGHT] = 2;
        } else if (dir == DOWN_RIGHT) {
          dirScores[DOWN] = 2;
          dirScores[RIGHT] = 2;
        } else if (dir == DOWN_LEFT) {
          dirScores[DOWN] = 2;
          dirScores[LEFT] = 2;
        } else if (dir == UP_LEFT) {
          dirScores[UP] = 2;
          dirScores[LEFT] = 2;
        } else {
          throw new RuntimeException("Shouldn't be here!  dir = " + dir);
        }
      }
    }

    /**
     * Priority is score 2, then 0, then 1, each tried in directionOrder; a board of only 3s
     * throws.
     */
    final void moveBest() {
      for (int i = 0; i < 4; i++) {
        if (dirScores[directionOrder[i]] == 2) {
          step(directionOrder[i]);
          return;
        }
      }
      for (int i = 0; i < 4; i++) {
        if (dirScores[directionOrder[i]] == 0) {
          step(directionOrder[i]);
          return;
        }
      }
      for (int i = 0; i < 4; i++) {
        if (dirScores[directionOrder[i]] == 1) {
          step(directionOrder[i]);
          return;
        }
      }
      throw new RuntimeException("should not be here.");
    }

    /**
     * Only changes the soldier's own coordinates; it does not check for obstacles or the board
     * edge.
     */
    final void step(int dir) {
      switch (dir) {
      case UP:
        --row;
        break;
      case DOWN:
        ++row;
        break;
      case LEFT:
        --col;
        break;
      case RIGHT:
        ++col;
        break;
      default:
        // Invalid directions show a dialog and leave the position unchanged.
        JOptionPane.showMessageDialog(null,
                "Illegal Direction attempted\n"
                        + "  Remember that the only valid directions are the "
                        + "values Arena.LEFT, Arena.RIGHT\n"
                        + "Arena.UP, and Arena.DOWN.  You tried to use " + dir);

      }
    }

    final boolean hasAdjacentTeam(int a, int b) {
      if ((board.get(a + 1, b) == team) || (board.get(a - 1, b) == team)
              || (board.get(a, b + 1) == team) || (board.get(a, b - 1) == team))
        return true;

      return false;
    }

    final int countAdjacent(int a, int b) {
      int toReturn = 0;
      if (board.get(a + 1, b) == team)
        toReturn++;

      if (board.get(a - 1, b) == team)
        toReturn++;

      if (board.get(a, b + 1) == team)
        toReturn++;

      if (board.get(a, b - 1) == team)
        toReturn++;

      return toReturn;
    }

    final boolean isFullHealth() {
      if (health == FULL_HEALTH)
        return true;
      return false;
    }

    final boolean hasFreeNeighbour() {
      // Checks the soldier's own position, not an arbitrary spot like hasAdjacentTeam.
      if ((board.get(row + 1, col) == BattleField.EMPTY)
              || (board.get(row - 1, col) == BattleField.EMPTY)
              || (board.get(row, col + 1) == BattleField.EMPTY)
              || (board.get(row, col - 1) == BattleField.EMPTY))
        return true;

      return false;
    }
 }
