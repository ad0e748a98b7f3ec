/*
 * Tests ConfigWindowDataModel and its ConfigurationLoader against small archives that Codeplugs
 * writes into a temporary folder. The tests cover progress reporting and cancellation, the device
 * type and version read from archive.properties, refusal of missing input, browsing and find
 * through the tree, and equality of models by content. The shared codeplug has two windows,
 * General and Alarms, and each holds records named 1 and 2. Because a record name occurs in both
 * windows, the tests can check which record find returns with and without a listener.
 */
package css.core.cplconverter.cpl.model;

import static css.core.cplconverter.cpl.model.Codeplugs.archive;
import static css.core.cplconverter.cpl.model.Codeplugs.field;
import static css.core.cplconverter.cpl.model.Codeplugs.load;
import static css.core.cplconverter.cpl.model.Codeplugs.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import css.core.cplconverter.cpl.LoadingModelException;
import css.core.cplconverter.cpl.model.ConfigWindowDataModel.ConfigurationLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigWindowDataModelTest {

  private static final String[] METADATA = {"General", "Alarms"};

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Only siteId and the actual field name of the second alarm record vary, so a test can change a
   * value alone or a display name alone and compare the resulting models.
   */
  private File codeplug(String siteId, String alarmFieldName) throws Exception {
    return archive(folder.newFolder(), "site.cpl", METADATA,
            window("General", field("siteId", siteId), window("Records",
                    window("1", field("level", "low")), window("2", field("level", "high")))),
            window("Alarms", window("1", field("tone", "on")),
                    window("2", "<Fields actualFieldName=\"" + alarmFieldName
                            + "\" actualFieldValue=\"5\" internalFieldName=\"alarmLevel\""
                            + " internalFieldValue=\"5\"/>")));
  }

  @Test
  public void loadsTheWindowsOfParamXmlLinkedToTheirMetadata() throws Exception {
    File archive = codeplug("7", "Alarm level");
    ConfigurationLoader loader = new ConfigurationLoader(archive.getPath())
            .setTemporaryDirectory(folder.newFolder().getPath());
    final AtomicInteger steps = new AtomicInteger();
    // The listener counts each step and always answers true, so the load runs to the end.
    loader.addProgressListener(() -> steps.incrementAndGet() > 0);

    ConfigWindowDataModel model = loader.load();

    // The load must call the listener exactly getNumberOfSteps times.
    assertEquals(loader.getNumberOfSteps(), steps.get());
    assertEquals(Arrays.asList("General", "Alarms"), Arrays.asList(model.getChildItems().keySet().toArray()));
    // Display names come from the objects/<name>.xml metadata entries, which Codeplugs writes as
    // "<name> view".
    assertEquals("General view", model.getChildItems().get("General").getName());
    assertEquals("Alarms view", model.getChildItems().get("Alarms").getName());
    // The model's value is the device type and its name is the metadata version, both taken from
    // archive.properties.
    assertEquals(Codeplugs.DEVICE_TYPE, model.getValue());
    assertEquals(Codeplugs.VERSION, model.getName());
    assertEquals(archive.getPath(), model.getCodeplugPath());
  }

  @Test
  public void readsTheArchivePropertiesAnewWhereAnEarlierCodeplugOfTheSameNameLeftItsOwn() throws Exception {
    // A stale archive.properties with other values is placed in work/<archive name>, the directory
    // the test expects the loader to extract into. The load must still report the new archive's
    // values.
    File archive = codeplug("7", "Alarm level");
    File work = folder.newFolder();
    File leftOver = new File(new File(work, archive.getName()), "archive.properties");
    leftOver.getParentFile().mkdirs();
    Files.write(leftOver.toPath(), "deviceType=GTR 8000\nMetadataVersion=R2020.1\n".getBytes(StandardCharsets.UTF_8));

    ConfigWindowDataModel model = new ConfigurationLoader(archive.getPath())
            .setTemporaryDirectory(work.getPath()).load();
    assertEquals(Codeplugs.DEVICE_TYPE, model.getValue());
    assertEquals(Codeplugs.VERSION, model.getName());
  }

  @Test
  public void readsTheVersionWithoutLoading() throws Exception {
    File archive = codeplug("7", "Alarm level");
    // The version can be read without a load.
    assertEquals(Codeplugs.VERSION, new ConfigurationLoader(archive.getPath())
            .setTemporaryDirectory(folder.newFolder().getPath()).getDeviceVersion());
  }

  @Test
  public void refusesAMissingPathFileOrEntry() throws Exception {
    try {
      new ConfigurationLoader(null);
      fail("null path accepted");
    } catch (IllegalArgumentException expected) {
    }
    try {
      new ConfigurationLoader(new File(folder.getRoot(), "none.cpl").getPath()).load();
      fail("missing file accepted");
    } catch (FileNotFoundException expected) {
    }
    try {
      // Passing null windows makes Codeplugs leave out param.xml while still writing the metadata
      // and properties.
      load(archive(folder.newFolder(), "noparam.cpl", METADATA, (String[]) null));
      fail("archive without param.xml accepted");
    } catch (LoadingModelException expected) {
      assertTrue(expected.getMessage().contains("param.xml"));
    }
  }

  @Test
  public void aListenerThatCancelsStopsTheLoad() throws Exception {
    ConfigurationLoader loader = new ConfigurationLoader(codeplug("7", "Alarm level").getPath())
            .setTemporaryDirectory(folder.newFolder().getPath());
    // The listener refuses the first step, so load returns null instead of throwing.
    loader.addProgressListener(() -> false);
    assertNull(loader.load());
  }

  @Test
  public void browsesRecordsAndFieldsAndFindsThroughTheTree() throws Exception {
    ConfigWindowDataModel model = load(codeplug("7", "Alarm level"));
    assertEquals("css_027.cpl.diff.model.label.root", model.getLabel());

    TreeItem general = model.getChildItems().get("General");
    assertEquals(Arrays.asList("siteId", "Records"), Arrays.asList(general.getChildItems().keySet().toArray()));
    TreeItem siteId = model.find("siteId");
    assertSame(general.getChildItems().get("siteId"), siteId);
    assertEquals("siteId name", siteId.getName());
    assertEquals("7", siteId.getValue());
    // Each find searches beneath the item it is called on, so the chain walks General, then
    // Records, then record 2, then its level field.
    assertEquals("high", general.find("Records").find("2").find("level").getValue());

    // Without a listener the first record "2" wins; the listener picks the one carrying the field.
    assertNull(model.find("2").find("alarmLevel"));
    TreeItem alarm = model.find("2", item -> item.getChildItems().containsKey("alarmLevel"));
    assertSame(model.getChildItems().get("Alarms").getChildItems().get("2"), alarm);
    // No item is named 3, so find gives null even though this listener accepts everything.
    assertNull(model.find("3", item -> true));
    // A direct child that the listener refuses is not handed back.
    assertNull(model.find("General", item -> item.getChildItems().containsKey("alarmLevel")));
  }

  @Test
  public void comparesCodeplugsByContent() throws Exception {
    ConfigWindowDataModel model = load(codeplug("7", "Alarm level"));
    ConfigWindowDataModel same = load(codeplug("7", "Alarm level"));
    assertEquals(model, same);
    assertEquals(model.hashCode(), same.hashCode());

    // A changed siteId alters only General, so the whole model and its General window differ while
    // Alarms stays equal.
    assertNotEquals(model, load(codeplug("8", "Alarm level")));
    assertNotEquals(model.getChildItems().get("General"), load(codeplug("8", "Alarm level")).getChildItems().get("General"));
    assertEquals(model.getChildItems().get("Alarms"), load(codeplug("8", "Alarm level")).getChildItems().get("Alarms"));
    // A field's displayed name takes no part in the comparison.
    assertEquals(model, load(codeplug("7", "Alarm threshold")));
  }
}
