package pnm.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the host application's zip utilities, working with java.util.zip.
 */
public class PnmZip {

  /**
   * Writes the first entry whose name matches the regex entryPattern to destPath. Returns false
   * when no entry matches or the archive cannot be read.
   */
  public static boolean unzipFile(String zipPath, String entryPattern, String destPath) {
    try (ZipFile zip = new ZipFile(zipPath)) {
      for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
        ZipEntry entry = entries.nextElement();
        if (!entry.isDirectory() && entry.getName().matches(entryPattern)) {
          write(zip, entry, new File(destPath));
          return true;
        }
      }
    } catch (IOException e) {
      return false;
    }
    return false;
  }

  /**
   * Writes every entry under destDir. Returns false when the archive cannot be read.
   */
  public static boolean unzip(String zipPath, String destDir) {
    try (ZipFile zip = new ZipFile(zipPath)) {
      for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
        ZipEntry entry = entries.nextElement();
        File dest = new File(destDir, entry.getName());
        if (entry.isDirectory()) {
          dest.mkdirs();
        } else {
          write(zip, entry, dest);
        }
      }
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  private static void write(ZipFile zip, ZipEntry entry, File dest) throws IOException {
    dest.getAbsoluteFile().getParentFile().mkdirs();
    try (InputStream in = zip.getInputStream(entry)) {
      Files.copy(in, dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
  }
}
