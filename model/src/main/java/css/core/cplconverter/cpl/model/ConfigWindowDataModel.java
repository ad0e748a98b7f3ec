/*
 * Loads a codeplug archive into a tree model. ConfigurationLoader extracts param.xml and the
 * metadata zip into a temporary directory named after the codeplug file, then unmarshals param.xml
 * into a ConfigWindowDataModel. It then gives each window its field configuration from the
 * metadata "objects" directory and reads the device type and metadata version from
 * archive.properties. The model exposes its windows map as tree children and swaps some windows
 * for translator output; the translators are named in a classpath model.properties file and kept
 * in a static map that load() fills before returning. Callers construct the loader, optionally set
 * the temp directory and listener, then call load().
 */
package css.core.cplconverter.cpl.model;

import css.core.appservices.mas.VersionObj;
import css.core.cplconverter.cpl.Loader;
import css.core.cplconverter.cpl.LoadingModelException;
import css.core.cplconverter.cpl.ModelLoader;
import css.core.cplconverter.cpl.ProgressListener;
import css.core.cplconverter.cpl.model.adapter.InternalWindowAsMapElement;
import css.core.cplconverter.cpl.model.field.FieldsConfiguration;
import css.core.util.ConvertDeviceNameUtilities;
import css.core.util.CssLogger;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.eclipse.persistence.oxm.annotations.XmlPath;

import pnm.util.PnmZip;
import pnm.util.Translator;
import pnm.util.path.PathConstants;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ConfigWindowData")
public class ConfigWindowDataModel extends TreeItemImpl {

  @XmlTransient
  private static final CssLogger LOG = CssLogger.getCssLogger(ConfigWindowDataModel.class);

  /**
   * Shared by all instances and keyed like the windows map; loadModelProperties fills it once and
   * getChildItems reads it, so the map has to be filled before children are requested.
   */
  @XmlTransient
  private static Map<String, TreeItemTranslator> TRANSLATORS;

  @XmlTransient
  private static final String LABEL = "css_027.cpl.diff.model.label.root";

  @XmlTransient
  private String deviceType;

  @XmlTransient
  private String codeplugPath;

  @XmlTransient
  private String version;

  /**
   * XmlPath(".") makes the adapter map the window elements directly under the root element, with
   * keys as the adapter produces them; LinkedHashMap keeps document order, so children come out in
   * that order.
   */
  @XmlPath(".")
  @XmlJavaTypeAdapter(InternalWindowAsMapElement.class)
  private Map<String, InternalWindow> windows = new LinkedHashMap<String, InternalWindow>();

  /**
   * Holds the codeplug path, temp directory and progress listener; every load() and
   * getDeviceVersion() extracts the needed entries again instead of reusing earlier output.
   */
  public static class ConfigurationLoader implements Loader<ConfigWindowDataModel> {

    private static final String WINDOW_TYPES_DIR = "objects";

    private static final String DEVICE_TYPE = "deviceType";

    private static final String METADATA_VERSION = "MetadataVersion";

    private File tmpDir;

    private ProgressListener listener;

    private String codeplugFilePath;

    /**
     * Each constant pairs the file name written into the temp directory with the regex that
     * selects the entry in the codeplug archive; for example, PARAM takes any entry whose name
     * ends in param.xml.
     */
    private enum DataFile {
      PARAM("param.xml", ".*param.xml"), METEDATA("metadata.zip", ".*_metadata_.*.zip"), ARCHIVE(
              "archive.properties", ".*archive.properties");

      private String name;

      private String pattern;

      private DataFile(String name, String pattern) {
        this.name = name;
        this.pattern = pattern;
      }
    }

    public ConfigurationLoader(String codeplugFilePath) {
      this.tmpDir = new File(PathConstants.CSS_TEMPDIR_CHAIN.toString());
      // This default listener keeps every step going, so load() only stops early when the caller
      // supplies a listener that returns false.
      this.listener = new ProgressListener() {

        @Override
        public boolean nextStepReached() {
          return true;
        }
      };

      // Only null is rejected here; whether the file exists is checked later by getFile when
      // extraction starts.
      if (codeplugFilePath == null) {
        throw new IllegalArgumentException("File path is null!");
      }
      this.codeplugFilePath = codeplugFilePath;
    }

    /**
     * Returns this so calls can be chained; the new directory takes effect only for load() or
     * getDeviceVersion() calls made after it.
     */
    public ConfigurationLoader setTemporaryDirectory(String tmpDirPath) {
      if (tmpDirPath == null) {
        throw new IllegalArgumentException("Directory path is null!");
      }
      this.tmpDir = new File(tmpDirPath);
      return this;
    }

    @Override
    public void addProgressListener(ProgressListener listener) {
      // Replaces the listener rather than adding one; null is allowed, and pushProgress then
      // treats every step as continue.
      this.listener = listener;
    }

    @Override
    public String getDeviceVersion() throws FileNotFoundException, IOException,
    LoadingModelException {
      // Extracts only archive.properties, not param.xml or the metadata, and returns null when the
      // MetadataVersion key is absent.
      File codeplugDir = prepareEnv(this.codeplugFilePath);
      return loadProperties(this.codeplugFilePath, codeplugDir).getProperty(METADATA_VERSION);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getNumberOfSteps() {
      // The four steps are two pushProgress calls inside uncompressCodePlug, one per extracted
      // entry, plus the two calls in load().
      return 4;
    }

    @Override
    public ConfigWindowDataModel load() throws FileNotFoundException, JAXBException, IOException,
    LoadingModelException {
      File codeplugDir = uncompressCodePlug(this.codeplugFilePath);
      // The listener's answers during extraction are ignored, so a cancel only takes effect here
      // or after unmarshalling; callers must handle a null result.
      if (!pushProgress()) {
        return null;
      }

      ConfigWindowDataModel ret =
              new ModelLoader<ConfigWindowDataModel>().load(ConfigWindowDataModel.class, new File(
                      codeplugDir, DataFile.PARAM.name));
      if (!pushProgress()) {
        return null;
      }
      // The metadata zip is unpacked into the same directory, so the objects directory is found by
      // searching rather than by a fixed path.
      File metadataDir = findMetadataObjectsDir(codeplugDir, WINDOW_TYPES_DIR);
      // Every window needs a matching <internalName>.xml in the metadata directory, and the first
      // exception aborts the whole load.
      ret.linkFieldsConfig(metadataDir);

      Properties archiveProperties = loadProperties(this.codeplugFilePath, codeplugDir);

      ret.setDeviceType(archiveProperties.getProperty(DEVICE_TYPE));
      ret.setVersion(archiveProperties.getProperty(METADATA_VERSION));
      ret.setCodeplugPath(this.codeplugFilePath);

      // Runs last so the translators are in place before the caller can call getChildItems on the
      // returned model.
      ret.loadModelProperties();

      return ret;
    }

    private boolean pushProgress() {
      if (this.listener != null) {
        return this.listener.nextStepReached();
      }
      return true;
    }

    private File getFile(String path) throws FileNotFoundException {
      if (path == null) {
        throw new IllegalArgumentException("Xml file path is null");
      }

      File file = new File(path);
      if (!file.exists()) {
        throw new FileNotFoundException(path + " file not exist");
      }

      return file;
    }

    /**
     * Searches depth first: a subdirectory's name is checked, then its whole subtree, before the
     * next sibling. For example, if listFiles returns dir/a before dir/objects and dir/a/objects
     * exists, dir/a/objects is returned; the match is case-insensitive.
     */
    private File findMetadataObjectsDir(File dir, final String dirName) {
      File[] subDirs = dir.listFiles(new FileFilter() {

        @Override
        public boolean accept(File pathname) {
          return pathname.isDirectory();
        }
      });

      File ret = null;
      for (File subDir : subDirs) {
        if (subDir.getName().equalsIgnoreCase(dirName)) {
          return subDir;
        }

        ret = findMetadataObjectsDir(subDir, dirName);
        if (ret != null) {
          return ret;
        }
      }
      return null;
    }

    /**
     * Names the working directory after the codeplug's file name only, so /x/radio.cpl maps to
     * <tmpDir>/radio.cpl and two codeplugs with the same file name share it; getFile throws if the
     * codeplug is missing.
     */
    private File prepareEnv(String path) throws FileNotFoundException {
      File dir = new File(tmpDir, getFile(path).getName());
      if (!dir.exists()) {
        dir.mkdirs();
      }
      return dir;
    }

    private Properties loadProperties(String codePlugPath, File codePlugEnvDir)
            throws FileNotFoundException, IOException, LoadingModelException {
      File propFile = new File(codePlugEnvDir, DataFile.ARCHIVE.name);

      // Extracted on every call, so a copy left by an earlier codeplug of the same file name is
      // replaced.
      decompressEntry(codePlugPath, DataFile.ARCHIVE.pattern, propFile.getAbsolutePath());

      // The stream is closed in finally; a failure to close is only logged, so the loaded
      // properties are still returned.
      FileInputStream fis = null;
      Properties ret = new Properties();
      try {
        fis = new FileInputStream(propFile);
        ret.load(fis);
      } finally {
        if (fis != null) {
          try {
            fis.close();
          } catch (IOException e) {
            LOG.warn("Error occurred during closing archive properties file");
          }
        }
      }

      return ret;
    }

    /**
     * Uncompress code plug files to temporary directory
     */
    private File uncompressCodePlug(String codeplugPath) throws FileNotFoundException,
    LoadingModelException {
      // First the param and metadata entries are extracted under their DataFile names, then the
      // metadata zip is unpacked next to them; this is the tree findMetadataObjectsDir later
      // searches.
      File codeplugDir = prepareEnv(codeplugPath);
      String codeplugDirPath = codeplugDir.getAbsolutePath();

      for (DataFile file : EnumSet.of(DataFile.PARAM, DataFile.METEDATA)) {
        decompressEntry(codeplugPath, file.pattern,
                codeplugDirPath + File.separatorChar + file.name);
        // The return value is discarded, so a cancel request here is not acted on until load()
        // calls pushProgress again.
        pushProgress();
      }

      decompress(codeplugDirPath + File.separatorChar + DataFile.METEDATA.name, codeplugDirPath);
      return codeplugDir;
    }

    private void decompressEntry(String zipFilePath, String entryPattern, String decompressedPath)
            throws LoadingModelException {
      // PnmZip reports failure by returning false, which becomes a checked LoadingModelException
      // that aborts load().
      if (!PnmZip.unzipFile(zipFilePath, entryPattern, decompressedPath)) {
        throw new LoadingModelException("Could not decompress entry (pattern: " + entryPattern
                + ") from file " + zipFilePath);
      }
    }

    private void decompress(String zipFilePath, String decompDestPath) throws LoadingModelException {
      if (!PnmZip.unzip(zipFilePath, decompDestPath)) {
        throw new LoadingModelException("Could not decompress from file " + zipFilePath);
      }
    }
  }

  /**
   * Instances come only from unmarshalling param.xml in ConfigurationLoader.load().
   */
  private ConfigWindowDataModel() {}

  @Override
  public String getInternalName() {
    // The root node has no internal name, so it returns null.
    return null;
  }

  @Override
  public Map<String, ? extends TreeItem> getChildItems() {
    // Builds a fresh ordered map on every call; a window whose key has a registered translator is
    // replaced by the translator's result, and any other window is returned as it is.
    Map<String, TreeItem> ret = new LinkedHashMap<String, TreeItem>();

    for (Entry<String, InternalWindow> window : this.windows.entrySet()) {
      TreeItemTranslator translator = TRANSLATORS.get(window.getKey());
      if (translator != null) {
        ret.put(window.getKey(), translator.translate(window.getValue()));
      } else {
        ret.put(window.getKey(), window.getValue());
      }
    }

    return ret;
  }

  @Override
  public String getName() {
    // The name shown for the root is the release version derived from the metadata version string
    // read from archive.properties.
    return VersionObj.metadata2releaseVersion(this.version);
  }

  @Override
  public String getValue() {
    // The value is the device type from archive.properties converted to its external name.
    return ConvertDeviceNameUtilities.convertExternalDeviceName(this.deviceType);
  }

  @Override
  public String getLabel() {
    return Translator.defaultTranslate(3, LABEL);
  }

  /**
   * Only windows takes part, matching equals, so two models from different codeplugs with equal
   * windows are equal whatever their device type, version or path.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((this.windows == null) ? 0 : this.windows.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    ConfigWindowDataModel other = (ConfigWindowDataModel) obj;
    if (this.windows == null) {
      if (other.windows != null) {
        return false;
      }
    } else if (!this.windows.equals(other.windows)) {
      return false;
    }
    return true;
  }

  /**
   * The setters are private because only the nested ConfigurationLoader sets these values, right
   * after unmarshalling.
   */
  private void setDeviceType(String deviceType) {
    this.deviceType = deviceType;
  }

  private void setCodeplugPath(String codeplugPath) {
    this.codeplugPath = codeplugPath;
  }

  public String getCodeplugPath() {
    return this.codeplugPath;
  }

  private void setVersion(String version) {
    this.version = version;
  }

  /**
   * For each window, loads rootDir/<internalName>.xml as a FieldsConfiguration and injects it into
   * that window.
   */
  private void linkFieldsConfig(File rootDir) throws FileNotFoundException, JAXBException {
    for (Entry<String, InternalWindow> window : this.windows.entrySet()) {
      InternalWindow w = window.getValue();
      LOG.debug("Loads internal window configuration from metadata for: " + w.getInternalName());
      w.injectConfigurations(new ModelLoader<FieldsConfiguration>().load(
              FieldsConfiguration.class, new File(rootDir, w.getInternalName() + ".xml")));
    }
  }

  /**
   * The map is assigned before loading starts, so a failure leaves it empty rather than null and
   * the load is not tried again; entries whose class cannot be instantiated are skipped.
   */
  private void loadModelProperties() {
    if (TRANSLATORS == null) {
      InputStream confStream = null;
      TRANSLATORS = new HashMap<String, TreeItemTranslator>();
      try {
        // Looked up relative to this class's package on the classpath; each key is a window key
        // and each value is a fully qualified translator class name.
        confStream = getClass().getResourceAsStream("model.properties");
        Properties properties = new Properties();
        properties.load(confStream);
        for (Entry<Object, Object> entry : properties.entrySet()) {
          TreeItemTranslator translator = loadTranslatorByName(entry.getValue().toString());
          if (translator != null) {
            TRANSLATORS.put(entry.getKey().toString(), translator);
          }
        }
      } catch (Exception e) {
        LOG.error("Could not load model properties.", e);
      } finally {
        if (confStream != null) {
          try {
            confStream.close();
          } catch (IOException e) {
            LOG.warn("Error occurred during closing model properties file");
          }
        }
      }
    }
  }

  /**
   * Instantiates the class through its no-arg constructor; on a lookup or instantiation error it
   * logs and returns null so the caller can skip the entry.
   */
  private TreeItemTranslator loadTranslatorByName(String name) {
    TreeItemTranslator ret = null;
    try {
      ret = (TreeItemTranslator) Class.forName(name).newInstance();
    } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
      LOG.error("Could not load instance of class " + name, e);
    }
    return ret;
  }
}
