package css.core.cplconverter.cpl.model;

import pnm.util.Translator;

/**
 * A leaf whose displayed value is its actual value passed through the translator.
 */
public abstract class BaseField extends TreeItemImpl {

  abstract String getActualValue();

  @Override
  public String getValue() {
    return Translator.defaultTranslate(3, getActualValue());
  }
}
