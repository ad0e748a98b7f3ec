package css.core.cplconverter.cpl.model.translator;

import css.core.cplconverter.cpl.model.FindItemListener;
import css.core.cplconverter.cpl.model.TreeItem;

import pnm.util.Translator;

/**
 * A channel's PTT priority. Unlike the plain fields it is always in its group: it shows the source
 * field of the same key in that channel's entry, and where the codeplug lacks that field, only its
 * name from the dictionary.
 */
public class PTTPriorityTreeItem extends ConvertedTreeItem {

    public PTTPriorityTreeItem(TreeItem model, final String index, int channelIndex) {
        setInternalName(index);
        setLabel("");
        TreeItem channel = model.find(String.valueOf(channelIndex), new FindItemListener() {
            @Override
            public boolean foundItem(TreeItem item) {
                return item.getChildItems().containsKey(index);
            }
        });
        TreeItem source = channel != null ? channel.getChildItems().get(index) : null;
        if (source != null) {
            setName(source.getName());
            setValue(source.getValue());
            addTranslatedItem(source);
        } else {
            setName(Translator.defaultTranslate(3, index));
        }
    }
}
