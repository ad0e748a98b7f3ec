package css.host;

import css.core.screens.tools.StatusBarListener;
import css.device.sc_platform.common.screens.refoscillator.ScRefOscScreenPlatform8000;
import css.host.SimulatedSiteController.Reply;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * Example of the host's part for the reference oscillator screen: opens it in a dialog, wires its
 * buttons and combo box to its methods and passes the commands to a simulated site controller,
 * whose replies it hands back to the screen.
 */
public class RefOscScreenExample {

  final ScRefOscScreenPlatform8000 screen = new ScRefOscScreenPlatform8000();

  final JDialog dialog = new JDialog((Frame) null, "Reference Oscillator");

  final JLabel statusBar = new JLabel(" ");

  private final SimulatedSiteController device;

  RefOscScreenExample(SimulatedSiteController device) {
    this.device = device;
  }

  public static void main(String[] args) {
    // The host's look: narrow margins, so that the screen's small arrow buttons show their text.
    UIManager.put("Button.margin", new Insets(2, 2, 2, 2));
    SwingUtilities.invokeLater(() -> new RefOscScreenExample(new SimulatedSiteController()).open());
  }

  /**
   * Builds and shows the screen, then reads the device into it. Runs on the event dispatch thread.
   */
  void open() {
    this.dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    this.dialog.getContentPane().add(this.screen, BorderLayout.CENTER);
    this.dialog.getContentPane().add(this.statusBar, BorderLayout.SOUTH);
    this.dialog.addComponentListener(new ComponentAdapter() {

      @Override
      public void componentHidden(ComponentEvent e) {
        RefOscScreenExample.this.dialog.dispose();
      }
    });
    this.screen.buildScreen(this.dialog, new StatusBarListener(this.statusBar));
    wire();
    this.dialog.pack();
    this.dialog.setVisible(true);

    this.screen.startScreen();
    this.screen.handleStartSession(this.device.startSession().errCode);
    Reply value = this.device.readValue();
    this.screen.handleRefOscValue(value.errCode, value.value);
    Reply mode = this.device.readMode();
    this.screen.handleExtRefMode(mode.errCode, mode.value);
  }

  private void wire() {
    this.screen.m_downBtn.addActionListener(e -> {
      if (this.screen.validateRefOscValueDec()) {
        writeValue();
      }
    });
    this.screen.m_upBtn.addActionListener(e -> {
      if (this.screen.validateRefOscValueInc()) {
        writeValue();
      }
    });
    this.screen.m_autoCalcBtn.addActionListener(e -> {
      if (this.screen.validateRefOscFreq()) {
        writeValue();
      }
    });
    this.screen.m_saveBtn.addActionListener(e -> this.screen.handleSaveBtn(this.device.save().errCode));
    // saveValueCheck returns false when it started a save or the mode check kept the screen open.
    this.screen.m_cancelBtn.addActionListener(e -> {
      if (this.screen.saveValueCheck()) {
        this.screen.handleAbortBtn(this.device.abort().errCode);
        this.screen.closeScreen();
      }
    });
    this.screen.modeComboBox.addActionListener(e -> {
      if (!this.screen.compareWithLastSelected()) {
        Object[] mode = this.screen.setExtRefMode();
        this.screen.updateExtRefMode(this.device.writeMode((String) mode[0]).errCode);
      }
    });
  }

  private void writeValue() {
    Object[] value = this.screen.setRefOscValue();
    this.screen.updateRefOscValue(this.device.writeValue((Integer) value[0]).errCode);
  }
}
