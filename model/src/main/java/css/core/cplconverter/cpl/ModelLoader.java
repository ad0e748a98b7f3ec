package css.core.cplconverter.cpl;

import java.io.File;
import java.io.FileNotFoundException;

import javax.xml.bind.JAXBException;

import org.eclipse.persistence.jaxb.JAXBContextFactory;

/**
 * Unmarshals an XML file into its JAXB root class with EclipseLink MOXy.
 */
public class ModelLoader<T> {

  public T load(Class<T> type, File file) throws FileNotFoundException, JAXBException {
    if (!file.exists()) {
      throw new FileNotFoundException(file.getPath() + " file not exist");
    }
    return type.cast(JAXBContextFactory.createContext(new Class<?>[] {type}, null)
            .createUnmarshaller().unmarshal(file));
  }
}
