package com.telsaria.ampjpb.backend.ed

import com.telsaria.ampjpb.backend.kotlin.addOrReplaceArgument
import com.telsaria.ampjpb.backend.kotlin.removeArgument
import com.telsaria.ampjpb.backend.kotlin.shortenReferences
import com.telsaria.ampjpb.ed.KtEntityWriterHelper
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.module
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiField
import com.intellij.psi.util.descendants
import org.jetbrains.kotlin.asJava.KotlinAsJavaSupport
import org.jetbrains.kotlin.asJava.classes.KtLightClass
import org.jetbrains.kotlin.asJava.elements.KtLightElement
import org.jetbrains.kotlin.lexer.KtTokens
import org.jetbrains.kotlin.psi.KtAnnotationEntry
import org.jetbrains.kotlin.psi.KtCallElement
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtClass
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtDeclaration
import org.jetbrains.kotlin.psi.KtProperty
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.kotlin.psi.KtValueArgument
import org.jetbrains.kotlin.psi.psiUtil.containingClass

@Suppress("unused")
open class KtEntityWriter(
    private val project: Project,
    private val elementFactory: KtPsiFactory
): EntityWriter {

    /**
     * Writes through to the Kotlin source behind a light annotation; a null value removes the
     * named argument instead of setting it. If the light element's origin is neither an annotation
     * entry nor a call expression, nothing is changed.
     */
    override fun setAnnotationValue(annotation: PsiAnnotation, attrName: String, attrValue: String?, isEnum: Boolean) {
        val ktAnnotationEntry = (annotation as? KtLightElement<*, *>)?.kotlinOrigin
        if (ktAnnotationEntry is KtAnnotationEntry) {
            if (attrValue == null) {
                removeArgument(ktAnnotationEntry, attrName)
            } else {
                var argument = addOrReplaceArgument(ktAnnotationEntry, attrName, attrValue)
                if (argument != null) {
                    // The result of shortening is reassigned but not read afterwards; only the
                    // side effect on the PSI matters here.
                    argument = argument.shortenReferences()
                }
            }
        } else if (ktAnnotationEntry is KtCallExpression) {
            if (attrValue == null) {
                removeArgument(ktAnnotationEntry, attrName)
            } else {
                var argument = addOrReplaceArgument(ktAnnotationEntry, attrName, attrValue)
                if (argument != null) {
                    argument = argument.shortenReferences()
                }
            }
        }
    }

    // "isX" keeps the rest as is, "getX" is decapitalized
    private fun getterToProperty(methodName: String) = when {
        // Order matters only for names like "isget...": "is" is tested first, so such a name loses
        // two characters, not three.
        methodName.startsWith("is") -> methodName.substring(2)
        // For example, "getFirstName" becomes "firstName", while "isActive" becomes "Active".
        methodName.startsWith("get") -> StringUtil.decapitalize(methodName.substring(3))
        else -> error("Not getter")
    }

    /**
     * Only a prefix check, so a name such as "island" or "getaway" also counts as a getter.
     */
    private fun isGetter(name: String): Boolean {
        return name.startsWith("get") || name.startsWith("is")
    }

    private fun addOrReplaceArgument(call: KtCallElement, name: String, value: String): KtValueArgument? {
        return call.addOrReplaceArgument(name, value, elementFactory)
    }

    protected fun addAnnotation(
            declaration: KtDeclaration,
            text: String,
            isAttribute: Boolean = false
    ): KtAnnotationEntry {
        val annotationEntry = elementFactory.createAnnotationEntry(text)
        return addAnnotation(declaration, annotationEntry, isAttribute)
    }


    private fun addAnnotation(
            declaration: KtDeclaration,
            annotation: KtAnnotationEntry,
            isAttribute: Boolean = false
    ): KtAnnotationEntry {
        return KtEntityWriterHelper.getInstance(declaration.project)
            .addAnnotation(declaration, annotation, isAttribute)
    }

    /**
     * Maps a Kotlin property to its field in the Java light class, searching this class only and
     * not its supers. The property must have a containing class or the '!!' throws; returns null
     * when no light class is built.
     */
    private fun propertyToJavaField(property: KtProperty): PsiField? {
        val lightClass = KotlinAsJavaSupport.getInstance(property.project)
            .getLightClass(property.containingClass()!!)
        return lightClass?.findFieldByName(property.name, false)
    }

    override fun openEntityClass(entityClass: PsiClass) {
        // Classes with no Kotlin source behind them are left untouched.
        val ktClass = entityClass.navigationElement as? KtClassOrObject ?: return
        ktClass.addModifier(KtTokens.OPEN_KEYWORD)
    }

    override fun isCommentedAttr(entityClass: PsiClass, attribute: EntityAttributeModel): Boolean {
        // Any comment anywhere inside the class, including nested members, can mark the attribute
        // as commented.
        val ktClass = (entityClass as? KtLightClass)?.kotlinOrigin as? KtClass ?: return false
        return ktClass.descendants()
                .filterIsInstance<PsiComment>()
                .any { isCommentedAttr(it.text, attribute) }
    }

    private fun checkBatchSizeAnnotation(entity: Entity, entityClass: KtClassOrObject) {
        val module = entityClass.module()
        var annotation = findAnnotation(entityClass, "org.hibernate.annotations.BatchSize")

        if (annotation == null) {
            if (entity.batchSize != null) {
                // Without a modifier list there is nowhere to attach the annotation, so nothing is
                // added.
                entityClass.modifierList ?: return

                if (HProjectUtils.isHibernateProject(project, module)) {
                    // References are shortened before "size" is set, so the argument is written
                    // into the shortened entry.
                    annotation = addAnnotation(entityClass, "@org.hibernate.annotations.BatchSize").shortenReferences()

                    addOrReplaceArgument(annotation, "size", "${entity.batchSize}")
                }
            }
        } else {
            if (entity.batchSize == null) {
                annotation.delete()
            } else {
                addOrReplaceArgument(annotation, "size", "${entity.batchSize}")
            }
        }
    }

    companion object {
        lateinit var ENUM_SETTER_TEMPLATE: String
        lateinit var SETTER_TEMPLATE: String
        lateinit var SETTER_TEMPLATE_INHERITED: String
        lateinit var EQUALS_TEMPLATE: String
        lateinit var log: Logger

        /**
         * Known collection kinds map to Kotlin mutable interfaces, except LinkedHashSet, which
         * keeps its concrete Java class. Any other kind falls back to the attribute's own fully
         * qualified name, which may be null.
         */
        fun getCollectionType(attribute: EntityAttribute): String? {
            return when (attribute.collectionType) {
                Datatypes.CollectionDatatype.Set -> "kotlin.collections.MutableSet"
                Datatypes.CollectionDatatype.List -> "kotlin.collections.MutableList"
                Datatypes.CollectionDatatype.Collection -> "kotlin.collections.MutableCollection"
                Datatypes.CollectionDatatype.LinkedHashSet -> "java.util.LinkedHashSet"
                Datatypes.CollectionDatatype.Map -> "kotlin.collections.MutableMap"
                else -> attribute.collectionTypeFqn
            }
        }
    }

}
