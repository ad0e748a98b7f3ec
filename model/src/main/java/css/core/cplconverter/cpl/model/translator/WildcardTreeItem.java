/*
 * Tree node whose properties and child map are set by code in the same package, and which also
 * records the source items it was built from. Equality and the hash code depend only on the
 * internal name and that set of source items. So two nodes with different labels, names, values or
 * children still compare equal.
 */
package css.core.cplconverter.cpl.model.translator;

import css.core.cplconverter.cpl.model.TreeItem;
import css.core.cplconverter.cpl.model.TreeItemImpl;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class WildcardTreeItem extends TreeItemImpl {
    private String internalName;
    private String label;
    private String name;
    private String value;

    /**
     * Starts as an empty ordered map. setChilds stores the caller's map reference rather than a
     * copy, so entries the caller adds afterwards appear in getChildItems.
     */
    private Map<String, TreeItem> childs = new LinkedHashMap<String, TreeItem>();
    /**
     * Source items this node was built from. This set takes part in equals and hashCode.
     */
    private Set<TreeItem> translatedItems = new HashSet<TreeItem>();


    @Override
    public String getInternalName() {
        return internalName;
    }

    @Override
    public Map<String, ? extends TreeItem> getChildItems() {
        return childs;
    }

    @Override
    public String getLabel() {
       return label;
    }

    @Override
    public String getName() {
       return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    void setInternalName(String internalName) {
        this.internalName = internalName;
    }

    void setLabel(String label) {
        this.label = label;
    }

    void setName(String name) {
        this.name = name;
    }


    void setValue(String value) {
        this.value = value;
    }

    void setChilds(Map<String, TreeItem> childs) {
        this.childs = childs;
    }

    void addTranslatedItem(TreeItem item){
        this.translatedItems.add(item);
    }

    boolean removeTranslatedItem(TreeItem item){
        return this.translatedItems.remove(item);
    }


    /**
     * The hash changes whenever the translated set changes, so that set should be settled before
     * the node is used as a key in a hash-based collection.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((internalName == null) ? 0 : internalName.hashCode());
        result = prime * result
                + ((translatedItems == null) ? 0 : translatedItems.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing exact classes means an instance of any subclass never equals a plain
        // WildcardTreeItem.
        if (getClass() != obj.getClass())
            return false;
        WildcardTreeItem other = (WildcardTreeItem) obj;
        if (internalName == null) {
            if (other.internalName != null)
                return false;
        } else if (!internalName.equals(other.internalName))
            return false;
        if (translatedItems == null) {
            if (other.translatedItems != null)
                return false;
        } else if (!translatedItems.equals(other.translatedItems))
            return false;
        return true;
    }


}
