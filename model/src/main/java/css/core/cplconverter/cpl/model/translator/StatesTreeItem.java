package css.core.cplconverter.cpl.model.translator;

import css.core.cplconverter.cpl.model.TreeItem;

/**
 * A repeater of the repeater view. It is built from the source window's record for repeater
 * repeaterIndex, which it shows the value of and takes part in equals and hashCode, so that
 * comparing two codeplugs tells a changed repeater from an unchanged one.
 */
public class StatesTreeItem extends ConvertedTreeItem {

    public StatesTreeItem(TreeItem item, int repeaterIndex) {
        TreeItem record = IRBRHandler.findItem(item, String.valueOf(repeaterIndex));
        if (record != null) {
            setValue(record.getValue());
            addTranslatedItem(record);
        }
    }
}
