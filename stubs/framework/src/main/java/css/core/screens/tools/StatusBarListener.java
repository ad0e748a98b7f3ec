package css.core.screens.tools;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Stand-in for the host application's status bar: shows a component's message in the status bar
 * label while the mouse is over the component.
 */
public class StatusBarListener {

  private final JLabel statusBar;

  public StatusBarListener(JLabel statusBar) {
    this.statusBar = statusBar;
  }

  public void registerComponent(JComponent component, final String message) {
    component.addMouseListener(new MouseAdapter() {

      @Override
      public void mouseEntered(MouseEvent e) {
        StatusBarListener.this.statusBar.setText(message);
      }

      @Override
      public void mouseExited(MouseEvent e) {
        StatusBarListener.this.statusBar.setText("");
      }
    });
  }
}
