package css.device.common.service;

/**
 * Stand-in for the host application's screen service: how the host starts and closes a screen.
 */
public interface Serviceable {

  void startScreen();

  void closeScreen(boolean result);
}
