/*
 * Property-table row for an attribute's initial value, which follows a named generator when one
 * exists.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr

import com.telsaria.ampjpb.backend.ed.EntityWriter
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.SequenceGenerator
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.NumberTableItem
import com.telsaria.ampjpb.util.EntityUtil
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project

class InitialValueAttributeItem(project: Project?, attribute: EntityAttributePsi?) :
        AttributeItem<Int>(project, attribute), NumberTableItem.IntegerTableItem {

    override fun getName(): String {
        return EntityResourceBundle.message("AttributePropertiesPanel.initialValue")
    }

    public override fun doGetValue(): Int {
        // With no generator name, the attribute's own value is shown. Otherwise the first project
        // generator with that name supplies the value, falling back to the attribute's value when
        // none matches.
        val generatorName = model.generatorName ?: return model.initialValue
        for (generator in EntityUtil.getAllGenerators(project)) {
            if (generatorName == generator.name) return generator.initialValue
        }
        return model.initialValue
    }

    override fun getDefaultValue(): Int {
        return 1
    }

    override fun setValueAndCommitToPsi(attributeModel: EntityAttributeModel, value: Int?) {
        // A null value becomes the default of 1, both here and in the rebuilt generator below.
        attributeModel.initialValue = value ?: defaultValue
        val generatorName = attributeModel.generatorName
        // An empty name skips the generator update just as null does, whereas doGetValue treats
        // only null as absent.
        if (!generatorName.isNullOrEmpty()) {
            val entity = EntityUtil.getEntityWithGenerator(project, attributeModel.generatorName) ?: return
            val sequenceGenerator = entity.sequenceGenerator ?: return
            // Copies the name, sequence name and allocation size, replacing only the initial
            // value. Setting 50, for example, yields a generator with the old name and size and an
            // initial value of 50.
            val newSequenceGenerator = SequenceGenerator(
                    sequenceGenerator.name,
                    sequenceGenerator.sequenceName,
                    value ?: defaultValue,
                    sequenceGenerator.allocationSize
            )
            WriteCommandAction.runWriteCommandAction(project) {
                val entityWriter = EntityWriter.getInstance(entity.psiClass)
                entityWriter.updateSequenceGeneratorAnnotation(newSequenceGenerator,
                        entity.psiClass, entity.module)
            }
        }
    }


}
