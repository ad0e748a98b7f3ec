package css.core.appservices.mas;

/**
 * Stand-in for the host application's version table, which is not here: the metadata version is
 * handed back unchanged.
 */
public class VersionObj {

  public static String metadata2releaseVersion(String metadataVersion) {
    return metadataVersion;
  }
}
