package framework;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Speed Listener supplies an event handler when a user changes the Speed JSlider
 * setting.  It controls the rate of which new frames of the game is changed
 * by changing the wait period in the animating thread of the Controller.
 */
final class SpeedListener implements ChangeListener {
  
  private Controller controller;
  
  SpeedListener(Controller controller) {
    this.controller = controller;
  }

  /**
   * The new delay takes effect at the loop's next sleep, not the current one.
   */
  public final void stateChanged(ChangeEvent e) {
    controller.updateDelay();
  }
}
