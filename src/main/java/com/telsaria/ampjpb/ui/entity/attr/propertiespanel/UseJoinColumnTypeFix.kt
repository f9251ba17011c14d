/*
 * Fix that switches the form's association type to a unidirectional join column.
 * OneToManyJoinTableListChecker offers it, and its expected severity is always MORE_EFFICIENT.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel

import com.telsaria.ampjpb.model.AssociationType
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm

class UseJoinColumnTypeFix : AttributeFix {

    override val description: String
        get() {
            return EntityResourceBundle.message("EntityPropertiesPanel.optimizations.fix.useJoinColumnTypeFix")
        }

    /**
     * Only associationType is written; cardinality and collection type stay as they were.
     */
    override fun invoke(form: JpaAttributeForm) {
        form.setPropertyValue("associationType", AssociationType.JoinColumnUnidirectional)
    }

    override val expectedSeverity: AttributeTipInfo.Severity
        get() {
            return AttributeTipInfo.Severity.MORE_EFFICIENT
        }
}
