/*
 * Adds the ID attribute, accessor methods and Lombok annotations to a newly created Java Spring
 * Data JDBC table class or record, and picks the class template from the model. The ID attribute
 * is built as annotated source text and then parsed into PSI, either as a record component or as a
 * field. Getters and setters are generated by hand only for plain classes when Lombok accessors
 * will not be added. The project configuration state decides the access modifier, the setter style
 * and which Lombok annotations are attached. Annotations are inserted at the start of the class
 * modifier list, and methods are appended to the end of the class body.
 */
package com.telsaria.ampsbb.jdbc

import com.telsaria.ampintellij.util.orIfEmpty
import com.telsaria.ampjpb.config.FieldAccessModifier
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.model.JdbcTableModel
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiModifierList

class JavaJdbcTableCreator(project: Project) : JdbcTableCreator(project) {
    override val language = SourceLanguage.JAVA

    private val elementFactory = PsiElementFactory.getInstance(project)

    /**
     * Returns without changing anything if there is no template helper or no modifier list. For
     * records, only the ID component is added, because the Lombok step is skipped for them.
     */
    override fun initTableClass(psiClass: PsiClass, model: JdbcTableModel) {
        val templateHelper = TemplateHelper.getInstance(psiClass) ?: return
        val modifierList = psiClass.modifierList ?: return

        val projectState = JpaPluginProjectConfig.getInstance(project).state
        val isLombokAvailable = HProjectUtils.isLombokAvailable(psiClass)
        val isRecord = psiClass.isRecord

        val idAttribute = model.idAttribute

        if (idAttribute != null) {
            // Record components cannot carry an access modifier, so null is passed on and
            // listOfNotNull drops it from the declaration text.
            val idAttributeModifier = if (isRecord) {
                null
            } else if (projectState.accessModifier == FieldAccessModifier.PROTECTED) "protected" else "private"

            // For example, an empty name with a null type and PRIVATE access gives the text
            // "private Object id".
            val idAttributeName = idAttribute.name.orIfEmpty("id")
            val idAttributeTypeFqn = idAttribute.type?.fqn ?: "Object"
            val attributeText = listOfNotNull(idAttributeModifier, idAttributeTypeFqn, idAttributeName).joinToString(" ")
            // The column annotation falls back to the attribute name, so a missing column gives
            // @Column("id") for the default name.
            val columnName = idAttribute.column ?: idAttributeName
            val annotations = listOf(
                "@org.springframework.data.annotation.Id",
                "@org.springframework.data.relational.core.mapping.Column(\"${columnName}\")"
            ).joinToString(if (isRecord) " " else "\n")

            if (isRecord) {
                val params = psiClass.recordHeader
                if (params != null) {
                    // A throwaway record header is parsed from the annotated text, and its first
                    // component is moved into the real header.
                    val recordFromText = elementFactory.createRecordHeaderFromText(
                        "$annotations $attributeText",
                        psiClass
                    )
                    val param = recordFromText.recordComponents.first()
                    params.add(param)
                }
            } else {
                val field = templateHelper.createFieldFromText("$annotations\n$attributeText;".trim(), psiClass)
                templateHelper.addFieldToClass(psiClass, field)
            }

            // Hand-written accessors are needed only when Lombok is missing or its getter and
            // setter option is off.
            if (!isRecord && (!isLombokAvailable || !projectState.isLombokGetterAndSetter)) {
                // The accessor names always use "Id", whatever the field is called; a field named
                // "pk" of type Long gives "public Long getId() { return pk; }".
                createAndAddMethod(psiClass, "public %3\$s get%1\$s() { return %2\$s; }".format("Id", idAttributeName, idAttributeTypeFqn))
                // A builder-style setter returns the class type, so calls can be chained.
                if (projectState.useBuilderSetters) {
                    createAndAddMethod(
                        psiClass,
                        "public %4\$s set%1\$s(%3\$s %2\$s) { this.%2\$s = %2\$s; return this; }".format(
                            "Id",
                            idAttributeName,
                            idAttributeTypeFqn,
                            psiClass.name
                        )
                    )
                } else {
                    createAndAddMethod(
                        psiClass,
                        "public void set%1\$s(%3\$s %2\$s) { this.%2\$s = %2\$s; }".format(
                            "Id",
                            idAttributeName,
                            idAttributeTypeFqn
                        )
                    )
                }
            }
        }

        if (!isRecord && isLombokAvailable) {
            if (projectState.isLombokToString) {
                val optionText = if (projectState.isLombokOnlyExplicitlyIncluded) "(onlyExplicitlyIncluded = true)" else ""
                createAndAddAnnotation(modifierList, "@lombok.ToString${optionText}")
            }
            if (projectState.isLombokGetterAndSetter) {
                createAndAddAnnotation(modifierList, "@lombok.Setter")
                createAndAddAnnotation(modifierList, "@lombok.Getter")
            }
            if (projectState.useBuilderSetters) {
                createAndAddAnnotation(modifierList, "@lombok.experimental.Accessors(chain = true)")
            }
            // A builder or an all-args constructor also adds a no-args constructor, and a builder
            // also implies @AllArgsConstructor.
            if (projectState.isLombokBuilder || projectState.isLombokAllArgsConstructor || projectState.isLombokNoArgsConstructor) {
                createAndAddAnnotation(modifierList, "@lombok.NoArgsConstructor")
            }
            if (projectState.isLombokBuilder || projectState.isLombokAllArgsConstructor) {
                createAndAddAnnotation(modifierList, "@lombok.AllArgsConstructor")
            }
            if (projectState.isLombokBuilder) {
                createAndAddAnnotation(modifierList, "@lombok.Builder")
            }
        }
    }

    private fun createAndAddAnnotation(modifierList: PsiModifierList, annotationText: String) {
        val annotation = elementFactory.createAnnotationFromText(annotationText, modifierList)
        // A null anchor inserts at the start of the list, so each new annotation goes before the
        // earlier ones and they end up in reverse call order.
        modifierList.addAfter(annotation, null)
    }

    private fun createAndAddMethod(psiClass: PsiClass, methodText: String) {
        val method = elementFactory.createMethodFromText(methodText, psiClass)
        // A null anchor for addBefore appends the method at the end of the class body.
        psiClass.addBefore(method, null)
    }

    override fun getTemplate(model: JdbcTableModel): String {
        return if (model.isRecord)
            "com.telsaria.ampsbb.JdbcTableRecord.java"
        else
            "com.telsaria.ampsbb.JdbcTable.java"
    }
}
