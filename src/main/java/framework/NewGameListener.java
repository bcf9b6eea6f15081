/*
 * Copies the board settings chosen in the view into the controller, draws a fresh seed, then flags
 * a reload.
 */
package framework;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NewGameListener implements ActionListener {
  
  private Controller controller;

  NewGameListener( Controller controller) {
    this.controller = controller;
  }

  public final void actionPerformed(ActionEvent e) {
    controller.rows = controller.view.getRows();
    controller.cols = controller.view.getCols();
    controller.teamSize = controller.view.getTeamSize();
    controller.obstacleCount = controller.view.getObstacleCount();
    controller.seed = Random131.getRandomInteger( 123456789);
    // Set last, so the loop sees the new settings and seed when it rebuilds.
    controller.reloadPending = true;
  }
}
