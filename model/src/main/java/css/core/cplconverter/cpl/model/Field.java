/*
 * Leaf node of the model tree, unmarshalled from four required XML attributes that pair a field's
 * actual name and value with its internal name and value. The internal name serves as the node's
 * identity, the translated actual name as its display name, and the label is always empty.
 * Equality and hashing use the actual value and the internal name and value, but not the actual
 * name.
 */
package css.core.cplconverter.cpl.model;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import pnm.util.Translator;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Fields")
public class Field extends BaseField {

  @XmlAttribute(required = true)
  private String actualFieldName;

  @XmlAttribute(required = true)
  private String actualFieldValue;

  @XmlAttribute(required = true)
  private String internalFieldName;

  @XmlAttribute(required = true)
  private String internalFieldValue;

  /**
   * @return the actualFieldName
   */
  public String getActualFieldName() {
    return this.actualFieldName;
  }

  /**
   * @return the actualFieldValue
   */
  public String getActualFieldValue() {
    return this.actualFieldValue;
  }

  /**
   * @return the internalFieldName
   */
  public String getInternalFieldName() {
    return this.internalFieldName;
  }

  /**
   * @return the internalFieldValue
   */
  public String getInternalFieldValue() {
    return this.internalFieldValue;
  }

  @Override
  public String getInternalName() {
    return this.internalFieldName;
  }

  @Override
  String getActualValue() {
    return this.actualFieldValue;
  }

  @Override
  public Map<String, ? extends TreeItem> getChildItems() {
    // Returns a fresh empty map on every call, because a field never has children.
    return new HashMap<String, TreeItem>(0);
  }

  @Override
  public String getName() {
    return Translator.defaultTranslate(3, this.actualFieldName);
  }

  @Override
  public String getLabel() {
    return "";
  }

  /**
   * actualFieldName is left out here and in equals, so two fields that differ only in display name
   * are equal.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((this.actualFieldValue == null) ? 0 : this.actualFieldValue.hashCode());
    result = prime * result + ((this.internalFieldName == null) ? 0 : this.internalFieldName.hashCode());
    result = prime * result + ((this.internalFieldValue == null) ? 0 : this.internalFieldValue.hashCode());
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
    Field other = (Field) obj;
    if (this.actualFieldValue == null) {
      if (other.actualFieldValue != null) {
        return false;
      }
    } else if (!this.actualFieldValue.equals(other.actualFieldValue)) {
      return false;
    }
    if (this.internalFieldName == null) {
      if (other.internalFieldName != null) {
        return false;
      }
    } else if (!this.internalFieldName.equals(other.internalFieldName)) {
      return false;
    }
    if (this.internalFieldValue == null) {
      if (other.internalFieldValue != null) {
        return false;
      }
    } else if (!this.internalFieldValue.equals(other.internalFieldValue)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // For example, internalFieldName "ch1" with actualFieldValue "5" prints as field-ch1:5.
    return "field-" + getInternalName() + ":" + getActualValue();
  }
}
