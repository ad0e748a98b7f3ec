/*
 * Converts between the list of Window elements that JAXB binds and the map that InternalWindow
 * holds. unmarshal fills a LinkedHashMap in document order, and marshal writes the map's values
 * back in its iteration order, dropping the keys.
 */
package css.core.cplconverter.cpl.model.adapter;

import css.core.cplconverter.cpl.model.InternalWindow;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Maps the Window elements that stand directly under their parent to a map keyed by each window's
 * internal name, in document order.
 */
public class InternalWindowAsMapElement extends
        XmlAdapter<InternalWindowAsMapElement.Windows, Map<String, InternalWindow>> {

  @XmlAccessorType(XmlAccessType.FIELD)
  public static class Windows {

    @XmlElement(name = "Window")
    private List<InternalWindow> windows = new ArrayList<InternalWindow>();
  }

  @Override
  public Map<String, InternalWindow> unmarshal(Windows value) {
    Map<String, InternalWindow> ret = new LinkedHashMap<String, InternalWindow>();
    // When two sibling windows share an internal name, only the later window is kept, at the
    // earlier one's position.
    for (InternalWindow window : value.windows) {
      ret.put(window.getInternalName(), window);
    }
    return ret;
  }

  @Override
  public Windows marshal(Map<String, InternalWindow> value) {
    Windows ret = new Windows();
    ret.windows.addAll(value.values());
    return ret;
  }
}
