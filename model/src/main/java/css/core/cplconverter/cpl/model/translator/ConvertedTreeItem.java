package css.core.cplconverter.cpl.model.translator;

/**
 * A node of a translated view, built by the handlers through WildcardTreeItem's setters.
 */
public class ConvertedTreeItem extends WildcardTreeItem {
}
