package css.core.cplconverter.cpl.model.translator;

import css.core.cplconverter.cpl.model.TreeItem;

import java.util.Set;

/**
 * One node of the template: its children, its key in the parent's map, and how to build it for
 * channel number channelIndex, counted from 1.
 */
public interface SkeletonItem {

    Set<? extends SkeletonItem> getRelations();
    String getIndex();
    TreeItem convert(TreeItem item, int channelIndex);

}
