/*
 * Offers a choice of id generation strategy for an entity attribute, with a leading null entry
 * shown as "None". The choices depend on a second form value holding the attribute's datatype. The
 * UUID basic datatype and every other datatype get different strategy lists. The list is built
 * once in the constructor and rebuilt on every datatype change.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.fieldfactory

import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.ui.propertyform.FormValueModel
import com.telsaria.ampjpb.util.gapToBoundSize
import net.miginfocom.layout.LC
import net.miginfocom.swing.MigLayout

class IdGenerationStrategyField(
    valueModel: FormValueModel,
    private val datatypeValueModel: FormValueModel,
    private val useUuidGenerationStrategy: Boolean
) : EnumGroupField<EntityAttribute.GeneratedStrategy>(
    EntityAttribute.GeneratedStrategy::class.java,
    valueModel,
    MigLayout(
        LC().insets("0px")
            .apply { setGridGapY(gapToBoundSize(1, false)) }
    )
) {

    // Stays false during the constructor's build and becomes true afterwards; it is passed as
    // selectFirst only in the UUID branch.
    private var initialized = false

    init {
        // Set after the buttons are built, so it takes effect on the first updateHint rebuild.
        nullValue = "None"

        updateHint()
        initialized = true
        // The choices are rebuilt whenever the datatype changes.
        datatypeValueModel.addModelValueChangeListener { updateHint() }
    }

    private fun updateHint() {
        val items = EntityAttribute.GeneratedStrategy.values()

        // Any value other than the UUID basic datatype, null included, takes this branch.
        if (datatypeValueModel.value !is Datatypes.BasicDatatype || datatypeValueModel.value != Datatypes.BasicDatatype.UUID) {
            // Null first, then every strategy except TABLE and UUID.
            setItems(
                listOf(null) + items.filter {
                    it != EntityAttribute.GeneratedStrategy.TABLE
                            && it != EntityAttribute.GeneratedStrategy.UUID
                }
            )
        } else {
            setItems(
                listOf(null) + items.filter {
                    // SEQUENCE and IDENTITY are excluded for UUID ids, and UUID itself is kept
                    // only when useUuidGenerationStrategy is true.
                    it != EntityAttribute.GeneratedStrategy.TABLE
                            && it != EntityAttribute.GeneratedStrategy.SEQUENCE
                            && it != EntityAttribute.GeneratedStrategy.IDENTITY
                            && !(!useUuidGenerationStrategy && it == EntityAttribute.GeneratedStrategy.UUID)
                },
                selectFirst = initialized
            )
        }
    }
}
