/*
 * Node of the codeplug model tree: names, label, value, keyed children, and lookup by internal
 * name, optionally with a listener.
 */
package css.core.cplconverter.cpl.model;

import java.util.Map;

public interface TreeItem {

  String getInternalName();

  Map<String, ? extends TreeItem> getChildItems();

  String getLabel();

  String getName();

  String getValue();

  TreeItem find(String intName);

  TreeItem find(String intName, FindItemListener listener);
}
