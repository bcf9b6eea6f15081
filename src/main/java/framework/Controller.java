/*
 * Runs a battle from two team class names and the board settings, and shows it in a BattleView.
 * The constructor builds the Battle, turns its placements into FighterInfo snapshots for the view,
 * registers the four listeners, then enters runLoop and never returns. Each pass calls advanceTeam
 * on one team and playTeam on the other, redraws, then swaps the roles. Listeners only write rows,
 * cols, teamSize, obstacleCount, seed and reloadPending, and the loop reads them at the top of its
 * next pass to rebuild the battle.
 */
package framework;

import java.util.ArrayList;
import java.util.Iterator;

public class Controller {
  private Battle game;

  BattleView view;

  /**
   * Team that gets advanceTeam first in each pass; teamB is always the other team.
   */
  private int teamA;

  private int teamB;

  private int delay;

  int rows;

  int cols;

  int teamSize;

  int obstacleCount;

  /**
   * Set by the replay and new-battle listeners; runLoop rebuilds the battle and clears it at the
   * start of its next pass.
   */
  boolean reloadPending;

  /**
   * Kept so a replay can reseed Random131 and repeat the same team order and battle setup.
   */
  long seed;
  
  
  /**
   * constructor that builds the UI representation
   * @param redTeam
   * @param blueTeam
   * @param rows
   * @param cols
   * @param teamSize
   * @param obstacleCount
   */

  public Controller( String redTeam, String blueTeam, int rows, int cols,
          int teamSize, int obstacleCount)
  {
      this.rows = rows;
      this.cols = cols;
      this.teamSize = teamSize;
      this.obstacleCount = obstacleCount;

      // These defaults are set before the BattleView is built.
      BattleView.defaultObstacles = this.obstacleCount;
      BattleView.defaultRedTeam = redTeam;
      BattleView.defaultBlueTeam = blueTeam;
      // The seed is drawn first and then installed, so every later random call can be replayed
      // from the stored value.
      this.seed = Random131.getRandomInteger(123456789);
      Random131.setSeed(this.seed);
      pickTeams();

      String redTeamClass = resolvePath( BattleView.defaultRedTeam);
      String blueTeamClass = resolvePath( BattleView.defaultBlueTeam );
      game = new Battle( this.rows, this.cols, this.teamSize, this.obstacleCount,
              redTeamClass, blueTeamClass);
      ArrayList fighters = buildFighters( game);
      view = new BattleView( fighters, this.rows, this.cols, game.obstacles);
      view.addSpeedListener( new SpeedListener( this));
      view.addReplayListener( new ReloadListener(this));
      view.addNewBattleListener( new NewGameListener( this));
      view.addHealthListener( new SelectionListener( this) );
      this.updateDelay();
      // runLoop is infinite, so the constructor blocks here for the life of the program.
      runLoop();
  }

  private static ArrayList buildFighters( Battle game) {
      Soldier s;
      ArrayList ret = new ArrayList();
      Placement p;
      int health, maxHealth;
      FighterInfo info;
      for( Iterator it = game.getSoldiers().iterator(); it.hasNext();) {
          p = (Placement) it.next();
          info = new FighterInfo();
          // A negative kind means the fighter's fields are read by name; otherwise the source is
          // cast to Soldier.
          if (p.kind < 0) {
              info.col = Battle.getIntField(p.source, "col");
              info.row = Battle.getIntField(p.source, "row");
              info.team = Battle.getIntField(p.source, "team");
              health = Battle.getIntField(p.source, "health");
              maxHealth = Battle.getIntField(p.source, "INITIAL_HEALTH");
          } else {
              s = (Soldier) p.source;
              info.col = s.col;
              info.row = s.row;
              info.team = s.team;
              health = s.health;
              maxHealth = Soldier.FULL_HEALTH;
          }
          info.direction = p.direction;
          info.state = p.state;
          // Scales health to a bar of at most 15 pixels, e.g. 10 of 25 health gives 10*15/25 = 6;
          // integer division rounds down, and maxHealth of zero would throw.
          info.barLength = health * 15 / maxHealth;
          ret.add(info);
      }
      return ret;
  }

  /**
   * Names equal to one of the first three Battle.typeNames pass through unchanged; any other name
   * gets a package prefix, e.g. "Foo" becomes "fighters.Foo".
   */
  private static String resolvePath( String path) {
      if (!path.equals( Battle.typeNames[0]) && !path.equals( Battle.typeNames[1])
              && !path.equals( Battle.typeNames[2]))
          path = "fighters." + path;
      return path;
  }

  private void pickTeams() {
      // Coin flip deciding which team acts first in each pass.
      if (Random131.getRandomInteger(2) == 0) {
          teamA = BattleField.RED_TEAM;
          teamB = BattleField.BLUE_TEAM;
      } else {
          teamA = BattleField.BLUE_TEAM;
          teamB = BattleField.RED_TEAM;
      }
  }

  private void runLoop() {
      while (true) {
          if (reloadPending) {
              // Reseeding before pickTeams and the new Battle replays the same start for a replay;
              // a new battle has already stored a fresh seed.
              Random131.setSeed(seed);
              pickTeams();
              String redTeamClass, blueTeamClass;
              // The team names are read from the view's text fields, so edits there take effect on
              // the next rebuild.
              redTeamClass = view.redTeamField.getText();
              blueTeamClass = view.blueTeamField.getText();
              redTeamClass = resolvePath( redTeamClass);
              blueTeamClass = resolvePath( blueTeamClass);
              game = new Battle( rows, cols, teamSize, obstacleCount, redTeamClass,
                      blueTeamClass);
              view.update( buildFighters( game), game.obstacles);
              view.rows = rows;
              view.cols = cols;
              view.packFrame();
              reloadPending = false;
          }
          // Each phase holds the current Battle's lock, and the lock is released between phases.
          synchronized(game) {
            game.advanceTeam( teamA);
            game.playTeam( teamB);
          }
          synchronized(game) {
            this.step();
          }
          synchronized(game) {
            game.advanceTeam( teamB);
            game.playTeam( teamA);
          }
          synchronized(game) {
            this.step();
          }
      }
  }

  /**
   * Redraws from a fresh snapshot, then sleeps delay + 1 ms, so there is at least 1 ms between
   * frames; an interrupt only cuts the sleep short.
   */
  private void step() {
      view.update( buildFighters( game), game.obstacles);
      try {
          Thread.sleep(delay + 1);
      } catch (InterruptedException e) {
      }
  }

  /**
   * This is called by the constructor and by SpeedListener. For speed 60, delay is 40 * (40 / 4) =
   * 400 ms. For speed 97, 3 / 4 is 0, so delay is 0.
   */
  final void updateDelay() {
      delay = 100 - view.getSpeed();
      delay = delay * (delay / 4);
  }
}
