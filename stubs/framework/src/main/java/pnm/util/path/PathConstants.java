package pnm.util.path;

import java.io.File;

/**
 * Stand-in for the host application's paths: the working directory lies under java.io.tmpdir.
 */
public enum PathConstants {
  CSS_TEMPDIR_CHAIN("css");

  private final String directory;

  private PathConstants(String directory) {
    this.directory = directory;
  }

  @Override
  public String toString() {
    return new File(System.getProperty("java.io.tmpdir"), this.directory).getPath();
  }
}
