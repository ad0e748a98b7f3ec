/*
 * Tests the translated views that a loaded model returns for the ChannelConfiguration, Repeaters
 * and Wildcards windows. view writes one archive with 16 channel records, PL/DPL and NAC tables
 * holding 14 and 8 rows per channel, 28 repeater records and a wildcard window. Each field is
 * valued "<record>:<name>" or "shared:<name>", so every asserted value shows which source record
 * or shared field it came from. Fields can be omitted and repeater 5's transmit frequency
 * replaced, which lets tests check dropped fields and the comparison of two codeplugs. A separate
 * test builds a short source to check that channels, rows and repeaters past its end come out
 * empty.
 */
package css.core.cplconverter.cpl.model.translator;

import static css.core.cplconverter.cpl.model.Codeplugs.archive;
import static css.core.cplconverter.cpl.model.Codeplugs.field;
import static css.core.cplconverter.cpl.model.Codeplugs.load;
import static css.core.cplconverter.cpl.model.Codeplugs.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import css.core.cplconverter.cpl.model.TreeItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TranslatedViewsTest {

  /**
   * Field names written into each of the 16 Channels records.
   */
  private static final List<String> CHANNEL_FIELDS = Arrays.asList("convBRMCRowStatus",
          "convBRMCPersonalityOperation", "convBRMCPersonalityDescription", "convBRMCTxFrequency",
          "convBRMCTxIdleFrequency", "convBRMCRxFrequency", "convBRMCExciterTxModType",
          "convBRMCTxRatedDeviation", "convBRMCRxChannelBandwidth", "convBRMCPlDeviation",
          "convBRMCTxPowerOut", "convBRMCTxPwrLvlBattBck", "convBRMCTxPowerOutForLSM",
          "convBRMCTxPwrLvlBattBckForLSM", "ENHANCED_PRIORITY_FIELD", "convBRMCAstroRepeatStatus",
          "convBRMCAstroToWirelineStatus", "convBRMCAnalogRxActivation", "convBRMCAnalogRptrActivation",
          "convBRMCAnalogRptrHoldIn", "convBRMCAnalogRptrBoostStatus", "convBRMCCsqTransition",
          "convBRMCBsiStatus", "convBRMCBsiID", "convBRMCBsiTimer", "convBRMCBsiOTWLStatus",
          "convBRMCPhonePatchStatus", "convBRMCInfraTimeoutTimerStatus", "convBRMCInfraTimeoutTimer",
          "convBRMCRepTimeoutTimerStatus", "convBRMCRepTimeoutTimer", "convBRMCRepHangTimeConfig",
          "convBRMCRepHangTime", "convBRMCLocalTimeoutTimerStatus", "convBRMCLocalTimeoutTimer",
          "convBRMCPhonePatchTimerStatus", "convBRMCPhonePatchTimer", "convBRMCHoldOffTimerStatus",
          "convBRMCHoldOffTimer", "convBRMCAlarmTonesOverAirStatus", "convBRMCAlarmTonesOverWLStatus",
          "convBRMCPreEmphasisStatus", "convBRMCDeEmphasisStatus", "convBRMCHighPassFilterStatus",
          "convBRMCCompanderStatus", "convBRMCNoiseCancellerStatus", "convBRMCMRAConfig",
          "convBRMCReceiverThreTimer", "convBRMCMultiPL", "convBRMCTransmitLastRxPLOperation",
          "convBRMCRxPLExpTimer", "convBRMCRxNacOperation", "convBRMCTransmitLastRxNacOperation",
          "convBRMCRxNacExpTimer");

  /**
   * Fields that stand directly in ChannelConfiguration, written once for all channels. The
   * frequencies group interleaves them with each channel's own fields.
   */
  private static final List<String> CHANNEL_SHARED = Arrays.asList("brExciterTxMaxFreq",
          "brExciterTxMinFreq", "brReceiverRxMaxFreq", "brReceiverRxMinFreq", "brPwrAmpTxPwrOutMax",
          "brPwrAmpTxPwrOutMin", "brPwrAmpLSMTxPwrOutMax", "brPwrAmpLSMTxPwrOutMin");

  /**
   * Cells of one PL/DPL row; with 14 rows per channel there are 16 * 14 = 224 records.
   */
  private static final List<String> PL_DPL_CELLS = Arrays.asList("convBRPLRowStatus",
          "convBRMCRxSquelchType", "convBRMCRxSquelchCode", "convBRMCTxSquelchType",
          "convBRMCTxSquelchCode", "convBRMCUserAccess");

  /**
   * Cells of one NAC row; with 8 rows per channel there are 16 * 8 = 128 records.
   */
  private static final List<String> NAC_CELLS = Arrays.asList("convBRMCNACRowStatus", "convBRMCRxNAC",
          "convBRMCTxNAC");

  /**
   * Fields of each of the 28 repeater records in Repeaters/List.
   */
  private static final List<String> REPEATER_FIELDS = Arrays.asList("trunkBR3600MCTxFrequency",
          "trunkBR3600MCRxFrequency", "irBR3600MCTxOTAChannel", "irBR3600MCRxOTAChannel",
          "irBR3600MCCallSign", "irBR3600MCControlChannelRank", "trunkBR3600MCFailsoftModulation",
          "irBR3600MCSecureCapability", "irBR3600MCDFBCapability", "irBR3600MCDispatchCapability",
          "irBR3600MCBSICapability", "irBR3600MCControlChannelCapability", "irBR3600MCFailsoftCapability",
          "irBR3600MCProtectCapability", "irBR3600MCSubBandCapability", "trunkBR3600MCChannelOperation",
          "trunkBR3600MCTxRatedDev", "trunkBR3600MCAnalogRptrBoost", "trunkBR3600MCRxChanBw",
          "trunkBR3600MCCompander", "trunkBR3600MCNoiseCanceller", "trunkBR3600MCTxPowerOut",
          "trunkBR3600MCTxPwrLvlBattBck");

  /**
   * Fields of the Repeaters window itself; every repeater is expected to show the same value for
   * them.
   */
  private static final List<String> REPEATER_SHARED = Arrays.asList("brExciterTxMaxFreq",
          "brExciterTxMinFreq", "brReceiverRxMaxFreq", "brReceiverRxMinFreq", "brPwrAmpFMTxPwrOutMax",
          "brPwrAmpFMTxPwrOutMin");

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Fields named in the list, each valued "<entry>:<name>", less the omitted ones.
   */
  private static String fields(List<String> names, Object entry, List<String> omitted) {
    StringBuilder ret = new StringBuilder();
    for (String name : names) {
      // view passes the same omitted list to every call, so an omitted name vanishes from all
      // records and from the shared fields at once.
      if (!omitted.contains(name)) {
        ret.append(field(name, entry + ":" + name));
      }
    }
    return ret.toString();
  }

  private static String records(String name, int count, List<String> names, List<String> omitted) {
    List<String> ret = new ArrayList<String>();
    // Records are numbered from 1, matching the keys the views read, so channel_3 reads Channels
    // record 3.
    for (int i = 1; i <= count; i++) {
      ret.add(window(String.valueOf(i), fields(names, i, omitted)));
    }
    return window(name, ret.toArray(new String[0]));
  }

  private TreeItem view(String windowName, int repeater5, String... omitted) throws Exception {
    List<String> omit = Arrays.asList(omitted);
    // Only repeater 5 changes, in both its actual and its internal value attributes. The pattern
    // starts with a quote, and records 15 and 25 have a digit rather than a quote before "5:", so
    // they never match.
    String repeaters = records("List", 28, REPEATER_FIELDS, omit).replace("\"5:trunkBR3600MCTxFrequency",
            "\"" + repeater5 + ":trunkBR3600MCTxFrequency");
    // Metadata names all three windows, so each view gets its "<name> view" display name.
    // convBRStartupPersonality is a plain ChannelConfiguration field, which the test expects in
    // stable_group.
    return load(archive(folder.newFolder(), "site.cpl",
            new String[] {"ChannelConfiguration", "Repeaters", "Wildcards"},
            window("ChannelConfiguration", field("convBRStartupPersonality", "2"),
                    fields(CHANNEL_SHARED, "shared", omit), records("Channels", 16, CHANNEL_FIELDS, omit),
                    records("PlDplTable", 16 * 14, PL_DPL_CELLS, omit),
                    records("NacTable", 16 * 8, NAC_CELLS, omit)),
            window("Repeaters", fields(REPEATER_SHARED, "shared", omit), repeaters),
            window("Wildcards", field("wildcard", "x")))).getChildItems().get(windowName);
  }

  /**
   * Follows the keys one level at a time. A missing key yields null, and the next step then throws
   * a NullPointerException.
   */
  private static TreeItem child(TreeItem item, String... path) {
    for (String key : path) {
      item = item.getChildItems().get(key);
    }
    return item;
  }

  private static List<Object> keys(TreeItem item) {
    return Arrays.asList(item.getChildItems().keySet().toArray());
  }

  @Test
  public void channelConfigurationView() throws Exception {
    TreeItem view = view("ChannelConfiguration", 5);
    assertEquals("ChannelConfiguration view", view.getName());
    assertEquals(Arrays.asList("stable_group", "channels_group"), keys(view));
    assertEquals("2", child(view, "stable_group", "convBRStartupPersonality").getValue());
    assertEquals(16, view.getChildItems().get("channels_group").getChildItems().size());

    TreeItem channel = child(view, "channels_group", "channel_3");
    assertEquals("Channel", channel.getLabel());
    assertEquals(Arrays.asList("TAB_RFPARAM", "TAB_KEYUPCTRL", "TAB_TIMOUTS", "TAB_FILTERS", "TAB_PLDPL",
            "TAB_ASTRONAC"), keys(channel));
    TreeItem frequencies = child(channel, "TAB_RFPARAM", "FREQUENCIES");
    assertEquals("Frequencies", frequencies.getName());
    assertEquals(Arrays.asList("brExciterTxMaxFreq", "convBRMCTxFrequency", "convBRMCTxIdleFrequency",
            "brExciterTxMinFreq", "brReceiverRxMaxFreq", "convBRMCRxFrequency", "brReceiverRxMinFreq"),
            keys(frequencies));
    // Channel 3 reads its own record, while the shared Max field shows the window's value.
    assertEquals("3:convBRMCTxFrequency", child(frequencies, "convBRMCTxFrequency").getValue());
    assertEquals("shared:brExciterTxMaxFreq", child(frequencies, "brExciterTxMaxFreq").getValue());
    assertEquals("3:ENHANCED_PRIORITY_FIELD",
            child(channel, "TAB_KEYUPCTRL", "PRIORITIES", "ENHANCED_PRIORITY_FIELD").getValue());

    // Table rows are numbered on across channels: channel 3 starts at PL/DPL row 29 and NAC row 17.
    TreeItem plDpl = child(channel, "TAB_PLDPL", "MULTINACTABLEPLDPL");
    assertEquals(14, plDpl.getChildItems().size());
    assertEquals(PL_DPL_CELLS, keys(child(plDpl, "3_row_1")));
    assertEquals("29:convBRMCRxSquelchCode", child(plDpl, "3_row_1", "convBRMCRxSquelchCode").getValue());
    // Channel c owns PL/DPL records 14 * (c - 1) + 1 to 14 * c, so row 14 of channel 3 is 28 + 14
    // = 42.
    assertEquals("42:convBRPLRowStatus", child(plDpl, "3_row_14", "convBRPLRowStatus").getValue());
    TreeItem nac = child(channel, "TAB_ASTRONAC", "MULTINACTABLEASTRONAC");
    assertEquals(8, nac.getChildItems().size());
    // NAC rows run 8 per channel, so row 1 of channel 3 is 2 * 8 + 1 = 17.
    assertEquals("17:convBRMCRxNAC", child(nac, "3_row_1", "convBRMCRxNAC").getValue());
  }

  @Test
  public void whatTheCodeplugLacksIsDroppedButThePttPriorityStays() throws Exception {
    // One shared field, one table cell and the priority field are omitted. Missing source fields
    // should drop out of their groups, except the PTT priority, which stays.
    TreeItem channel = child(view("ChannelConfiguration", 5, "brExciterTxMinFreq", "convBRMCUserAccess",
            "ENHANCED_PRIORITY_FIELD"), "channels_group", "channel_2");
    TreeItem frequencies = child(channel, "TAB_RFPARAM", "FREQUENCIES");
    assertFalse(frequencies.getChildItems().containsKey("brExciterTxMinFreq"));
    // Seven frequency fields, less the omitted one.
    assertEquals(6, frequencies.getChildItems().size());
    // Five of the six cells remain, in their original order.
    assertEquals(PL_DPL_CELLS.subList(0, 5), keys(child(channel, "TAB_PLDPL", "MULTINACTABLEPLDPL", "2_row_1")));
    TreeItem priority = child(channel, "TAB_KEYUPCTRL", "PRIORITIES", "ENHANCED_PRIORITY_FIELD");
    // With no source field, the priority still shows its key as its name but has a null value.
    assertEquals("ENHANCED_PRIORITY_FIELD", priority.getName());
    assertNull(priority.getValue());
  }

  @Test
  public void aShortSourceLeavesChannelsRowsAndRepeatersEmpty() throws Exception {
    List<String> none = new ArrayList<String>();
    // The source has only 2 channels, the 14 PL/DPL and 8 NAC rows of channel 1, 2 repeaters and
    // no shared fields.
    TreeItem model = load(archive(folder.newFolder(), "short.cpl", new String[] {"ChannelConfiguration", "Repeaters"},
            window("ChannelConfiguration", records("Channels", 2, CHANNEL_FIELDS, none),
                    records("PlDplTable", 14, PL_DPL_CELLS, none), records("NacTable", 8, NAC_CELLS, none)),
            window("Repeaters", records("List", 2, REPEATER_FIELDS, none))));
    // Channel 3 has no record, so its groups exist but are empty. Its first rows, records 29 and
    // 17, are beyond the short tables too.
    TreeItem channel = child(model, "ChannelConfiguration", "channels_group", "channel_3");
    assertEquals(0, child(channel, "TAB_RFPARAM", "FREQUENCIES").getChildItems().size());
    assertEquals(0, child(channel, "TAB_PLDPL", "MULTINACTABLEPLDPL", "3_row_1").getChildItems().size());
    assertEquals(0, child(channel, "TAB_ASTRONAC", "MULTINACTABLEASTRONAC", "3_row_1").getChildItems().size());
    // Channel 2 still reads its own record.
    assertEquals("2:convBRMCTxFrequency",
            child(model, "ChannelConfiguration", "channels_group", "channel_2", "TAB_RFPARAM", "FREQUENCIES",
                    "convBRMCTxFrequency").getValue());
    // Repeater 3 lies past the two source records, so its group is empty.
    assertEquals(0, child(model, "Repeaters", "repeater_number", "repeater_3", "BASIC", "FREQUENCIES")
            .getChildItems().size());
  }

  @Test
  public void repeaterView() throws Exception {
    TreeItem view = view("Repeaters", 5);
    assertEquals("Repeaters view", view.getName());
    TreeItem repeaters = child(view, "repeater_number");
    // There are 28 repeaters, keyed repeater_1 to repeater_28 and named by their number.
    assertEquals(28, repeaters.getChildItems().size());
    TreeItem repeater = child(repeaters, "repeater_5");
    assertEquals("Repeater", repeater.getLabel());
    assertEquals("5", repeater.getName());
    assertEquals(Arrays.asList("BASIC", "ADVANCED"), keys(repeater));
    assertEquals(Arrays.asList("FREQUENCIES", "CAPABILTIES"), keys(child(repeater, "BASIC")));
    assertEquals("5:irBR3600MCCallSign", child(repeater, "BASIC", "CAPABILTIES", "irBR3600MCCallSign").getValue());
    assertEquals("5:trunkBR3600MCTxPowerOut",
            child(repeater, "ADVANCED", "TXPOWEROUT", "trunkBR3600MCTxPowerOut").getValue());
    // The _MAX and _MIN fields are the window's own, the same in every repeater.
    for (String repeaterKey : Arrays.asList("repeater_1", "repeater_28")) {
      assertEquals("shared:brPwrAmpFMTxPwrOutMin",
              child(repeaters, repeaterKey, "ADVANCED", "TXPOWEROUT", "brPwrAmpFMTxPwrOutMin").getValue());
    }

    // Comparing two codeplugs tells the changed repeater from the others.
    TreeItem changed = child(view("Repeaters", 99), "repeater_number");
    // The second view differs only in repeater 5's transmit frequency, 99 instead of 5, so only
    // repeater 5 should compare unequal.
    assertNotEquals(repeater, child(changed, "repeater_5"));
    assertEquals(child(repeaters, "repeater_4"), child(changed, "repeater_4"));
  }

  @Test
  public void wildcardsView() throws Exception {
    TreeItem view = view("Wildcards", 5);
    assertEquals("Wildcards view", view.getName());
    // The wildcard view holds a single entry, valued [DATA] rather than the window's field value
    // x.
    assertEquals(Arrays.asList("wildcards_overlall"), keys(view));
    assertEquals("[DATA]", child(view, "wildcards_overlall").getValue());
  }
}
