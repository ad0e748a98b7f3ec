/*
 * Finds a tree item by internal name: a direct child under that key wins, otherwise each child's
 * subtree is searched in map order, and the optional listener decides whether a candidate counts.
 */
package css.core.cplconverter.cpl.model;

import java.util.Map;

public abstract class TreeItemImpl implements TreeItem {

  /**
   * {@inheritDoc}
   */
  @Override
  public TreeItem find(String intName) {
    return find(intName, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public TreeItem find(String intName, FindItemListener listener) {
    Map<String, ? extends TreeItem> childItems = getChildItems();
    TreeItem found = childItems.get(intName);

    // A direct child the listener rejects is discarded, so a deeper item with the same name can
    // still be returned.
    if (!isLookedItem(found, listener)) {
      found = null;
      for (TreeItem item : childItems.values()) {
        TreeItem tmpFound = item.find(intName, listener);
        if (tmpFound != null && isLookedItem(tmpFound, listener)) {
          found = tmpFound;
          break;
        }
      }
    }

    return found;
  }

  private boolean isLookedItem(TreeItem item, FindItemListener listener) {
    if (item != null) {
      // With no listener, any non-null item is accepted.
      return listener != null ? listener.foundItem(item) : true;
    }

    return false;
  }
}
