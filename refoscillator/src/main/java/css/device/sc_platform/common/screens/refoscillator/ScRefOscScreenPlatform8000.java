/*
 * Drives a dialog for aligning a site controller's reference oscillator. It holds a signed step
 * value limited to -32768..32767, which the user can move by fixed steps or derive from a measured
 * frequency, and it lets the user pick the external frequency reference port mode. Device replies
 * come in through the handle and update methods, which refresh the progress bar, show error popups
 * and restore the cursor. A value change is allowed only in align state and leaves the screen in
 * pause state until updateRefOscValue returns it to align, so only one change is pending at a
 * time. A mode write blocks the dialog with a glass pane from setExtRefMode until updateExtRefMode
 * releases it, and closing is gated on that mode.
 */
package css.device.sc_platform.common.screens.refoscillator;

import css.core.appservices.mas.MetadataAcquisitionService;
import css.core.screens.tools.StatusBarListener;
import css.core.util.CssConstants;
import css.core.util.CssErrorCodes;
import css.core.util.CssLogger;
import css.core.util.popup.ConfirmationPopup;
import css.core.util.popup.ErrorPopup;
import css.core.util.popup.InfoPopup;
import css.core.util.popup.Popup;
import css.device.common.service.Serviceable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.MouseInputAdapter;

import pnm.util.Translator;

/**
 * One instance serves one dialog; its fields carry the step value, the pending delta and the close
 * and change flags between the device callbacks and the user's actions.
 */
public class ScRefOscScreenPlatform8000 extends JPanel implements CssConstants, CssErrorCodes, Serviceable

{

   private static final long serialVersionUID = 1L;


   // COMMON DECLARATIONS

   static final int REF_OSC_VALUE_MIN = -32768;

   /**
    * Together with the minimum this is the 16-bit signed range, a span of 65535 steps; the
    * progress bar uses the same bounds, so a value maps straight onto it.
    */
   static final int REF_OSC_VALUE_MAX = 32767;

   /**
    * Accepted readings are 5 MHz plus or minus 0.00001 MHz, which is 2 ppm of 5 MHz;
    * validateRefOscFreq refuses anything outside before calculating.
    */
   static final double REF_OSC_FREQ_MIN = 4.99999;

   static final double REF_OSC_FREQ_MAX = 5.00001;

   /**
    * m_state holds one of these two values; checkPauseState treats only PAUSE_STATE as blocking a
    * change.
    */
   static final int ALIGN_STATE = 1;

   static final int PAUSE_STATE = 2;

   /**
    * Target in MHz that calculateRefOsc steers toward: a reading above it lowers the value and a
    * reading below it raises it.
    */
   static final double REF_OSC_FREQ_VALUE = 5.0;

   /**
    * Band a measured slope must fall in, in MHz per step; a zero or negative slope is below it and
    * is replaced by the typical figure. At the typical 1.4e-10, the full 65535-step range spans
    * about 9.2e-6 MHz.
    */
   static final double MIN_MHZ_PER_STEP = 6e-11;

   static final double TYPICAL_MHZ_PER_STEP = (1.4e-10);

   static final double MAX_MHZ_PER_STEP = (3.1e-10);


   // <<ADJUST
   private JDialog m_window = null;

   private final String AUTOCALC_BUTTON_TEXT = "Auto Calculate" ;

   private final String SAVE_BUTTON_TEXT = "Save" ;

   private final String CANCEL_BUTTON_TEXT = "Cancel" ;

   /**
    * Option labels for the warning in validateDeviceSetExtRefMode; OK sits at index 0, the only
    * answer that lets the screen close.
    */
   private final String GO_ON_BUTTON_LABEL = "OK";

   private final String GO_BACK_BUTTON_LABEL = "Back";

   // Status bar strings

   private final String REF_OSC_FREQ_TFLD_STATUS_MSG =
      "Site Controller Reference Oscillator Frequency reading Range: 4.999990000 to 5.000010000";

   private final String AUTOCALC_BUTTON_STATUS_MSG = "Click to Auto Calculate the Reference Oscillator value.";

   private final String DOWN_BUTTON_STATUS_MSG = "Select the amount to Reference Oscillator value decrement.";

   private final String UP_BUTTON_STATUS_MSG = "Select the amount to Reference Oscillator value increment.";

   private final String SAVE_BUTTON_STATUS_MSG = "Click the save button to save the set reference oscillator value.";

   private final String RANGE_BAR_TOOLTIP = "";

   // ToolTip strings

   private final String REF_OSC_COMBOBOX_TOOLTIP =
      "Select a +/- selection value to decrement or increment the Ref Oscillator value.";

   private final String REF_OSC_FREQ_TFLD_TOOLTIP = "Frequency Measuring Range: 4.999990000 to 5.000010000";

   private final String AUTOCALC_BUTTON_TOOLTIP = "This button will Auto Calculate the reference oscillator value.";

   private final String DOWN_BUTTON_TOOLTIP = "Decrement Reference Oscillator value by the - selection.";

   private final String UP_BUTTON_TOOLTIP = "Increment Reference Oscillator value by the + selection.";

   private final String SAVE_BUTTON_TOOLTIP = "This button will save the current reference oscillator " +
                                              "value to the device.";

   private final String CANCEL_BUTTON_TOOLTIP = "This button will cancel set reference oscillator " +
                                                "value and exit the screen.";

   private final String EXT_REF_MODE_COMBOBOX_TOOLTIP = "Select a mode which to be set on device";

   // /ADJUST

   private static final CssLogger LOG = CssLogger.getCssLogger(ScRefOscScreenPlatform8000.class);

   // dynamic panels

   private JPanel m_oscillatorPanel, m_infoPanel, m_progressPanel, m_adjustPanel, m_autoCalcPanel, m_buttonPanel,
      m_manualPanel, extRefModePanel;

   private JTextArea m_infoTArea;

   /**
    * Its range equals the step value range, so updateRefOscValueBar passes m_refOscValue to
    * setValue unchanged.
    */
   private JProgressBar m_progressBar;

   private JLabel m_refOscValueLbl;

   /**
    * Step-size selector filled from c_refOscComboList; the stepping methods parse its selected
    * entry back into an int.
    */
   private JComboBox m_refOscComboBox;

   /**
    * Step sizes for manual adjustment; each entry must parse as an int, since both stepping
    * methods call Integer.parseInt on the selection.
    */
   String[] c_refOscComboList = new String[]

   { "1", "10", "100", "1000", "10000" };


   public JButton m_downBtn;

   public JButton m_upBtn;

   private JLabel m_refOscFreqLbl;

   /**
    * Input for the measured frequency in MHz; validateRefOscFreq parses it with
    * Double.parseDouble.
    */
   private JTextField m_refOscFreqTFld;

   private JLabel m_mhzLbl;

   public JButton m_autoCalcBtn;

   private JLabel selectedModeLabel;

   /**
    * Lists every ExternalRefMode by its toString text; it is set from deviceMode after a device
    * read and reset to deviceMode after a failed write.
    */
   public JComboBox<ExternalRefMode> modeComboBox;

   public JButton m_saveBtn, m_cancelBtn;


   /**
    * Shared popups; display takes an error code, and the confirmation popup's answer is read back
    * through getStatus.
    */
   private ErrorPopup m_errorPopup = new ErrorPopup();


   private InfoPopup m_infoPopup = new InfoPopup();


   /**
    * Installed as the dialog's glass pane at the end of buildScreen; while active it takes all
    * mouse input to the dialog.
    */
   private GlassPane glassPane;


   private ConfirmationPopup m_confirmPopup = new ConfirmationPopup();

   /**
    * Align allows one change; each accepted change sets pause, and updateRefOscValue sets align
    * again.
    */
   int m_state = ALIGN_STATE;

   /**
    * m_refOscValueDelta counts the signed steps applied since the last frequency reading, from the
    * calculation and from manual steps, so calculateRefOsc can measure a slope; zero means no
    * slope can be measured.
    */
   int m_refOscValue = 0, m_refOscValueDelta = 0;

   /**
    * m_refOscFreqPrevious is the last reading given to calculateRefOsc; zero means none yet, which
    * forces the typical slope. initialize does not reset it.
    */
   double m_refOscFreq = 0.0, m_refOscFreqPrevious = 0.0;

   /**
    * Set whenever setRefOscValue hands out a value and cleared only by a successful save or abort
    * reply; saveValueCheck and the window-closing handler both test it.
    */
   boolean m_valueChanged = false;

   /**
    * True only while the window-closing handler runs, telling saveValueCheck to skip the mode
    * check the handler has already made.
    */
   boolean m_Xclose = false;

   /**
    * lastSelectedMode holds the combo choice that differed from deviceMode; setExtRefMode sends it
    * and updateExtRefMode adopts it on success.
    */
   private ExternalRefMode lastSelectedMode;
   /**
    * deviceMode is the mode last read from or written to the device. It stays null until a read
    * succeeds, which makes compareWithLastSelected report no change and lets closing skip the
    * warning.
    */
   private ExternalRefMode deviceMode;
   /**
    * Written only by validateDeviceSetExtRefMode and initialize; closeScreen() hides the dialog
    * only when it is true.
    */
   private boolean shouldCloseScreen = false;

   /**
    * <P>
    * Builds the ref osc screen panels
    * </P>
    */
   public void buildScreen(JDialog window, StatusBarListener statusBarListener)

   {
      // The window is kept for every later method, so buildScreen must run before initialize or
      // any device callback.
      this.m_window = window;
      // The handler makes the window's close box pass the mode check before the dialog hides.
      m_window.addWindowListener(new CloseScreenWindowHandler());

      m_oscillatorPanel = new JPanel();
      m_manualPanel = new JPanel();
      m_infoPanel = new JPanel();
      m_infoTArea = new JTextArea();
      m_progressPanel = new JPanel();
      m_progressBar = new JProgressBar();
      m_adjustPanel = new JPanel();
      m_refOscValueLbl = new JLabel();
      m_refOscComboBox = new JComboBox(c_refOscComboList);
      m_downBtn = new JButton();
      m_upBtn = new JButton();
      m_autoCalcPanel = new JPanel();
      m_refOscFreqLbl = new JLabel();
      m_refOscFreqTFld = new JTextField();
      m_mhzLbl = new JLabel();
      m_autoCalcBtn = new JButton();
      extRefModePanel = new JPanel();
      selectedModeLabel = new JLabel();
      modeComboBox = new JComboBox<ExternalRefMode>(ExternalRefMode.values());
      m_buttonPanel = new JPanel();
      m_saveBtn = new JButton();
      m_cancelBtn = new JButton();

      //////// Keyboard access

      m_refOscComboBox.setNextFocusableComponent(m_downBtn);
      // Together with the line before it, this forms a closed Tab cycle: step combo, down, up,
      // frequency field, auto calculate, save, cancel and back to the step combo.
      m_downBtn.setNextFocusableComponent(m_upBtn);
      m_upBtn.setNextFocusableComponent(m_refOscFreqTFld);
      m_refOscFreqTFld.setNextFocusableComponent(m_autoCalcBtn);
      m_autoCalcBtn.setNextFocusableComponent(m_saveBtn);
      m_saveBtn.setNextFocusableComponent(m_cancelBtn);
      m_cancelBtn.setNextFocusableComponent(m_refOscComboBox);
      //////// End Keyboard access

      LOG.enter("buildScreen", new Object[]

      { window, statusBarListener });

      // The outer panel stacks its sections in one column: manual adjust in row 2, auto calculate
      // in 3, port mode in 4 and buttons in 5.
      m_oscillatorPanel.setLayout(new GridBagLayout());

      m_oscillatorPanel.setPreferredSize(new Dimension(590, 510));

      m_oscillatorPanel.setBorder(new EtchedBorder());

      m_manualPanel.setLayout(new GridBagLayout());

      m_manualPanel.setBorder(BorderFactory.createTitledBorder("Manual Adjust"));

      m_infoPanel.setLayout(new GridBagLayout());

      // <<ADJUST
      m_infoTArea.append("1. The Site Controller needs to be powered on for 7 days\n");
      m_infoTArea.append("   to allow the oscillator to stabilize before the oscillator\n");
      m_infoTArea.append("   is adjusted.\n");
      m_infoTArea.append("2. Using a service monitor with a measurement accuracy of .001 PPM,\n");
      m_infoTArea.append("   as provided by a rubidium reference, monitor the selected station\u2019s\n");
      m_infoTArea.append("   transmit output frequency.\n");
      m_infoTArea.append("3. Once the target frequency has been reached, save the Reference\n");
      m_infoTArea.append("   Oscillator setting to the device by clicking the Save button.\n");
      m_infoTArea.append("4. If a standby controller is present, it also must be aligned.\n");
      m_infoTArea.setEditable(false);
      // /ADJUST

      m_infoTArea.setBackground(m_oscillatorPanel.getBackground());

      GridBagConstraints constraints1 = new GridBagConstraints();

      constraints1.gridx = 0;
      constraints1.gridy = 0;

      m_infoPanel.add(m_infoTArea, constraints1);

      constraints1 = new GridBagConstraints();

      constraints1.gridx = 0;
      constraints1.gridy = 0;

      m_manualPanel.add(m_infoPanel, constraints1);

      m_progressPanel.setLayout(new GridBagLayout());

      m_progressBar.setPreferredSize(new Dimension(410, 25));
      m_progressBar.setMinimumSize(new Dimension(410, 25));
      // Using the value limits as the bar limits means a value of 0 fills the bar to about half,
      // (0 + 32768) / 65535.
      m_progressBar.setMinimum(REF_OSC_VALUE_MIN);
      m_progressBar.setMaximum(REF_OSC_VALUE_MAX);
      m_progressBar.setToolTipText(RANGE_BAR_TOOLTIP);
      GridBagConstraints constraints2 = new GridBagConstraints();

      constraints2.gridx = 0;
      constraints2.gridy = 0;

      m_progressPanel.add(m_progressBar, constraints2);

      constraints1 = new GridBagConstraints();

      constraints1.gridx = 0;
      constraints1.gridy = 1;
      constraints1.insets = new Insets(5, 0, 5, 0);
      constraints1.anchor = GridBagConstraints.NORTH;

      m_manualPanel.add(m_progressPanel, constraints1);

      m_adjustPanel.setLayout(new GridBagLayout());

      m_refOscValueLbl.setText("+/- Ref Oscillator Value");

      constraints2 = new GridBagConstraints();

      constraints2.gridx = 0;
      constraints2.gridy = 0;
      constraints2.insets = new Insets(15, 10, 15, 10);
      constraints2.anchor = GridBagConstraints.WEST;

      m_adjustPanel.add(m_refOscValueLbl, constraints2);

      m_downBtn.setPreferredSize(new Dimension(42, 30));
      m_downBtn.setMaximumSize(new Dimension(42, 30));
      m_downBtn.setMinimumSize(new Dimension(42, 30));
      m_downBtn.setText("<");
      m_downBtn.setToolTipText(DOWN_BUTTON_TOOLTIP);
      statusBarListener.registerComponent(m_downBtn, DOWN_BUTTON_STATUS_MSG);

      GridBagConstraints constraints5 = new GridBagConstraints();

      constraints5.gridx = 1;
      constraints5.gridy = 0;
      constraints5.insets = new Insets(15, 17, 15, 5);
      constraints5.anchor = GridBagConstraints.WEST;

      m_adjustPanel.add(m_downBtn, constraints5);

      m_refOscComboBox.setPreferredSize(new Dimension(75, 21));
      m_refOscComboBox.setMaximumSize(new Dimension(75, 21));
      m_refOscComboBox.setMinimumSize(new Dimension(75, 21));
      m_refOscComboBox.setToolTipText(REF_OSC_COMBOBOX_TOOLTIP);

      constraints2 = new GridBagConstraints();

      constraints2.gridx = 2;
      constraints2.gridy = 0;
      constraints2.insets = new Insets(15, 10, 15, 10);
      constraints2.anchor = GridBagConstraints.WEST;

      m_adjustPanel.add(m_refOscComboBox, constraints2);

      m_upBtn.setPreferredSize(new Dimension(42, 30));
      m_upBtn.setMaximumSize(new Dimension(42, 30));
      m_upBtn.setMinimumSize(new Dimension(42, 30));
      m_upBtn.setText(">");
      m_upBtn.setToolTipText(UP_BUTTON_TOOLTIP);
      statusBarListener.registerComponent(m_upBtn, UP_BUTTON_STATUS_MSG);

      constraints5 = new GridBagConstraints();

      constraints5.gridx = 3;
      constraints5.gridy = 0;
      constraints5.insets = new Insets(15, 5, 15, 80);
      constraints5.anchor = GridBagConstraints.WEST;

      m_adjustPanel.add(m_upBtn, constraints5);

      constraints1 = new GridBagConstraints();

      constraints1.gridx = 0;
      constraints1.gridy = 2;
      constraints1.insets = new Insets(5, 0, 5, 0);
      constraints1.anchor = GridBagConstraints.NORTH;

      m_manualPanel.add(m_adjustPanel, constraints1);

      // The constraints object built for the adjust panel is reused here, so the manual panel
      // lands in row 2 of the outer panel.
      m_oscillatorPanel.add(m_manualPanel, constraints1);

      m_autoCalcPanel.setLayout(new GridBagLayout());
      TitledBorder border = new TitledBorder("Auto Calculate \u2013 PSC9600 Only");

      m_autoCalcPanel.setBorder(border);

      m_refOscFreqLbl.setText("Ref Oscillator Frequency");

      GridBagConstraints constraints7 = new GridBagConstraints();

      constraints7.gridx = 0;
      constraints7.gridy = 0;
      constraints7.insets = new Insets(15, 12, 15, 10);
      constraints7.anchor = GridBagConstraints.WEST;

      m_autoCalcPanel.add(m_refOscFreqLbl, constraints7);

      m_refOscFreqTFld.setText(" ");
      m_refOscFreqTFld.setPreferredSize(new Dimension(95, 21));
      m_refOscFreqTFld.setMaximumSize(new Dimension(95, 21));
      m_refOscFreqTFld.setMinimumSize(new Dimension(95, 21));
      m_refOscFreqTFld.setToolTipText(REF_OSC_FREQ_TFLD_TOOLTIP);
      statusBarListener.registerComponent(m_refOscFreqTFld, REF_OSC_FREQ_TFLD_STATUS_MSG);

      constraints7 = new GridBagConstraints();

      constraints7.gridx = 1;
      constraints7.gridy = 0;
      constraints7.insets = new Insets(10, 10, 15, 0);
      constraints7.anchor = GridBagConstraints.WEST;

      m_autoCalcPanel.add(m_refOscFreqTFld, constraints7);

      m_mhzLbl.setText("MHz");

      constraints7 = new GridBagConstraints();

      constraints7.gridx = 2;
      constraints7.gridy = 0;
      constraints7.insets = new Insets(15, 5, 15, 10);
      constraints7.anchor = GridBagConstraints.WEST;

      m_autoCalcPanel.add(m_mhzLbl, constraints7);

      m_autoCalcBtn.setPreferredSize(new Dimension(115, 30));
      m_autoCalcBtn.setMaximumSize(new Dimension(115, 30));
      m_autoCalcBtn.setMinimumSize(new Dimension(115, 30));
      m_autoCalcBtn.setText(AUTOCALC_BUTTON_TEXT);
      m_autoCalcBtn.setToolTipText(AUTOCALC_BUTTON_TOOLTIP);

      statusBarListener.registerComponent(m_autoCalcBtn, AUTOCALC_BUTTON_STATUS_MSG);

      GridBagConstraints constraints9 = new GridBagConstraints();

      constraints9.gridx = 3;
      constraints9.gridy = 0;
      constraints9.insets = new Insets(15, 10, 15, 13);
      constraints9.anchor = GridBagConstraints.EAST;

      m_autoCalcPanel.add(m_autoCalcBtn, constraints9);

      constraints1 = new GridBagConstraints();

      constraints1.gridx = 0;
      constraints1.gridy = 3;
      constraints1.insets = new Insets(5, 0, 5, 0);
      constraints1.anchor = GridBagConstraints.SOUTH;

      // When the reported hardware type starts with the checked prefix, the whole auto-calculate
      // section is greyed out and its button disabled; a null type leaves the section enabled.
      String hardwareType = MetadataAcquisitionService.getHardwareType();
      if (hardwareType != null && hardwareType.startsWith("GCP 8000"))
      {
         m_autoCalcPanel.setEnabled(false);
         m_autoCalcPanel.setOpaque(false);
         border.setTitleColor(Color.gray);
         m_refOscFreqLbl.setEnabled(false);
         m_refOscFreqTFld.setEnabled(false);
         m_refOscFreqTFld.setOpaque(false);
         m_mhzLbl.setEnabled(false);
         m_autoCalcBtn.setEnabled(false);
      }

      // The section is added in both cases; only its enabled look differs.
      m_oscillatorPanel.add(m_autoCalcPanel, constraints1);

      extRefModePanel.setLayout(new GridBagLayout());
      extRefModePanel.setBorder(new TitledBorder("External Frequency Reference Port"));

      selectedModeLabel.setText("Mode");
      constraints2 = new GridBagConstraints();
      constraints2.gridx = 0;
      constraints2.gridy = 0;
      constraints2.insets = new Insets(15, 111, 15, 10);
      constraints2.anchor = GridBagConstraints.WEST;
      extRefModePanel.add(selectedModeLabel, constraints2);

      modeComboBox.setPreferredSize(new Dimension(150, 21));
      modeComboBox.setMaximumSize(new Dimension(150, 21));
      modeComboBox.setMinimumSize(new Dimension(150, 21));
      modeComboBox.setToolTipText(EXT_REF_MODE_COMBOBOX_TOOLTIP);

      constraints2 = new GridBagConstraints();
      constraints2.gridx = 1;
      constraints2.gridy = 0;
      constraints2.insets = new Insets(15, 10, 15, 111);
      constraints2.anchor = GridBagConstraints.EAST;
      extRefModePanel.add(modeComboBox, constraints2);

      constraints2 = new GridBagConstraints();
      constraints2.gridx = 0;
      constraints2.gridy = 4;
      constraints2.insets = new Insets(5, 0, 5, 0);
      constraints2.anchor = GridBagConstraints.SOUTH;

      m_oscillatorPanel.add(extRefModePanel, constraints2);

      m_buttonPanel.setLayout(new GridBagLayout());

      m_saveBtn.setPreferredSize(new Dimension(75, 30));
      m_saveBtn.setMaximumSize(new Dimension(75, 30));
      m_saveBtn.setMinimumSize(new Dimension(75, 30));
      m_saveBtn.setText(SAVE_BUTTON_TEXT);
      m_saveBtn.setToolTipText(SAVE_BUTTON_TOOLTIP);
      statusBarListener.registerComponent(m_saveBtn, SAVE_BUTTON_STATUS_MSG);

      constraints2 = new GridBagConstraints();

      constraints2.gridx = 0;
      constraints2.gridy = 0;
      constraints2.insets = new Insets(5, 75, 5, 35);
      constraints2.anchor = GridBagConstraints.WEST;

      m_buttonPanel.add(m_saveBtn, constraints2);

      m_cancelBtn.setPreferredSize(new Dimension(75, 30));
      m_cancelBtn.setBorder(new BevelBorder(BevelBorder.RAISED));
      m_cancelBtn.setMaximumSize(new Dimension(75, 30));
      m_cancelBtn.setText(CANCEL_BUTTON_TEXT);
      m_cancelBtn.setToolTipText(CANCEL_BUTTON_TOOLTIP);
      m_cancelBtn.setMinimumSize(new Dimension(75, 30));

      constraints2 = new GridBagConstraints();

      constraints2.gridx = 1;
      constraints2.gridy = 0;
      constraints2.insets = new Insets(5, 35, 5, 75);
      constraints2.anchor = GridBagConstraints.EAST;

      m_buttonPanel.add(m_cancelBtn, constraints2);

      constraints1 = new GridBagConstraints();

      constraints1.gridx = 0;
      constraints1.gridy = 5;
      constraints1.insets = new Insets(5, 0, 5, 0);
      constraints1.anchor = GridBagConstraints.SOUTH;

      m_oscillatorPanel.add(m_buttonPanel, constraints1);

      add(m_oscillatorPanel, BorderLayout.NORTH);

      // Created last because it needs the dialog's content pane to forward events into; its active
      // flag starts false.
      glassPane = new GlassPane(m_window.getContentPane());
      m_window.setGlassPane(glassPane);
   }

   public void initialize()

   {

      LOG.enter("initialize");

      // Shows the waiting text until handleRefOscValue replaces it with the value or an error
      // text.
      m_progressBar.setStringPainted(true);

      m_progressBar.setString("Updating Reference Oscillator Value, please wait");

      m_progressBar.setValue(0);

      m_refOscFreqTFld.setText("");

      // Mode state and the close flag are cleared so that results from a previous opening do not
      // decide this one.
      deviceMode = null;
      lastSelectedMode = null;
      shouldCloseScreen = false;

      // The wait cursor remains until handleRefOscValue resets it, which it does in every branch.
      m_window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

      LOG.exit("initialize");

   }

   /**
    * <P>
    * Handles start session from device
    * </P>
    *
    * @param errCode
    *           Error code returned from device
    */
   public void handleStartSession(int errCode)

   {

      LOG.enter("handleStartSession", new Object[]

      { Integer.toString(errCode) });

      // Any non-zero code ends the session: an error popup, then the dialog is hidden.
      if (errCode != 0)

      {

         m_errorPopup.display(-70);

         m_window.hide();

      }

      LOG.exit("handleStartSession");

   }

   public void closeScreen()

   {

      LOG.enter("closeScreen");

      // shouldCloseScreen is true only after validateDeviceSetExtRefMode has passed, so a declined
      // warning or an active glass pane keeps the dialog open.
      if (shouldCloseScreen)

      {

         m_window.setVisible(false);

         m_window.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

      }

      LOG.exit("closeScreen");

   }

   /**
    * <P>
    * Handles initial reference oscillator value from device
    * </P>
    *
    * @param errCode
    *           Error code returned from device
    * @param refOscValue
    *           Initial value returned from device
    */
   public void handleRefOscValue(int errCode, String refOscValue)

   {

      LOG.enter("handleRefOscValue", new Object[]

      { Integer.toString(errCode), refOscValue });

      // A success code with a null value falls through to the last branch and is reported as a
      // failed update.
      if ((errCode == 0) && (refOscValue != null))

      {

         m_progressBar.setStringPainted(true);

         try

         {

            // The parsed value is stored before the range check, so it stays in m_refOscValue even
            // when the popup reports it as out of range.
            m_refOscValue = Integer.parseInt(refOscValue);

            // Example: 1200 lies inside -32768..32767 and is drawn on the bar; 40000 parses but
            // takes the out-of-range branch.
            if ((m_refOscValue >= REF_OSC_VALUE_MIN) && (m_refOscValue <= REF_OSC_VALUE_MAX))

            {

               updateRefOscValueBar();

            } else

            {

               m_progressBar.setString("Out of range");

               m_errorPopup.display(-458854);

            }

         } catch (NumberFormatException exception)

         {

            m_progressBar.setString("Update fail");

            m_errorPopup.display(-458861);

            LOG.error("handleRefOscValue - run() catch exception", exception);

         }

      } else if (errCode == -131087)

      {

         // The code treats -131087 as a timeout and shows that code itself in the popup, unlike
         // the other failures, which map to their own codes.
         m_progressBar.setString("Timeout Occurred, please check connection");

         m_errorPopup.display(errCode);

      } else

      {

         m_progressBar.setString("Update fail");

         LOG.error("handleRefOscValue - unable to handle Ref Osc Value");

         m_errorPopup.display(-458856);

      }

      // Reset after every branch, ending the wait cursor started by initialize.
      m_window.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

      LOG.exit("handleRefOscValue");

   }

   /**
    * <P>
    * Validates reference oscillator frequency entered in window
    * </P>
    *
    * @return <code>true</code> - if the reference oscillator frequency is valid <code>false</code> - if the reference
    *         oscillator frequency is invalid
    */
   public boolean validateRefOscFreq()

   {

      LOG.enter("validateRefOscFreq");

      boolean isSuccess;

      // Try to parse the frequency value

      try

      {

         // Text that is not a number, including the empty field left by initialize, lands in the
         // catch below.
         m_refOscFreq = Double.parseDouble(m_refOscFreqTFld.getText());

         // If the oscillator measured frequency look ok go ahead and calculate Ref Osc value

         if ((m_refOscFreq >= REF_OSC_FREQ_MIN) && (m_refOscFreq <= REF_OSC_FREQ_MAX))

         {

            // A calculation counts as a change, so it needs align state and moves to pause first;
            // calculateRefOsc puts align back itself when it fails.
            if (checkPauseState())

            {

               m_state = PAUSE_STATE;

               isSuccess = calculateRefOsc(m_refOscFreq);

            } else

            {

               isSuccess = false;

            }

         } else

         // Pops up error if out of Ref Osc Freq. range

         {

            // Example: 5.00002 is above 5.00001 and is refused here without touching the value,
            // the delta or the previous reading.
            m_errorPopup.display(-458855);

            isSuccess = false;

         }

      } catch (NumberFormatException exception)

      {

         LOG.error("validateRefOscFreq", exception);

         m_errorPopup.display(-458859);

         isSuccess = false;

      }

      LOG.exit("validateRefOscFreq", Boolean.toString(isSuccess));

      return isSuccess;

   }

   /**
    * <P>
    * Calculates new reference oscillator value based on measured frequency value
    * </P>
    *
    * @param refOscFreq
    *           reference oscillator frequency measured from external device
    * @return <code>true</code> - if calculated reference oscillator value is in range <code>false</code> - otherwise
    */
   private boolean calculateRefOsc(double refOscFreq)

   {

      LOG.enter("calculateRefOsc", new Object[]

      { Double.toString(refOscFreq) });

      boolean isSuccess = true;

      try

      {

         // Both branches below end with newRefOscValue and refOscDelta as a non-negative step
         // count whose direction is set by which side of 5 MHz the reading lies on.
         int refOscDelta = 0;

         int newRefOscValue;

         // If the previous frequency is 0 or the delta value is 0, use constant (TYPICAL_MHZ_PER_STEP)

         if ((m_refOscFreqPrevious == 0) || (m_refOscValueDelta == 0))

         {

            // Example with the typical slope: 5.0000007 gives round(7e-7 / 1.4e-10) = 5000 steps
            // down, so 1000 becomes -4000, while 4.99999 gives round(1e-5 / 1.4e-10) = 71429 steps
            // up, which from 0 fails the range check below.
            if (refOscFreq > REF_OSC_FREQ_VALUE)

            {

               refOscDelta = (int) Math.round((refOscFreq - REF_OSC_FREQ_VALUE) / TYPICAL_MHZ_PER_STEP);

               newRefOscValue = m_refOscValue - refOscDelta;

            } else

            {

               refOscDelta = (int) Math.round((REF_OSC_FREQ_VALUE - refOscFreq) / TYPICAL_MHZ_PER_STEP);

               newRefOscValue = m_refOscValue + refOscDelta;

            }

            // The signed change is kept so the next reading can measure the real slope against it.
            // Manual increments and decrements add to it later.
            m_refOscValueDelta = newRefOscValue - m_refOscValue;

         } else

         {

            // Slope measured from the previous reading and the steps applied since then. Example:
            // 5.0000007 then 5.00000042 after lowering the value 2000 steps gives -2.8e-7 / -2000
            // = 1.4e-10 MHz per step.
            double mhzPerStep = ((refOscFreq - m_refOscFreqPrevious) / m_refOscValueDelta);

            // Example: a measured 5e-11 is below the band and 4e-10 above it, so both fall back to
            // the typical figure.
            if ((mhzPerStep < MIN_MHZ_PER_STEP) || (mhzPerStep > MAX_MHZ_PER_STEP))

            { // If not in range, use the typical MHz/Step

               if (refOscFreq > REF_OSC_FREQ_VALUE)

               {

                  refOscDelta = (int) Math.round((refOscFreq - REF_OSC_FREQ_VALUE) / TYPICAL_MHZ_PER_STEP);

                  newRefOscValue = m_refOscValue - refOscDelta;

               } else

               {

                  refOscDelta = (int) Math.round((REF_OSC_FREQ_VALUE - refOscFreq) / TYPICAL_MHZ_PER_STEP);

                  newRefOscValue = m_refOscValue + refOscDelta;

               }

            } else if (refOscFreq > REF_OSC_FREQ_VALUE)

            { // Just use calculated mhz/step value for ref osc val

               // Example with a measured 2e-10 MHz per step: a reading of 5.0000004 gives
               // round(4e-7 / 2e-10) = 2000 steps down.
               refOscDelta = (int) Math.round((refOscFreq - REF_OSC_FREQ_VALUE) / mhzPerStep);

               newRefOscValue = m_refOscValue - refOscDelta;

            } else

            {

               refOscDelta = (int) Math.round((REF_OSC_FREQ_VALUE - refOscFreq) / mhzPerStep);

               newRefOscValue = m_refOscValue + refOscDelta;

            }

            // The delta is stored before the range check below, which clears it when the new
            // value is refused.
            m_refOscValueDelta = newRefOscValue - m_refOscValue;

         }

         // Compare against min/max boundary

         if ((newRefOscValue > REF_OSC_VALUE_MAX) || (newRefOscValue < REF_OSC_VALUE_MIN))

         { // If out of range keep the old value and report the error

            // On an out-of-range result m_refOscValue keeps its old value, no step counts as
            // applied, and the screen goes back to align state so another attempt is allowed.
            m_errorPopup.display(-458862);

            isSuccess = false;

            m_refOscValueDelta = 0;

            m_state = ALIGN_STATE;

         } else

         {

            // Only an in-range result is applied, and the delta stored above describes exactly
            // this change.
            m_refOscValue = newRefOscValue;

         }

      } catch (Exception exception)

      {

         LOG.error("calculateRefOsc - Exception caught calculateRefOsc()", exception);

         m_errorPopup.display(-458859);

         isSuccess = false;

         // Any exception returns the screen to align state so that another attempt is allowed.
         m_state = ALIGN_STATE;

      }

      // The reading is remembered in every case, failures included, so the next slope is measured
      // from it.
      m_refOscFreqPrevious = refOscFreq;

      LOG.exit("calculateRefOsc", Boolean.toString(isSuccess));

      return isSuccess;

   }

   /**
    * <P>
    * Sets the new reference oscillator value
    * </P>
    *
    * @return array containing new reference oscillator value as integer
    */
   public Object[] setRefOscValue()

   {

      LOG.enter("setRefOscValue");

      // Marks the value as pending until a successful save or abort reply clears the flag.
      m_valueChanged = true;

      Integer value[] = new Integer[1];

      // A one-element array holding the current value, whichever path changed it.
      value[0] = new Integer(m_refOscValue);

      LOG.exit("setRefOscValue", value);

      return value;

   }

   /**
    * <P>
    * Validates if new reference oscillator value after positive increment is in range
    * </P>
    *
    * @return <code>true</code> - if new reference oscillator value is valid <code>false</code> - if new reference
    *
    *         oscillator value is invalid
    */
   public boolean validateRefOscValueInc()

   {

      // Reads the selected step, one of 1 to 10000, as text before parsing it.
      String stringRefOscDelta = m_refOscComboBox.getItemAt(m_refOscComboBox.getSelectedIndex()).toString();

      boolean isSuccess = true;

      LOG.enter("validateRefOscValueInc");

      int refOscDelta = Integer.parseInt(stringRefOscDelta);

      // A sum below the maximum is applied as it is; a sum reaching or passing it is clamped while
      // the current value is still below the maximum, and refused with an info popup once the
      // value already sits there.
      int newRefOscValue = m_refOscValue + refOscDelta;

      // Validate against upper limit

      if (newRefOscValue < REF_OSC_VALUE_MAX)

      {

         // Each accepted step needs align state and leaves the screen in pause until
         // updateRefOscValue.
         if (checkPauseState())

         {

            m_state = PAUSE_STATE;

            m_refOscValue = newRefOscValue;

            // Manual steps add to the delta so the next frequency reading measures its slope over
            // them as well.
            m_refOscValueDelta += refOscDelta;

         } else

         {

            isSuccess = false;

         }

      } else if (m_refOscValue < REF_OSC_VALUE_MAX)

      {

         if (checkPauseState())

         {

            m_state = PAUSE_STATE;

            // Only the part of the step actually taken goes into the delta: at 32000 with step
            // 1000 the delta grows by 767 and the value becomes 32767.
            m_refOscValueDelta += (REF_OSC_VALUE_MAX - m_refOscValue);

            m_refOscValue = REF_OSC_VALUE_MAX;

         } else

         {

            isSuccess = false;

         }

      } else

      {

         m_infoPopup.display(-458852);

         isSuccess = false;

      }

      LOG.exit("validateRefOscValueInc", Boolean.toString(isSuccess));

      return isSuccess;

   }

   /**
    * <P>
    * Validates if new reference oscillator value after negative increment is in range
    * </P>
    *
    * @return <code>true</code> - if new reference oscillator value is valid <code>false</code> - if new reference
    *
    *         oscillator value is invalid
    */
   public boolean validateRefOscValueDec()

   {

      String stringRefOscDelta = m_refOscComboBox.getItemAt(m_refOscComboBox.getSelectedIndex()).toString();

      boolean isSuccess = true;

      LOG.enter("validateRefOscValueDec");

      // Validate against lower limit

      int refOscDelta = Integer.parseInt(stringRefOscDelta);

      // Mirrors the increment: a result above the minimum is applied, one reaching or passing it
      // is clamped, and a value already at the minimum is refused.
      int newRefOscValue = m_refOscValue - refOscDelta;

      if (newRefOscValue > REF_OSC_VALUE_MIN)

      {

         if (checkPauseState())

         {

            m_state = PAUSE_STATE;

            m_refOscValue = newRefOscValue;

            // Subtracting keeps the delta signed, so manual steps down count as negative steps for
            // the slope.
            m_refOscValueDelta -= refOscDelta;

         } else

         {

            isSuccess = false;

         }

      } else if ((newRefOscValue <= REF_OSC_VALUE_MIN) && (m_refOscValue > REF_OSC_VALUE_MIN))

      {

         if (checkPauseState())

         {

            m_state = PAUSE_STATE;

            // Adds the negative part actually taken: at -32000 with step 1000 the delta falls by
            // 768 and the value becomes -32768.
            m_refOscValueDelta += (REF_OSC_VALUE_MIN - m_refOscValue);

            m_refOscValue = REF_OSC_VALUE_MIN;

         } else

         {

            isSuccess = false;

         }

      } else

      {

         m_infoPopup.display(-458853);

         isSuccess = false;

      }

      LOG.exit("validateRefOscValueDec", Boolean.toString(isSuccess));

      return isSuccess;

   }

   /**
    * <P>
    * Updates reference oscillator value from device
    * </P>
    *
    * @param errCode
    *           Error code returned from device
    */
   public void updateRefOscValue(int errCode)

   {

      // Align state returns for every code, so the next change is allowed; m_refOscValue keeps its
      // changed value in all branches.
      m_state = ALIGN_STATE;

      LOG.enter("updateRefOscValue", new Object[]

      { Integer.toString(errCode) });

      if (errCode == 0)

      {

         updateRefOscValueBar();

      } else if (errCode == -131087)

      {

         m_progressBar.setStringPainted(true);

         m_progressBar.setString("Timeout Occurred, please check connection");

         m_errorPopup.display(errCode);

      } else

      {

         m_errorPopup.display(-458856);

      }

      LOG.exit("updateRefOscValue");

   }

   /**
    * <P>
    * Updates reference oscillator value bar
    * </P>
    */
   public void updateRefOscValueBar()

   {

      LOG.enter("updateRefOscValueBar");

      m_progressBar.setStringPainted(true);

      // The bar shows the number as text and fills in proportion to its place within
      // -32768..32767.
      m_progressBar.setString("" + m_refOscValue);

      m_progressBar.setValue(m_refOscValue);

      LOG.exit("updateRefOscValueBar");

   }

   /**
    * <P>
    * Handles save button from device
    * </P>
    *
    * @param errCode
    *           Error code returned from device
    */
   public void handleSaveBtn(int errCode)

   {

      LOG.enter("handleSaveBtn", new Object[]

      { Integer.toString(errCode) });

      if (errCode == -131087)

      {

         m_progressBar.setStringPainted(true);

         m_progressBar.setString("Timeout Occurred, please check connection");

         m_errorPopup.display(errCode);

      } else if (errCode == 0)

      {

         // Only a success reply clears the pending flag; after a timeout or other error it stays
         // set, so saveValueCheck asks again.
         m_valueChanged = false;

      } else

      {

         m_errorPopup.display(-458857);

      }

      LOG.exit("handleSaveBtn");

   }

   /**
    * <P>
    * Handles abort button from device
    * </P>
    *
    * @param errCode
    *           Error code returned from device
    */
   public void handleAbortBtn(int errCode)

   {

      LOG.enter("handleAbortBtn", new Object[]

      { Integer.toString(errCode) });

      // A timeout hides the dialog but leaves the pending flag set, success clears the flag and
      // hides, and any other error keeps the dialog open.
      if (errCode == -131087)

      {

         m_errorPopup.display(errCode);

         m_window.setVisible(false);

      } else if (errCode == 0)

      {

         // Clearing the flag also ends the polling loop in the window-closing handler.
         m_valueChanged = false;

         m_window.setVisible(false);

      } else

      {

         m_errorPopup.display(-458858);

      }

      LOG.exit("handleAbortBtn");

   }

   /**
    * <P>
    * Checks the state of the screen (Align or Pause)
    * </P>
    *
    * @return <code>true</code> - if the screen is in Align State <code>false</code> - if the screen is in Pause State
    */
   public boolean checkPauseState()

   {

      boolean isSuccess = true;

      LOG.enter("checkPauseState");

      // Returns true in align state, so callers read true as permission to make a change.
      if (m_state == PAUSE_STATE)

      {

         isSuccess = false;

      }

      LOG.exit("checkPauseState", Boolean.toString(isSuccess));

      return isSuccess;

   }

   /**
    * <P>
    * Checks if the reference oscillator value has been updated, offering to save it.
    * </P>
    *
    * @return <code>true</code> - if no save was triggered <code>false</code> - if the value was saved or the
    *         external reference mode check failed
    */
   public boolean saveValueCheck()

   {

      boolean isSuccess = true;

      int button = 0;

      LOG.enter("saveValueCheck");

      // The mode check is skipped while the window-closing handler runs, because that handler has
      // already made it; otherwise a declined warning or an active glass pane returns false at
      // once.
      if (m_Xclose == false && validateDeviceSetExtRefMode() == false)
         return false;

      if (m_valueChanged == true)

      {

         m_confirmPopup.display(-458860);

         // If confirmed, the save button's actions run through doClick, the dialog is hidden and
         // false is returned; if declined, true is returned with the flag still set.
         if (m_confirmPopup.getStatus() == true)

         {

            m_saveBtn.doClick();

            m_window.setVisible(false);

            isSuccess = false;

         }

      }

      LOG.exit("saveValueCheck", Boolean.toString(isSuccess));

      return isSuccess;

   }

   /**
    * Hides the dialog whatever the argument, without the mode check that closeScreen() depends on.
    */
   @Override
   public void closeScreen(boolean result)

   {

      LOG.enter("closeScreen", new Object[]

      { Boolean.toString(result) });

      m_window.setVisible(false);

      LOG.exit("closeScreen");

   }

   /**
    * Starting only resets the screen through initialize; the device values are filled in by the
    * handle methods.
    */
   @Override
   public void startScreen()

   {

      LOG.enter("startScreen");

      initialize();

      LOG.exit("startScreen");

   }

   /**
    * Covers the dialog while a mode write is pending. While shown, it receives the dialog's mouse
    * events and forwards them to the component underneath only when not active, so an active pane
    * swallows clicks.
    */
   private class GlassPane extends JComponent

   {

      private static final long serialVersionUID = -1216615652762609867L;

      private Container contentPane;

      private boolean active;

      public GlassPane(Container pane)

      {

         contentPane = pane;

         GlassPaneMouseListener listener = new GlassPaneMouseListener();

         addMouseListener(listener);

         addMouseMotionListener(listener);
      }

      public void activate(boolean active)

      {

         // The flag and the visibility are set together, so an active pane is always shown and an
         // inactive one hidden.
         this.active = active;

         setVisible(active);

      }

      // Redispatch mouse events to the actual content pane unless we are disabled

      private class GlassPaneMouseListener extends MouseInputAdapter

      {

         @Override
         public void mouseMoved(MouseEvent e)

         {

            redispatchMouseEvent(e);

         }

         @Override
         public void mouseDragged(MouseEvent e)

         {

            redispatchMouseEvent(e);

         }

         @Override
         public void mouseClicked(MouseEvent e)

         {

            redispatchMouseEvent(e);

         }

         @Override
         public void mouseEntered(MouseEvent e)

         {

            redispatchMouseEvent(e);

         }

         @Override
         public void mouseExited(MouseEvent e)

         {

            redispatchMouseEvent(e);

         }

         @Override
         public void mousePressed(MouseEvent e)

         {

            redispatchMouseEvent(e);

         }

         @Override
         public void mouseReleased(MouseEvent e)

         {

            redispatchMouseEvent(e);

         }

         private void redispatchMouseEvent(MouseEvent e)

         {

            if (!active)

            {

               Point glassPanePoint = e.getPoint();

               // The event point is converted into content-pane coordinates to find the target;
               // points above the content pane's top edge are dropped.
               Point containerPoint = SwingUtilities.convertPoint(GlassPane.this, glassPanePoint, contentPane);

               if (containerPoint.y >= 0)

               {

                  // The event is rebuilt with the target as its source and coordinates relative to
                  // it, keeping its id, time, modifiers, click count and popup flag.
                  Component component = SwingUtilities.getDeepestComponentAt(contentPane, containerPoint.x,
                     containerPoint.y);

                  if (component != null)

                  {

                     Point componentPoint = SwingUtilities.convertPoint(GlassPane.this, glassPanePoint, component);

                     component.dispatchEvent(new MouseEvent(component, e.getID(), e.getWhen(), e.getModifiers(),
                        componentPoint.x, componentPoint.y, e.getClickCount(), e.isPopupTrigger()));

                  }

               }

            }

         }

      }

   }

   /**
    * Undoes what setExtRefMode set up: hides the glass pane and restores the default cursor; it
    * runs on the event thread, directly or through invokeLater.
    */
   private class ReleaseWindow implements Runnable

   {

      @Override
      public void run()

      {

         glassPane.activate(false);

         m_window.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

      }

   }

   /**
    * The two port modes, each with the text exchanged with the device. Only INPUT is preferred; a
    * device in OUTPUT mode makes closing ask for confirmation.
    */
   public static enum ExternalRefMode

   {

      INPUT("INPUT", true), OUTPUT("OUTPUT", false);

      /**
       * Maps device text to mode and is filled once by the static block; lookups need an exact,
       * case-sensitive match.
       */
      private static final Map<String, ExternalRefMode> FROM_STRING_TO_ENUM = new HashMap<String, ExternalRefMode>();

      static

      {

         for (ExternalRefMode mode : values())

         {

            FROM_STRING_TO_ENUM.put(mode.value, mode);

         }

      }

      private String value;

      private boolean preferred;

      private ExternalRefMode(String value, boolean preferred)

      {

         this.value = value;

         this.preferred = preferred;

      }

      @Override
      public String toString()

      {

         // The device text, which is also what the combo box shows and what setExtRefMode sends.
         return value;

      }

      private boolean isPreferred()

      {

         return preferred;

      }

      public static ExternalRefMode fromString(String string)

      {

         // Unknown or null text yields null, which handleExtRefMode reports as a read error.
         return FROM_STRING_TO_ENUM.get(string);

      }

   }

   /**
    * Update ext. ref. port mode in related GUI components
    *
    * @param errCode
    *           The error code return from device for getting current external reference mode
    * @param refMode
    *           Current external frequency reference mode
    */
   public void handleExtRefMode(int errCode, String refMode)

   {

      // Success needs both a zero code and a string matching a mode's text exactly.
      if (errCode == 0 && refMode != null)

      {

         ExternalRefMode mode = ExternalRefMode.fromString(refMode);

         if (mode != null)

         {

            // deviceMode is set on the calling thread, while the combo box is touched only on the
            // event thread.
            deviceMode = mode;
            if (SwingUtilities.isEventDispatchThread())

            {

               modeComboBox.setSelectedItem(deviceMode);

            } else

            {

               SwingUtilities.invokeLater(new Runnable()

               {

                  @Override
                  public void run()

                  {

                     modeComboBox.setSelectedItem(deviceMode);

                  }

               });

            }

         } else

         {

            LOG.error("Unable to get External Frequency Reference Port from device - command returns: " + refMode);
            m_errorPopup.display(-458864);

         }

      } else

      {

         // Timeouts are logged as warnings and shown with their own code; other failures use the
         // general read error.
         if (errCode == -131087)

         {

            LOG.warn("Unable to get External Frequency Reference Port from device - time out occurred");
            m_errorPopup.display(errCode);

         } else

         {

            LOG.error("Unable to get External Frequency Reference Port from device - error code: " + errCode);
            m_errorPopup.display(-458864);

         }

      }

   }

   /**
    * Compares the last stored selected with the selected item in GUI combo box for an external reference
    *
    * @return <code>true</code> if the last selected and the selected item are same
    */
   public boolean compareWithLastSelected()

   {

      // With no known device mode, the selection is treated as unchanged.
      if (deviceMode == null)

      {

         return true;

      }

      ExternalRefMode selected = (ExternalRefMode) modeComboBox.getSelectedItem();
      // Example: device OUTPUT and combo INPUT stores INPUT as lastSelectedMode and returns false.
      if (selected.equals(deviceMode) == false)

      {

         lastSelectedMode = selected;
         return false;

      }

      return true;

   }

   public Object[] setExtRefMode()

   {

      // Blocks the dialog until updateExtRefMode releases it; lastSelectedMode must already be set
      // by compareWithLastSelected, since initialize clears it to null.
      glassPane.activate(true);

      m_window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      return new String[]

      { lastSelectedMode.toString() };

   }

   public void updateExtRefMode(int errCode)

   {

      if (errCode == 0)

      {

         // On success the written mode becomes the device mode, so a later compareWithLastSelected
         // sees no difference.
         deviceMode = lastSelectedMode;
         if (SwingUtilities.isEventDispatchThread())

         {

            new ReleaseWindow().run();

         } else

         {

            SwingUtilities.invokeLater(new ReleaseWindow());

         }

      } else

      {

         LOG.error("Unable to set External Frequency Reference Port to the device - error code: "
                  + (errCode == -131087 ? "timeout" : errCode));
         // A timeout keeps its own code and any other failure gets the general write error; the
         // release runs on the event thread either way.
         int error = errCode == -131087 ? errCode : -458865;
         if (SwingUtilities.isEventDispatchThread())

         {

            new ReleaseWindowWithError(error).run();

         } else

         {

            SwingUtilities.invokeLater(new ReleaseWindowWithError(error));

         }

      }

   }

   /**
    * Used on failure: it puts the combo box back to the mode the device still has, releases the
    * dialog, and only then shows the error popup.
    */
   private class ReleaseWindowWithError extends ReleaseWindow

   {

      private int errorCode;

      ReleaseWindowWithError(int errorCode)

      {

         this.errorCode = errorCode;

      }

      @Override
      public void run()

      {

         modeComboBox.setSelectedItem(deviceMode);
         super.run();
         m_errorPopup.display(errorCode);

      }

   }

   private boolean validateDeviceSetExtRefMode()

   {

      // An active glass pane means a mode write is pending, so closing is refused.
      if (glassPane.active)

      {

         LOG.warn("Glass pane is still active.");
         shouldCloseScreen = false;
         return false;

      }

      // Only a known, non-preferred mode asks for confirmation; a null mode or INPUT passes at
      // once.
      if (deviceMode != null && !deviceMode.isPreferred())

      {

         String[] options = new String[]

         { GO_ON_BUTTON_LABEL, GO_BACK_BUTTON_LABEL };
         String messageString = Popup.getMessageString(-458863);
         final String title = Translator.defaultTranslate(0, "Warning");
         // Back is the default option. The dialog returns 0 for OK, 1 for Back and -1 when the
         // dialog itself is closed, so only OK allows closing.
         int n = JOptionPane.showOptionDialog(m_window, messageString, title, JOptionPane.YES_NO_OPTION,
            JOptionPane.WARNING_MESSAGE, null, options, options[1]);
         // The result is both stored for closeScreen() and returned.
         return (shouldCloseScreen = (n == 0));

      } else

      {

         shouldCloseScreen = true;
         return true;

      }

   }

   /**
    * Handles the dialog's close box, applying the same mode check as closeScreen() before hiding.
    */
   class CloseScreenWindowHandler extends WindowAdapter

   {

      /**
       * Handles the window closing event for the reference oscillator screen
       */
      @Override
      public void windowClosing(WindowEvent e)

      {

         // only allow close once the external reference mode has been confirmed
         if(validateDeviceSetExtRefMode() == false) {
            return;
         }

         // Set so that saveValueCheck skips a second mode check while the cancel action runs.
         m_Xclose = true;

         if(m_valueChanged)

         {

            // With a pending value, cancel is clicked and the flag is polled up to 100 times at
            // 100 ms, about 10 seconds at most, waiting for a reply to clear it; the window hides
            // afterwards either way.
            int count = 100;

            m_cancelBtn.doClick();

            while(m_valueChanged && count > 0)

            {

               count--;

               try

               {

                  Thread.sleep(100);

               }

               catch(Exception exception)

               {

                  LOG.error("windowClosing", exception);

               }

            }

         }

         // hide window
         ((JDialog)e.getSource()).hide();

         // Cleared afterwards so that later saveValueCheck calls make the mode check again.
         m_Xclose = false;

      }

   }

}
