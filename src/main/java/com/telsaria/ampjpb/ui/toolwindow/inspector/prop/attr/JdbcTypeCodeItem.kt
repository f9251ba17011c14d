/*
 * Shows an attribute's JDBC type code as an inspector property with a fixed list of choices. The
 * value is kept as an Int code. The options are null followed by the sql codes that
 * HibernateSqlType.supportedSortedValues returns for the project. calculatePresentationText maps a
 * code back to a HibernateSqlType name for display, and setValueAndCommitToPsi writes the chosen
 * code to the model's jdbcTypeCode.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampjpb.db.HibernateSqlType
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.openapi.project.Project

class JdbcTypeCodeItem(project: Project, attribute: EntityAttributePsi)
    : AttributeItem<Int?>(project, attribute), OptionsTableItem<Int?> {

    override fun getName() = EntityResourceBundle.message("AttributePropertiesPanel.jdbcTypeCode")!!

    /**
     * Returns null both for a null code and for a code that findBySqlCode does not match, so an
     * unknown code shows no name.
     */
    override fun calculatePresentationText(value: Int?): String? {
        val typeCode = value

        return if (typeCode == null) {
            null
        } else {
            val hibernateSqlType = HibernateSqlType.findBySqlCode(typeCode)
            hibernateSqlType?.name
        }
    }

    override fun setValueAndCommitToPsi(attributeModel: EntityAttributeModel, value: Int?) {
        attributeModel.jdbcTypeCode = value
    }

    override fun doGetValue() = model.jdbcTypeCode

    override fun getOptions(): LinkedHashSet<Int?> {
        // a leading null entry lets the type code be cleared
        val result = linkedSetOf<Int?>(null)
        // The linked set keeps insertion order, so the codes follow the supportedSortedValues
        // order after the null entry, and a repeated code appears only once.
        result.addAll(
                HibernateSqlType.supportedSortedValues(project)
                        .map { it.sqlCode }
        )
        return result
    }
}
