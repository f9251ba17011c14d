/*
 * Fills a freshly created Java Mongo document class according to the project's JPA plugin
 * settings. It adds an @Id field and, when Lombok will not cover them, hand-written accessors.
 * When Lombok is available it then adds class-level Lombok annotations. Every element is parsed
 * from text by the PSI element factory and inserted into the class or its modifier list.
 */
package com.telsaria.ampsbb.mongo

import com.telsaria.ampjpb.config.FieldAccessModifier
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiModifierList

class JavaMongoDocumentCreator(project: Project) : MongoDocumentCreator(project) {
    private val elementFactory: PsiElementFactory = PsiElementFactory.getInstance(project)

    override fun initDocumentClass(documentClass: PsiClass, model: MongoDocumentModel) {
        // Without a template helper or a modifier list, the method returns and the class is left
        // untouched.
        val templateHelper = TemplateHelper.getInstance(documentClass) ?: return
        val modifierList: PsiModifierList = documentClass.modifierList ?: return
        val state = JpaPluginProjectConfig.getInstance(project).state

        // A null idType means no id field and no accessors. CUSTOM takes the composite id class
        // name. Any other type uses its datatype FQN, which may also be null and then skips the
        // id.
        val idTypeFqn: String? = when(val idType = model.idType) {
            null -> null
            IdType.CUSTOM -> model.compositeIdFqn
            else -> idType.datatype?.fqn
        }

        val isLombokAvailable = HProjectUtils.isLombokAvailable(documentClass)

        // add id field
        if (idTypeFqn != null) {
            // Any access setting other than PROTECTED produces a private field.
            val modifier = if (state.accessModifier == FieldAccessModifier.PROTECTED) "protected" else "private"
            val idAttrName = "id"

            val idField = templateHelper.createFieldFromText("""
            @org.springframework.data.annotation.Id
            $modifier $idTypeFqn $idAttrName;
            """.trimIndent(), documentClass)
            templateHelper.addFieldToClass(documentClass, idField)

            // Accessors are written by hand when Lombok is missing or its getter/setter option is
            // off, so the id is never left without accessors.
            if (!isLombokAvailable || !state.isLombokGetterAndSetter) {
                // For type java.lang.Long this formats to "public java.lang.Long getId() { return
                // id; }". %1 is the capitalised name, %2 the field and %3 the type.
                val getterFormat = "public %3\$s get%1\$s() { return %2\$s; }"
                createAndAddMethod(documentClass, String.format(getterFormat, "Id", idAttrName, idTypeFqn))

                if (state.useBuilderSetters) {
                    // Chained form. For a class named User it gives "public User
                    // setId(java.lang.Long id) { this.id = id; return this; }", where %4 is the
                    // class name used as the return type.
                    val setterFormat = "public %4\$s set%1\$s(%3\$s %2\$s) { this.%2\$s = %2\$s; return this; }"
                    createAndAddMethod(documentClass, String.format(setterFormat, "Id", idAttrName, idTypeFqn, documentClass.name))
                } else {
                    val setterFormat = "public void set%1\$s(%3\$s %2\$s) { this.%2\$s = %2\$s; }"
                    createAndAddMethod(documentClass, String.format(setterFormat, "Id", idAttrName, idTypeFqn))
                }
            }
        }

        if (isLombokAvailable) {
            if (state.isLombokToString) {
                val inclusionSpec =
                    if (state.isLombokOnlyExplicitlyIncluded)
                        "(onlyExplicitlyIncluded = true)" else ""
                createAndAddAnnotation(modifierList, "@lombok.ToString$inclusionSpec")
            }
            if (state.isLombokGetterAndSetter) {
                createAndAddAnnotation(modifierList, "@lombok.Setter")
                createAndAddAnnotation(modifierList, "@lombok.Getter")
            }
            if (state.useBuilderSetters) {
                createAndAddAnnotation(modifierList, "@lombok.experimental.Accessors(chain = true)")
            }
            // @AllArgsConstructor removes the implicit no-args constructor, and @Builder also
            // relies on an all-args constructor. So any of these three options brings in
            // @NoArgsConstructor, and builder or all-args brings in @AllArgsConstructor.
            if (state.isLombokBuilder || state.isLombokAllArgsConstructor || state.isLombokNoArgsConstructor) {
                createAndAddAnnotation(modifierList, "@lombok.NoArgsConstructor")
            }
            if (state.isLombokBuilder || state.isLombokAllArgsConstructor) {
                createAndAddAnnotation(modifierList, "@lombok.AllArgsConstructor")
            }
            if (state.isLombokBuilder) {
                createAndAddAnnotation(modifierList, "@lombok.Builder")
            }
        }
    }

    private fun createAndAddAnnotation(modifierList: PsiModifierList, annotationText: String) {
        // With a null anchor, addAfter inserts the annotation as the first child. Each later
        // annotation therefore lands before the ones added earlier, and the source order is
        // reversed.
        val annotationStr = elementFactory.createAnnotationFromText(annotationText, modifierList)
        modifierList.addAfter(annotationStr, null)
    }

    private fun createAndAddMethod(psiClass: PsiClass, methodText: String) {
        val method = elementFactory.createMethodFromText(methodText, psiClass)
        // With a null anchor, addBefore inserts the method as the last child of the class.
        psiClass.addBefore(method, null)
    }

    /**
     * Template identifier for the Java document source.
     */
    override val template get() = "com.telsaria.ampsbb.MongoDocument.java"

}
