/*
 * Checked exception, carrying only a message, that the loader methods declare for a failed load.
 */
package css.core.cplconverter.cpl;

public class LoadingModelException extends Exception {

  private static final long serialVersionUID = 1L;

  public LoadingModelException(String message) {
    super(message);
  }
}
