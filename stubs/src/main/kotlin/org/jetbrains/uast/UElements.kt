// Stand-in for UAST (org.jetbrains.uast): the language-neutral tree over PSI — elements, declarations and expressions.
package org.jetbrains.uast

import com.intellij.lang.Language
import com.intellij.psi.*
import org.jetbrains.uast.visitor.UastVisitor

interface UElement {
    val sourcePsi: PsiElement?
    val javaPsi: PsiElement?
    val uastParent: UElement?

    @Deprecated("use sourcePsi or javaPsi")
    val psi: PsiElement?
        get() = sourcePsi

    val isPsiValid: Boolean
        get() = sourcePsi?.isValid ?: true

    /**
     * An element with no source PSI gets Language.ANY in this stub, so byLanguage finds no code
     * generation plugin for it, unlike UAST, which takes the language of the nearest parent that
     * has source PSI.
     */
    val lang: Language
        get() = sourcePsi?.language ?: Language.ANY

    val comments: List<PsiComment>
        get() = emptyList()

    fun asSourceString(): String = sourcePsi?.text ?: ""

    /**
     * In this stub the render string is simply the source text, unlike UAST, where it is a
     * language-neutral rendering of the tree and can differ from the text.
     */
    fun asRenderString(): String = asSourceString()

    fun accept(visitor: UastVisitor) {
        visitor.visitElement(this)
        visitor.afterVisitElement(this)
    }
}

interface UResolvable {
    fun resolve(): PsiElement?
}

interface UAnnotated : UElement {
    val uAnnotations: List<UAnnotation>

    fun findAnnotation(fqName: String): UAnnotation? = uAnnotations.firstOrNull { it.qualifiedName == fqName }
}

interface UNamedElement : UElement {
    val name: String?
}

interface UIdentifier : UElement {
    val name: String
}

interface UComment : UElement {
    val text: String
}

interface UDeclaration : UElement, UAnnotated, PsiModifierListOwner {
    override val javaPsi: PsiModifierListOwner
    val uastAnchor: UElement?

    val isStatic: Boolean
        get() = javaPsi.hasModifierProperty(PsiModifier.STATIC)

    val isFinal: Boolean
        get() = javaPsi.hasModifierProperty(PsiModifier.FINAL)

    /**
     * A declaration with none of the three modifiers is PACKAGE_LOCAL in this stub, local
     * variables included, so LOCAL never comes from this getter, unlike UAST, which reports LOCAL
     * for a local variable.
     */
    val visibility: UastVisibility
        get() = when {
            javaPsi.hasModifierProperty(PsiModifier.PUBLIC) -> UastVisibility.PUBLIC
            javaPsi.hasModifierProperty(PsiModifier.PROTECTED) -> UastVisibility.PROTECTED
            javaPsi.hasModifierProperty(PsiModifier.PRIVATE) -> UastVisibility.PRIVATE
            else -> UastVisibility.PACKAGE_LOCAL
        }
}

enum class UastVisibility { PUBLIC, PRIVATE, PROTECTED, PACKAGE_LOCAL, LOCAL }

interface UFile : UElement, UAnnotated {
    override val sourcePsi: PsiFile
    val packageName: String
    val classes: List<UClass>
    val imports: List<UImportStatement>
}

interface UImportStatement : UElement, UResolvable {
    val isOnDemand: Boolean
    val importReference: UElement?
}

interface UClass : UDeclaration, PsiClass {
    override val javaPsi: PsiClass
    val uastDeclarations: List<UDeclaration>
    val uastSuperTypes: List<UTypeReferenceExpression>
    override fun getMethods(): Array<UMethod>
    override fun getFields(): Array<UField>
    override fun getInnerClasses(): Array<UClass>
    override fun getInitializers(): Array<UClassInitializer>
}

interface UClassInitializer : UDeclaration, PsiClassInitializer {
    override val javaPsi: PsiClassInitializer
    val uastBody: UExpression?
}

interface UAnonymousClass : UClass

interface UMethod : UDeclaration, PsiMethod {
    override val javaPsi: PsiMethod
    val uastBody: UExpression?
    val uastParameters: List<UParameter>
    val returnTypeReference: UTypeReferenceExpression?
}

interface UAnnotationMethod : UMethod {
    val uastDefaultValue: UExpression?
}

interface UVariable : UDeclaration, PsiVariable {
    override val javaPsi: PsiVariable
    val uastInitializer: UExpression?
    val typeReference: UTypeReferenceExpression?
}

interface UField : UVariable, PsiField {
    override val javaPsi: PsiField
}

interface UFieldEx : UField

interface UEnumConstant : UField, UCallExpression, PsiEnumConstant {
    override val javaPsi: PsiEnumConstant
    val initializingClass: UClass?
}

interface UParameter : UVariable, PsiParameter {
    override val javaPsi: PsiParameter
}

interface UParameterEx : UParameter

interface ULocalVariable : UVariable, PsiLocalVariable {
    override val javaPsi: PsiLocalVariable
}

interface UAnnotation : UElement, UResolvable {
    override val javaPsi: PsiAnnotation?
    val qualifiedName: String?
    val attributeValues: List<UNamedExpression>
    fun findAttributeValue(name: String?): UExpression?
    fun findDeclaredAttributeValue(name: String?): UExpression?
    override fun resolve(): PsiClass?
}


interface UInstanceExpression : UExpression

interface UReferenceExpression : UExpression, UResolvable {
    val resolvedName: String?
}

interface USimpleNameReferenceExpression : UReferenceExpression {
    val identifier: String
}

interface UQualifiedReferenceExpression : UReferenceExpression {
    val receiver: UExpression
    val selector: UExpression
}

interface UTypeReferenceExpression : UExpression {
    val type: PsiType
    val qualifiedName: String?
        get() = (type as? PsiClassType)?.resolve()?.qualifiedName
}

interface ULiteralExpression : UExpression {
    val value: Any?
    val isString: Boolean
        get() = value is String
    val isNull: Boolean
        get() = value == null
}

interface UPolyadicExpression : UExpression {
    val operands: List<UExpression>
    val operator: UastBinaryOperator
}

interface UBinaryExpression : UPolyadicExpression {
    val leftOperand: UExpression
    val rightOperand: UExpression
}

interface UCallExpression : UExpression, UResolvable {
    val kind: UastCallKind
    val methodName: String?
    val methodIdentifier: UIdentifier?
    val receiver: UExpression?
    val receiverType: PsiType?
    val valueArguments: List<UExpression>
    val valueArgumentCount: Int
        get() = valueArguments.size
    val typeArguments: List<PsiType>
    val typeArgumentCount: Int
        get() = typeArguments.size
    val returnType: PsiType?
    val classReference: UReferenceExpression?
    override fun resolve(): PsiMethod?
    fun getArgumentForParameter(i: Int): UExpression?
}

interface UCallableReferenceExpression : UReferenceExpression {
    val callableName: String
    val qualifierExpression: UExpression?
    val qualifierType: PsiType?
}

interface UClassLiteralExpression : UExpression {
    val type: PsiType?
    val expression: UExpression?
}

interface ULambdaExpression : UExpression {
    val valueParameters: List<UParameter>
    val parameters: List<UParameter>
        get() = valueParameters
    val body: UExpression
    val functionalInterfaceType: PsiType?
}

interface UBlockExpression : UExpression {
    val expressions: List<UExpression>
}

interface UReturnExpression : UExpression {
    val returnExpression: UExpression?
}

interface UNamedExpression : UExpression {
    val name: String?
    val expression: UExpression
}

interface UDeclarationsExpression : UExpression {
    val declarations: List<UDeclaration>
}

interface UCatchClause : UElement {
    val body: UExpression
    val parameters: List<UParameter>
    val types: List<PsiType>
}

class UastCallKind(val name: String) {
    companion object {
        @JvmField val METHOD_CALL = UastCallKind("method_call")
        @JvmField val CONSTRUCTOR_CALL = UastCallKind("constructor_call")
        @JvmField val NEW_ARRAY_WITH_INITIALIZER = UastCallKind("new_array_with_initializer")
        @JvmField val NEW_ARRAY_WITH_DIMENSIONS = UastCallKind("new_array_with_dimensions")
        @JvmField val NESTED_ARRAY_INITIALIZER = UastCallKind("array_initializer")
    }

    override fun toString(): String = name
}

open class UastBinaryOperator(val text: String) {
    companion object {
        @JvmField val ASSIGN = UastBinaryOperator("=")
        @JvmField val PLUS = UastBinaryOperator("+")
        @JvmField val OTHER = UastBinaryOperator("<other>")
    }

    override fun toString(): String = text
}

/** The kinds of PSI that can stand for a UAST element of a given class (Java PSI here). */
object UastFacade {
    private val plugins = mutableListOf<UastLanguagePlugin>()

    val languagePlugins: Collection<UastLanguagePlugin>
        get() = synchronized(plugins) { plugins.toList() }

    /** Lets another language's stand-in convert its PSI to UAST. */
    fun registerPlugin(plugin: UastLanguagePlugin) {
        synchronized(plugins) { plugins += plugin }
    }

    fun convertElementWithParent(element: PsiElement, requiredTypes: Array<out Class<out UElement>>): UElement? {
        for (plugin in languagePlugins) {
            if (plugin.language == element.language) return plugin.convertElementWithParent(element, requiredTypes)
        }
        return org.jetbrains.uast.java.JavaUastLanguagePlugin.convertElementWithParent(element, requiredTypes)
    }

    fun getPossiblePsiSourceTypes(vararg uastTypes: Class<out UElement>): ClassSet<PsiElement> {
        val result = linkedSetOf<Class<out PsiElement>>()
        for (plugin in languagePlugins + org.jetbrains.uast.java.JavaUastLanguagePlugin) result += plugin.getPossiblePsiSourceTypes(*uastTypes)
        return ClassSet(result)
    }
}

/** A set of classes, as the possible PSI types of UAST elements are given. */
class ClassSet<T>(private val classes: Set<Class<out T>>) : Iterable<Class<out T>> {
    override fun iterator(): Iterator<Class<out T>> = classes.iterator()
    fun isEmpty(): Boolean = classes.isEmpty()
    fun contains(element: Class<out T>): Boolean = classes.any { it.isAssignableFrom(element) }
    fun toList(): List<Class<out T>> = classes.toList()
}

/** Converts the PSI of one language to UAST. */
interface UastLanguagePlugin {
    val language: Language
    fun convertElementWithParent(element: PsiElement, requiredTypes: Array<out Class<out UElement>>): UElement?
    fun getPossiblePsiSourceTypes(vararg uastTypes: Class<out UElement>): Set<Class<out PsiElement>>
}
