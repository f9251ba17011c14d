/*
 * Gives the integer batch-size row for an attribute. The model's own batch size is used if set.
 * Otherwise the value comes from the Hibernate default batch fetch size property in the module's
 * default property source. Writing stores the value as given, null included, so clearing the cell
 * falls back to the property again.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr

import com.telsaria.ampintellij.properties.PropertiesManager
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.NumberTableItem
import com.telsaria.ampjpb.util.module
import com.intellij.openapi.project.Project

class BatchSizeAttributeItem(project: Project, attribute: EntityAttributePsi) :
    AttributeItem<Int?>(project, attribute),
    NumberTableItem.IntegerTableItem {

    private val propertiesManager = PropertiesManager.getInstance(project)

    override fun getName(): String {
        return EntityResourceBundle.message("JpaInspector.batchSizeField")
    }

    override fun doGetValue(): Int? {
        return model.batchSize ?: getDefaultValue()
    }

    /**
     * Returns null when the module, the property source or the property is missing, or when the
     * text is not an integer. For example, "16" gives 16 and "abc" gives null.
     */
    override fun getDefaultValue(): Int? {
        val module = model.member.module()
        if (module != null) {
            val propertySource = propertiesManager.getDefaultPropertySource(module)
            if (propertySource != null) {
                val value = propertySource.getPropertyValue("spring.jpa.properties.hibernate.default_batch_fetch_size")
                if (value != null) {
                    return value.toIntOrNull()
                }
            }
        }
        return null
    }

    override fun setValueAndCommitToPsi(attributeModel: EntityAttributeModel, value: Int?) {
        // No default is substituted here, unlike doGetValue, so a null clears the attribute's own
        // batch size.
        attributeModel.setBatchSize(value)
    }
}
