/*
 * Forwards each call to a java.util.logging Logger named after the class: debug logs at FINE, warn
 * at WARNING, error at SEVERE.
 */
package css.core.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the host application's logger: the forms that the parts call, written to
 * java.util.logging.
 */
public class CssLogger {

  private final Logger logger;

  private CssLogger(Class<?> type) {
    this.logger = Logger.getLogger(type.getName());
  }

  public static CssLogger getCssLogger(Class<?> type) {
    return new CssLogger(type);
  }

  public void enter(String method) {
    this.logger.entering(this.logger.getName(), method);
  }

  public void enter(String method, Object[] params) {
    this.logger.entering(this.logger.getName(), method, params);
  }

  public void exit(String method) {
    this.logger.exiting(this.logger.getName(), method);
  }

  public void exit(String method, Object result) {
    this.logger.exiting(this.logger.getName(), method, result);
  }

  public void debug(String message) {
    this.logger.fine(message);
  }

  public void warn(String message) {
    this.logger.warning(message);
  }

  public void error(String message) {
    this.logger.severe(message);
  }

  public void error(String message, Throwable thrown) {
    this.logger.log(Level.SEVERE, message, thrown);
  }
}
