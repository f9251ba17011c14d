/*
 * Flags an entity-typed attribute stored as a Set when the referenced entity has no equals and
 * hashCode and the form's generateEqualsAndHashCode flag is false. It offers setting that flag.
 * getTips returns at most one SetWithoutEqualsAndHashCodeInfo, and that info names the referenced
 * class in its message. The info offers AddEqualsAndHashCodeFix only when that class's source is
 * writable, and invoking the fix writes the flag back to the form.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel

import com.telsaria.ampjpb.model.Datatype
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.collectionType
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm
import com.telsaria.ampjpb.util.isNavigationElementWritable

class SetWithoutEqualsAndHashCodeChecker : PerformanceIssueChecker {
    override fun getTips(form: JpaAttributeForm): List<AttributeTipInfo> {
        val type = form.getPropertyValue("type") as Datatype?
        return if (type is Entity
            && form.collectionType == Datatypes.CollectionDatatype.Set
            && !form.referencedEntityHasEqualsAndHashCode()
            && form.getPropertyValue<Boolean>("generateEqualsAndHashCode") == false
        ) {
            listOf(SetWithoutEqualsAndHashCodeInfo())
        } else emptyList()
    }

    override fun getUsedProperties(): List<String> {
        return listOf(
            "collectionType",
            "generateEqualsAndHashCode"
        )
    }

    class SetWithoutEqualsAndHashCodeInfo : AttributeTipInfo {
        override fun getDocumentation(form: JpaAttributeForm): String {
            // The non-null cast relies on this tip being created only while type is an Entity; a
            // null type here would throw.
            val referencedType = form.getPropertyValue("type") as Datatype
            return EntityResourceBundle.message(
                "EntityPropertiesPanel.optimizations.fix.setWithoutEqualsAndHashCodeInfo",
                referencedType.className
            )
        }

        override fun getFixes(form: JpaAttributeForm): List<AttributeFix> {
            return when (val basicDatatype = form.getPropertyValue("type") as Datatype?) {
                is Entity -> {
                    // No fix is offered when the entity has no PSI class or its navigation element
                    // is not writable.
                    if (basicDatatype.psiClass != null && basicDatatype.psiClass!!.isNavigationElementWritable()) {
                        listOf(AddEqualsAndHashCodeFix())
                    } else {
                        emptyList()
                    }
                }
                else -> emptyList()
            }
        }

        override fun getSeverity(): AttributeTipInfo.Severity {
            return AttributeTipInfo.Severity.MORE_EFFICIENT
        }
    }

    class AddEqualsAndHashCodeFix : AttributeFix {
        override val description: String
            get() {
                return EntityResourceBundle.message(
                    "EntityPropertiesPanel.optimizations.fix.generateEqualsAndHashCodeFix"
                )
            }

        override fun invoke(form: JpaAttributeForm) {
            form.setPropertyValue("generateEqualsAndHashCode", true)
        }

        override val expectedSeverity: AttributeTipInfo.Severity
            get() {
                return AttributeTipInfo.Severity.MOST_EFFICIENT
            }
    }
}
