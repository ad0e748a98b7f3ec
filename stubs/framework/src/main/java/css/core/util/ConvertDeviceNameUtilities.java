package css.core.util;

/**
 * Stand-in for the host application's device name table, which is not here: the name is handed
 * back unchanged.
 */
public class ConvertDeviceNameUtilities {

  public static String convertExternalDeviceName(String deviceName) {
    return deviceName;
  }
}
