/*
 * Snapshot of one fighter for drawing: team, cell, state, direction and health bar.
 */
package framework;

final class FighterInfo {
  int team;
  int row;
  int col;
  int state;
  int direction;
  int barLength = 30;
}
