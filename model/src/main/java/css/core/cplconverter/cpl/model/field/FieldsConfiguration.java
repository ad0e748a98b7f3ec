package css.core.cplconverter.cpl.model.field;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB root of a window's metadata file objects/<internalName>.xml, which gives the window's
 * display name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "FieldsConfiguration")
public class FieldsConfiguration {

  @XmlAttribute(required = true)
  private String name;

  public String getName() {
    return this.name;
  }
}
