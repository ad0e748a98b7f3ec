package css.core.cplconverter.cpl.model;

public interface FindItemListener {

  /**
   * Tells whether an item found under the looked-for name is the one wanted; find goes on
   * searching when it is not.
   */
  boolean foundItem(TreeItem item);
}
