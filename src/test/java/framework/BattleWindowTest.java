/*
 * Starts the real game through Main and checks the window as a user sees it: the team counts, the
 * speed slider, the replay and new-battle buttons and the health check box. Components are found
 * by walking the frame's tree and are changed on the event dispatch thread. The view's private
 * units and obstacles are read by reflection. All tests share one running game, so each either
 * sets the speed it needs or checks only state it changes itself.
 */
package framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The window as Main starts it, driven as a user would; needs a display (xvfb-run). The tests run
 * by name, so that the first one watches the battle that Main starts.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleWindowTest {
  private static JFrame frame;
  private static BattleView view;
  private static int startCount;

  @BeforeClass
  public static void startTheGame() throws Exception {
      // Main.main never returns, so it runs on a daemon thread, which does not keep the JVM alive
      // once the tests finish.
      Thread game = new Thread(() -> Main.main(new String[0]));
      game.setDaemon(true);
      game.start();
      waitFor("the window", () -> {
          // A frame can exist before it is shown, so only a showing frame counts.
          for (Frame f : Frame.getFrames())
              if (f.isShowing() && "MEDIEVAL BATTLE".equals(f.getTitle()))
                  frame = (JFrame) f;
          return frame != null;
      });
      view = (BattleView) all(frame, BattleView.class).get(0);
      // Both count labels above zero mean the first frame has been drawn, and their total becomes
      // startCount.
      waitFor("the first frame", () -> count("Red") > 0 && count("Blue") > 0);
      startCount = count("Red") + count("Blue");
  }

  private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
      // This checks every 20 ms and fails after 60 seconds, so a stuck game ends the test.
      for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean(); Thread.sleep(20))
          if (System.currentTimeMillis() > end)
              fail("timed out waiting for " + what);
  }

  private static List<Component> all(Container in, Class<?> type) {
      List<Component> found = new ArrayList<>();
      for (Component c : in.getComponents()) {
          // A match that is itself a container is still searched, so nested components are found
          // too.
          if (type.isInstance(c))
              found.add(c);
          if (c instanceof Container)
              found.addAll(all((Container) c, type));
      }
      return found;
  }

  private static void onScreen(Runnable action) throws Exception {
      // invokeAndWait runs the change on the event dispatch thread and returns only when it is
      // done, so the next check sees it.
      SwingUtilities.invokeAndWait(action);
  }

  private static void click(String text) throws Exception {
      // The first button whose text matches exactly is the one clicked.
      for (Component c : all(frame, AbstractButton.class))
          if (text.equals(((AbstractButton) c).getText())) {
              onScreen(((AbstractButton) c)::doClick);
              return;
          }
      fail("no button " + text);
  }

  private static void setSpeed(int speed) throws Exception {
      // The first slider in the frame is taken as the speed slider.
      JSlider slider = (JSlider) all(frame, JSlider.class).get(0);
      onScreen(() -> slider.setValue(speed));
  }

  /** Types into the text field that follows the label with this text. */
  private static void type(String label, String text) throws Exception {
      for (Component c : all(frame, JLabel.class))
          if (label.equals(((JLabel) c).getText())) {
              List<Component> row = Arrays.asList(c.getParent().getComponents());
              // The field is the component right after the label in the same parent; if no label
              // matches, nothing is typed.
              JTextField field = (JTextField) row.get(row.indexOf(c) + 1);
              onScreen(() -> field.setText(text));
          }
  }

  private static int count(String team) {
      for (Component c : all(frame, JLabel.class)) {
          String text = ((JLabel) c).getText();
          // Labels read like "Red: 7"; the number starts two characters past the team name, after
          // the colon and the space.
          if (text.startsWith(team + ": "))
              return Integer.parseInt(text.substring(team.length() + 2));
      }
      throw new AssertionError("no " + team + " count");
  }

  /** What the view holds now: its units list (a new one each frame) or its obstacles. */
  private static Object held(String name) {
      try {
          // BattleView's fields are private, so reflection opens them for reading.
          Field field = BattleView.class.getDeclaredField(name);
          field.setAccessible(true);
          return field.get(view);
      } catch (ReflectiveOperationException e) {
          throw new AssertionError(e);
      }
  }

  private static String units() {
      StringBuilder all = new StringBuilder();
      for (Object o : (ArrayList<?>) held("units")) {
          FighterInfo f = (FighterInfo) o;
          // Records team, row, column and state of every unit; for example, team 0 at (3, 4) in
          // state 2 gives "03,42;".
          all.append(f.team).append(f.row).append(',').append(f.col).append(f.state).append(';');
      }
      return all.toString();
  }

  private static int frames(long millis) throws InterruptedException {
      Set<Integer> seen = new HashSet<>();
      for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(1))
          seen.add(System.identityHashCode(held("units")));
      return seen.size();
  }

  @Test
  public void battleStartsAndTheCountsFallAsSoldiersDie() throws Exception {
      assertEquals("two full teams of 10 at the start", 20, startCount);
      // Full speed makes a death come soon.
      setSpeed(100);
      waitFor("a soldier to die", () -> count("Red") + count("Blue") < startCount);
  }

  @Test
  public void speedSetsTheDelayBetweenFrames() throws Exception {
      setSpeed(0);
      // After the short wait for the change, three seconds at 2.5 s a frame can show at most three
      // frames.
      Thread.sleep(200);
      assertTrue("at speed 0 a frame lasts 2.5 s", frames(3000) <= 3);
      setSpeed(100);
      // The 3 s wait lets any frame still held from speed 0 run out first.
      Thread.sleep(3000);
      assertTrue("at speed 100 frames follow at once", frames(1000) >= 20);
  }

  /** Replays at speed 0 and returns the first frame after the reload, which holds for 2.5 s. */
  private static String replay() throws Exception {
      Object before = held("obstacles");
      click("Replay This Battle");
      // A reload makes a new obstacles array, so a changed reference marks the replay; the 500 ms
      // sleep then lands inside the held first frame.
      waitFor("the replay", () -> held("obstacles") != before);
      Thread.sleep(500);
      return units() + count("Red") + count("Blue");
  }

  @Test
  public void replayStartsTheSameBattleAgain() throws Exception {
      setSpeed(0);
      String first = replay();
      boolean[][] map = (boolean[][]) held("obstacles");
      // The second replay must give the same units, counts and obstacle map.
      assertEquals(first, replay());
      assertArrayEquals(map, (boolean[][]) held("obstacles"));
  }

  @Test
  public void newBattleTakesTheFields() throws Exception {
      setSpeed(0);
      type("Red Team", Battle.typeNames[2]);
      type("Rows", "8");
      type("Cols", "12");
      type("Team Size", "3");
      type("Obstacles", "5");
      click("Begin New Battle");
      // The view's size changes when the new battle loads; the sleep after the wait lets its first
      // frame appear.
      waitFor("the new battle", () -> view.rows == 8 && view.cols == 12);
      Thread.sleep(500);
      assertEquals(3, count("Red"));
      assertEquals(3, count("Blue"));
      boolean[][] map = (boolean[][]) held("obstacles");
      assertEquals(8, map.length);
      assertEquals(12, map[0].length);
      int boulders = 0;
      // Five true cells must appear in the 8 by 12 map, one per obstacle.
      for (boolean[] row : map)
          for (boolean cell : row)
              boulders += cell ? 1 : 0;
      assertEquals(5, boulders);
  }

  @Test
  public void healthIndicatorsFollowTheCheckBox() throws Exception {
      // Each click toggles the flag, and doClick has finished on the event thread before each
      // check.
      assertFalse(view.showHealthIndicators);
      click("Show Health Indicators");
      assertTrue(view.showHealthIndicators);
      click("Show Health Indicators");
      assertFalse(view.showHealthIndicators);
  }
}
