/*
 * Builds Kotlin entity-view interfaces in IntelliJ's PSI for the shared creation flow of
 * EntityViewCreator. A class is either parsed from template text in memory or inserted into an
 * owner class body. Each view attribute then becomes a property declaration whose mutability, type
 * and nullability come from the view model and the source entity attribute. Properties are
 * inserted before the first nested class or the closing brace, annotated, and have references
 * shortened when the class is physical. Import optimisation is queued to run later, after pending
 * documents are committed.
 */
package com.telsaria.ampjpb.model

import com.telsaria.ampintellij.multilanguage.LanguageServiceManager
import com.telsaria.ampjpb.action.creation.repository.EntityView
import com.telsaria.ampjpb.action.creation.repository.EntityViewAttributeModel
import com.telsaria.ampjpb.action.creation.repository.EntityViewCreator
import com.telsaria.ampjpb.action.creation.repository.SubDtoType
import com.telsaria.ampjpb.backend.ed.EntityWriter
import com.telsaria.ampjpb.backend.ed.KtEntityWriter
import com.telsaria.ampjpb.backend.ed.getCollectionConstructor
import com.telsaria.ampjpb.reference.TemplateHelper
import com.intellij.codeInsight.actions.OptimizeImportsProcessor
import com.intellij.ide.highlighter.JavaFileType
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassOwner
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiMember
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.kotlin.asJava.classes.KtLightClass
import org.jetbrains.kotlin.asJava.elements.KtLightElement
import org.jetbrains.kotlin.asJava.toLightClass
import org.jetbrains.kotlin.idea.KotlinFileType
import org.jetbrains.kotlin.idea.KotlinLanguage
import org.jetbrains.kotlin.psi.KtClass
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtExpression
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.kotlin.psi.KtParameter
import org.jetbrains.kotlin.psi.KtProperty
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.kotlin.psi.getOrCreateBody

class KtEntityViewCreator: EntityViewCreator() {

    override fun addParent(parentFqn: String, psiClass: PsiElement) {
        // Accepts either a light class or a Kotlin class, converting the latter to its light form.
        // Any other element, or a class with no light form, leaves the class unchanged.
        val klc = psiClass as? KtLightClass ?: (psiClass as? KtClass)?.toLightClass() ?: return
        TemplateHelper.getInstance(psiClass)?.addInterfaceToClass(klc, parentFqn)
    }

    override fun getTemplateName(): String {
        return "com.telsaria.ampjpb.NewInterface.kt"
    }

    override fun getClassAccessElement(): String {
        // Kotlin class-reference syntax, as in Foo::class.
        return "::class"
    }

    override fun addAttributesToInterface(psiClass: PsiElement, entityView: EntityView) {
        val project = psiClass.project
        val elementFactory = KtPsiFactory(project, false)
        val interfaceClass = psiClass as? KtClass ?: (psiClass as? KtLightClass)?.kotlinOrigin as? KtClassOrObject ?: return
        // Properties go before the first nested Kotlin class found in the interface, so nested
        // view classes stay after the attribute list. With no nested class they go before the
        // closing brace.
        val anchor = PsiTreeUtil.findChildOfType(interfaceClass, KtClass::class.java) ?: interfaceClass.getOrCreateBody().rBrace ?: return
        val templateHelper = TemplateHelper.getInstance(psiClass) ?: return
        val addedProperties = ArrayList<PsiElement>()
        for (modelAttr in entityView.attributes) {
            val field = generateField(entityView, interfaceClass, modelAttr)
            val addedField = elementFactory.createProperty(field)
            val addedProperty = interfaceClass.getOrCreateBody().addBefore(addedField, anchor)?.let {
                addAnnotationsToAttributes(it, modelAttr, entityView, project)
                // Shortening runs only on physical elements, so classes still in an in-memory file
                // keep fully qualified names.
                if (psiClass.isPhysical) templateHelper.shortenReferences(it)
                it
            }
            if (addedProperty != null) {
                addedProperties.add(addedProperty)
            }
        }
        val elements: MutableCollection<PsiElement> = addedProperties
        // Optimisation is deferred to a later write action, and documents are committed first so
        // the processor sees the new properties. An interface without a virtual file skips this
        // step.
        invokeLater {
            runWriteAction {
                PsiDocumentManager.getInstance(project).commitAllDocuments()
                val file = interfaceClass.containingKtFile.virtualFile?.let { PsiManager.getInstance(project).findFile(it) }
                val containingKtFile = (file as? KtFile) ?: return@runWriteAction
                OptimizeImportsProcessor(project, containingKtFile as PsiFile).run()
            }
        }
    }

    private fun generateField(model: EntityView, entityViewClass: KtClassOrObject, modelAttr: EntityViewAttributeModel): String {
        val propertyName = modelAttr.name
        // Views that can be updated or created get mutable properties. Example: "var name:
        // String?" versus "val name: String?" for a read-only view.
        val fieldModifier = if (model.isUpdatable || model.isCreatable) "var" else "val"
        return "$fieldModifier $propertyName: ${getAttrTypeFqn(modelAttr, entityViewClass).postProcessAttrType(modelAttr)}"
    }

    private fun getAttrTypeFqn(modelAttr: EntityViewAttributeModel, entityViewClass: KtClassOrObject): String {
        val collectionType = KtEntityWriter.getCollectionType(modelAttr.entityAttribute)
        val entityFqn = getEntityFqn(modelAttr)
        // Example: collection type "List" and entity "com.x.Address" give "List<com.x.Address>".
        // Without a collection type the entity name is used alone.
        val result = collectionType?.let { "$it<$entityFqn>" } ?: entityFqn
        // Entity-typed attributes keep the view-based type. Other types are rendered by the Kotlin
        // entity writer when it is registered, falling back to the composed string.
        if (modelAttr.entityAttribute.type is Entity) {
            return result
        }
        return entityViewClass.project.getEntityWriter()?.renderType(modelAttr.entityAttribute, entityViewClass)
                ?: result
    }

    private fun getEntityFqn(attributeModel: EntityViewAttributeModel) =
            when (attributeModel.subClassType) {
                SubDtoType.NEW_NESTED_CLASS -> attributeModel.entityViewNestedClassName
                else -> attributeModel.entityViewFqn
            } ?: attributeModel.entityAttribute.type.fqn

    private fun Project.getEntityWriter(): KtEntityWriter? {
        return LanguageServiceManager.getInstance(this)
                .getService(KotlinLanguage.INSTANCE, EntityWriter::class.java) as? KtEntityWriter
    }

    private fun String.postProcessAttrType(modelAttr: EntityViewAttributeModel): String {
        // Without an initializer the property is always nullable; otherwise it follows the source member
        var isNullable = true
        if (modelAttr.entityAttribute.getInitializer() != null) {
            val member = modelAttr.entityAttribute.psiElement as? PsiMember ?: return ""
            // A member with no template helper counts as non-null.
            isNullable = TemplateHelper.getInstance(member)?.isNullable(member) ?: false
        }

        val hasNullableAtEnd = this.endsWith("?")
        // Example: "String" that must be nullable becomes "String?", and "Int?" for a non-null
        // member becomes "Int".
        return when {
            isNullable && !hasNullableAtEnd -> "$this?"
            !isNullable && hasNullableAtEnd -> this.substring(0, this.length - 1)
            else -> this
        }
    }

    /**
     * Only PSI-backed attributes with a member can have an initializer. For non-Kotlin members,
     * only collections count, and a collection constructor expression is built for them. For
     * Kotlin members, the parameter's default value or the property's initializer is copied.
     */
    private fun EntityAttribute.getInitializer(): KtExpression? {
        val attributePsi = this as? EntityAttributePsi ?: return null
        return attributePsi.member?.run {
            if (language != KotlinLanguage.INSTANCE) {
                val collectionType = attributePsi.collectionType ?: return@run null
                KtPsiFactory(project).createExpression(getCollectionConstructor(collectionType))
            } else {
                when (val origin = (this as? KtLightElement<*, *>)?.kotlinOrigin) {
                    is KtParameter -> origin.defaultValue?.copy() as? KtExpression
                    is KtProperty -> origin.initializer?.copy() as? KtExpression
                    else -> null
                }
            }
        }
    }

    override fun addClass(ownerClass: PsiElement, innerClass: PsiElement): PsiElement? {
        // A light class is resolved to its Kotlin source and a Kotlin class is used as is. Other
        // elements yield null.
        val klassBody = (ownerClass as? KtLightClass)?.kotlinOrigin as? KtClassOrObject
                ?: ownerClass as? KtClass ?: return null
        val classBody = klassBody.getOrCreateBody() ?: return null
        // Placement matches the attribute insertion: before the first nested class, otherwise
        // before the closing brace. Returns the inserted copy, or null if it is not a Kotlin
        // class.
        return classBody.addBefore(
                innerClass,
                PsiTreeUtil.findChildOfType(ownerClass, KtClass::class.java) ?: classBody.rBrace
        ) as? KtClass?
    }

    /**
     * Parses the template as a Kotlin file in memory and returns its first Kotlin class, or null
     * if none was parsed.
     */
    override fun createClassInTmpFile(classTemplate: String, project: Project) =
            (PsiFileFactory.getInstance(project)
                    .createFileFromText(
                            "_Dummy_.${JavaFileType.INSTANCE.defaultExtension}",
                            KotlinFileType.INSTANCE,
                            classTemplate
                    ) as PsiClassOwner)
                    .let { PsiTreeUtil.findChildOfType(it, KtClass::class.java) }
}
