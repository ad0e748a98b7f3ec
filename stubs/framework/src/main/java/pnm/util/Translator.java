package pnm.util;

/**
 * Stand-in for the host application's dictionaries, which are not here: the key is handed back
 * unchanged.
 */
public class Translator {

  public static String defaultTranslate(int dictionary, String key) {
    return key;
  }
}
