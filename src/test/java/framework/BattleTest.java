/*
 * Drives Battle without a window: whole fights must end, BattleField must report each kind of
 * cell, and single blows, healing, state resets and seeded replays must give set values. Most
 * tests build a seeded empty battle, place soldiers with put, step the teams with advanceTeam and
 * playTeam, then read the Placement and Soldier values back.
 */
package framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The battle as Controller runs it, headless, so a broken rule throws HeadlessException. */
public class BattleTest {

  /** Runs rounds as Controller.runLoop does until a team is gone; returns the rounds it took. */
  private static int fight(Battle battle, int rounds) {
      for (int round = 1; round <= rounds; round++) {
          battle.advanceTeam(0);
          battle.playTeam(1);
          battle.advanceTeam(1);
          battle.playTeam(0);
          // After the four half-turns, counting team 0 among all placements shows whether a side
          // is gone: no red left, or nothing but red.
          int red = 0;
          for (Object o : battle.getSoldiers())
              if (((Soldier) ((Placement) o).source).team == 0)
                  red++;
          if (red == 0 || red == battle.getSoldiers().size())
              return round;
      }
      // -1 means both teams still stand, which fightsToTheEnd counts as a failure.
      return -1;
  }

  private static void fightsToTheEnd(int redType, int blueType) {
      Random131.setSeed(7);
      // These are the same four numbers Main passes to Controller, under a fixed seed so each run
      // repeats.
      Battle battle = new Battle(20, 30, 10, 20, Battle.typeNames[redType], Battle.typeNames[blueType]);
      assertEquals(20, battle.getSoldiers().size());
      assertTrue("one team should be wiped out", fight(battle, 3000) > 0);
      // A shorter list shows that the dead were removed.
      assertTrue(battle.getSoldiers().size() < 20);
  }

  /**
   * The three tests pair types 0-1, 1-2 and 2-0, so each type fights once on each side.
   */
  @Test
  public void firstBuiltInTypeFightsToTheEnd() {
      fightsToTheEnd(0, 1);
  }

  @Test
  public void secondBuiltInTypeFightsToTheEnd() {
      fightsToTheEnd(1, 2);
  }

  @Test
  public void thirdBuiltInTypeFightsToTheEnd() {
      fightsToTheEnd(2, 0);
  }

  /** An empty battle of the given size, seeded, with soldiers placed by put. */
  static Battle empty(int rows, int cols, long seed) {
      // Seeding before construction keeps whatever the battle draws from Random131 repeatable.
      Random131.setSeed(seed);
      return new Battle(rows, cols, 0, 0, Battle.typeNames[0], Battle.typeNames[0]);
  }

  static Placement put(Battle battle, int kind, int team, int row, int col, int health) {
      Soldier soldier = new Soldier();
      // Setting health after init overrides the value init gave, so a soldier can start hurt, or
      // dead at 0; the returned Placement shows what the battle later does to it.
      soldier.init(new BattleField(battle), team, row, col);
      soldier.health = health;
      Placement placement = new Placement(soldier, kind);
      battle.getSoldiers().add(placement);
      return placement;
  }

  @Test
  public void fieldAnswersEachKindOfCell() {
      Battle battle = empty(3, 4, 1);
      battle.obstacles[0][1] = true;
      put(battle, 1, BattleField.RED_TEAM, 1, 1, 25);
      put(battle, 1, BattleField.BLUE_TEAM, 2, 2, 25);
      // Health 0 leaves a dead soldier in the list, and its cell must read as empty.
      put(battle, 1, BattleField.BLUE_TEAM, 2, 3, 0);
      BattleField field = new BattleField(battle);
      assertEquals(BattleField.EMPTY, field.get(0, 0));
      assertEquals(BattleField.OBSTACLE, field.get(0, 1));
      assertEquals(BattleField.RED_TEAM, field.get(1, 1));
      assertEquals(BattleField.BLUE_TEAM, field.get(2, 2));
      assertEquals("a dead soldier holds no cell", BattleField.EMPTY, field.get(2, 3));
      // These probes sit one step past each edge of the 3 by 4 grid: row -1, row 3 and column 4.
      assertEquals(BattleField.OUT_OF_BOUNDS, field.get(-1, 0));
      assertEquals(BattleField.OUT_OF_BOUNDS, field.get(3, 0));
      assertEquals(BattleField.OUT_OF_BOUNDS, field.get(0, 4));
  }

  @Test
  public void attackHitsForSixOrIsBlocked() {
      boolean hit = false, miss = false, killed = false;
      // Whether a blow lands depends on the seed, so seeds are tried until a miss, a hit and a
      // kill have all been seen.
      for (long seed = 0; seed < 100 && !(hit && miss && killed); seed++) {
          Battle battle = empty(3, 4, seed);
          // A 6-point hit takes the 25 of even seeds to 19, and the 6 of odd seeds to 0, which is
          // a kill.
          int health = seed % 2 == 0 ? 25 : 6;
          Placement red = put(battle, 1, 0, 1, 1, 25);
          Placement blue = put(battle, 1, 1, 1, 2, health);
          battle.advanceTeam(0);
          Soldier target = (Soldier) blue.source;
          assertEquals(1, red.direction); // the blow goes right
          // Unchanged health means the blow was blocked: red ends in state 5 and blue in state 4,
          // facing its attacker.
          if (blue.health == health) {
              miss = true;
              assertEquals(5, red.state);
              assertEquals(4, blue.state);
              assertEquals(3, blue.direction); // and comes from the left
          } else {
              assertEquals(health - 6, blue.health);
              // The Placement and the Soldier must both show the loss.
              assertEquals(health - 6, target.health);
              assertEquals(1, red.state);
              assertEquals(3, blue.state);
              assertEquals(3, blue.direction);
              hit = true;
              if (health == 6) {
                  killed = true;
                  assertFalse("the dead leave after their enemy's turn",
                          battle.getSoldiers().contains(blue));
                  assertEquals(BattleField.EMPTY, battle.cellStatus(1, 2));
              } else {
                  battle.advanceTeam(1);
                  assertEquals("a soldier hit loses its next turn", 8, blue.state);
                  // Column 2 shows that blue stayed put.
                  assertEquals(2, blue.col);
              }
          }
      }
      assertTrue(hit && miss && killed);
  }

  @Test
  public void soldiersHealOneATurnUpTo25() {
      Battle battle = empty(5, 5, 2);
      Placement red = put(battle, 1, 0, 2, 2, 22);
      // From 22 the lone soldier gains one per turn, then holds at 25.
      int[] expected = { 23, 24, 25, 25 };
      for (int health : expected) {
          battle.advanceTeam(0);
          assertEquals(health, red.health);
          assertEquals(health, ((Soldier) red.source).health);
      }
  }

  @Test
  public void playTeamEndsTheLivingTeamsMoveAndHitFrames() {
      Battle battle = empty(3, 3, 3);
      Placement moved = put(battle, 1, 0, 0, 0, 25);
      Placement hit = put(battle, 1, 0, 0, 1, 25);
      Placement dead = put(battle, 1, 0, 0, 2, 0);
      Placement other = put(battle, 1, 1, 2, 2, 25);
      moved.state = 6;
      hit.state = 1;
      dead.state = 1;
      other.state = 6;
      // Only living soldiers of team 0 change: 6 becomes 0 and 1 becomes 7, while the dead red and
      // the blue keep their states.
      battle.playTeam(0);
      assertEquals(0, moved.state);
      assertEquals(7, hit.state);
      assertEquals(1, dead.state);
      assertEquals(6, other.state);
  }

  private static String replay(long seed) {
      Random131.setSeed(seed);
      Battle battle = new Battle(10, 12, 5, 8, Battle.typeNames[2], Battle.typeNames[1]);
      fight(battle, 40);
      StringBuilder trace = new StringBuilder();
      for (Object o : battle.getSoldiers()) {
          Placement p = (Placement) o;
          // Row, column and health of each remaining placement, in list order, so any different
          // move, blow or death changes the trace.
          trace.append(p.row).append(',').append(p.col).append(',').append(p.health).append(';');
      }
      return trace.toString();
  }

  @Test
  public void theSameSeedGivesTheSameBattle() {
      // Equal traces need every random choice to come from the seeded Random131.
      assertEquals(replay(99), replay(99));
  }
}
