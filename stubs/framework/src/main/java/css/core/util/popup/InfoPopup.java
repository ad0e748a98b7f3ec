package css.core.util.popup;

import javax.swing.JOptionPane;

/**
 * Stand-in for the host application's information popup.
 */
public class InfoPopup extends Popup {

  public void display(int code) {
    show(code, "Information", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
  }
}
