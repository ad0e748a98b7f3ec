/*
 * Builds a fixed template tree for a repeater device from a source tree. The root's four scalar
 * properties are copied, and its only child is one group node that holds 28 repeater nodes. Each
 * repeater is split into Basic and Advanced tabs, each tab into groups, and each group into field
 * leaves. The shape comes from three nested enums whose static blocks link each constant to its
 * holder, so a tab lists its groups and a group lists its fields in declaration order. Each
 * level's convert builds its own node, then asks its relations to convert themselves with the same
 * source item and channel number. Leaves are found by key in the source, either under the
 * channel's entry or, for the min and max limits, in the source as a whole.
 */
package css.core.cplconverter.cpl.model.translator;

import css.core.cplconverter.cpl.model.FindItemListener;
import css.core.cplconverter.cpl.model.TreeItem;
import css.core.cplconverter.cpl.model.TreeItemTranslator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class IRBRHandler implements TreeItemTranslator{
    private static final String CHANNELS_GROUP_LABEL = "Repeater";
    private static final String CHANNELS_GROUP_INT_NAME = "repeater_number";
    private static final String CHANNEL_LABEL = "Repeater";
    private static int MAX_CHANNEL_NO = 28;

    /**
     * Depth-first search over the child maps that returns the first child whose map key equals
     * index. A child's whole subtree is searched before its later siblings are checked, so a deep
     * match in an early branch wins over a direct child further on. Returns null when nothing
     * matches, including for an item with no children.
     */
    public static TreeItem findItem(TreeItem item, String index) {
        for (Map.Entry<String, ? extends TreeItem> childItem : item.getChildItems().entrySet()) {
            if (childItem.getKey().equals(index)) {
                return childItem.getValue();
            }
            TreeItem found = findItem(childItem.getValue(), index);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public TreeItem translate(TreeItem item) {
        // The result's only child is the repeater group, under the key repeater_number.
        ConvertedTreeItem result = new ConvertedTreeItem();
        result.setInternalName(item.getInternalName());
        result.setLabel(item.getLabel());
        result.setName(item.getName());
        result.setValue(item.getValue());
        // A LinkedHashMap keeps insertion order, so children come out in the order they are built.
        Map<String,TreeItem> childs = new LinkedHashMap<String, TreeItem>();
        result.setChilds(childs);

        childs.put(CHANNELS_GROUP_INT_NAME, convertChannelGroup(item));

        return result;
    }

    private TreeItem convertChannelGroup(TreeItem item) {
        ConvertedTreeItem channelGroup = new ConvertedTreeItem();
        channelGroup.setInternalName(CHANNELS_GROUP_INT_NAME);
        channelGroup.setLabel(CHANNELS_GROUP_LABEL);
        channelGroup.setChilds(convertChannels(item));
        return channelGroup;
    }

    private Map<String, TreeItem> convertChannels(TreeItem item) {
        Map<String, TreeItem> channels = new LinkedHashMap<String, TreeItem>();
        // The bounds are inclusive, giving keys repeater_1 through repeater_28 in order. For
        // example, i = 3 gives a node named "3", and every channel-bound field below it looks up
        // channel key "3" in the source.
        for(int i = 1; i <= MAX_CHANNEL_NO; i++){
            StatesTreeItem ch = new StatesTreeItem(item, i);
            ch.setInternalName("repeater_" + i);
            ch.setLabel(CHANNEL_LABEL);
            ch.setName(String.valueOf(i));
            ch.setChilds(proceedTabs(item, i));
            channels.put(ch.getInternalName(), ch);
        }
        return channels;
    }

    private Map<String, TreeItem> proceedTabs(TreeItem item, int i) {
        Map<String, TreeItem> tabs = new LinkedHashMap<String, TreeItem>();
        // Iterates in declaration order, BASIC then ADVANCED, and keys each tab by its enum name.
        for(Tabs tab: Tabs.values()){
            tabs.put(tab.name(), tab.convert(item, i));
        }
        return tabs;
    }

    /**
     * Top level of the template under each repeater. Each constant holds the display title of its
     * tab node.
     */
    private enum Tabs implements SkeletonItem{
        BASIC("Basic"),
        ADVANCED("Advanced");

        private String title;

        Tabs(String title){
            // Runs while the enum loads, so a constant with a null or empty title fails class
            // initialisation.
            if(title == null || title.equals("")){ throw new IllegalArgumentException(name() + "'s argument is null empty!"); }
            this.title = title;
        }

        private Map<String, TreeItem> convertChilds(TreeItem item, int i) {
            Map<String, TreeItem> childs = new LinkedHashMap<String, TreeItem>();
            for (SkeletonItem tabGroup : getRelations()) {
                childs.put(tabGroup.getIndex(), tabGroup.convert(item, i));
            }
            return childs;
        }

        /**
         * Maps each tab to its groups and is filled once by the static block below. Reaching
         * Group.values() there initialises Group, and Group's own static block then initialises
         * Field, so the first translation loads the whole template.
         */
        private static final Map<SkeletonItem, Set<Group>> relationsMap = new HashMap<SkeletonItem, Set<Group>>();

        static {
            for (Tabs tab : values()) {
                relationsMap.put(tab, new LinkedHashSet<Group>());
            }
            // Each group is added to the set of the tab named as its holder. The LinkedHashSet
            // keeps Group declaration order, so FREQUENCIES comes before CAPABILTIES under BASIC.
            for (Group group : Group.values()) {
                relationsMap.get(group.holder).add(group);
            }
        }

        private static final String LABEL = "Tab";

        @Override
        public Set<? extends SkeletonItem> getRelations() {
            return relationsMap.get(this);
        }

        @Override
        public String getIndex() {
            return name();
        }

        @Override
        public TreeItem convert(TreeItem item, int i) {
            ConvertedTreeItem cti = new ConvertedTreeItem();
            cti.setInternalName(name());
            cti.setLabel(LABEL);
            cti.setName(title);
            cti.setChilds(convertChilds(item, i));
            return cti;
        }
    }

    /**
     * Middle level of the template. Each constant names the tab that holds it and the title shown
     * on its node.
     */
    private enum Group implements SkeletonItem {
        FREQUENCIES(Tabs.BASIC, "Frequencies"),
        /**
         * The Group constructor checks the title only for null, so this empty title is accepted
         * and the node carries an empty name.
         */
        CAPABILTIES(Tabs.BASIC, ""),
        REPEATERCONFIGURATION(Tabs.ADVANCED, "Repeater Operation"),
        ANALOGOPERATION(Tabs.ADVANCED, "Analog Operation"),
        TXPOWEROUT(Tabs.ADVANCED, "Tx Power Out");

        private String title;

        Group(SkeletonItem holder, String title){
            if(holder == null || title == null){ throw new IllegalArgumentException("One of " + name() + "'s arguments is null or name is empty!"); }
            this.holder = holder;
            this.title = title;
        }

        Group(SkeletonItem holder){
            this.holder = holder;
        }

        private SkeletonItem holder;

        @Override
        public Set<? extends SkeletonItem> getRelations() {
            return relationsMap.get(this);
        }

        @Override
        public String getIndex() {
            return name();
        }

        private Map<String, TreeItem> convertChilds(TreeItem item, int i) {
            Map<String, TreeItem> childs = new LinkedHashMap<String, TreeItem>();
            // A field whose lookup yields null is left out, so a group may end up with fewer
            // children than fields, or with none.
            for (SkeletonItem field : getRelations()) {
                TreeItem child = field.convert(item, i);
                if (child != null) {
                    childs.put(field.getIndex(), child);
                }
            }
            return childs;
        }

        private static final Map<SkeletonItem, Set<Field>> relationsMap = new HashMap<SkeletonItem, Set<Field>>();

        static {
            for (Group group : Group.values()) {
                relationsMap.put(group, new LinkedHashSet<Field>());
            }
            // Each field joins the set of the group it names. The LinkedHashSet keeps Field
            // declaration order, so under FREQUENCIES the TX max comes before the TX value and
            // then the TX min.
            for (Field field : Field.values()) {
                relationsMap.get(field.holder).add(field);
            }
        }

        private static final String LABEL = "Group";

        public String getTitle() {
            return title;
        }

        @Override
        public TreeItem convert(TreeItem item, int i) {
            ConvertedTreeItem cti = new ConvertedTreeItem();
            cti.setInternalName(getIndex());
            cti.setLabel(LABEL);
            cti.setName(getTitle());
            cti.setChilds(convertChilds(item, i));
            return cti;
        }
    }

    /**
     * Leaves of the template. Each constant holds its group and the key it is looked up by in the
     * source, and that same key is its map key within the group.
     */
    private enum Field implements SkeletonItem {
        /**
         * A constant with a body ignores the channel number and looks its key up in the whole
         * source item, so every repeater receives the same limit value.
         */
        FIELD_TX_FREQ_MAX(Group.FREQUENCIES, "brExciterTxMaxFreq"){
            @Override
            public TreeItem convert(TreeItem item, int i) {
                return convert(item);
            }
        },
        FIELD_TX_FREQ(Group.FREQUENCIES, "trunkBR3600MCTxFrequency"),
        FIELD_TX_FREQ_MIN(Group.FREQUENCIES, "brExciterTxMinFreq"){
            @Override
            public TreeItem convert(TreeItem item, int i) {
                return convert(item);
            }
        },
        FIELD_RX_FREQ_MAX(Group.FREQUENCIES, "brReceiverRxMaxFreq"){
            @Override
            public TreeItem convert(TreeItem item, int i) {
                return convert(item);
            }
        },
        FIELD_RX_FREQ(Group.FREQUENCIES, "trunkBR3600MCRxFrequency"),

        FIELD_RX_FREQ_MIN(Group.FREQUENCIES, "brReceiverRxMinFreq"){
            @Override
            public TreeItem convert(TreeItem item, int i) {
                return convert(item);
            }
        },

        FIELD_TX_OTA_CHANNEL_NUM(Group.FREQUENCIES, "irBR3600MCTxOTAChannel"),
        FIELD_RX_OTA_CHANNEL_NUM(Group.FREQUENCIES, "irBR3600MCRxOTAChannel"),

        FIELD_CALL_SIGN(Group.CAPABILTIES, "irBR3600MCCallSign"),
        FIELD_CTRL_CHANNEL_RANK(Group.CAPABILTIES, "irBR3600MCControlChannelRank"),
        FIELD_FAILSOFT_MODULATION(Group.CAPABILTIES, "trunkBR3600MCFailsoftModulation"),
        FIELD_SECURE_CAP(Group.CAPABILTIES, "irBR3600MCSecureCapability"),
        FIELD_DFB_CAP(Group.CAPABILTIES, "irBR3600MCDFBCapability"),
        FIELD_DISPATCH_CPBLT(Group.CAPABILTIES, "irBR3600MCDispatchCapability"),
        FIELD_BSI_CAP(Group.CAPABILTIES, "irBR3600MCBSICapability"),
        FIELD_CTRL_CHANNEL_CAP(Group.CAPABILTIES, "irBR3600MCControlChannelCapability"),
        FIELD_FAILSOFT_CAP(Group.CAPABILTIES, "irBR3600MCFailsoftCapability"),
        FIELD_PROTECT_CAP(Group.CAPABILTIES, "irBR3600MCProtectCapability"),
        FIELD_SUBBAND_CAP(Group.CAPABILTIES, "irBR3600MCSubBandCapability"),

        FIELD_CHANNEL_OPER(Group.REPEATERCONFIGURATION, "trunkBR3600MCChannelOperation"),

        FIELD_TX_RATED_DEV(Group.ANALOGOPERATION, "trunkBR3600MCTxRatedDev"),
        FIELD_ANLG_RPTR_BOOST(Group.ANALOGOPERATION, "trunkBR3600MCAnalogRptrBoost"),
        FIELD_RX_CHAN_BW(Group.ANALOGOPERATION, "trunkBR3600MCRxChanBw"),
        FIELD_COMPANDER(Group.ANALOGOPERATION, "trunkBR3600MCCompander"),
        FIELD_NOISE_CANCELLER(Group.ANALOGOPERATION, "trunkBR3600MCNoiseCanceller"),

        FIELD_TX_POWER_MAX(Group.TXPOWEROUT, "brPwrAmpFMTxPwrOutMax"){
            @Override
            public TreeItem convert(TreeItem item, int i) {
                return convert(item);
            }
        },
        FIELD_TX_POWER(Group.TXPOWEROUT, "trunkBR3600MCTxPowerOut"),
        FIELD_TX_POWER_BATT_LVL(Group.TXPOWEROUT, "trunkBR3600MCTxPwrLvlBattBck"),
        FIELD_TX_POWER_MIN(Group.TXPOWEROUT, "brPwrAmpFMTxPwrOutMin"){
            @Override
            public TreeItem convert(TreeItem item, int i) {
                return convert(item);
            }
        };

        private String index;
        private SkeletonItem holder;

        Field(SkeletonItem holder, String index){
            if(holder == null || index == null){ throw new IllegalArgumentException("One of " + name() + "'s arguments is null or index is empty!"); }
            this.holder = holder;
            this.index = index;
        }

        @Override
        public String getIndex() {
            return index;
        }

        @Override
        public Set<? extends SkeletonItem> getRelations(){
            // Returns a new empty set, because fields have no children.
            return new HashSet<SkeletonItem>();
        }

        @Override
        public TreeItem convert(TreeItem item, int i) {
            // Asks the source for the entry keyed by the channel number, with a listener that
            // accepts a candidate only if it holds this field's key. The field's key is then
            // looked up inside whatever is returned.
            return convert(item.find(String.valueOf(i), new FindItemListener() {
                @Override
                public boolean foundItem(TreeItem item) {
                    return item.find(Field.this.getIndex()) != null;
                }
            }));
        }

        /**
         * Looks the key up directly in the given item, with no channel context; null where no item
         * was found for the channel.
         */
        protected TreeItem convert(TreeItem item){
            return item != null ? item.find(getIndex()) : null;
        }

        private static final Map<SkeletonItem, Set<Field>> relationsMap = new HashMap<SkeletonItem, Set<Field>>();
        static {
            for (Group group : Group.values()) {
                relationsMap.put(group, new HashSet<Field>());
            }
            for (Field field : Field.values()) {
                relationsMap.get(field.holder).add(field);
            }
        }
    }

}
