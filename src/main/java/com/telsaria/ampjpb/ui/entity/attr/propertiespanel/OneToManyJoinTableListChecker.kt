/*
 * Flags a one-to-many attribute mapped without a join column and grades it by collection type. It
 * offers fixes that change ownership, the collection type or the mapping. getTips picks the
 * severity from the form and passes it, with the entity model, into OneToManyJoinTableListInfo,
 * which returns that severity unchanged. The info builds its fix list from the referenced entity,
 * the owning entity and the form's generateEqualsAndHashCode flag.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel

import com.telsaria.ampjpb.model.AssociationType
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.associationType
import com.telsaria.ampjpb.model.cardinality
import com.telsaria.ampjpb.model.collectionType
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm

class OneToManyJoinTableListChecker(
    val entity: EntityModel
) : PerformanceIssueChecker {

    override fun getTips(form: JpaAttributeForm): List<AttributeTipInfo> {
        return if (form.cardinality == EntityAttribute.Cardinality.ONE_TO_MANY
            && form.associationType == AssociationType.WithoutJoinColumnOtM
        ) {
            // A Set gives MORE_EFFICIENT, while a List, a Collection or any other collection type
            // gives LEAST_EFFICIENT.
            val severityLevel = if (form.collectionType == Datatypes.CollectionDatatype.Set) {
                AttributeTipInfo.Severity.MORE_EFFICIENT
            } else {
                AttributeTipInfo.Severity.LEAST_EFFICIENT
            }
            listOf(OneToManyJoinTableListInfo(entity, severityLevel))
        } else emptyList()
    }

    override fun getUsedProperties(): List<String> {
        return listOf(
            "cardinality",
            "associationType",
            "collectionType",
            "type"
        )
    }

    class OneToManyJoinTableListInfo(
        val entity: EntityModel,
        val severityLevel: AttributeTipInfo.Severity
    ) : AttributeTipInfo {
        override fun getDocumentation(form: JpaAttributeForm): String {
            return EntityResourceBundle.message("EntityPropertiesPanel.performance.oneToManyJoinTableListInfo")
        }

        override fun getFixes(form: JpaAttributeForm): List<AttributeFix> {
            // Example: the referenced entity has equals and hashCode, the owning entity is not a
            // mapped superclass, and generateEqualsAndHashCode is true. The list starts as the Set
            // fix then the join column fix. MakeAttributeNotOwnerFix is then inserted first, and
            // the Set fix is removed, leaving MakeAttributeNotOwnerFix and UseJoinColumnTypeFix.
            val result: MutableList<AttributeFix> = if (form.referencedEntityHasEqualsAndHashCode()) {
                mutableListOf(
                    UseSetCollectionTypeFix(AttributeTipInfo.Severity.MORE_EFFICIENT),
                    UseJoinColumnTypeFix()
                )
            } else {
                mutableListOf(UseJoinColumnTypeFix())
            }
            if (!entity.isMappedSuperclass) {
                // Index 0 puts the ownership fix ahead of the others.
                result.add(0, MakeAttributeNotOwnerFix())
            }
            if (form.getPropertyValue<Boolean>("generateEqualsAndHashCode") == true) {
                result.removeAll { it is UseSetCollectionTypeFix }
            }
            return result
        }

        override fun getSeverity(): AttributeTipInfo.Severity {
            return severityLevel
        }
    }
}
