/*
 * Fix that sets the form's "associationType" property to AssociationType.MappedByJoinColumn. Its
 * description comes from the resource bundle, and it targets MOST_EFFICIENT severity.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel

import com.telsaria.ampjpb.model.AssociationType
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm

class MakeAttributeNotOwnerFix : AttributeFix {
    override val description: String
        get() = EntityResourceBundle.message("EntityPropertiesPanel.optimizations.fix.makeAttributeNotOwnerFix")

    override fun invoke(form: JpaAttributeForm) {
        form.setPropertyValue("associationType", AssociationType.MappedByJoinColumn)
    }

    override val expectedSeverity = AttributeTipInfo.Severity.MOST_EFFICIENT

}
