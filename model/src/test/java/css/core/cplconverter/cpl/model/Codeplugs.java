package css.core.cplconverter.cpl.model;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes codeplug archives for the tests: param.xml, a metadata zip holding objects/<name>.xml,
 * and archive.properties.
 */
public final class Codeplugs {

  public static final String DEVICE_TYPE = "GCP 8000";

  public static final String VERSION = "R2024.1";

  public static String field(String name, Object value) {
    return "<Fields actualFieldName=\"" + name + " name\" actualFieldValue=\"" + value
            + "\" internalFieldName=\"" + name + "\" internalFieldValue=\"" + value + "\"/>";
  }

  public static String window(String internalName, String... content) {
    return "<Window internalName=\"" + internalName + "\">" + String.join("", content) + "</Window>";
  }

  /**
   * Writes dir/name holding param.xml with the given windows (none at all when windows is null)
   * and a display name "<internalName> view" for each window named in metadata.
   */
  public static File archive(File dir, String name, String[] metadata, String... windows)
          throws IOException {
    ByteArrayOutputStream objects = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(objects)) {
      for (String window : metadata) {
        put(zip, "objects/" + window + ".xml", "<FieldsConfiguration name=\"" + window + " view\"/>");
      }
    }
    File archive = new File(dir, name);
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
      if (windows != null) {
        put(zip, "param.xml", "<ConfigWindowData>" + String.join("", windows) + "</ConfigWindowData>");
      }
      zip.putNextEntry(new ZipEntry("SC_metadata_" + VERSION + ".zip"));
      objects.writeTo(zip);
      put(zip, "archive.properties", "deviceType=" + DEVICE_TYPE + "\nMetadataVersion=" + VERSION + "\n");
    }
    return archive;
  }

  /**
   * Loads an archive with its working directory beside it.
   */
  public static ConfigWindowDataModel load(File archive) throws Exception {
    return new ConfigWindowDataModel.ConfigurationLoader(archive.getPath())
            .setTemporaryDirectory(new File(archive.getParentFile(), "work").getPath()).load();
  }

  private static void put(ZipOutputStream zip, String entry, String text) throws IOException {
    zip.putNextEntry(new ZipEntry(entry));
    zip.write(text.getBytes(StandardCharsets.UTF_8));
  }

  private Codeplugs() {}
}
