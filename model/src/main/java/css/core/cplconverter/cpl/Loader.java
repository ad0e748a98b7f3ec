package css.core.cplconverter.cpl;

import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.bind.JAXBException;

/**
 * Loads a model of type T from a file, reporting each of its steps to a progress listener.
 */
public interface Loader<T> {

  void addProgressListener(ProgressListener listener);

  String getDeviceVersion() throws FileNotFoundException, IOException, LoadingModelException;

  /**
   * The number of nextStepReached calls that one load makes.
   */
  int getNumberOfSteps();

  /**
   * Returns null when the listener cancels.
   */
  T load() throws FileNotFoundException, JAXBException, IOException, LoadingModelException;
}
