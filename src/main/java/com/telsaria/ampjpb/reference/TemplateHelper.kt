/*
 * Declares a per-language service for reading and editing PSI code, such as adding fields,
 * methods, comments, supertypes and imports, and converting type names. Callers reach
 * implementations through the companion object, a HLanguageService.Provider typed with this
 * interface's class. Most members are abstract. The three with bodies build on other members:
 * createClass turns the text from getClassCreationTemplate into a class inside a write command,
 * and getDefaultValueOrNull filters what getDefaultValue returns. isLateInit answers null unless
 * overridden.
 */
package com.telsaria.ampjpb.reference

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampintellij.util.AmplicodeTemplate
import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampjpb.backend.events.ExceptionEvent
import com.telsaria.ampjpb.config.FieldAccessModifier
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiDocCommentBase
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiParameter
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiType
import com.intellij.psi.PsiVariable
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UMethod

/**
 * IntelliJ IDEA-dependent operations that differ in Java and Kotlin languages.
 */
interface TemplateHelper : HLanguageService {

    /**
     * The provider is given TemplateHelper::class.java, so lookups through TemplateHelper itself
     * resolve to implementations of this interface.
     */
    companion object : HLanguageService.Provider<TemplateHelper>(TemplateHelper::class.java)

    /**
     * The result keeps the caller's static type T but is nullable, so callers must handle a null
     * result.
     */
    fun <T: PsiElement> shortenReferences(element: T): T?

    fun isNullable(element: PsiElement): Boolean

    fun getClass(psiFile: PsiFile): PsiClass?

    fun convertType(fqn: String, project: Project, context: PsiClass, preferNotNull: Boolean=true): String

    /**
     * Unlike the overload above, this one takes no class context and no preferNotNull flag.
     */
    fun convertType(fqn: String, project: Project): String

    fun addElementToClass(psiClass: PsiClass, psiElement: PsiElement, offset: Int): PsiElement?

    fun addFieldToClass(clazz: PsiElement, field: PsiElement): PsiMember?

    fun createFieldFromText(fieldText: String, context: PsiElement): PsiMember

    /**
     * Callers that omit the last two arguments pass value as null and isNullable as false; the
     * result is nullable.
     */
    fun createField(fieldName: String, typeFqn: String, accessModifier: String, context: PsiElement, isFinal: Boolean, value: String?=null, isNullable: Boolean = false): PsiField?

    fun createMethodFromText(methodText: String, context: PsiElement): PsiElement

    /**
     * Pairs with deleteTypeParameters, which takes only the owning method.
     */
    fun addTypeParameter(owner: PsiMethod, text: String): PsiElement?

    fun deleteTypeParameters(owner: PsiMethod)

    /**
     * The getOrCreateRBrace and getOrCreateLBrace variants further down share these signatures.
     */
    fun getRBrace(psiClass: PsiClass): PsiElement?

    fun getLBrace(psiClass: PsiClass): PsiElement?

    fun isMethodPhysical(psiMethod: PsiMethod): Boolean

    fun isPhysical(psiMember: PsiMember): Boolean

    fun trimSpaces(psiMethod: PsiMethod)

    fun getFieldFromReference(psiReference: PsiReference): PsiField?

    fun addParameterToMethodSignature(psiMethod: PsiMethod, name: String, typeFqn: String, anchor: PsiParameter?=null): PsiElement?

    fun addClassFieldWithConstructorInitialization(constructor: PsiMethod, name: String, typeFqn: String, offset: Int?=null): PsiElement?

    fun getOrCreateClassField(name: String, beanFqn: String, targetClass: PsiClass, isFinal: Boolean=false, offset: Int?=null): PsiMember?

    fun changeMethodReturnType(psiMethod: PsiMethod, typeFqn: String)

    fun isInheritor(inheritor: PsiClass, baseFqn: String): Boolean

    /**
     * With the default argument, the whitespace text is two line breaks followed by four spaces.
     */
    fun addCommentToEndOfClass(psiClass: PsiClass, commentText: String, whiteSpaceText: String = "\n\n    ")

    /**
     * Uses the same default whitespace as addCommentToEndOfClass.
     */
    fun addCommentToTop(psiElement: PsiElement, commentText: String, whiteSpaceText: String = "\n\n    ")

    fun addComment(psiElement: PsiElement, commentText: String)

    fun createLinkForComment(text: String): String

    fun getClassFromReferenceCallExpression(psiElement: PsiElement): PsiClass?

    fun getDocComment(psiClass: PsiClass): PsiDocCommentBase?

    fun getClassHeaderComment(psiClass: PsiClass): String?

    fun bindToElement(reference: PsiReference, psiElement: PsiElement): PsiElement?

    fun createEmptyConstructor(psiClass: PsiClass): PsiMethod?

    fun createExpression(text: String, context: PsiElement): PsiElement?

    fun addExpressionToMethodBody(expression: PsiElement, method: PsiMethod, anchor: PsiElement?=null): PsiElement?

    fun addGetterToInterface(dtoInterface: PsiClass, name: String, typeFqn: String, anchor: PsiElement?=null): PsiElement

    /**
     * The editor may be null, so callers without an open editor can still pass the class.
     */
    fun implementMethods(psiClass: PsiClass, editor: Editor?)

    fun findAllAvailableVariables(position: PsiElement): Set<PsiVariable>

    fun addCommentToMethodBody(psiMethod: PsiMethod, commentText: String)

    fun addInterfaceToClass(psiClass: PsiClass, interfaceFqn: String)

    fun removeInterfaceFromClass(psiClass: PsiClass, interfaceFqn: String)

    fun addSuperclass(ownerClass: PsiClass, superclassFqn: String)

    fun removeSuperclass(ownerClass: PsiClass, superclassFqn: String)

    fun createMethod(context: PsiElement, modifier: String, isStatic: Boolean, methodName: String, returnTypeFqn: String, methodBody: String?, vararg params: Pair<String, String>): PsiElement

    fun getOrCreateRBrace(psiClass: PsiClass): PsiElement?

    fun getOrCreateLBrace(psiClass: PsiClass): PsiElement?

    fun getClassInvocationFunction(isJavaClass: Boolean=true): String

    /**
     * Builds an Fqn from className and packageName, fills an AmplicodeTemplate with
     * getClassCreationTemplate(), and creates the class in selectedDirectory. All of this runs
     * inside runWriteCommandAction, because IntelliJ only permits PSI changes under a write
     * action. A null from the template is returned unchanged.
     */
    fun createClass(className: String, packageName: String, selectedDirectory: PsiDirectory, project: Project): PsiClass? {
        try {
            // Wrapping the work in a Computable lets the write command hand the created class back
            // to this method.
            val psiClass = WriteCommandAction.runWriteCommandAction(project, Computable {
                val fqn = Fqn(className, packageName)
                val template = AmplicodeTemplate(project, getClassCreationTemplate())
                return@Computable template.createClass(fqn, selectedDirectory)
            })
            return psiClass
        } catch (e: Exception) {
            // The exception is posted to the project as an ExceptionEvent rather than rethrown, so
            // the caller sees only a null result.
            ExceptionEvent("Exception while trying to create class: '$className'", e).post(project)
        }
        return null
    }

    /**
     * Supplies the template text that createClass passes to AmplicodeTemplate.
     */
    fun getClassCreationTemplate(): String

    fun getImports(psiFile: PsiFile): List<String>

    fun importStaticStatement(psiClass: PsiClass, importPsi: PsiClass, memberName: String): Boolean

    /**
     * This overload takes the import target as a nullable name instead of a PsiClass.
     */
    fun importStaticStatement(psiClass: PsiClass, importFqn: String?, memberName: String): Boolean

    fun getUsedMethodsAndFields(psiMethod: PsiMethod): List<PsiElement>

    fun isCompiled(file: PsiFile): Boolean

    fun ensureClassBody(psiClass: PsiClass)

    fun changeModifier(modifier: FieldAccessModifier, uElement: UElement)

    fun isClass(psiElement: PsiElement): Boolean

    fun isInterface(psiElement: PsiElement): Boolean

    fun evaluate(expression: UExpression): Any?

    fun getOriginElement(psiElement: PsiElement): PsiElement

    fun findMethodBySignature(targetPsiClass: PsiClass, methodSignature: String): PsiMethod?

    fun getDefaultValue(project: Project, type: PsiType, withType: Boolean = true): String

    /**
     * Treats the exact string "null" from getDefaultValue as no value. For example, a result of
     * "null" becomes Kotlin null, while a result of "0" is returned unchanged. withType is passed
     * through as given.
     */
    fun getDefaultValueOrNull(project: Project, type: PsiType, withType: Boolean = true): String? {
        val defaultValue = getDefaultValue(project,type,withType)
        if(defaultValue == "null") {
            return null
        }
        return defaultValue
    }

    /**
     * The default body returns null for every member, so callers must handle null alongside true
     * and false unless an implementation overrides this method.
     */
    fun isLateInit(psiMember: PsiMember): Boolean? {
        return null
    }

    /**
     * Takes a UMethod rather than a PsiMethod, unlike most members here.
     */
    fun markAsOverride(project: Project, method: UMethod)
}
