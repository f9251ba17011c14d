/*
 * Flags a one-to-many attribute mapped as a unidirectional join column and offers making the
 * attribute not the owner, unless the owning entity is a mapped superclass. The checker holds the
 * entity model and hands it to each OneToManyJoinColumnInfo it creates. As a result, the fix
 * decision uses the entity given at construction rather than anything on the form.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel

import com.telsaria.ampjpb.model.AssociationType
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.associationType
import com.telsaria.ampjpb.model.cardinality
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm

class OneToManyJoinColumnChecker(
    val entity: EntityModel
) : PerformanceIssueChecker {
    override fun getTips(form: JpaAttributeForm): List<AttributeTipInfo> {
        return if (form.cardinality == EntityAttribute.Cardinality.ONE_TO_MANY
            && form.associationType == AssociationType.JoinColumnUnidirectional
        ) {
            listOf(OneToManyJoinColumnInfo(entity))
        } else emptyList()
    }

    override fun getUsedProperties(): List<String> {
        return listOf(
            "cardinality",
            "associationType",
            "collectionType"
        )
    }

    class OneToManyJoinColumnInfo(
        val entity: EntityModel
    ) : AttributeTipInfo {
        override fun getDocumentation(form: JpaAttributeForm): String {
            return EntityResourceBundle.message("EntityPropertiesPanel.performance.oneToManyJoinColumnInfo")
        }

        override fun getFixes(form: JpaAttributeForm): List<AttributeFix> {
            // For a mapped superclass no fix is offered; any other entity gets the single
            // MakeAttributeNotOwnerFix.
            return if (entity.isMappedSuperclass) {
                emptyList()
            } else {
                listOf(MakeAttributeNotOwnerFix())
            }
        }

        override fun getSeverity(): AttributeTipInfo.Severity {
            return AttributeTipInfo.Severity.MORE_EFFICIENT
        }
    }
}
