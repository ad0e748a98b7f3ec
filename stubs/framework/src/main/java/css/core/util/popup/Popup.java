package css.core.util.popup;

import javax.swing.JOptionPane;

/**
 * Stand-in for the host application's popups: modal option panes. The host's message catalogue is
 * not here, so a message names its code.
 */
public abstract class Popup {

  public static String getMessageString(int code) {
    return "Message " + code;
  }

  int show(int code, String title, int optionType, int messageType) {
    return JOptionPane.showOptionDialog(null, getMessageString(code), title, optionType, messageType,
            null, null, null);
  }
}
