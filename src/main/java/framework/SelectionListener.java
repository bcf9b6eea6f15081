/*
 * Copies the health checkbox's selection into the view's showHealthIndicators flag each time the
 * checkbox fires.
 */
package framework;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SelectionListener implements ActionListener {
  private Controller controller;

  SelectionListener( Controller controller) {
    this.controller = controller;
  }

  public final void actionPerformed(ActionEvent e) {
    controller.view.showHealthIndicators = controller.view.healthCheckBox.isSelected();
  }
}
