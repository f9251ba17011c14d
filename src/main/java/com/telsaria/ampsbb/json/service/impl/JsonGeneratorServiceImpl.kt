/*
 * Builds example JSON for a class. generatePsiClassJson turns the model into a list of
 * AttributeHierarchy nodes and passes them to the project's JsonGenerator for rendering. The nodes
 * come either from a preset hierarchy or from the class's non-static fields. Each field becomes
 * either an association node with nested attributes or a leaf holding a default value from
 * getDefaultValue. getDefaultValue recurses back into generatePsiClassJson for POJO types, and
 * getCollectionDefaultValue reuses it for collection elements. Association nesting is bounded by
 * MAX_DEPTH, counted along each node's root chain.
 */
package com.telsaria.ampsbb.json.service.impl

import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.util.uFilter
import com.telsaria.ampjpb.util.getSortedAllFields
import com.telsaria.ampjpb.util.isCollection
import com.telsaria.ampjpb.util.isPrimitive
import com.telsaria.ampjpb.util.toPsiClass
import com.telsaria.ampjpb.util.unwrapType
import com.telsaria.ampsbb.json.model.AttributeHierarchy
import com.telsaria.ampsbb.json.model.JsonGeneratorModel
import com.telsaria.ampsbb.json.model.JsonGeneratorSettings
import com.telsaria.ampsbb.json.service.JsonGeneratorService
import com.telsaria.ampsbb.json.service.impl.JsonStringUtils.wrapStringWithQuotes
import com.telsaria.ampsbb.json.service.impl.generators.JsonGenerator
import com.telsaria.ampsbb.util.isBoolean
import com.telsaria.ampsbb.util.isCharSequence
import com.telsaria.ampsbb.util.isNumber
import com.telsaria.ampsbb.util.isTemporal
import com.telsaria.ampsbb.util.isUUID
import com.telsaria.ampsbb.util.toJavaType
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiEnumConstant
import com.intellij.psi.PsiField
import com.intellij.psi.PsiType
import com.intellij.psi.util.PsiTypesUtil
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import org.jetbrains.uast.UField

/**
 * The project is needed for every type conversion and for looking up the JsonGenerator instance.
 */
class JsonGeneratorServiceImpl(val project: Project) : JsonGeneratorService {

    /**
     * An unresolvable class pointer reaches the generator as an empty attribute list, not as an
     * error.
     */
    override fun generatePsiClassJson(model: JsonGeneratorModel): String {
        val generator = JsonGenerator.getInstance(project)
        return generator.generateJson(jsonAttributes(model))
    }

    /**
     * Returns an unquoted example literal (text gives "", enums come back already quoted), so
     * callers decide on quoting. Branch order matters: LocalDateTime and LocalTime must be tested
     * before the generic temporal branch, which would otherwise reduce them to a plain date.
     */
    override fun getDefaultValue(psiType: PsiType, unwrapCollection: Boolean): String {
        val javaType = psiType.toJavaType(project)
        val basicDatatype = Datatypes.BasicDatatype.getInstance(javaType.canonicalText)
        return when {
            javaType.isNumber() -> "0"
            javaType.isCharSequence() -> ""
            javaType.isBoolean -> "false"
            // Date and time examples are taken from the current clock, so generated output differs
            // between runs.
            basicDatatype.isSame(Datatypes.BasicDatatype.LocalDateTime) ->
                DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(LocalDateTime.now())
            basicDatatype.isSame(Datatypes.BasicDatatype.LocalTime) ->
                DateTimeFormatter.ISO_LOCAL_TIME.format(LocalTime.now())
            javaType.isTemporal() -> LocalDate.now().toString()
            basicDatatype.isSame(Datatypes.BasicDatatype.ByteArray) -> ""
            basicDatatype.isSame(Datatypes.BasicDatatype.UUID) -> ""
            // Checked before the collection branch; the value is the empty JSON object literal.
            javaType.canonicalText.startsWith("java.util.Map") -> "{}"
            javaType.isCollection() -> {
                if (unwrapCollection) {
                    getCollectionDefaultValue(javaType)
                } else {
                    // Only the element type is inspected here, to decide between an empty array
                    // and a one-element UUID array.
                    val elementType = javaType.unwrapType(project).toJavaType(project)
                    // A UUID element gets one empty-string element, giving ["" ] without the
                    // space.
                    if (!elementType.isCollection() && elementType.isUUID) {
                        "[\"\"]"
                    } else {
                        "[]"
                    }
                }
            }
            else -> {
                // A type that does not resolve to a class falls through to an empty string.
                val psiClass: PsiClass? = javaType.toPsiClass(project)
                when {
                    psiClass == null -> ""
                    // A POJO becomes its own JSON object by building a fresh model and rendering
                    // it fully.
                    PojoBeanUtils.isPojo(psiClass) ->
                        generatePsiClassJson(JsonGeneratorModel(psiClass))
                    psiClass.isEnum -> {
                        // Uses the first declared enum constant, quoted; an enum with no constants
                        // yields an empty string.
                        psiClass.fields
                            .asSequence()
                            .filterIsInstance(PsiEnumConstant::class.java)
                            .map { it.name }
                            .firstOrNull()
                            ?.let { "\"$it\"" }
                            ?: ""
                    }
                    else -> ""
                }
            }
        }
    }

    private fun getCollectionDefaultValue(type: PsiType): String {
        // Nested collections are not expanded, giving "[]".
        val elementType = type.unwrapType(project).toJavaType(project).takeIf { !it.isCollection() }
        // A non-object element default, such as "0" for a number, fails the '{' test below and
        // yields "[]".
        val singleElementExampleValue = elementType?.let { getDefaultValue(it) }
        // Only object examples (starting with '{') are shown as an element; each line is indented
        // by one tab so a two-line "{\n}" becomes "[\n\t{\n\t}\n]" for a tab of "\t".
        return if (singleElementExampleValue != null && singleElementExampleValue.startsWith('{')) {
            val tab = JsonGenerator.getInstance(project).getTabText()
            "[\n"
                .plus(singleElementExampleValue.lines().joinToString("\n$tab", prefix = tab, postfix = "\n"))
                .plus(']')
        } else {
            "[]"
        }
    }

    /**
     * The root chain starts at null here, so top-level attributes sit at depth one.
     */
    private fun jsonAttributes(model: JsonGeneratorModel): List<AttributeHierarchy> {
        // A class pointer that no longer resolves produces no attributes.
        val immutablePsiClass = model.psiClassPointer.element ?: return emptyList()
        // A preset hierarchy takes priority over fields read from the class.
        return model.attributesHierarchy
            ?: firstLevelJsonAttributes(immutablePsiClass, null, model.settings)
    }

    /**
     * The root is attached as the parent of every attribute created for this class, which
     * maxDepthReached walks.
     */
    private fun firstLevelJsonAttributes(
        psiClass: PsiClass,
        root: AttributeHierarchy?,
        jsonSettings: JsonGeneratorSettings,
    ): List<AttributeHierarchy> {
        // Static fields are skipped because they are not part of an instance's JSON.
        return (psiClass.getSortedAllFields().asSequence()).uFilter() { uField: UField -> !uField.isStatic }
            .map { createJsonAttribute(psiClass, it, root, jsonSettings) }
            .toList()
    }

    private fun createJsonAttribute(
        psiClass: PsiClass,
        psiField: PsiField,
        root: AttributeHierarchy?,
        jsonSettings: JsonGeneratorSettings,
    ): AttributeHierarchy {
        val fieldType = psiField.type.toJavaType(project)
        val attributeName = jsonAttributeName(psiField.name, jsonSettings)
        val attribute = AttributeHierarchy(attributeName, root)
        // Any non-primitive, non-collection, non-text, non-temporal, non-UUID, non-enum type
        // counts as an association and gets nested attributes instead of a default value.
        if (fieldType.isAssociation()) {
            val entityPsi = EntityPsi.getInstance(psiClass)
            val entityAttributePsi = EntityAttributePsi.getInstance(psiField)
            // The embeddable flag of the owning class is passed in, so the same field can count as
            // not-null differently depending on where it is declared.
            val nonNullColumn = entityAttributePsi.isNotNullColumn(entityPsi.isEmbeddable)
            // Associations are expanded only for not-null columns and until the depth limit, so
            // cyclic references between entities cannot recurse forever.
            if (nonNullColumn && !maxDepthReached(attribute)) {
                val fieldTypeClass = fieldType.toPsiClass(project)
                if (fieldTypeClass != null) {
                    // Recursion passes this attribute as the root, adding one level to the chain.
                    attribute.nestedAttributes = firstLevelJsonAttributes(fieldTypeClass, attribute, jsonSettings)
                } else {
                    attribute.nestedAttributes = emptyList()
                }
            } else {
                attribute.nestedAttributes = emptyList()
            }
        } else {
            // Empty strings, text and dates are quoted below; a non-empty value of any other type,
            // such as a number, boolean or nested object, is emitted raw.
            val attributeDefaultValue = getDefaultValue(fieldType)
            // Worked cases: an int gives "0", which stays raw. A String gives "", which is quoted.
            // A LocalDate is quoted. An enum's "\"A\"" stays raw, and so does a collection's "[]".
            // A UUID gives "", which gets quoted.
            attribute.defaultValue = if (
                attributeDefaultValue.isNotEmpty() &&
                !fieldType.isCharSequence() &&
                !fieldType.isTemporal()
            ) {
                attributeDefaultValue
            } else {
                attributeDefaultValue.wrapStringWithQuotes()
            }
        }
        return attribute
    }

    /**
     * The field name is used unchanged as the JSON key; the settings do not affect it.
     */
    private fun jsonAttributeName(name: String, jsonSettings: JsonGeneratorSettings): String {
        return name
    }

    /**
     * The count includes the attribute itself plus every ancestor. A top-level attribute counts 1
     * and its child counts 2. An attribute at the fifth level therefore counts 5, meets MAX_DEPTH
     * and is not expanded.
     */
    private fun maxDepthReached(attributeHierarchy: AttributeHierarchy): Boolean =
        generateSequence(attributeHierarchy) { it.root }.count() >= MAX_DEPTH

    /**
     * A type whose class cannot be resolved passes the enum test, because null is not true. It is
     * treated as an association, and toPsiClass then yields null, giving empty nested attributes.
     */
    private fun PsiType.isAssociation(): Boolean =
        !(isPrimitive || isCollection() || isCharSequence() || isTemporal() || isUUID) &&
                PsiTypesUtil.getPsiClass(this)?.isEnum != true

    companion object {
        /**
         * This is the maximum number of hierarchy levels, root chain included, that may still
         * expand an association.
         */
        const val MAX_DEPTH = 5
    }
}
