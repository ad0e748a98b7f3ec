package css.core.cplconverter.cpl;

public interface ProgressListener {

  /**
   * Called as each loading step is reached; false cancels the load.
   */
  boolean nextStepReached();
}
