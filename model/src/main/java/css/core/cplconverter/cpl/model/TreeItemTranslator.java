package css.core.cplconverter.cpl.model;

/**
 * Builds the view of a window that model.properties registers it under.
 */
public interface TreeItemTranslator {

  TreeItem translate(TreeItem item);
}
