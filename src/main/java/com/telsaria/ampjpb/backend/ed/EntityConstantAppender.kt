/*
 * Base class for subclasses that add String constants for entities and their attributes, each
 * returning the field it created. appendField builds a "public static final String" field with a
 * non-clashing name. It places the field after the class's last static final field and keeps a
 * blank line after it. createClass makes a new class or interface in the context's module, and
 * entityPsiClass turns an Entity into the PsiClass that receives the constants.
 */
package com.telsaria.ampjpb.backend.ed

import com.telsaria.ampjpb.backend.util.PackageUtil
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.EntityPsi
import com.intellij.codeInsight.daemon.impl.quickfix.CreateClassKind
import com.intellij.codeInsight.daemon.impl.quickfix.CreateFromUsageUtils
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiAnonymousClass
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassInitializer
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifier
import com.intellij.psi.PsiParserFacade
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.CommonJavaRefactoringUtil

abstract class EntityConstantAppender(val project: Project) {

    val state: JpaPluginProjectConfig = JpaPluginProjectConfig.getInstance(project)
    val javaPsiFacade: JavaPsiFacade = JavaPsiFacade.getInstance(project)
    val parserFacade: PsiParserFacade = PsiParserFacade.getInstance(project)

    // put field and return it
    abstract fun appendEntity(propertyName: String, annotationName: String, value: String, entity: Entity): PsiField?
    abstract fun appendAttribute(
        annotationName: String,
        propertyName: String,
        attribute: EntityAttribute,
        value: String,
        entity: Entity
    ): PsiField?

    protected fun appendField(constantName: String?, value: String, psiClass: PsiClass): PsiField? {
        val name = constantName

        val elementFactory = JavaPsiFacade.getElementFactory(project)
        // The suggested name is adjusted so that it does not clash with names already visible in
        // psiClass.
        val uniqueVariableName = CommonJavaRefactoringUtil.suggestUniqueVariableName(name, psiClass, null)

        // The value is placed verbatim between quotes with no escaping, so it must already be
        // valid content for a Java string literal.
        val psiField = elementFactory.createFieldFromText(
            "public static final String $uniqueVariableName = \"$value\";\n\n",
            psiClass
        )

        var anchorElement: PsiElement? = null
        // Starting from psiClass, this finds the member that encloses it and keeps climbing while
        // that member belongs to an anonymous class. For a top-level class the result is null.
        do {
            anchorElement = PsiTreeUtil.getParentOfType(
                anchorElement ?: psiClass, PsiMethod::class.java,
                PsiField::class.java, PsiClassInitializer::class.java
            )
        } while ((anchorElement as PsiMember?)?.containingClass is PsiAnonymousClass)

        // Null when the class has no static final field, and appendField then chooses the position
        // itself.
        val anchorMember = psiClass.fields.lastOrNull {
            it.hasModifierProperty(PsiModifier.STATIC) && it.hasModifierProperty(PsiModifier.FINAL)
        }
        // whether the anchor field is already followed by a blank line
        val hasNewLine = anchorMember?.nextSibling?.text?.contains("\n\n")
        val appendField = CommonJavaRefactoringUtil.appendField(psiClass, psiField, anchorElement, anchorMember)
        if (appendField != null) {
            if (hasNewLine == false) {
                val whiteSpaceFromText = parserFacade.createWhiteSpaceFromText("\n")
                psiClass.addAfter(whiteSpaceFromText, appendField)
            }

            return appendField
        }

        return null
    }

    protected fun createClass(context: PsiClass, fqn: String, isInterface: Boolean = false): PsiClass {
        // This throws if the context element is not in any module.
        val module = ModuleUtilCore.findModuleForPsiElement(context)!!

        // For "com.x.Foo" this gives package "com.x" and class "Foo". An fqn without a dot gives
        // the whole string for both parts.
        val packageName = fqn.substringBeforeLast(".")
        val className = fqn.substringAfterLast(".")

        val psiDirectory = PackageUtil.findOrCreateDirectoryForPackage(module, packageName, null, false, true)

        val classType = if (isInterface) {
            CreateClassKind.INTERFACE
        } else {
            CreateClassKind.CLASS
        }

        return CreateFromUsageUtils.createClass(classType, psiDirectory, className, context.manager, context, null, null)
    }

    /**
     * EntityModel classes are found by fqn in project scope only, so library classes give null.
     * Entity kinds other than these two also give null.
     */
    protected val Entity.entityPsiClass: PsiClass? get() {
        return when (this) {
            is EntityPsi -> this.psiClass
            is EntityModel -> JavaPsiFacade.getInstance(project)
                .findClass(fqn, GlobalSearchScope.projectScope(project))
            else -> null
        }
    }
}
