/*
 * Flags a replay: the loop rebuilds the battle with the stored seed and unchanged settings.
 */
package framework;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ReloadListener implements ActionListener {
  private Controller controller;

  ReloadListener( Controller controller) {
    this.controller = controller;
  }

  public final void actionPerformed(ActionEvent e) {
    controller.reloadPending = true;
  }
}
