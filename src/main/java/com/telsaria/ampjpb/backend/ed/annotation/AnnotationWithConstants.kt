/*
 * Builds annotation models for entity attributes whose annotation parameters may be backed by
 * named constants. For each parameter named in getConstantAttributes, a ConstantAttributeValue
 * already stored on the attribute is queued for update and its text replaces the parameter value.
 * A missing one is queued for creation only when the project config enables both constant options.
 * Both generateModel and processParams run this pass before handing values and both queues to an
 * AnnotationModel builder, and subclasses supply the constant map, whose pair reads one value from
 * the model attribute and one from the PSI field.
 */
package com.telsaria.ampjpb.backend.ed.annotation

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModel
import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModelBuilder
import com.telsaria.ampintellij.backend.ed.annotation.AnnotationParameter
import com.telsaria.ampintellij.backend.ed.annotation.StringParameter
import com.telsaria.ampintellij.model.ConstantAttributeValue
import com.telsaria.ampjpb.backend.ed.annotation.attr.AbstractDynamicAttributeAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaAttributeAnnotation
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Pair
import com.intellij.psi.PsiField

abstract class AnnotationWithConstants(val project: Project, descriptor: JpaAttributeAnnotation) : AbstractDynamicAttributeAnnotation(descriptor) {

    /**
     * Keys are annotation attribute names; the default empty map makes every parameter skip
     * constant handling.
     */
    open fun getConstantAttributes(): Map<String, Pair<(EntityAttribute) -> String?, (PsiField) -> String?>> {
        return mapOf()
    }

    /**
     * getAllParams must yield a non-null map here, since the !! throws otherwise; its values are
     * strings, so each entry goes to the String overload of processParam.
     */
    override fun generateModel(attr: EntityAttribute, entity: Entity?, project: Project): AnnotationModel {
        val module = entity?.module
        val params = getAllParams(attr, module)
        val constantsToUpdate = mutableListOf<ConstantAttributeValue>()
        val constantsToCreate = mutableListOf<ConstantAttributeValue>()
        params!!.forEach {
            processParam(it.key, it.value, constantsToCreate, constantsToUpdate, attr, module)
        }
        // Substitution runs after the loop so the map is not changed while being iterated; a
        // queued constant's text overwrites the literal stored under its attribute name.
        constantsToUpdate.forEach {
            params[it.attributeName] = it.text
        }
        return generateModel(params, constantsToUpdate, constantsToCreate, module)
    }

    /**
     * Same pass as generateModel, but for typed parameters written into a builder owned by the
     * caller; substituted constants are rewrapped as StringParameter before every entry is added.
     */
    protected fun processParams(
        params: MutableMap<String, AnnotationParameter>,
        attr: EntityAttribute,
        builder: AnnotationModelBuilder,
        module: Module?
    ) {
        val constantsToUpdate = mutableListOf<ConstantAttributeValue>()
        val constantsToCreate = mutableListOf<ConstantAttributeValue>()
        params.forEach {
            processParam(it.key, it.value, constantsToCreate, constantsToUpdate, attr, module)
        }
        constantsToUpdate.forEach {
            params[it.attributeName] = StringParameter(it.text)
        }
        params.forEach {
            builder.add(it.key, it.value)
        }
        builder.toCreate(constantsToCreate).toUpdate(constantsToUpdate)
    }

    /**
     * Only StringParameter values take part; any other parameter type is left untouched and never
     * queued.
     */
    private fun processParam(
        name: String,
        value: AnnotationParameter,
        constantsToCreate: MutableList<ConstantAttributeValue>,
        constantsToUpdate: MutableList<ConstantAttributeValue>,
        attr: EntityAttribute,
        module: Module?
    ) {
        if (value is StringParameter) {
            processParam(name, value.value, constantsToCreate, constantsToUpdate, attr, module)
        }
    }

    private fun processParam(
        name: String,
        value: String,
        constantsToCreate: MutableList<ConstantAttributeValue>,
        constantsToUpdate: MutableList<ConstantAttributeValue>,
        attr: EntityAttribute,
        module: Module?
    ) {
        // Parameters without an entry in the constant map are neither queued nor changed.
        if (getConstantAttributes()[name] == null) {
            return
        }
        // A stored constant matches only when both its annotation FQN, resolved for this module,
        // and its attribute name agree.
        val constantValue = attr.constantAttributeValues
            .firstOrNull { it.annotationFqn == getFqn(project, module) && it.attributeName == name }
        if (constantValue != null) {
            constantsToUpdate.add(constantValue)
        } else {
            val config = JpaPluginProjectConfig.getInstance(project)
            // Example: no stored constant for name, and useConstantsForEntities and
            // constantsOnColumnName both true, so a ConstantAttributeValue with the resolved FQN,
            // name, null and the current literal is queued; if either flag is false nothing is
            // queued and the literal stays.
            if (config.state.useConstantsForEntities && config.state.constantsOnColumnName) {
                constantsToCreate.add(ConstantAttributeValue(getFqn(project, module), name, null, value))
            }
        }
    }

    private fun generateModel(
        params: LinkedHashMap<String, String>,
        constantsToUpdate: MutableList<ConstantAttributeValue>,
        constantsToCreate: MutableList<ConstantAttributeValue>,
        module: Module?
    ): AnnotationModel {
        val annBuilder = AnnotationModel.builder(getFqn(project, module))
        params.forEach {
            annBuilder.add(it.key, it.value, false)
        }
        annBuilder.toUpdate(constantsToUpdate)
        annBuilder.toCreate(constantsToCreate)
        return annBuilder.build()
    }

    /**
     * Compares the value read from the model attribute with the one read from the PSI field; names
     * without a mapping report false, and two nulls count as unchanged.
     */
    fun isConstantValueChanged(attributeName: String, attribute: EntityAttribute, field: PsiField): Boolean {
        val pair = getConstantAttributes()[attributeName] ?: return false
        return pair.first.invoke(attribute) != pair.second.invoke(field)
    }

    /**
     * Null when the name has no mapping or the reader itself yields null.
     */
    fun getConstantValue(attributeName: String, attribute: EntityAttribute): String? {
        return getConstantAttributes()[attributeName]?.first?.invoke(attribute)
    }

    fun getConstantValue(attributeName: String, field: PsiField): String? {
        return getConstantAttributes()[attributeName]?.second?.invoke(field)
    }
}
