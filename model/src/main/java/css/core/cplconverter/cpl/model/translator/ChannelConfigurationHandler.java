/*
 * Rebuilds a source channel-configuration tree into a fixed display hierarchy: a copy of the root
 * with a startup group holding two looked-up items, and a channels group with sixteen channel
 * nodes. Each channel node gets one node per Tab, each tab one node per Group whose holder is that
 * tab, and each group one entry per Field whose holder is that group; only the Fields read actual
 * source items. The three enums are linked only through their holder fields, and the static blocks
 * of Tab and Group turn those links into ordered relation sets, so moving a constant to another
 * holder moves it in the output. The two multi-row table groups replace the field step with a
 * per-channel list of numbered rows whose cells are read from the matching source row entry.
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

/**
 * Holds no instance state; all structure lives in the static enum tables, so one instance can
 * translate any number of trees.
 */
public class ChannelConfigurationHandler implements TreeItemTranslator {

	/**
	 * Used both as the child key under the result root and as the group's own internal name, so
	 * the two stay equal.
	 */
	private static final String STARTUP_GROUP_INT_NAME = "stable_group";

	private static final String CHANNELS_GROUP_INT_NAME = "channels_group";

	private static final String STARTUP_GROUP_LABEL = "Group";
	/**
	 * Source indices looked up anywhere in the tree through find; they are also the child keys
	 * inside the startup group.
	 */
	private static final String STARTUP_GROUP_CHANNEL_INDEX = "convBRStartupPersonality";
	private static final String STARTUP_GROUP_LAST_ACTIVE_CHANNEL_INDEX = "convBRStartupOnLastActivePersonality";

	private static final String CHANNELS_GROUP_LABEL = "Channels";

	private static final String CHANNEL_LABEL = "Channel";

	/**
	 * Channel nodes are created for 1 through this number whether or not the source tree has
	 * entries for them.
	 */
	private static int MAX_CHANNEL_NO = 16;

	@Override
	public TreeItem translate(TreeItem value) {
		ConvertedTreeItem model = new ConvertedTreeItem();
		model.setInternalName(value.getInternalName());
		model.setLabel(value.getLabel());
		model.setName(value.getName());
		model.setValue(value.getValue());
		Map<String, TreeItem> childs = new LinkedHashMap<>();
		childs.put(STARTUP_GROUP_INT_NAME, convertStartupGroup(value));
		childs.put(CHANNELS_GROUP_INT_NAME, convertChannelGroup(value));
		model.setChilds(childs);
		return model;
	}

	private TreeItem convertStartupGroup(TreeItem model) {
		ConvertedTreeItem modelTreeItem = new ConvertedTreeItem();
		modelTreeItem.setInternalName(STARTUP_GROUP_INT_NAME);
		modelTreeItem.setLabel(STARTUP_GROUP_LABEL);

		// Whatever find returns is stored without a check, unlike Group.convertChilds, which skips
		// null results.
		Map<String, TreeItem> childs = new LinkedHashMap<>();
		childs.put(STARTUP_GROUP_CHANNEL_INDEX, model.find(STARTUP_GROUP_CHANNEL_INDEX));
		childs.put(STARTUP_GROUP_LAST_ACTIVE_CHANNEL_INDEX, model.find(STARTUP_GROUP_LAST_ACTIVE_CHANNEL_INDEX));
		modelTreeItem.setChilds(childs);
		return modelTreeItem;
	}

	private TreeItem convertChannelGroup(TreeItem model) {
		ConvertedTreeItem modelTreeItem = new ConvertedTreeItem();
		modelTreeItem.setInternalName(CHANNELS_GROUP_INT_NAME);
		modelTreeItem.setLabel(CHANNELS_GROUP_LABEL);

		modelTreeItem.setChilds(convertChannels(model));

		return modelTreeItem;
	}

	/**
	 * Keys run channel_1 to channel_16 in order; every channel receives the same source model, and
	 * only the channel number passed down narrows each field lookup.
	 */
	private Map<String, TreeItem> convertChannels(TreeItem model) {
		Map<String, TreeItem> result = new LinkedHashMap<>();
		for (int i = 1; i <= MAX_CHANNEL_NO; i++) {
			ConvertedTreeItem modelTreeItem = new ConvertedTreeItem();
			modelTreeItem.setInternalName("channel_" + i);
			modelTreeItem.setLabel(CHANNEL_LABEL);
			modelTreeItem.setName(String.valueOf(i));
			modelTreeItem.setChilds(proceedTabs(model, i));
			result.put(modelTreeItem.getInternalName(), modelTreeItem);
		}
		return result;
	}

	/**
	 * Keyed by the Tab constant name, in Tab declaration order; each Tab builds its own subtree
	 * from its groups.
	 */
	private Map<String, TreeItem> proceedTabs(final TreeItem channelItem, int channelIndex) {
		Map<String, TreeItem> result = new LinkedHashMap<>();
		for (Tab tab : Tab.values()) {
			result.put(tab.name(), tab.convert(channelItem, channelIndex));
		}
		return result;
	}

	/**
	 * Depth-first search in which each entry's key is compared before its subtree is searched, so
	 * a match deep inside an earlier branch wins over a later sibling. For example, with children
	 * a, holding an x, followed by a sibling x, searching for x returns the x inside a. Returns
	 * null when no key anywhere equals index.
	 */
	public static TreeItem findItem(TreeItem model, String index) {
		for (Map.Entry<String, ? extends TreeItem> entry : model.getChildItems().entrySet()) {
			if (entry.getKey().equals(index)) {
				return entry.getValue();
			}
			TreeItem result = findItem(entry.getValue(), index);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Leaves of the skeleton: each constant names the source index it reads and the Group it
	 * belongs to. Constants that override convert with a plain find ignore channelIndex and search
	 * whatever node they receive. For the exciter, receiver and amplifier limits, that node is the
	 * whole source model; for the two table groups, it is the row entry handed over by
	 * proceedCells.
	 */
	private enum Field implements SkeletonItem {
		CONV_BR_MC_ROW_STATUS(Group.CHANNELACTIVATION, "convBRMCRowStatus"),
		CONV_BR_MC_PEROSONALITY_OPERATION(Group.CHANNELOPERATION, "convBRMCPersonalityOperation"),
		CONV_BR_MC_PEROSONALITY_DESC(Group.CHANNELOPERATION, "convBRMCPersonalityDescription"),
		BR_EXCITER_TX_MAX_FREQ(Group.FREQUENCIES, "brExciterTxMaxFreq") {
			@Override
			public TreeItem convert(TreeItem model, int channelIndex) {
				return model.find(getIndex());
			}
		},
		CONV_BR_MC_TX_FREQ(Group.FREQUENCIES, "convBRMCTxFrequency"),
		CONV_BR_MC_TX_IDLE_FREQ(Group.FREQUENCIES, "convBRMCTxIdleFrequency"),
		BR_EXCITER_TX_MIN_FREQ(Group.FREQUENCIES, "brExciterTxMinFreq") {
			@Override
			public TreeItem convert(TreeItem model, int channelIndex) {
				return model.find(getIndex());
			}
		},
		BR_EXCITER_RX_MAX_FREQ(Group.FREQUENCIES, "brReceiverRxMaxFreq") {
			@Override
			public TreeItem convert(TreeItem model, int channelIndex) {
				return model.find(getIndex());
			}
		},
		CONV_BR_MC_RX_FREQ(Group.FREQUENCIES, "convBRMCRxFrequency"),
		BR_EXCITER_RX_MIN_FREQ(Group.FREQUENCIES, "brReceiverRxMinFreq") {
			@Override
			public TreeItem convert(TreeItem model, int channelIndex) {
				return model.find(getIndex());
			}
		},
		CONV_BR_MC_EXCITER_TX_MOD_TYPE(Group.MODULATION, "convBRMCExciterTxModType"),
		CONV_BR_MC_TX_RATED_DEVIATION(Group.MODULATION, "convBRMCTxRatedDeviation"),
		CONV_BR_MC_RX_CHANNEL_BANDWIDTH(Group.MODULATION, "convBRMCRxChannelBandwidth"),
		CONV_BR_MC_CPL_DEVIATION(Group.MODULATION, "convBRMCPlDeviation"), BR_PWR_AMP_TX_PWR_OUT_MAX(Group.TXPOWER, "brPwrAmpTxPwrOutMax") {
			@Override
			public TreeItem convert(TreeItem model, int channelIndex) {
				return model.find(getIndex());
			}
		},
		CONV_BR_MC_TX_PWR_OUT(Group.TXPOWER, "convBRMCTxPowerOut"),
		CONV_BR_MC_TX_PWR_LVT_BATT_BCK(Group.TXPOWER, "convBRMCTxPwrLvlBattBck"),
		BR_PWR_AMP_TX_PWR_OUT_MIN(Group.TXPOWER, "brPwrAmpTxPwrOutMin") {
			@Override
			public TreeItem convert(TreeItem model, int channelIndex) {
				return model.find(getIndex());
			}
		},
		BR_PWR_AMP_LSM_TX_PWR_OUT_MAX(Group.TXPOWER, "brPwrAmpLSMTxPwrOutMax") {
			@Override
			public TreeItem convert(TreeItem model, int channelIndex) {
				return model.find(getIndex());
			}
		},
		CONV_BR_MC_TX_PWR_OUT_LSM(Group.TXPOWER, "convBRMCTxPowerOutForLSM"),
		BR_EXCITER_TX_PWR_LVT_BATT_BCK_LSM(Group.TXPOWER, "convBRMCTxPwrLvlBattBckForLSM"),
		BR_PWR_AMP_LSM_TX_PWR_OUT_MIN(Group.TXPOWER, "brPwrAmpLSMTxPwrOutMin") {
			@Override
			public TreeItem convert(TreeItem model, int channelIndex) {
				return model.find(getIndex());
			}
		},
		/**
		 * Never returns null, so its group always keeps this entry; the channel number is passed
		 * on to PTTPriorityTreeItem instead of being resolved here.
		 */
		PTT_PRIORITY(Group.PRIORITIES, "ENHANCED_PRIORITY_FIELD") {
			@Override
			public TreeItem convert(TreeItem model, int channelIndex) {
				return new PTTPriorityTreeItem(model, getIndex(), channelIndex);
			}
		},
		CONV_BR_MC_ASTRO_REP_STAT(Group.ASTRO, "convBRMCAstroRepeatStatus"),
		CONV_BR_MC_TO_WIRE_STAT(Group.ASTRO, "convBRMCAstroToWirelineStatus"),
		CONV_BR_MC_ANLOG_RX_ACTIVATION(Group.ANALOG, "convBRMCAnalogRxActivation"),
		CONV_BR_MC_ANLOG_RPTR_ACTIVATION(Group.ANALOG, "convBRMCAnalogRptrActivation"),
		CONV_BR_MC_ANLOG_RPTR_HOLD_IN(Group.ANALOG, "convBRMCAnalogRptrHoldIn"),
		CONV_BR_MC_ANLOG_RPTR_BOOST_STAT(Group.ANALOG, "convBRMCAnalogRptrBoostStatus"),
		CONV_BR_MC_CSQ_TRANSITION(Group.ANALOG, "convBRMCCsqTransition"), CONV_BR_MC_BSI_STAT(Group.BSI, "convBRMCBsiStatus"),
		CONV_BR_MC_BSI_ID(Group.BSI, "convBRMCBsiID"), CONV_BR_MC_BSI_TIMER(Group.BSI, "convBRMCBsiTimer"),
		CONV_BR_MC_BSI_OTWL_STAT(Group.BSI, "convBRMCBsiOTWLStatus"),
		CONV_BR_MC_PHONE_PATCH_STAT(Group.PHONEPATHKEYUP, "convBRMCPhonePatchStatus"),
		CONV_BR_MC_INFRA_TIMEOUT_TIMER_STAT(Group.INFRASTRUCTURETIMEOUT, "convBRMCInfraTimeoutTimerStatus"),
		CONV_BR_MC_INFRA_TIMEOUT_TIMER(Group.INFRASTRUCTURETIMEOUT, "convBRMCInfraTimeoutTimer"),
		CONV_BR_MC_REP_TIMEOUT_TIMER_STAT(Group.REPEATERTIMEOUT, "convBRMCRepTimeoutTimerStatus"),
		CONV_BR_MC_REP_TIMEOUT_TIMER(Group.REPEATERTIMEOUT, "convBRMCRepTimeoutTimer"),
		CONV_BR_MC_REP_HANG_TIME_CONF(Group.REPEATERDROPOUTDELAY, "convBRMCRepHangTimeConfig"),
		CONV_BR_MC_REP_HANG_TIME(Group.REPEATERDROPOUTDELAY, "convBRMCRepHangTime"),
		CONV_BR_MC_LOCAL_TIMEOUT_TIMER_STAT(Group.LOCALTIMEOUT, "convBRMCLocalTimeoutTimerStatus"),
		CONV_BR_MC_LOCAL_TIMEOUT_TIMER(Group.LOCALTIMEOUT, "convBRMCLocalTimeoutTimer"),
		CONV_BR_MC_PHONE_PATCH_TIMER_STAT(Group.PHONEPATHTIMEOUTS, "convBRMCPhonePatchTimerStatus"),
		CONV_BR_MC_PHONE_PATCH_TIMER(Group.PHONEPATHTIMEOUTS, "convBRMCPhonePatchTimer"),
		CONV_BR_MC_HOLD_OFF_TIMER_STAT(Group.AUDIOHOLDOFF, "convBRMCHoldOffTimerStatus"),
		CONV_BR_MC_HOLD_OFF_TIMER(Group.AUDIOHOLDOFF, "convBRMCHoldOffTimer"),
		CONV_BR_MC_ALARM_TONES_OVER_AIR_STAT(Group.ALARMTONES, "convBRMCAlarmTonesOverAirStatus"),
		CONV_BR_MC_ALARM_TONES_OVER_WL_STAT(Group.ALARMTONES, "convBRMCAlarmTonesOverWLStatus"),
		CONV_BR_MC_PRE_EMPHASIS_STAT(Group.AUDIOFILTER, "convBRMCPreEmphasisStatus"),
		CONV_BR_MC_DE_EMPHASIS_STAT(Group.AUDIOFILTER, "convBRMCDeEmphasisStatus"),
		CONV_BR_MC_HIGH_PASS_FILTER_STAT(Group.AUDIOFILTER, "convBRMCHighPassFilterStatus"),
		CONV_BR_MC_COMPANDER_STAT(Group.HEARCLEAR, "convBRMCCompanderStatus"),
		CONV_BR_MC_NOISE_CANCELLER_STAT(Group.HEARCLEAR, "convBRMCNoiseCancellerStatus"),
		CONV_BR_MC_CMRA_CONF(Group.MONITORRECEIVERACTIVITY, "convBRMCMRAConfig"),
		CONV_BR_MC_RECEIVER_THRE_TIMER(Group.MONITORRECEIVERACTIVITY, "convBRMCReceiverThreTimer"),
		CONV_BR_MC_MULTI_PL(Group.CONFIGURATIONPLDPL, "convBRMCMultiPL"),
		CONV_BR_MC_TRANSMIT_LAST_RX_PL_OP(Group.CONFIGURATIONPLDPL, "convBRMCTransmitLastRxPLOperation"),
		CONV_BR_MC_RX_PL_EXP_TIMER(Group.CONFIGURATIONPLDPL, "convBRMCRxPLExpTimer"),
		CONV_BR_MC_PL_DPL_ROW_STAT(Group.MULTINACTABLEPLDPL, "convBRPLRowStatus") {
			@Override
			public TreeItem convert(TreeItem model, int channelIndex) {
				return model.find(getIndex());
			}
		},
		CONV_BR_MC_RX_SQUELCH_TYPE(Group.MULTINACTABLEPLDPL, "convBRMCRxSquelchType") {
			@Override
			public TreeItem convert(TreeItem model, int channelIndex) {
				return model.find(getIndex());
			}
		},
		CONV_BR_MC_RX_SQUELCH_CODE(Group.MULTINACTABLEPLDPL, "convBRMCRxSquelchCode") {
			@Override
			public TreeItem convert(TreeItem model, int channelIndex) {
				return model.find(getIndex());
			}
		},
		CONV_BR_MC_TX_SQUELCH_TYPE(Group.MULTINACTABLEPLDPL, "convBRMCTxSquelchType") {
			@Override
			public TreeItem convert(TreeItem model, int channelIndex) {
				return model.find(getIndex());
			}
		},
		CONV_BR_MC_TX_SQUELCH_CODE(Group.MULTINACTABLEPLDPL, "convBRMCTxSquelchCode") {
			@Override
			public TreeItem convert(TreeItem model, int channelIndex) {
				return model.find(getIndex());
			}
		},
		CONV_BR_MC_USER_ACCESS(Group.MULTINACTABLEPLDPL, "convBRMCUserAccess") {
			@Override
			public TreeItem convert(TreeItem model, int channelIndex) {
				return model.find(getIndex());
			}
		},
		CONV_BR_MC_RX_NAC_OP(Group.CONFIGURATIONASTRONAC, "convBRMCRxNacOperation"),
		CONV_BR_MC_TRANSMIT_LAST_NAC_PL_OP(Group.CONFIGURATIONASTRONAC, "convBRMCTransmitLastRxNacOperation"),
		CONV_BR_MC_RX_NAC_EXP_TIMER(Group.CONFIGURATIONASTRONAC, "convBRMCRxNacExpTimer"),
		CONV_BR_MC_MULTINAC_ROW_STAT(Group.MULTINACTABLEASTRONAC, "convBRMCNACRowStatus") {
			@Override
			public TreeItem convert(TreeItem model, int channelIndex) {
				return model.find(getIndex());
			}
		},
		CONV_BR_MC_RX_NAC(Group.MULTINACTABLEASTRONAC, "convBRMCRxNAC") {
			@Override
			public TreeItem convert(TreeItem model, int channelIndex) {
				return model.find(getIndex());
			}
		},
		CONV_BR_MC_TX_NAC(Group.MULTINACTABLEASTRONAC, "convBRMCTxNAC") {
			@Override
			public TreeItem convert(TreeItem model, int channelIndex) {
				return model.find(getIndex());
			}
		};

		/**
		 * Built like Group.relationsMap but with HashSet, so iteration order within a group is
		 * unspecified; the output order follows Group's own LinkedHashSet map.
		 */
		private static final Map<SkeletonItem, Set<Field>> relationsMap;

		static {
			relationsMap = new HashMap<>();
			for (Group item : Group.values()) {
				relationsMap.put(item, new HashSet<Field>());
			}
			// Every Field is added to the set of its holder; the sets were created for all Group
			// constants just above.
			for (Field item : values()) {
				relationsMap.get(item.holder).add(item);
			}
		}

		private SkeletonItem holder;

		private String index;

		/**
		 * A null holder or a null or empty index throws while the enum class initializes, so a bad
		 * constant fails on first use of Field.
		 */
		private Field(SkeletonItem holder, String index) {
			if (holder == null || index == null || index.equals("")) {
				throw new IllegalArgumentException("One of " + name() + "'s arguments is null or index is empty!");
			}
			this.holder = holder;
			this.index = index;
		}

		@Override
		public TreeItem convert(TreeItem model, int channelIndex) {
			// locate the channel's entry that actually carries this field, then take the field from it;
			// null, so the field is dropped, where no entry of this channel carries it
			TreeItem channel = model.find(String.valueOf(channelIndex), new FindItemListener() {
				@Override
				public boolean foundItem(TreeItem model) {
					// Only direct children are checked, so an entry that holds this index deeper
					// down is not accepted as the channel.
					return model.getChildItems().containsKey(getIndex());
				}

			});
			// The channel number becomes a string key; channel 3, for example, searches for an
			// entry keyed "3".
			return channel != null ? channel.find(getIndex()) : null;
		}

		@Override
		public String getIndex() {
			return index;
		}

		@Override
		public Set<? extends SkeletonItem> getRelations() {
			return new HashSet<SkeletonItem>();
		}
	}

	/**
	 * Middle level: each constant belongs to one Tab and converts the Fields whose holder it is
	 * into a node labelled Group, keyed by the constant name and named by its title.
	 */
	private enum Group implements SkeletonItem {
		CONFIGURATIONASTRONAC(Tab.TAB_ASTRONAC, "Configuration"),
		MULTINACTABLEASTRONAC(Tab.TAB_ASTRONAC, "Multi-NAC Table") {
			@Override
			public TreeItem convert(final TreeItem model, int channelIndex) {
				ConvertedTreeItem result = new ConvertedTreeItem();
				result.setInternalName(getIndex());
				result.setLabel(TABLE_LABEL);
				result.setName(getTitle());

				result.setChilds(convertRows(model, channelIndex));

				return result;
			}

			private Map<String, TreeItem> convertRows(TreeItem model, int channelIndex) {
				Map<String, TreeItem> result = new LinkedHashMap<>();
				for (int i = 1; i <= MULTINAC_TABLE_ROWS_FOR_CHANNEL; i++) {
					ConvertedTreeItem rowModel = new ConvertedTreeItem();
					// The internal name combines channel and row, for example 3_row_2, while the
					// displayed name is only the row number.
					rowModel.setInternalName(channelIndex + "_row_" + i);
					rowModel.setLabel(ROW_LABEL);
					rowModel.setName(String.valueOf(i));
					// rows are numbered continuously across all channels
					rowModel.setChilds(proceedCells(model, (channelIndex - 1) * MULTINAC_TABLE_ROWS_FOR_CHANNEL + i));
					// Example: for channel 3, row 2 the source row is (3 - 1) * 8 + 2 = 18, while
					// the result is still keyed 3_row_2.
					result.put(rowModel.getInternalName(), rowModel);
				}
				return result;
			}

			private Map<String, TreeItem> proceedCells(final TreeItem model, final int index) {
				Map<String, TreeItem> result = new LinkedHashMap<>();
				// the row entry is the one in which the first cell of the table can be resolved
				final TreeItem row = model.find(String.valueOf(index), new FindItemListener() {
					@Override
					public boolean foundItem(TreeItem model) {
						// The first relation is the first Field declared for this group, its row
						// status, whose override ignores the channel argument; that is why 0 is
						// passed.
						return getRelations().iterator().next().convert(model, 0) != null;
					}
				});
				// A row the source table lacks comes out without cells.
				if (row == null) {
					return result;
				}
				// Cells are keyed by their source index; a cell the row lacks yields null and is
				// left out.
				for (SkeletonItem item : getRelations()) {
					TreeItem convertedItem = item.convert(row, index);
					if (convertedItem != null) {
						result.put(item.getIndex(), convertedItem);
					}
				}
				return result;
			}
		},
		CONFIGURATIONPLDPL(Tab.TAB_PLDPL, "Configuration"),
		MULTINACTABLEPLDPL(Tab.TAB_PLDPL, "Multi-PL/DPL Table") {
			@Override
			public TreeItem convert(final TreeItem model, int channelIndex) {
				ConvertedTreeItem result = new ConvertedTreeItem();
				result.setInternalName(getIndex());
				result.setLabel(TABLE_LABEL);
				result.setName(getTitle());

				result.setChilds(convertRows(model, channelIndex));

				return result;
			}

			private Map<String, TreeItem> convertRows(TreeItem model, int channelIndex) {
				Map<String, TreeItem> result = new LinkedHashMap<>();
				for (int i = 1; i <= PL_DPL_TABLE_ROWS_FOR_CHANNEL; i++) {
					ConvertedTreeItem rowModel = new ConvertedTreeItem();
					rowModel.setInternalName(channelIndex + "_row_" + i);
					rowModel.setLabel(ROW_LABEL);
					rowModel.setName(String.valueOf(i));
					// rows are numbered continuously across all channels
					rowModel.setChilds(proceedCells(model, (channelIndex - 1) * PL_DPL_TABLE_ROWS_FOR_CHANNEL + i));
					// Example: for channel 3, row 2 the source row is (3 - 1) * 14 + 2 = 30.
					result.put(rowModel.getInternalName(), rowModel);
				}
				return result;
			}

			private Map<String, TreeItem> proceedCells(final TreeItem model, final int index) {
				Map<String, TreeItem> result = new LinkedHashMap<>();
				// the row entry is the one in which the first cell of the table can be resolved
				final TreeItem row = model.find(String.valueOf(index), new FindItemListener() {
					@Override
					public boolean foundItem(TreeItem model) {
						return getRelations().iterator().next().convert(model, 0) != null;
					}
				});
				// A row the source table lacks comes out without cells.
				if (row == null) {
					return result;
				}
				for (SkeletonItem item : getRelations()) {
					TreeItem convertedItem = item.convert(row, index);
					if (convertedItem != null) {
						result.put(item.getIndex(), convertedItem);
					}
				}
				return result;
			}
		},
		ALARMTONES(Tab.TAB_FILTERS, "Alarm Tones"),
		AUDIOFILTER(Tab.TAB_FILTERS, "Audio Filter"),
		HEARCLEAR(Tab.TAB_FILTERS, "Hear Clear"),
		MONITORRECEIVERACTIVITY(Tab.TAB_FILTERS, "Monitor Receiver Activity"),
		INFRASTRUCTURETIMEOUT(Tab.TAB_TIMOUTS, "Infrastructure Timeout"),
		REPEATERTIMEOUT(Tab.TAB_TIMOUTS, "Repeater Timeout"),
		REPEATERDROPOUTDELAY(Tab.TAB_TIMOUTS, "Repeater Dropout Delay"),
		LOCALTIMEOUT(Tab.TAB_TIMOUTS, "Local Timeout"),
		PHONEPATHTIMEOUTS(Tab.TAB_TIMOUTS, "Phone Patch"),
		AUDIOHOLDOFF(Tab.TAB_TIMOUTS, "Audio Hold-off"),
		PRIORITIES(Tab.TAB_KEYUPCTRL, "Priorities"),
		ASTRO(Tab.TAB_KEYUPCTRL, "ASTRO"),
		ANALOG(Tab.TAB_KEYUPCTRL, "Analog"),
		BSI(Tab.TAB_KEYUPCTRL, "BSI"),
		PHONEPATHKEYUP(Tab.TAB_KEYUPCTRL, "Phone Patch"),
		CHANNELACTIVATION(Tab.TAB_RFPARAM, "Channel Activation"),
		CHANNELOPERATION(Tab.TAB_RFPARAM, "Channel Operation"),
		FREQUENCIES(Tab.TAB_RFPARAM, "Frequencies"),
		MODULATION(Tab.TAB_RFPARAM, "Modulation"),
		TXPOWER(Tab.TAB_RFPARAM, "TX Power");

		/**
		 * Rows per channel in each table; they also set where each channel's first row starts, so
		 * changing one shifts the source rows every later channel reads.
		 */
		private static final int PL_DPL_TABLE_ROWS_FOR_CHANNEL = 14;

		private static final int MULTINAC_TABLE_ROWS_FOR_CHANNEL = 8;

		private static final String LABEL = "Group";

		private static final String ROW_LABEL = "Row";

		private static final String TABLE_LABEL = "Table";

		/**
		 * A LinkedHashSet per group keeps Fields in declaration order. That order becomes the
		 * child order in the output and makes the row status the first relation of each table
		 * group.
		 */
		private static final Map<SkeletonItem, Set<Field>> relationsMap;

		/**
		 * Always a Tab constant here; Tab's static block groups the Groups by this field.
		 */
		private SkeletonItem holder;

		private String title;

		public String getTitle() {
			return title;
		}

		static {
			// Every group gets a set, even one with no fields, so getRelations returns a set for
			// any constant.
			relationsMap = new HashMap<>();
			for (Group item : Group.values()) {
				relationsMap.put(item, new LinkedHashSet<Field>());
			}
			for (Field item : Field.values()) {
				relationsMap.get(item.holder).add(item);
			}
		}

		/**
		 * A null holder or a null or empty title throws while the enum class initializes.
		 */
		private Group(SkeletonItem holder, String title) {
			if (holder == null || title == null || title.equals("")) {
				throw new IllegalArgumentException("One of " + name() + "'s arguments is null or name is empty!");
			}
			this.holder = holder;
			this.title = title;
		}

		private Group(SkeletonItem tab) {
			this.holder = tab;
		}

		@Override
		public TreeItem convert(TreeItem model, int channelIndex) {
			// Every group yields a node even when none of its fields resolve, in which case its
			// child map is empty.
			ConvertedTreeItem result = new ConvertedTreeItem();
			result.setInternalName(getIndex());
			result.setLabel(LABEL);
			result.setName(getTitle());

			result.setChilds(convertChilds(model, channelIndex));
			return result;
		}

		@Override
		public Set<? extends SkeletonItem> getRelations() {
			return relationsMap.get(this);
		}

		@Override
		public String getIndex() {
			return name();
		}

		/**
		 * Null results are skipped, so fields the channel lacks are absent rather than stored as
		 * null values.
		 */
		private Map<String, TreeItem> convertChilds(TreeItem model, int channelIndex) {
			Map<String, TreeItem> childs = new LinkedHashMap<>();
			for (SkeletonItem item : getRelations()) {
				TreeItem value = item.convert(model, channelIndex);
				if (value != null) {
					childs.put(item.getIndex(), value);
				}
			}
			return childs;
		}
	}

	/**
	 * Top of the per-channel skeleton; declaration order is the tab order under each channel.
	 */
	private enum Tab implements SkeletonItem {
		TAB_RFPARAM("RF Parameters"), TAB_KEYUPCTRL("Key Up Control"), TAB_TIMOUTS("Timeouts"), TAB_FILTERS("Filters and Alarms"), TAB_PLDPL("PL/DPL"), TAB_ASTRONAC("ASTRO NAC");

		private static final String LABEL = "Tab";

		private static final Map<SkeletonItem, Set<Group>> relationsMap;

		private String title;

		private Tab(String title) {
			if (title == null || title.equals("")) {
				throw new IllegalArgumentException(name() + "'s argument is null empty!");
			}
			this.title = title;
		}

		@Override
		public TreeItem convert(TreeItem model, int channelIndex) {
			ConvertedTreeItem result = new ConvertedTreeItem();
			result.setInternalName(name());
			result.setLabel(LABEL);
			result.setName(title);

			result.setChilds(convertChilds(model, channelIndex));
			return result;
		}

		private Map<String, TreeItem> convertChilds(TreeItem model, int channelIndex) {
			// Stores each group result without a null check; all Group convert methods build a new
			// node, so every group of the tab appears.
			Map<String, TreeItem> childs = new LinkedHashMap<>();
			for (SkeletonItem item : getRelations()) {
				childs.put(item.getIndex(), item.convert(model, channelIndex));
			}
			return childs;
		}

		@Override
		public Set<? extends SkeletonItem> getRelations() {
			return relationsMap.get(this);
		}

		@Override
		public String getIndex() {
			return name();
		}

		static {
			// Groups are added in Group declaration order. Reading Group.values() here initializes
			// Group, whose static block in turn reads Field.values().
			relationsMap = new HashMap<>();
			for (Tab item : Tab.values()) {
				relationsMap.put(item, new LinkedHashSet<Group>());
			}
			for (Group item : Group.values()) {
				relationsMap.get(item.holder).add(item);
			}
		}
	}
}
