/*
 * Gives each sequence naming strategy its label in a radio button group.
 */
package com.telsaria.ampjpb.ui.settings.db

import com.telsaria.ampjpb.config.DatabaseMigrationState.SequenceNamingStrategyEnum
import com.telsaria.ampjpb.msg.SettingsResourceBundle
import com.telsaria.ampjpb.ui.EnumRadioButtonGroup

internal class SequenceNamingStrategyRadioButtonGroup : EnumRadioButtonGroup<SequenceNamingStrategyEnum>(SequenceNamingStrategyEnum::class.java) {
    /**
     * A null item is shown as an empty label. Each enum constant maps to its own resource key, and
     * because the when is exhaustive, a new constant needs a new branch here.
     */
    override fun renderItem(item: SequenceNamingStrategyEnum?): String {
        return when (item) {
            null -> ""
            SequenceNamingStrategyEnum.AUTO_DETECT -> SettingsResourceBundle.message("sequence.naming.strategy.AUTO_DETECT")
            SequenceNamingStrategyEnum.SINGLE_SEQUENCE -> SettingsResourceBundle.message("sequence.naming.strategy.SINGLE_SEQUENCE")
            SequenceNamingStrategyEnum.SEQUENCE_PER_ENTITY -> SettingsResourceBundle.message("sequence.naming.strategy.SEQUENCE_PER_ENTITY")
        }
    }
}
