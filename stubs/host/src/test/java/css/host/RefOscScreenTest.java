/*
 * Opens the reference oscillator screen through RefOscScreenExample against a
 * SimulatedSiteController. It checks the screen's reading, stepping, clamping, auto-calculation,
 * saving, cancelling and port mode handling through the progress bar, the controller's state and
 * the popups. Each action goes through run, which executes it on the event dispatch thread,
 * answers every option pane it raises and returns their messages. The popups here show "Message "
 * and a code, so those lists hold codes. Each test starts with open, and closeAndClearSettings
 * disposes the dialog and clears the settings after every test.
 */
package css.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import css.core.appservices.mas.MetadataAcquisitionService;
import css.device.sc_platform.common.screens.refoscillator.ScRefOscScreenPlatform8000;
import css.device.sc_platform.common.screens.refoscillator.ScRefOscScreenPlatform8000.ExternalRefMode;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Test;

/**
 * Drives the screen as the example wires it, against the simulated site controller. Needs a
 * display.
 */
public class RefOscScreenTest {

  /**
   * Boxed so that they go into the answer queue as Integer values, the form in which an option
   * pane reports a Yes or No button.
   */
  private static final Integer YES = JOptionPane.YES_OPTION;

  private static final Integer NO = JOptionPane.NO_OPTION;

  private SimulatedSiteController device;

  private RefOscScreenExample example;

  private ScRefOscScreenPlatform8000 screen;

  @After
  public void closeAndClearSettings() throws Exception {
    // Disposed on the event dispatch thread, where every Swing call of these tests runs.
    SwingUtilities.invokeAndWait(() -> this.example.dialog.dispose());
    // The controller reads these settings when it is built, and the hardware type is read on each
    // call, so a setting left here would reach the next open.
    System.clearProperty("sc.refOscValue");
    System.clearProperty("sc.extRefMode");
    System.clearProperty(MetadataAcquisitionService.HARDWARE_TYPE_PROPERTY);
  }

  private List<String> open(int value, String mode) throws Exception {
    // Set before the controller is built, because its fields take their starting value and mode
    // from these properties.
    System.setProperty("sc.refOscValue", String.valueOf(value));
    System.setProperty("sc.extRefMode", mode);
    this.device = new SimulatedSiteController();
    this.example = new RefOscScreenExample(this.device);
    this.screen = this.example.screen;
    // Returns the messages of the popups that opening raised, so a test can assert that none
    // appeared.
    return run(this.example::open);
  }

  /**
   * Runs the action on the event dispatch thread, answering each option pane it shows with the
   * next answer (OK where none is left), and returns the messages that they showed.
   */
  private static List<String> run(Runnable action, Object... answers) throws Exception {
    List<String> messages = new ArrayList<String>();
    // Answers are used in order; a test that gives more answers than its action's panes consume
    // fails at the end.
    Deque<Object> queue = new ArrayDeque<Object>(Arrays.asList(answers));
    SwingUtilities.invokeAndWait(() -> {
      // While a pane is up, the action blocks inside the modal dialog's own event loop, which
      // keeps dispatching this timer's ticks, so every 20 ms the open dialogs are scanned and the
      // pane found is answered.
      Timer timer = new Timer(20, e -> {
        for (Window window : Window.getWindows()) {
          JOptionPane pane = window.isShowing() && window instanceof JDialog
                  ? find(((JDialog) window).getContentPane(), JOptionPane.class, 0) : null;
          // A pane keeps its value until its dialog closes, so UNINITIALIZED_VALUE marks one not
          // yet answered; without this check a later tick would record and answer it again.
          if (pane != null && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
            messages.add(String.valueOf(pane.getMessage()));
            // The value set here closes the pane's dialog and becomes its result; with the queue
            // empty the answer is OK.
            pane.setValue(queue.isEmpty() ? JOptionPane.OK_OPTION : queue.poll());
          }
        }
      });
      timer.start();
      try {
        action.run();
      } finally {
        // Stopped even when the action throws, so no timer outlives the test.
        timer.stop();
      }
    });
    // Checked once the action has returned.
    assertTrue("unused answers " + queue, queue.isEmpty());
    return messages;
  }

  /**
   * The index-th component of the type in the container, depth first.
   */
  private static <T> T find(Container container, Class<T> type, int index) {
    // A component is listed before its children, so index counts in depth-first order; the
    // container itself is not considered.
    List<Component> found = new ArrayList<Component>();
    collect(container, type, found);
    // Null when fewer than index + 1 matches exist.
    return found.size() > index ? type.cast(found.get(index)) : null;
  }

  private static void collect(Container container, Class<?> type, List<Component> found) {
    for (Component component : container.getComponents()) {
      if (type.isInstance(component)) {
        found.add(component);
      }
      if (component instanceof Container) {
        collect((Container) component, type, found);
      }
    }
  }

  /**
   * The progress bar's text: the value after a good read, a status text after a failed one, as the
   * tests assert.
   */
  private String bar() {
    return find(this.screen, JProgressBar.class, 0).getString();
  }

  private int deviceValue() {
    // Reading leaves the controller unchanged, so it serves as a probe.
    return Integer.parseInt(this.device.readValue().value);
  }

  private void step(String step) throws Exception {
    // Selects the step in the first combo box found, which these tests take as the step selector.
    run(() -> find(this.screen, JComboBox.class, 0).setSelectedItem(step));
  }

  private List<String> measured(String frequency) throws Exception {
    return run(() -> {
      // The first text field found takes the measured frequency in MHz.
      find(this.screen, JTextField.class, 0).setText(frequency);
      this.screen.m_autoCalcBtn.doClick();
    });
  }

  private List<String> closeWithX(Object... answers) throws Exception {
    // Sends what a window's close button sends; the example sets DO_NOTHING_ON_CLOSE, so the
    // dialog closes only if something hides it, and the tests expect the same checks as Cancel.
    return run(() -> this.example.dialog.dispatchEvent(
            new WindowEvent(this.example.dialog, WindowEvent.WINDOW_CLOSING)), answers);
  }

  @Test
  public void opensShowingTheDeviceValueAndMode() throws Exception {
    // An empty list: opening raised no popup.
    assertEquals(Arrays.asList(), open(1234, "OUTPUT"));
    assertEquals("1234", bar());
    assertEquals(1234, find(this.screen, JProgressBar.class, 0).getValue());
    assertEquals(ExternalRefMode.OUTPUT, this.screen.modeComboBox.getSelectedItem());
    assertTrue(this.screen.m_autoCalcBtn.isEnabled());

    // A bare MOUSE_ENTERED reaches the listener that StatusBarListener registered for the save
    // button, which puts its message in the status bar.
    run(() -> this.screen.m_saveBtn.dispatchEvent(new MouseEvent(this.screen.m_saveBtn,
            MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false)));
    assertEquals("Click the save button to save the set reference oscillator value.",
            this.example.statusBar.getText());
  }

  @Test
  public void reportsFailedDeviceReads() throws Exception {
    open(0, "INPUT");
    // 40000 lies above the 32767 limit that the clamping test reaches, and 1.5 is no whole number;
    // each comes with error code 0 but is refused.
    assertEquals(Arrays.asList("Message -458854"), run(() -> this.screen.handleRefOscValue(0, "40000")));
    assertEquals("Out of range", bar());
    assertEquals(Arrays.asList("Message -458861"), run(() -> this.screen.handleRefOscValue(0, "1.5")));
    assertEquals("Update fail", bar());
    // A device error code of -131087 is shown as is, while -1 is shown as the screen's own code.
    assertEquals(Arrays.asList("Message -131087"), run(() -> this.screen.handleRefOscValue(-131087, null)));
    assertEquals("Timeout Occurred, please check connection", bar());
    assertEquals(Arrays.asList("Message -458856"), run(() -> this.screen.handleRefOscValue(-1, "5")));
    // BOTH is no ExternalRefMode, so the combo box keeps INPUT.
    assertEquals(Arrays.asList("Message -458864"), run(() -> this.screen.handleExtRefMode(0, "BOTH")));
    assertEquals(ExternalRefMode.INPUT, this.screen.modeComboBox.getSelectedItem());

    // A failed session start is reported and the screen closes.
    assertEquals(Arrays.asList("Message -70"), run(() -> this.screen.handleStartSession(-1)));
    assertFalse(this.example.dialog.isVisible());
  }

  @Test
  public void adjustsTheValueByTheChosenStep() throws Exception {
    open(100, "INPUT");
    step("10");
    run(this.screen.m_upBtn::doClick);
    // Step 10: 100 + 10 = 110, then two steps down give 110 - 20 = 90, with controller and bar
    // agreeing each time.
    assertEquals(110, deviceValue());
    assertEquals("110", bar());
    run(this.screen.m_downBtn::doClick);
    run(this.screen.m_downBtn::doClick);
    assertEquals(90, deviceValue());
    assertEquals("90", bar());
  }

  @Test
  public void clampsAtEitherLimitAndTellsWhenAtIt() throws Exception {
    open(32760, "INPUT");
    step("10");
    // 32760 + 10 would pass 32767, the largest short, so the value stops there; a further press
    // changes nothing and shows a popup.
    run(this.screen.m_upBtn::doClick);
    assertEquals(32767, deviceValue());
    assertEquals(Arrays.asList("Message -458852"), run(this.screen.m_upBtn::doClick));
    assertEquals(32767, deviceValue());
    // Reopened within one test, so the first dialog and its settings are cleared by hand.
    closeAndClearSettings();

    open(-32760, "INPUT");
    step("10");
    // -32760 - 10 stops at -32768, the smallest short.
    run(this.screen.m_downBtn::doClick);
    assertEquals(-32768, deviceValue());
    assertEquals(Arrays.asList("Message -458853"), run(this.screen.m_downBtn::doClick));
    assertEquals(-32768, deviceValue());
  }

  @Test
  public void refusesAChangeWhileTheLastOneAwaitsTheDevice() throws Exception {
    open(0, "INPUT");
    // The host has sent a change and the device has not answered yet.
    run(() -> assertTrue(this.screen.validateRefOscValueInc()));
    // The click is refused without a popup and the device keeps 0.
    assertEquals(Arrays.asList(), run(this.screen.m_downBtn::doClick));
    assertEquals(0, deviceValue());
    // The reply unlocks the next change, which starts from the unanswered one.
    run(() -> this.screen.updateRefOscValue(0));
    // The default step is 1, as savesTheValue also shows from 0, so the unanswered 1 plus 1 is 2.
    run(this.screen.m_upBtn::doClick);
    assertEquals(2, deviceValue());
  }

  @Test
  public void autoCalculatesWithTheTypicalThenTheMeasuredSlope() throws Exception {
    open(0, "INPUT");
    // 7e-7 MHz over at 1.4e-10 MHz a step lowers the value by 5000.
    assertEquals(Arrays.asList(), measured("5.0000007"));
    assertEquals(-5000, deviceValue());
    // Those 5000 steps brought 6e-7 MHz, 1.2e-10 a step: 1e-7 MHz more is 833 steps.
    measured("5.0000001");
    // 833.3 steps come out as 833, so -5000 - 833 = -5833.
    assertEquals(-5833, deviceValue());
    assertEquals("-5833", bar());
  }

  @Test
  public void autoCalculateRefusesBadInput() throws Exception {
    open(30000, "INPUT");
    // A blank field, a frequency too far above and one too far below are each refused with their
    // own code, and the device keeps 30000.
    assertEquals(Arrays.asList("Message -458859"), measured(""));
    assertEquals(Arrays.asList("Message -458855"), measured("5.0001"));
    assertEquals(Arrays.asList("Message -458862"), measured("4.99999"));
    assertEquals(30000, deviceValue());
    // Back in align state after the refused result.
    measured("5.0000014");
    // 1.4e-6 MHz at the typical 1.4e-10 a step is 10000 steps, 30000 - 10000 = 20000, so the
    // refused attempts left no measured slope.
    assertEquals(20000, deviceValue());
  }

  @Test
  public void autoCalculateIsDisabledOnGcp8000() throws Exception {
    // Set before open so that the screen sees the hardware type from the start.
    System.setProperty(MetadataAcquisitionService.HARDWARE_TYPE_PROPERTY, "GCP 8000 Site Controller");
    open(0, "INPUT");
    assertFalse(this.screen.m_autoCalcBtn.isEnabled());
    assertFalse(find(this.screen, JTextField.class, 0).isEnabled());
  }

  @Test
  public void savesTheValueToTheDevice() throws Exception {
    open(0, "INPUT");
    run(this.screen.m_upBtn::doClick);
    // Save stores the 1 on the controller.
    run(this.screen.m_saveBtn::doClick);
    // Nothing is left to offer saving, and an abort keeps the saved value.
    assertEquals(Arrays.asList(), run(this.screen.m_cancelBtn::doClick));
    // The abort sent by Cancel put back the saved value, which is 1.
    assertEquals(1, deviceValue());
    assertFalse(this.example.dialog.isVisible());
  }

  @Test
  public void cancelOffersToSaveAnUnsavedValue() throws Exception {
    open(0, "INPUT");
    run(this.screen.m_upBtn::doClick);
    // No declines saving: the abort puts back the saved 0 and the dialog closes.
    assertEquals(Arrays.asList("Message -458860"), run(this.screen.m_cancelBtn::doClick, NO));
    assertEquals(0, deviceValue());
    assertFalse(this.example.dialog.isVisible());
    closeAndClearSettings();

    open(0, "INPUT");
    run(this.screen.m_upBtn::doClick);
    run(this.screen.m_cancelBtn::doClick, YES);
    // abort returns the saved value, so 1 proves that Yes saved before closing.
    assertEquals(1, Integer.parseInt(this.device.abort().value));
    assertFalse(this.example.dialog.isVisible());
  }

  @Test
  public void cancelAsksBeforeLeavingThePortInOutput() throws Exception {
    open(0, "OUTPUT");
    // In OUTPUT mode Cancel asks first; the answer Back keeps the screen open, OK lets it close.
    assertEquals(Arrays.asList("Message -458863"), run(this.screen.m_cancelBtn::doClick, "Back"));
    assertTrue(this.example.dialog.isVisible());
    run(this.screen.m_cancelBtn::doClick, "OK");
    assertFalse(this.example.dialog.isVisible());
  }

  @Test
  public void changesTheExternalReferencePortMode() throws Exception {
    open(0, "INPUT");
    run(() -> this.screen.modeComboBox.setSelectedItem(ExternalRefMode.OUTPUT));
    // Selecting in the combo box fires the example's listener, which writes the mode to the
    // controller.
    assertEquals("OUTPUT", this.device.readMode().value);
    run(() -> this.screen.modeComboBox.setSelectedItem(ExternalRefMode.INPUT));
    assertEquals("INPUT", this.device.readMode().value);
  }

  @Test
  public void aFailedModeWritePutsTheComboBackAndReports() throws Exception {
    open(0, "INPUT");
    // With the example's listeners removed, the loop makes the host's three calls itself and can
    // feed failing reply codes.
    for (ActionListener listener : this.screen.modeComboBox.getActionListeners()) {
      this.screen.modeComboBox.removeActionListener(listener);
    }
    for (int errCode : new int[] {-1, -131087}) {
      List<String> messages = run(() -> {
        this.screen.modeComboBox.setSelectedItem(ExternalRefMode.OUTPUT);
        assertFalse(this.screen.compareWithLastSelected());
        assertEquals("OUTPUT", this.screen.setExtRefMode()[0]);
        this.screen.updateExtRefMode(errCode);
      });
      // -1 is reported as the screen's own code and -131087 as is; either way the combo box
      // returns to INPUT.
      assertEquals(Arrays.asList(errCode == -1 ? "Message -458865" : "Message -131087"), messages);
      assertEquals(ExternalRefMode.INPUT, this.screen.modeComboBox.getSelectedItem());
    }
    // Released again: the screen closes.
    run(this.screen.m_cancelBtn::doClick);
    assertFalse(this.example.dialog.isVisible());
  }

  @Test
  public void closesWithTheWindowsX() throws Exception {
    open(0, "OUTPUT");
    assertEquals(Arrays.asList("Message -458863"), closeWithX("Back"));
    assertTrue(this.example.dialog.isVisible());
    closeWithX("OK");
    assertFalse(this.example.dialog.isVisible());
    closeAndClearSettings();

    // An unsaved value is cancelled first.
    open(0, "INPUT");
    run(this.screen.m_upBtn::doClick);
    // With an unsaved value, X offers to save as Cancel does, and No puts back 0.
    assertEquals(Arrays.asList("Message -458860"), closeWithX(NO));
    assertEquals(0, deviceValue());
    assertFalse(this.example.dialog.isVisible());
  }

  @Test
  public void aPendingModeWriteBlocksClosing() throws Exception {
    open(0, "INPUT");
    run(() -> {
      // Only the example's listener is removed, so the selection sends nothing; the test makes the
      // host's first two calls and leaves the write unanswered.
      this.screen.modeComboBox.removeActionListener(this.screen.modeComboBox.getActionListeners()[0]);
      this.screen.modeComboBox.setSelectedItem(ExternalRefMode.OUTPUT);
      this.screen.compareWithLastSelected();
      this.screen.setExtRefMode();
    });
    // Neither X nor Cancel closes the screen or shows anything while the write is pending.
    assertEquals(Arrays.asList(), closeWithX());
    run(this.screen.m_cancelBtn::doClick);
    assertTrue(this.example.dialog.isVisible());
    run(() -> this.screen.updateExtRefMode(0));
    // Once answered, the port is in OUTPUT, so closing asks first.
    assertEquals(Arrays.asList("Message -458863"), closeWithX("OK"));
    assertFalse(this.example.dialog.isVisible());
  }
}
