/*
 * Builds OpenAPI schema models from IntelliJ PSI types, adding named object schemas to a
 * caller-supplied map and handing back `$ref` schemas that point at them. getOasSchema is the
 * entry point: getOasTypeAndFormat first classifies a type, then getOasSchemaForPsiType sends it
 * to the page-wrapper, object, array, enum or scalar builder. Each object class goes through
 * getOasSchemaForClass, which marks the name as visited before it builds properties, so a repeated
 * or self-referencing class becomes a reference instead of recursing. Properties come from
 * collectProperties, which merges eligible fields with getter-based bean properties.
 * generateOperationId is separate and makes operation names unique with numeric suffixes.
 */
package com.telsaria.ampsbb.frontend.openapi.utils

import com.telsaria.ampsbb.delegate.helper.PsiHelper
import com.telsaria.ampsbb.frontend.openapi.model.OasProperty
import com.telsaria.ampsbb.frontend.openapi.model.OasSchema
import com.telsaria.ampsbb.frontend.openapi.model.OasSchemaFormat
import com.telsaria.ampsbb.frontend.openapi.model.OasSchemaType
import com.telsaria.ampsbb.frontend.openapi.model.OasTypeAndFormat
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.psi.PsiArrayType
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiEnumConstant
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifier
import com.intellij.psi.PsiPrimitiveType
import com.intellij.psi.PsiType
import com.intellij.psi.PsiWildcardType
import com.intellij.psi.util.PropertyUtilBase
import com.intellij.util.text.nullize
import org.jetbrains.uast.UClass
import org.jetbrains.uast.toUElementOfType
import java.net.URI
import java.net.URL
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.ZonedDateTime
import java.util.Date
import java.util.UUID

object OpenApiUtils {

    /**
     * Returned as is when an object type's class cannot be resolved to a UAST class.
     */
    private val EMPTY_OBJECT_OAS_SCHEMA = OasSchema(type = OasSchemaType.OBJECT)

    /**
     * Returned as is when an array's item type is missing, unclassifiable or unresolvable.
     */
    private val EMPTY_ARRAY_OAS_SCHEMA = OasSchema(type = OasSchemaType.ARRAY)

    /**
     * A null type gives null. Each call starts a fresh visited set, so a class built by an earlier
     * call is built again and its entry in schemas is overwritten.
     */
    fun getOasSchema(psiType: PsiType?, schemas: MutableMap<String, OasSchema>): OasSchema? =
        if (psiType != null) {
            // Spring's MultipartFile is matched by canonical text before classification and
            // becomes a binary string, the form OpenAPI uses for file uploads.
            if (psiType.equalsToText("org.springframework.web.multipart.MultipartFile")) {
                OasSchema(type = OasSchemaType.STRING, format = OasSchemaFormat.BINARY)
            } else {
                getOasSchemaForPsiType(psiType, mutableSetOf(), schemas)
            }
        } else {
            null
        }

    /**
     * Returns null for any type it cannot classify, for example char (boxed as Character) or an
     * unresolvable class, and callers then drop that property or element.
     */
    private fun getOasTypeAndFormat(type: PsiType): OasTypeAndFormat? {
        return if (type is PsiPrimitiveType) {
            val boxTypeName = type.boxedTypeName
            if (boxTypeName != null) {
                // Short maps to int32 and byte maps to a byte-formatted string.
                when (boxTypeName) {
                    "java.lang.Short", Integer::class.java.name -> OasTypeAndFormat(OasSchemaType.INTEGER, OasSchemaFormat.INT_32)
                    "java.lang.Long" -> OasTypeAndFormat(OasSchemaType.INTEGER, OasSchemaFormat.INT_64)
                    "java.lang.Float" -> OasTypeAndFormat(OasSchemaType.NUMBER, OasSchemaFormat.FLOAT)
                    "java.lang.Double" -> OasTypeAndFormat(OasSchemaType.NUMBER, OasSchemaFormat.DOUBLE)
                    "java.lang.Boolean" -> OasTypeAndFormat(OasSchemaType.BOOLEAN)
                    "java.lang.Byte" -> OasTypeAndFormat(OasSchemaType.STRING, OasSchemaFormat.BYTE)
                    else -> null
                }
            } else {
                null
            }
        } else if (type.equalsToText("java.lang.Boolean")) {
            OasTypeAndFormat(OasSchemaType.BOOLEAN)
        } else if (type.equalsToText("java.lang.Short")) {
            OasTypeAndFormat(OasSchemaType.INTEGER, OasSchemaFormat.INT_32)
        } else if (type.equalsToText(Integer::class.java.name)) {
            OasTypeAndFormat(OasSchemaType.INTEGER, OasSchemaFormat.INT_32)
        } else if (type.equalsToText("java.lang.Long")) {
            OasTypeAndFormat(OasSchemaType.INTEGER, OasSchemaFormat.INT_64)
        } else if (type.equalsToText("java.lang.Double")) {
            OasTypeAndFormat(OasSchemaType.NUMBER, OasSchemaFormat.DOUBLE)
        } else if (type.equalsToText("java.lang.Float")) {
            OasTypeAndFormat(OasSchemaType.NUMBER, OasSchemaFormat.FLOAT)
        } else if (type.equalsToText("java.lang.Byte")) {
            OasTypeAndFormat(OasSchemaType.STRING, OasSchemaFormat.BYTE)
        } else if (type.equalsToText(String::class.java.name)) {
            OasTypeAndFormat(OasSchemaType.STRING)
        } else if (type.equalsToText(URI::class.java.name)) {
            OasTypeAndFormat(OasSchemaType.STRING, OasSchemaFormat.URI)
        } else if (type.equalsToText(URL::class.java.name)) {
            OasTypeAndFormat(OasSchemaType.STRING, OasSchemaFormat.URL)
        } else if (type.equalsToText(UUID::class.java.name)) {
            OasTypeAndFormat(OasSchemaType.STRING, OasSchemaFormat.UUID)
        } else if (type.equalsToText(Date::class.java.name)) {
            OasTypeAndFormat(OasSchemaType.STRING, OasSchemaFormat.DATE_TIME)
        } else if (type.equalsToText(LocalDate::class.java.name)) {
            OasTypeAndFormat(OasSchemaType.STRING, OasSchemaFormat.DATE)
        } else if (type.equalsToText(LocalDateTime::class.java.name)) {
            OasTypeAndFormat(OasSchemaType.STRING, OasSchemaFormat.DATE_TIME)
        } else if (type.equalsToText(LocalTime::class.java.name)) {
            OasTypeAndFormat(OasSchemaType.STRING, OasSchemaFormat.PARTIAL_TIME)
        } else if (type.equalsToText(OffsetDateTime::class.java.name)) {
            OasTypeAndFormat(OasSchemaType.STRING, OasSchemaFormat.DATE_TIME)
        } else if (type.equalsToText(ZonedDateTime::class.java.name)) {
            OasTypeAndFormat(OasSchemaType.STRING, OasSchemaFormat.DATE_TIME)
        } else if (type.equalsToText(Instant::class.java.name)) {
            OasTypeAndFormat(OasSchemaType.STRING, OasSchemaFormat.DATE_TIME)
        } else if (type is PsiArrayType) {
            OasTypeAndFormat(OasSchemaType.ARRAY)
        } else if (type is PsiWildcardType) {
            OasTypeAndFormat(OasSchemaType.OBJECT)
        } else if (type is PsiClassType) {
            val pc = type.resolve()
            if (pc != null) {
                if (pc.isEnum) {
                    OasTypeAndFormat(OasSchemaType.STRING)
                } else {
                    val className = pc.qualifiedName
                    if (className != null) {
                        // Only these three interfaces count as arrays by qualified name. Any other
                        // resolved class, including concrete collection classes and maps, is
                        // treated as an object.
                        when (className) {
                            "java.util.List", "java.util.Set", "java.util.Collection" -> OasTypeAndFormat(OasSchemaType.ARRAY)
                            else -> OasTypeAndFormat(OasSchemaType.OBJECT)
                        }
                    } else {
                        // Classes without a qualified name, such as anonymous or local classes,
                        // are unclassifiable.
                        null
                    }
                }
            } else {
                null
            }
        } else {
            null
        }
    }

    private fun getOasSchemaForPsiType(
        psiType: PsiType,
        visitedTypes: MutableSet<String>,
        schemas: MutableMap<String, OasSchema>
    ): OasSchema? {
        val oasTypeAndFormat = getOasTypeAndFormat(psiType)
        return if (oasTypeAndFormat != null) {
            val (oasType, oasFormat) = oasTypeAndFormat

            // Only class types go down the object path. A generic class type is not described by
            // its own fields.
            if (oasType == OasSchemaType.OBJECT && psiType is PsiClassType) {
                val parameters = psiType.parameters
                if (parameters.isNotEmpty()) {
                    // Spring paging wrappers get their own schema; other generic types are described by their first type argument
                    when (psiType.resolve()?.qualifiedName) {
                        "org.springframework.data.domain.Page" -> {
                            getOasSchemaForPageObject(psiType, parameters.first(), visitedTypes, schemas)
                        }
                        "org.springframework.data.web.PagedModel" -> {
                            getOasSchemaForPageObject(psiType, parameters.first(), visitedTypes, schemas)
                        }
                        "org.springframework.data.domain.Window" -> {
                            getOasSchemaForPageObject(psiType, parameters.first(), visitedTypes, schemas)
                        }
                        else -> {
                            // For example, a field typed Wrapper<User> gets exactly User's schema,
                            // and Wrapper's own fields are ignored.
                            getOasSchemaForPsiType(parameters.first(), visitedTypes, schemas)
                        }
                    }
                } else {
                    // A non-generic class becomes a named component, and the caller receives a
                    // reference to it.
                    getOasSchemaForObjectParameter(psiType, visitedTypes, schemas)
                }
            } else if (oasType == OasSchemaType.ARRAY) {
                // Covers Java arrays and List, Set and Collection.
                getOasSchemaForArrayParameter(psiType, visitedTypes, schemas)
            } else {
                // String-classified class types may be enums, which get their constant list.
                // String, UUID, the date types and others fall back to a plain string with their
                // format.
                if (oasType == OasSchemaType.STRING && psiType is PsiClassType) {
                    getEnumSchema(psiType.resolve())
                        ?: OasSchema(type = oasType, format = oasFormat)
                } else {
                    OasSchema(type = oasType, format = oasFormat)
                }
            }

        } else {
            null
        }
    }

    /**
     * The page schema is named by joining the wrapper's simple name with the argument's
     * presentable text, so Page<User> becomes the component "PageUser" and each content type gets
     * its own entry.
     */
    private fun getOasSchemaForPageObject(
        psiType: PsiClassType,
        parameterType: PsiType,
        visitedTypes: MutableSet<String>,
        schemas: MutableMap<String, OasSchema>
    ): OasSchema? {
        // If the wrapper class cannot be resolved, the result is null and the enclosing property
        // is dropped.
        val uClass = psiType.resolve().toUElementOfType<UClass>() ?: return null
        val className = psiType.className + parameterType.presentableText
        // The lambda runs only when this page name has not been visited yet.
        return getOasSchemaForClass(uClass, visitedTypes, schemas, schemaName = className) {
            collectProperties(uClass).mapNotNull { (name, type) ->
                val newType = if (name == "content") {
                    PsiHelper.replaceGenericType(type, uClass.project, parameterType)
                } else {
                    type
                }

                // pageable is always stored under the fixed name "PageableObject", so all page
                // schemas share one entry. Because that name is not "Pageable", the fixed
                // page/size/sort branch in getOasSchemaForClass does not apply, and the properties
                // come from the resolved class.
                if (name == "pageable") {
                    // If the pageable type cannot be resolved, only this property is dropped and
                    // the rest of the page is kept.
                    val uc = (type as? PsiClassType)?.resolve().toUElementOfType<UClass>() ?: return@mapNotNull null
                    getOasSchemaForClass(uc, visitedTypes, schemas, schemaName = "PageableObject")?.let {
                        OasProperty(name, it)
                    }
                } else {
                    getOasSchemaForPsiType(newType, visitedTypes, schemas)?.let { OasProperty(name, it) }
                }
            }
        }
    }

    /**
     * An unresolvable class gives a property-less object schema instead of null, so the property
     * is still listed.
     */
    private fun getOasSchemaForObjectParameter(
        parameterType: PsiClassType,
        visitedTypes: MutableSet<String>,
        schemas: MutableMap<String, OasSchema>
    ): OasSchema? {
        val uClass = parameterType.resolve().toUElementOfType<UClass>()
        return if (uClass == null) {
            EMPTY_OBJECT_OAS_SCHEMA
        } else {
            getOasSchemaForClass(uClass, visitedTypes, schemas)
        }
    }

    /**
     * Components are keyed by simple class name unless schemaName overrides it, so same-named
     * classes in different packages map to one key. If no name can be found, the result is null.
     */
    private fun getOasSchemaForClass(
        uClass: UClass,
        visitedTypes: MutableSet<String>,
        schemas: MutableMap<String, OasSchema>,
        schemaName: String? = null,
        specifiedProperties: () -> List<OasProperty> = { emptyList() }
    ): OasSchema? {
        val className = schemaName ?: uClass.javaPsi.name ?: return null
        // The name is recorded before any properties are built, so a cycle such as a Node field
        // inside Node gets a reference back instead of recursing forever. The reference is
        // returned even when that entry has not been written yet.
        return if (visitedTypes.add(className)) {
            // An empty list from the supplier also falls back to the default property collection.
            val properties = specifiedProperties().ifEmpty {
                // Spring's Pageable interface has no fields to collect, so it gets fixed page,
                // size and sort properties.
                if (className == "Pageable" && uClass.qualifiedName == "org.springframework.data.domain.Pageable") {
                    createPropertiesForPageableObject()
                } else {
                    collectProperties(uClass).mapNotNull { (name, type) ->
                        getOasSchemaForPsiType(type, visitedTypes, schemas)?.let { OasProperty(name, it) }
                    }
                }
            }

            // Written only after the properties are built, so nested classes appear in the map
            // before the class that uses them.
            schemas[className] = OasSchema(
                type = OasSchemaType.OBJECT,
                properties = properties
            )
            // Object classes are always returned as references, never inlined.
            getRefOasSchema(className)
        } else {
            getRefOasSchema(className)
        }
    }

    private fun createPropertiesForPageableObject() =
        arrayOf(
            OasProperty("page", OasSchema(type = OasSchemaType.INTEGER, format = OasSchemaFormat.INT_32)),
            OasProperty("size", OasSchema(type = OasSchemaType.INTEGER, format = OasSchemaFormat.INT_32)),
            OasProperty(
                "sort",
                OasSchema(
                    type = OasSchemaType.ARRAY,
                    items = OasSchema(type = OasSchemaType.STRING)
                )
            )
        ).toList()

    /**
     * Fields are collected first. Bean properties then add only names that are not already
     * present, so a field's type wins over a getter's return type under the same name.
     */
    private fun collectProperties(uClass: UClass): Map<String, PsiType> {
        val isRecordClass = uClass.javaPsi.isRecord
        val psiMethods = uClass.methods.map { it.javaPsi }

        return buildMap<String, PsiType> {
            // allFields also includes inherited fields. Static and transient fields are never
            // exposed.
            uClass.allFields.forEach { field ->
                if (!field.hasModifierProperty(PsiModifier.STATIC)
                    && !field.hasModifierProperty(PsiModifier.TRANSIENT)
                ) {
                    // Record component fields are private. They are accepted when a public method
                    // with the same name exists, which is the record accessor.
                    val isJavaRecordField =
                        isRecordClass && psiMethods.any {
                            it.hasModifierProperty(
                                PsiModifier.PUBLIC
                            ) && it.name == field.name
                        }

                    val getter = PropertyUtilBase.findGetterForField(field)

                    // For example, a private field with no getter is left out, while a public
                    // field or one with a getter is kept.
                    if (isJavaRecordField || field.hasModifierProperty(PsiModifier.PUBLIC) || getter != null) {
                        put(field.name, field.type)
                    }
                }
            }

            // Collects getter-based properties only (setters are ignored), which picks up computed
            // values that have no backing field.
            val allProperties = PropertyUtilBase.getAllProperties(uClass.javaPsi, false, true)
            allProperties.forEach { (name, method) ->
                val propertyName = getJsonPropertyName(method) ?: name
                val type = this.get(propertyName)
                if (type == null) {
                    val returnType = method.returnType
                    if (returnType != null) {
                        this[propertyName] = returnType
                    }
                }
            }
        }
    }

    /**
     * A missing annotation, or one whose value is empty, gives null, so the caller keeps the bean
     * property name.
     */
    private fun getJsonPropertyName(method: PsiMethod): String? {
        val jsonProperty =
            AnnotationUtil.findAnnotation(method, "com.fasterxml.jackson.annotation.JsonProperty")
        return jsonProperty?.let {
            AnnotationUtil.getStringAttributeValue(it, "value")?.nullize()
        }
    }

    private fun getRefOasSchema(className: String): OasSchema {
        // The target lies under components/schemas, where getOasSchemaForClass stores entries by
        // the same name.
        val ref = "#/components/schemas/$className"
        return OasSchema(ref = ref)
    }

    /**
     * Item schemas work like this: object items become references, enum items list their
     * constants, and other class items carry only type and format. A nested List<List<X>>
     * therefore gets an inner array schema without items.
     */
    private fun getOasSchemaForArrayParameter(
        parameterType: PsiType,
        visitedTypes: MutableSet<String>,
        schemas: MutableMap<String, OasSchema>
    ): OasSchema {
        val itemType = getArrayItemType(parameterType)
        if (itemType != null) {
            val oasTypeAndFormat = getOasTypeAndFormat(itemType)
            if (oasTypeAndFormat != null) {
                val (oasType, oasFormat) = oasTypeAndFormat

                if (itemType is PsiClassType) {
                    val psiClass = itemType.resolve() ?: return EMPTY_ARRAY_OAS_SCHEMA
                    val uClass = psiClass.toUElementOfType<UClass>() ?: return EMPTY_ARRAY_OAS_SCHEMA
                    // The item class is used directly, so List<Foo<Bar>> refers to Foo, not to its
                    // type argument.
                    val items = if (oasType == OasSchemaType.OBJECT) {
                        getOasSchemaForClass(uClass, visitedTypes, schemas)
                    } else {
                        if (psiClass.isEnum) {
                            getEnumSchema(psiClass)
                        } else {
                            OasSchema(type = oasType, format = oasFormat)
                        }
                    }
                    return OasSchema(
                        type = OasSchemaType.ARRAY,
                        items = items
                    )
                } else {
                    // Primitive items, for example int[] becomes an array of int32 integers and
                    // byte[] an array of byte-formatted strings.
                    return OasSchema(
                        type = OasSchemaType.ARRAY,
                        items = OasSchema(type = oasType, format = oasFormat)
                    )
                }
            } else {
                return EMPTY_ARRAY_OAS_SCHEMA
            }
        } else {
            return EMPTY_ARRAY_OAS_SCHEMA
        }
    }

    /**
     * Examples: List<User> gives User, String[] gives String, and a raw List gives null, which
     * leads to the empty array schema.
     */
    private fun getArrayItemType(containerPsiType: PsiType): PsiType? =
        when (containerPsiType) {
            is PsiArrayType -> containerPsiType.componentType
            is PsiClassType -> containerPsiType.parameters.firstOrNull()
            is PsiWildcardType -> containerPsiType.bound
            else -> null
        }

    /**
     * Lists enum constant names in the order the class gives its fields. Non-constant fields are
     * skipped, and anything that is not an enum gives null.
     */
    private fun getEnumSchema(psiClass: PsiClass?): OasSchema? =
        if (psiClass != null && psiClass.isEnum) {
            val enumValues = psiClass.fields.mapNotNull {
                (it as? PsiEnumConstant)?.name
            }
            OasSchema(type = OasSchemaType.STRING, enumValues = enumValues)
        } else {
            null
        }

    /**
     * Adds the chosen name to existingNames, so one set must be shared across all operations. For
     * example, requesting "getUser" three times gives "getUser", "getUser_1", then "getUser_2".
     */
    fun generateOperationId(
        candidateName: String,
        existingNames: MutableSet<String>
    ): String =
        if (existingNames.add(candidateName)) {
            candidateName
        } else {
            var id = 1
            var uniqueOperationId = candidateName + "_" + (id++)
            // Suffixes keep increasing until add succeeds, which also skips past suffixed names
            // that were added directly.
            while (!existingNames.add(uniqueOperationId)) {
                uniqueOperationId = candidateName + "_" + (id++)
            }
            uniqueOperationId
        }
}
