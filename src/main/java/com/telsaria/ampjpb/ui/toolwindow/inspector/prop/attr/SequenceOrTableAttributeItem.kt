/*
 * Shows and edits the sequence or table generator name of an entity attribute in the inspector
 * property table. Reading prefers the name stored on the attribute. Otherwise it resolves the
 * attribute's generator to that generator's sequence name. Writing stores the name on the
 * attribute model. When a generator is already named, it also rewrites that generator's annotation
 * on the entity that declares it.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr

import com.telsaria.ampjpb.backend.ed.EntityWriter
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.SequenceGenerator
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.EntityUtil
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project

class SequenceOrTableAttributeItem(project: Project?, attribute: EntityAttributePsi?) :
    AttributeItem<String>(project, attribute) {

    override fun getName(): String {
        val sequenceGeneratorName = EntityResourceBundle.message("AttributePropertiesPanel.sequenceGeneratorName")
        // In dumb mode the sequence label is returned without reading the generation strategy from
        // the model.
        if (DumbService.isDumb(project)) {
            return sequenceGeneratorName
        }
        return if ((model as EntityAttributePsi).generatedStrategy == EntityAttribute.GeneratedStrategy.TABLE) EntityResourceBundle.message(
            "AttributePropertiesPanel.TableGeneratorName"
        ) else sequenceGeneratorName
    }

    override fun doGetValue(): String? {
        var sequenceOrTableGeneratorName = (model as EntityAttributePsi).sequenceOrTableGeneratorName
        if (sequenceOrTableGeneratorName != null) {
            return sequenceOrTableGeneratorName
        }
        val generatorName = model.generatorName ?: return null
        val sequenceGenerators = EntityUtil.getAllGenerators(project)
        // The first generator whose name equals generatorName supplies the result; if none
        // matches, the result stays null.
        for (generator in sequenceGenerators) {
            if (generatorName == generator.name) {
                sequenceOrTableGeneratorName = generator.sequenceName
                break
            }
        }
        return sequenceOrTableGeneratorName
    }

    override fun setValueAndCommitToPsi(attributeModel: EntityAttributeModel, value: String?) {
        attributeModel.sequenceOrTableGeneratorName = value
        // With no generator named yet, the entered value also becomes the generator name, so both
        // fields hold the same string.
        if (attributeModel.generatorName.isNullOrEmpty()) {
            attributeModel.generatorName = value
        } else {
            //В случае, если аттрибут может использовать генератор другой сущности
            val entityPsi = EntityUtil.getEntityWithGenerator(project, attributeModel.generatorName) ?: return
            val sequenceGenerator = entityPsi.sequenceGenerator ?: return
            // Only the sequence name changes; the generator's name, initial value and allocation
            // size are kept, and a null value becomes an empty string.
            val newSequenceGenerator = SequenceGenerator(
                sequenceGenerator.name,
                value ?: "",
                sequenceGenerator.initialValue,
                sequenceGenerator.allocationSize
            )
            // PSI edits must run inside a write command action, here on the class of the entity
            // that owns the generator.
            WriteCommandAction.runWriteCommandAction(project, Runnable {
                EntityWriter.getInstance(entityPsi.psiClass).updateSequenceGeneratorAnnotation(
                    newSequenceGenerator, entityPsi.psiClass, entityPsi.module
                )
            })
        }
    }
}
