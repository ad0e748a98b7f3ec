package css.core.util.popup;

import javax.swing.JOptionPane;

/**
 * Stand-in for the host application's confirmation popup: getStatus tells whether the last one
 * shown was answered Yes.
 */
public class ConfirmationPopup extends Popup {

  private boolean status;

  public void display(int code) {
    this.status = show(code, "Confirmation", JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
  }

  public boolean getStatus() {
    return this.status;
  }
}
