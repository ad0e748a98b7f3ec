/*
 * Models one Window element of param.xml as a tree node. JAXB fills the internal name and the
 * Fields list, and InternalWindowAsMapElement turns the nested Window elements into a map ordered
 * as in the document. After unmarshalling, injectConfigurations sets the display name from the
 * window's metadata. Until then getName falls back to the internal name. getChildItems builds the
 * combined child map on its first call and caches it, so fields or windows changed after that call
 * are not reflected.
 */
package css.core.cplconverter.cpl.model;

import css.core.cplconverter.cpl.model.adapter.InternalWindowAsMapElement;
import css.core.cplconverter.cpl.model.field.FieldsConfiguration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.eclipse.persistence.oxm.annotations.XmlPath;

/**
 * A window of param.xml: its Fields elements and its nested windows, such as numbered records.
 * Children are keyed by internal field name and by internal name, fields first.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class InternalWindow extends TreeItemImpl {

  @XmlTransient
  private static final String LABEL = "Window";

  @XmlAttribute(required = true)
  private String internalName;

  @XmlElement(name = "Fields")
  private List<Field> fields = new ArrayList<Field>();

  @XmlPath(".")
  @XmlJavaTypeAdapter(InternalWindowAsMapElement.class)
  private Map<String, InternalWindow> windows = new LinkedHashMap<String, InternalWindow>();

  /**
   * The display name from the window's metadata; a window without metadata shows its internal
   * name.
   */
  @XmlTransient
  private String name;

  @XmlTransient
  private Map<String, TreeItem> childItems;

  @Override
  public String getInternalName() {
    return this.internalName;
  }

  /**
   * Must run after unmarshalling for getName to show the metadata name; if the configuration gives
   * a null name, the internal name still shows.
   */
  public void injectConfigurations(FieldsConfiguration configuration) {
    this.name = configuration.getName();
  }

  @Override
  public Map<String, ? extends TreeItem> getChildItems() {
    // Fields go in first, then the windows through putAll, so a window whose key matches a field's
    // overwrites that field. A repeated key keeps its first position but the last value. For
    // example, field siteId and window Records give the keys [siteId, Records].
    if (this.childItems == null) {
      this.childItems = new LinkedHashMap<String, TreeItem>();
      for (Field field : this.fields) {
        this.childItems.put(field.getInternalName(), field);
      }
      this.childItems.putAll(this.windows);
    }
    return this.childItems;
  }

  @Override
  public String getLabel() {
    return LABEL;
  }

  @Override
  public String getName() {
    return this.name != null ? this.name : this.internalName;
  }

  @Override
  public String getValue() {
    // A window has children but no value of its own.
    return "";
  }

  /**
   * Hash and equality use the internal name, fields and nested windows; the display name is
   * ignored.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((this.internalName == null) ? 0 : this.internalName.hashCode());
    result = prime * result + ((this.fields == null) ? 0 : this.fields.hashCode());
    result = prime * result + ((this.windows == null) ? 0 : this.windows.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    InternalWindow other = (InternalWindow) obj;
    if (this.internalName == null) {
      if (other.internalName != null) {
        return false;
      }
    } else if (!this.internalName.equals(other.internalName)) {
      return false;
    }
    if (this.fields == null) {
      if (other.fields != null) {
        return false;
      }
    } else if (!this.fields.equals(other.fields)) {
      return false;
    }
    // The fields list compares in order, but map equality ignores entry order, so nested windows
    // listed in a different order still compare equal.
    if (this.windows == null) {
      if (other.windows != null) {
        return false;
      }
    } else if (!this.windows.equals(other.windows)) {
      return false;
    }
    return true;
  }
}
