/*
 * Wraps a source item in a node holding a copy of its properties. The node's only child is a
 * placeholder keyed wildcards_overlall, carrying the source's name and the value [DATA]. Both
 * nodes record the source item, so their equality depends on it.
 */
package css.core.cplconverter.cpl.model.translator;

import css.core.cplconverter.cpl.model.TreeItem;
import css.core.cplconverter.cpl.model.TreeItemTranslator;

import java.util.HashMap;
import java.util.Map;

public class WildcardsTranslator implements TreeItemTranslator {

    @Override
    public TreeItem translate(TreeItem item) {
        Map<String,TreeItem> childs = new HashMap<String, TreeItem>();
        WildcardTreeItem translatedTreeItem = new WildcardTreeItem();
        translatedTreeItem.setInternalName(item.getInternalName());
        translatedTreeItem.setLabel(item.getLabel());
        translatedTreeItem.setName(item.getName());
        translatedTreeItem.setValue(item.getValue());
        translatedTreeItem.setChilds(childs);
        translatedTreeItem.addTranslatedItem(item);
        WildcardTreeItem overallWildcards = new WildcardTreeItem();
        overallWildcards.setLabel("");
        overallWildcards.setInternalName("wildcards_overlall");
        overallWildcards.setName(item.getName());
        overallWildcards.setValue("[DATA]");
        overallWildcards.addTranslatedItem(item);
        // The entry is visible through translatedTreeItem, because setChilds kept this same map
        // rather than a copy.
        childs.put(overallWildcards.getInternalName(), overallWildcards);
        return translatedTreeItem;
    }

}
