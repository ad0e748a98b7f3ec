package css.core.util.popup;

import javax.swing.JOptionPane;

/**
 * Stand-in for the host application's error popup.
 */
public class ErrorPopup extends Popup {

  public void display(int code) {
    show(code, "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
  }
}
