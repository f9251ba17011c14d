/*
 * Fix that sets the form's collection type to Set and reports whatever severity its creator passed
 * in. The many-to-many checker passes MOST_EFFICIENT, and the one-to-many join table checker
 * passes MORE_EFFICIENT.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel

import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm

class UseSetCollectionTypeFix(val severity: AttributeTipInfo.Severity) : AttributeFix {
    override val description: String
        get() {
            return EntityResourceBundle.message("EntityPropertiesPanel.optimizations.fix.useSetCollectionTypeFix")
        }

    override fun invoke(form: JpaAttributeForm) {
        form.setPropertyValue("collectionType", Datatypes.CollectionDatatype.Set)
    }

    override val expectedSeverity: AttributeTipInfo.Severity
        get() {
            return severity
        }
}
