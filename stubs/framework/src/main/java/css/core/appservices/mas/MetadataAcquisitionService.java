package css.core.appservices.mas;

/**
 * Stand-in for the host application's metadata service: the connected device's hardware type is
 * read from the system property css.hardwareType.
 */
public class MetadataAcquisitionService {

  public static final String HARDWARE_TYPE_PROPERTY = "css.hardwareType";

  /**
   * Returns null when the setting is unset.
   */
  public static String getHardwareType() {
    return System.getProperty(HARDWARE_TYPE_PROPERTY);
  }
}
