package fighters;

import framework.BattleField;

/**
 * Test helper: a user fighter as the README describes one. It attacks an adjacent enemy, else steps
 * into a free cell; a test sets fault to make it break one rule of the framework.
 */
public class Trainee {
  /**
   * Static and shared by every Trainee, so each test must reset it; empty means a fair fighter.
   */
  public static String fault = "";
  /**
   * Counts performMyTurn calls across all trainees, including turns a fault spoils.
   */
  public static int turns;

  public int INITIAL_HEALTH = 30, ARMOR = 20, SKILL = 30, STRENGTH = 20;
  public int row, col, team, health;
  private final BattleField field;

  public Trainee(BattleField field, int team, int row, int col) {
    this.field = field;
    this.team = team;
    this.row = row;
    this.col = col;
    this.health = INITIAL_HEALTH;
    // The stat changes after construction, which is the rule the "stats" fault breaks.
    if (fault.equals("stats"))
      ARMOR++;
  }

  public void performMyTurn() {
    turns++;
    if (fault.equals("two cells")) {
      row += 2;
      return;
    }
    int[] rowStep = { -1, 0, 1, 0 }, colStep = { 0, 1, 0, -1 };
    for (int d = 0; d < 4; d++) {
      int cell = field.get(row + rowStep[d], col + colStep[d]);
      // With team codes 0 and 1, 1 - team is the enemy team.
      if (cell == 1 - team || (fault.equals("own team") && cell == team)) {
        field.attack(row + rowStep[d], col + colStep[d]);
        if (fault.equals("two attacks"))
          field.attack(row + rowStep[d], col + colStep[d]);
        if (fault.equals("attack and move"))
          row++;
        return;
      }
    }
    for (int d = 0; d < 4; d++)
      if (field.get(row + rowStep[d], col + colStep[d]) == BattleField.EMPTY) {
        row += rowStep[d];
        col += colStep[d];
        return;
      }
  }
}
