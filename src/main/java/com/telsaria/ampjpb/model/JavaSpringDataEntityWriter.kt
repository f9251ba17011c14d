/*
 * Adds a new attribute to a Java entity class in the IDE's PSI tree by building Java source text
 * and turning it into PSI elements. createAttributeField is the entry point: it renders the
 * declaration text and inserts it either as a field or, for records, as a header component. For
 * ordinary classes it then passes the attribute to the accessor generator, whose method text
 * entityWriter inserts. An ordinary class whose attribute is not a created field gets only a
 * @Transient getter, not a field.
 */
package com.telsaria.ampjpb.model

import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.config.ProjectState
import com.telsaria.ampjpb.ed.JpaJavaEntityWriter
import com.telsaria.ampjpb.model.Datatypes.CollectionDatatype
import com.telsaria.ampjpb.reference.JavaTemplateHelper
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiField

@Suppress("LocalVariableName")
class JavaSpringDataEntityWriter(project: Project) {
    /**
     * Only the useBuilderSetters flag is read from this state; it switches setters to a fluent
     * form that returns the entity.
     */
    private val projectState: ProjectState = JpaPluginProjectConfig.getInstance(project).state
    private val templateHelper = JavaTemplateHelper()
    private val entityWriter = JpaJavaEntityWriter(project)
    private val elementFactory = PsiElementFactory.getInstance(project)

    fun createAttributeField(attribute: SpringDataAttributeModel, entityPsi: EntityPsi, caretOffset: Int): PsiField? {
        val entityClass = entityPsi.psiClass
        val isRecord = entityClass.isRecord

        // Records skip this branch, so they always get a component even when isCreatedField is
        // false.
        if (!isRecord && !attribute.isCreatedField) {
            generateAndAddGetterForTransient(attribute, entityPsi)
            return null
        }

        // Record components take no access modifier, so the rendered text starts with a bare
        // space, e.g. " String title;".
        val modifier = if (isRecord) "" else "private"

        val attributeText = attribute.generateNewAttribute(modifier)
        // For records, everything from " = " onward and any trailing semicolon are cut off,
        // because a header component cannot carry an initializer.
        val createdField = if (isRecord) {
            // Records get a new header component; the matching field is then looked up by name
            val component = elementFactory.createRecordHeaderFromText(attributeText.substringBefore(" = ").removeSuffix(";"), entityClass)
                .recordComponents.first()
            entityClass.recordHeader?.add(component)
            // first throws if no field carries the attribute's name after the component is added.
            entityClass.fields.first { it.name == attribute.name }
        } else {
            val psiField = templateHelper.createFieldFromText(attributeText, entityClass)
            // If the inserted element is not a PsiField, the method returns null and no accessors
            // are generated.
            templateHelper.addElementToClass(entityClass, psiField, caretOffset) as? PsiField ?: return null
        }

        // Records get their accessors from the component itself, so methods are added only for
        // ordinary classes.
        if (!isRecord) {
            generateGettersAndSetters(attribute, entityPsi)
        }

        // The result is cast back to PsiField, so shortenReferences must return a field here.
        return templateHelper.shortenReferences(createdField) as PsiField
    }

    private fun generateAndAddGetterForTransient(
        attribute: SpringDataAttributeModel,
        entityPsi: EntityPsi
    ) {
        val fieldName = attribute.name
        val fieldType = getTypeFqnWithCollection(attribute)

        // No backing field exists, so the getter body returns null
        val getterText = "@org.springframework.data.annotation.Transient\n" + getGetterText(fieldName, fieldType, null)

        val entityClass = entityPsi.psiClass
        entityWriter.insertMethods(entityClass, listOf(getterText))
    }

    private fun generateGettersAndSetters(
        attribute: SpringDataAttributeModel, entityPsi: EntityPsi
    ) {
        val hasLombokGetters = entityPsi.isLombokGetter
        val hasLombokSetters = entityPsi.isLombokSetter

        // Nothing is written when Lombok @Data is present or both getter and setter annotations
        // are; otherwise only the half Lombok does not cover is generated.
        if (entityPsi.isLombokData || (hasLombokGetters && hasLombokSetters)) return

        val methodsCodeList = mutableListOf<String>()

        val name = attribute.name
        val typeFqn = getTypeFqnWithCollection(attribute)
        if (!hasLombokGetters) {
            methodsCodeList.add(getGetterText(name, typeFqn))
        }
        if (attribute.mutable && !hasLombokSetters) {
            val capitalizedName = StringUtil.capitalize(name)

            // For name "age", type "int" and entity "Person", the fluent form gives "public Person
            // setAge(int age) { this.age = age; return this; }".
            val setterText = if (projectState.useBuilderSetters) {
                "public %4\$s set%1\$s(%3\$s %2\$s) { this.%2\$s = %2\$s; return this; }"
            } else {
                "public void set%1\$s(%3\$s %2\$s) { this.%2\$s = %2\$s; }"
            }.format(capitalizedName, name, typeFqn, entityPsi.name)
            methodsCodeList.add(setterText)
        }
        val entityClass = entityPsi.psiClass
        entityWriter.insertMethods(entityClass, methodsCodeList)
    }


    /**
     * A Map gets key then value type arguments, any other collection one, and a plain attribute
     * its bare type, or an empty string when type is null.
     */
    private fun getTypeFqnWithCollection(attribute: SpringDataAttributeModel): String {
        return attribute.collectionType?.let {
            if (it == Datatypes.CollectionDatatype.Map) {
                "${it.fqn}<${attribute.keyType}, ${attribute.type}>"
            } else {
                "${it.fqn}<${attribute.type}>"
            }
        } ?: attribute.type.orEmpty()
    }

    /**
     * Collection fields also get an initializer from getCollectionInitializer; a plain String
     * attribute named title with the default modifier renders as "private String title;".
     */
    private fun SpringDataAttributeModel.generateNewAttribute(modifier: String = "private"): String {
        val collectionType = this.collectionType
        val collectionInitializer = collectionType?.getCollectionInitializer()
        return when (collectionType) {
            null -> "$modifier $type $name;"
            CollectionDatatype.Map -> {
                "%s %s<%s, %s> %s = %s;".format(
                    modifier, collectionType.fqn, keyType, type, name, collectionInitializer
                )
            }
            else -> {
                "%s %s<%s> %s = %s;".format(
                    modifier, collectionType.fqn, type, name, collectionInitializer
                )
            }
        }
    }

    /**
     * The declared return type is nullable, but every branch yields a "new X<>()" string.
     */
    private fun CollectionDatatype.getCollectionInitializer(): String? {
        val collectionFqn = when (this) {
            CollectionDatatype.Map -> "java.util.HashMap"
            CollectionDatatype.Iterable, CollectionDatatype.Collection, CollectionDatatype.List ->
                "java.util.ArrayList"
            CollectionDatatype.Set, CollectionDatatype.LinkedHashSet ->
                "java.util.LinkedHashSet"
            else -> implementationFqn
        }
        return "new $collectionFqn<>()"
    }

    /**
     * When returnedFieldName is null, format writes "null", so the getter body becomes "return
     * null;"; for "title" and "String" the default gives "public String getTitle() { return title;
     * }".
     */
    private fun getGetterText(fieldName: String, type: String, returnedFieldName: String? = fieldName) =
            "public %3\$s get%1\$s() { return %2\$s; }"
                .format(fieldName.capitalize(), returnedFieldName, type)
}
