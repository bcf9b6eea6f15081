/*
 * Runs a Trainee, a user fighter loaded by its class name, against built-in soldiers without a
 * window. It checks both fair play and that each rule the Trainee breaks stops the game with a
 * HeadlessException.
 */
package framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.HeadlessException;

import org.junit.Before;
import org.junit.Test;

import fighters.Trainee;

/** A fighter class of the user's own, loaded by name; headless, so Battle.fail throws. */
public class UserFighterTest {

  @Before
  public void fairFighter() {
      // fault and turns are static, so each test starts from a fair trainee with no turns counted.
      Trainee.fault = "";
      Trainee.turns = 0;
  }

  @Test
  public void aUserFighterFightsABuiltInType() {
      Random131.setSeed(5);
      Battle battle = new Battle(5, 5, 1, 3, "fighters.Trainee", Battle.typeNames[0]);
      Placement mine = (Placement) battle.getSoldiers().get(0);
      Placement enemy = (Placement) battle.getSoldiers().get(1);
      Trainee trainee = (Trainee) mine.source;
      assertFalse(battle.obstacles[trainee.row][trainee.col]);
      assertEquals(BattleField.RED_TEAM, battle.cellStatus(trainee.row, trainee.col));
      int turns = 0, hits = 0, healsPast25 = 0;
      for (int round = 0; round < 300 && trainee.health > 0; round++) {
          int before = trainee.health, enemyBefore = enemy.health;
          battle.advanceTeam(0);
          if (mine.state != 8) // a soldier hit since its last turn loses this one
              turns++;
          assertEquals(turns, Trainee.turns);
          if (enemy.health < enemyBefore) {
              hits++;
              // STRENGTH 20 gives 20 / 5 + 1 = 5 points per hit.
              assertEquals(enemyBefore - (trainee.STRENGTH / 5 + 1), enemy.health);
          }
          // Only the trainee's team acts here, so its health rises by one each turn up to its own
          // INITIAL_HEALTH of 30, past the 25 where built-in soldiers stop.
          assertEquals(Math.min(before + 1, trainee.INITIAL_HEALTH), trainee.health);
          if (before >= 25 && before < trainee.INITIAL_HEALTH)
              healsPast25++;
          battle.playTeam(1);
          battle.advanceTeam(1);
          battle.playTeam(0);
      }
      assertTrue(hits > 0);
      assertTrue(healsPast25 > 0);
  }

  @Test(expected = HeadlessException.class)
  public void aClassThatDoesNotExistStopsTheGame() {
      new Battle(3, 3, 1, 0, "fighters.Missing", Battle.typeNames[0]);
  }

  /** The trainee at (1, 1), a teammate above it and a built-in enemy on its right. */
  private static Battle crowd() {
      Battle battle = BattleTest.empty(3, 3, 1);
      BattleField field = new BattleField(battle);
      battle.getSoldiers().add(new Placement(new Trainee(field, 0, 1, 1), -1));
      battle.getSoldiers().add(new Placement(new Trainee(field, 0, 0, 1), -1));
      BattleTest.put(battle, 1, 1, 1, 2, 25);
      return battle;
  }

  @Test
  public void eachBrokenRuleStopsTheGame() {
      // A fresh crowd with no fault must get through a turn, so any throw below comes from the
      // fault.
      crowd().advanceTeam(0); // a fair turn passes
      for (String fault : new String[] { "two cells", "two attacks", "attack and move", "stats", "own team" }) {
          // The fault is set before crowd builds the trainees, since "stats" takes effect in the
          // constructor; "own team" triggers because the teammate above is checked before the
          // enemy on the right.
          Trainee.fault = fault;
          Battle battle = crowd();
          try {
              battle.advanceTeam(0);
              fail("no check stopped: " + fault);
          } catch (RuntimeException e) {
              // the fighter's own call to attack comes back wrapped by performMyTurn's invoke
              Throwable cause = e;
              // Follows the cause chain down to a HeadlessException, if there is one.
              while (cause != null && !(cause instanceof HeadlessException))
                  cause = cause.getCause();
              assertTrue(fault + " ended in another error: " + e, cause != null);
          }
      }
  }
}
