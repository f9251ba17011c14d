/*
 * Describes an annotation as data that an AnnotationRenderer writes out. AnnotationModelBuilder
 * collects named attribute values in call order and skips nulls. build copies them into an
 * AnnotationModel, which keeps that order. Because AnnotationModel is itself an
 * AnnotationParameter, a built model can be added as the value of another model's attribute. The
 * two constant lists are carried along unchanged.
 */
package com.telsaria.ampintellij.backend.ed.annotation

import com.telsaria.ampintellij.model.ConstantAttributeValue

/**
 * An annotation to write: its class and its attributes in order. It is a value itself, for annotations nested in
 * others. The constants lists name the string attributes to make constants for, and those already bound to one.
 */
class AnnotationModel @JvmOverloads constructor(
    val fqn: String,
    parameters: Map<String, Parameter> = emptyMap(),
    constantsToCreate: List<ConstantAttributeValue> = emptyList(),
    constantsToUpdate: List<ConstantAttributeValue> = emptyList(),
) : AnnotationParameter() {

    /**
     * Copied into a new LinkedHashMap, which keeps insertion order, so later changes to the
     * builder's map don't reach the model. Every value must be an AnnotationParameter; any other
     * Parameter fails the cast.
     */
    val parameters: MutableMap<String, AnnotationParameter> =
        parameters.mapValuesTo(LinkedHashMap()) { it.value as AnnotationParameter }

    /**
     * A copy, so constants added to the builder after build don't appear in this model.
     */
    val constantsToCreate: List<ConstantAttributeValue> = constantsToCreate.toList()

    val constantsToUpdate: List<ConstantAttributeValue> = constantsToUpdate.toList()

    companion object {
        @JvmStatic
        fun builder(fqn: String): AnnotationModelBuilder = AnnotationModelBuilder(fqn)
    }
}

/** Collects the attributes of an [AnnotationModel]; a null value leaves its attribute out. */
class AnnotationModelBuilder(private val fqn: String) {
    private val parameters = LinkedHashMap<String, AnnotationParameter>()
    private val constantsToCreate = mutableListOf<ConstantAttributeValue>()
    private val constantsToUpdate = mutableListOf<ConstantAttributeValue>()

    fun add(name: String, value: AnnotationParameter?): AnnotationModelBuilder = apply {
        // Adding a name a second time replaces its value but keeps its first position, as a
        // LinkedHashMap does.
        if (value != null) parameters[name] = value
    }

    /** A string attribute: quoted when [isLiteral], else written as it is. */
    @JvmOverloads
    fun add(name: String, value: String?, isLiteral: Boolean = true): AnnotationModelBuilder =
        add(name, value?.let { StringParameter(it, isLiteral) })

    fun toCreate(constants: List<ConstantAttributeValue>): AnnotationModelBuilder = apply { constantsToCreate += constants }

    fun toUpdate(constants: List<ConstantAttributeValue>): AnnotationModelBuilder = apply { constantsToUpdate += constants }

    /**
     * build can be called again and again; each model takes its own copies of the attributes and
     * constants.
     */
    fun build(): AnnotationModel = AnnotationModel(fqn, parameters, constantsToCreate, constantsToUpdate)
}

/** Adds the attribute unless the value is null or the attribute's default. */
fun AnnotationModelBuilder.addBoolean(name: String, value: Boolean?, defaultValue: Boolean): AnnotationModelBuilder =
    if (value == null || value == defaultValue) this else add(name, BooleanParameter(value))

/** Adds the attribute unless the value is null. */
fun AnnotationModelBuilder.addInt(name: String, value: Int?): AnnotationModelBuilder =
    if (value == null) this else add(name, IntParameter(value))
