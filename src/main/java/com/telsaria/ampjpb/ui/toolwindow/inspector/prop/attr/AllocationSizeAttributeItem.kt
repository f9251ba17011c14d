/*
 * Shows and edits an attribute's allocation size in the inspector table, keeping it in line with
 * the sequence generator the attribute names. Reading prefers the size of the project generator
 * whose name matches the attribute's generator name, and falls back to the model's own size.
 * Writing always stores the size on the attribute model. It then rebuilds that generator's
 * annotation on the entity that declares it, but only if a generator name is set and such an
 * entity with a sequence generator is found.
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

class AllocationSizeAttributeItem(
    project: Project?,
    attribute: EntityAttributePsi?
) :
    AttributeItem<Int>(project, attribute),
    NumberTableItem.IntegerTableItem {

    override fun getName(): String {
        return EntityResourceBundle.message("AttributePropertiesPanel.allocationSize")
    }

    override fun doGetValue(): Int {
        // With no generator name the model's own size is returned and the project's generators are
        // never looked up.
        val generatorName = model.generatorName ?: return model.allocationSize
        val gens = EntityUtil.getAllGenerators(project)
        // The first generator whose name matches wins, and a name that matches none falls through
        // to the model value.
        for (pair in gens) {
            if (generatorName == pair.name) {
                return pair.allocationSize
            }
        }
        return model.allocationSize
    }

    override fun setValueAndCommitToPsi(attributeModel: EntityAttributeModel, value: Int?) {
        // A null value becomes 50 here and again in the rebuilt generator, so the model and the
        // annotation get the same number.
        attributeModel.setAllocationSize(value ?: getDefaultValue())
        if (attributeModel.generatorName.isNullOrEmpty()) {
            return
        }
        val entityWithGenerator = EntityUtil.getEntityWithGenerator(project, attributeModel.generatorName)
            ?: return
        val sequenceGenerator = entityWithGenerator.sequenceGenerator
            ?: return
        // The name, sequence name and initial value are copied unchanged, so the allocation size
        // is the only field that differs.
        val newSequenceGenerator = SequenceGenerator(
            sequenceGenerator.name,
            sequenceGenerator.sequenceName,
            sequenceGenerator.initialValue,
            value ?: getDefaultValue()
        )

        // Only the annotation rewrite runs inside the write command; the lookups above happen
        // outside it.
        WriteCommandAction.runWriteCommandAction(project) {
            EntityWriter.getInstance(entityWithGenerator.psiClass)
                .updateSequenceGeneratorAnnotation(newSequenceGenerator, entityWithGenerator.psiClass, entityWithGenerator.module)
        }
    }

    override fun getDefaultValue(): Int {
        return 50
    }

}
