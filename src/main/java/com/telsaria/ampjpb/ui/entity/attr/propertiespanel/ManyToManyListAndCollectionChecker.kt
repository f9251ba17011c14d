/*
 * Flags a many-to-many attribute whose collection type is List or Collection and offers switching
 * it to Set. getTips checks the form's cardinality and collection type and returns at most one
 * ManyToManyListAndCollectionInfo. That info reads the same form again to pick its message and its
 * fixes, and it reports a fixed severity. getUsedProperties names the form properties this check
 * depends on.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel

import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.cardinality
import com.telsaria.ampjpb.model.collectionType
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm

class ManyToManyListAndCollectionChecker : PerformanceIssueChecker {
    override fun getTips(form: JpaAttributeForm): List<AttributeTipInfo> {
        // Both conditions must hold. A Set, any other collection type or any other cardinality
        // yields an empty list.
        return if (form.cardinality == EntityAttribute.Cardinality.MANY_TO_MANY
            && (form.collectionType == Datatypes.CollectionDatatype.List
                    || form.collectionType == Datatypes.CollectionDatatype.Collection)
        ) {
            listOf(ManyToManyListAndCollectionInfo())
        } else {
            emptyList()
        }
    }

    override fun getUsedProperties(): List<String> {
        return listOf(
            "cardinality",
            "associationType",
            "type",
            "collectionType"
        )
    }

    class ManyToManyListAndCollectionInfo : AttributeTipInfo {
        override fun getDocumentation(form: JpaAttributeForm): String {
            // Any collection type other than List, which for this tip means Collection, gets the
            // second message.
            return if (form.collectionType == Datatypes.CollectionDatatype.List) {
                EntityResourceBundle.message("EntityPropertiesPanel.performance.manyToManyListInfo")
            } else {
                EntityResourceBundle.message("EntityPropertiesPanel.performance.manyToManyCollectionInfo")
            }
        }

        override fun getFixes(form: JpaAttributeForm): List<AttributeFix> {
            // The Set fix is offered only when the referenced entity already has equals and
            // hashCode; otherwise no fix is returned.
            return if (form.referencedEntityHasEqualsAndHashCode()) {
                listOf(UseSetCollectionTypeFix(AttributeTipInfo.Severity.MOST_EFFICIENT))
            } else emptyList()
        }

        override fun getSeverity(): AttributeTipInfo.Severity {
            return AttributeTipInfo.Severity.LEAST_EFFICIENT
        }
    }
}
