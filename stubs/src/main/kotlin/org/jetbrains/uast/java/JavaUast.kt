// Stand-in for UAST's Java plug-in: Java PSI seen as UAST (files, classes, members, annotations, expressions).
package org.jetbrains.uast.java

import com.intellij.lang.Language
import com.intellij.lang.java.JavaLanguage
import com.intellij.psi.*
import org.jetbrains.uast.*
import org.jetbrains.uast.expressions.UInjectionHost
import org.jetbrains.uast.visitor.UastVisitor

object JavaUastLanguagePlugin : UastLanguagePlugin {
    override val language: Language
        get() = JavaLanguage.INSTANCE

    override fun convertElementWithParent(element: PsiElement, requiredTypes: Array<out Class<out UElement>>): UElement? {
        val converted = convert(element, null) ?: return null
        if (requiredTypes.isEmpty() || requiredTypes.any { it.isInstance(converted) }) return converted
        // a qualified call is a qualified expression whose selector, of the same PSI, is the call
        val selector = (converted as? UQualifiedReferenceExpression)?.selector?.takeIf { it.sourcePsi == element } ?: return null
        return selector.takeIf { s -> requiredTypes.any { it.isInstance(s) } }
    }

    override fun getPossiblePsiSourceTypes(vararg uastTypes: Class<out UElement>): Set<Class<out PsiElement>> {
        val result = linkedSetOf<Class<out PsiElement>>()
        for (type in uastTypes) {
            when {
                UInjectionHost::class.java.isAssignableFrom(type) -> result += PsiLiteralExpression::class.java
                UPolyadicExpression::class.java.isAssignableFrom(type) -> result += PsiPolyadicExpression::class.java
                UCallExpression::class.java.isAssignableFrom(type) -> { result += PsiMethodCallExpression::class.java; result += PsiNewExpression::class.java }
                UClass::class.java.isAssignableFrom(type) -> result += PsiClass::class.java
                UMethod::class.java.isAssignableFrom(type) -> result += PsiMethod::class.java
                UField::class.java.isAssignableFrom(type) -> result += PsiField::class.java
                UAnnotation::class.java.isAssignableFrom(type) -> result += PsiAnnotation::class.java
                else -> result += PsiElement::class.java
            }
        }
        return result
    }

    /** The UAST element for Java PSI, with the given parent or the one found above it. */
    fun convert(element: PsiElement, parent: UElement?): UElement? {
        if (element.language != JavaLanguage.INSTANCE) return null
        return when (element) {
            is PsiJavaFile -> JavaUFile(element)
            is PsiTypeParameter -> null
            is PsiAnonymousClass -> JavaUAnonymousClass(element, parent)
            is PsiClass -> JavaUClass(element, parent)
            is PsiAnnotationMethod -> JavaUAnnotationMethod(element, parent)
            is PsiMethod -> JavaUMethod(element, parent)
            is PsiEnumConstant -> JavaUEnumConstant(element, parent)
            is PsiField -> JavaUField(element, parent)
            is PsiParameter -> JavaUParameter(element, parent)
            is PsiLocalVariable -> JavaULocalVariable(element, parent)
            is PsiAnnotation -> JavaUAnnotation(element, parent)
            is PsiNameValuePair -> JavaUNamedExpression(element, parent)
            is PsiIdentifier -> JavaUIdentifier(element, parent)
            is PsiExpressionStatement -> element.expression?.let { convert(it, parent) }
            is PsiExpression, is PsiCodeBlock, is PsiReturnStatement, is PsiDeclarationStatement,
            is PsiArrayInitializerMemberValue, is PsiTypeElement, is PsiStatement -> convertExpression(element, parent)
            // a class named in a type, a reference list or an annotation: a reference whose parent is the type reference
            is PsiJavaCodeReferenceElement -> JavaUSimpleNameReferenceExpression(element, parent)
            else -> null
        }
    }

    fun convertExpression(element: PsiElement, parent: UElement?): UExpression? = when (element) {
        is PsiLiteralExpression -> JavaULiteralExpression(element, parent)
        is PsiMethodCallExpression ->
            if (element.methodExpression.qualifierExpression != null) JavaUQualifiedReferenceExpression(element, parent)
            else JavaUCallExpression(element, parent)
        is PsiNewExpression -> JavaUCallExpression(element, parent)
        is PsiArrayInitializerMemberValue -> JavaUCallExpression(element, parent)
        is PsiArrayInitializerExpression -> JavaUCallExpression(element, parent)
        is PsiMethodReferenceExpression -> JavaUCallableReferenceExpression(element, parent)
        is PsiReferenceExpression ->
            if (element.qualifierExpression != null) JavaUQualifiedReferenceExpression(element, parent)
            else JavaUSimpleNameReferenceExpression(element, parent)
        is PsiClassObjectAccessExpression -> JavaUClassLiteralExpression(element, parent)
        is PsiBinaryExpression -> JavaUBinaryExpression(element, parent)
        is PsiPolyadicExpression -> JavaUPolyadicExpression(element, parent)
        is PsiLambdaExpression -> JavaULambdaExpression(element, parent)
        is PsiCodeBlock -> JavaUBlockExpression(element, parent)
        is PsiReturnStatement -> JavaUReturnExpression(element, parent)
        is PsiDeclarationStatement -> JavaUDeclarationsExpression(element, parent)
        is PsiTypeElement -> JavaUTypeReferenceExpression(element, parent)
        is PsiAnnotation -> null
        else -> JavaUExpression(element, parent)
    }

    internal fun expression(element: PsiElement?, parent: UElement): UExpression? =
        element?.let { (convert(it, parent) as? UExpression) }
}

/** The common part of Java UAST elements: the PSI they stand for and the element above them. */
abstract class JavaAbstractUElement(private val givenParent: UElement?) : UElement {
    override val uastParent: UElement? by lazy { givenParent ?: findParent() }

    private fun findParent(): UElement? {
        var child = sourcePsi
        var psi = sourcePsi?.parent
        while (psi != null) {
            val converted = JavaUastLanguagePlugin.convert(psi, null)
            // an expression statement converts to its own expression: that is this element, not its parent
            if (converted != null && converted.sourcePsi != sourcePsi) {
                // an argument's parent is the call it is passed to, the selector of a qualified call
                return if (child is PsiExpressionList && converted is UQualifiedReferenceExpression) converted.selector else converted
            }
            if (psi is PsiFile) return null
            child = psi
            psi = psi.parent
        }
        return null
    }

    override val lang: Language
        get() = JavaLanguage.INSTANCE

    override fun equals(other: Any?): Boolean =
        other != null && other.javaClass == javaClass && (other as UElement).sourcePsi == sourcePsi && sourcePsi != null

    override fun hashCode(): Int = sourcePsi?.hashCode() ?: 0

    override fun toString(): String = javaClass.simpleName + "(" + (sourcePsi?.text?.take(40) ?: "") + ")"

    protected fun visitChildren(visitor: UastVisitor, children: List<UElement?>) {
        for (child in children) child?.accept(visitor)
    }
}

class JavaUFile(override val sourcePsi: PsiJavaFile) : JavaAbstractUElement(null), UFile {
    override val javaPsi: PsiElement get() = sourcePsi
    override val uastParent: UElement? get() = null
    override val packageName: String get() = sourcePsi.packageName
    override val classes: List<UClass> get() = sourcePsi.classes.map { JavaUClass(it, this) }
    override val imports: List<UImportStatement>
        get() = sourcePsi.importList?.allImportStatements?.map { JavaUImportStatement(it, this) } ?: emptyList()
    override val uAnnotations: List<UAnnotation> get() = emptyList()

    override fun accept(visitor: UastVisitor) {
        if (!visitor.visitFile(this)) visitChildren(visitor, classes)
        visitor.afterVisitElement(this)
    }
}

/** One import of a Java file: the name it imports, whether it imports all of a package or class, and what that is. */
class JavaUImportStatement(override val sourcePsi: PsiImportStatementBase, givenParent: UElement?) : JavaAbstractUElement(givenParent), UImportStatement {
    override val javaPsi: PsiElement get() = sourcePsi
    override val isOnDemand: Boolean get() = sourcePsi.isOnDemand
    override val importReference: UElement? get() = sourcePsi.importReference?.let { JavaUSimpleNameReferenceExpression(it, this) }
    override fun resolve(): PsiElement? = sourcePsi.resolve()
}

abstract class JavaUDeclaration(givenParent: UElement?) : JavaAbstractUElement(givenParent), UDeclaration {
    override val uAnnotations: List<UAnnotation>
        get() = javaPsi.annotations.map { JavaUAnnotation(it, this) }

    override val uastAnchor: UElement?
        get() = (javaPsi as? PsiNameIdentifierOwner)?.nameIdentifier?.let { JavaUIdentifier(it, this) }
}

open class JavaUClass(override val javaPsi: PsiClass, givenParent: UElement?) : JavaUDeclaration(givenParent), UClass, PsiClass by javaPsi {
    override val sourcePsi: PsiElement get() = javaPsi
    override val psi: PsiClass get() = javaPsi

    override val uastDeclarations: List<UDeclaration>
        get() = fields.toList() + initializers.toList() + methods.toList() + innerClasses.toList()

    override val uastSuperTypes: List<UTypeReferenceExpression>
        get() = ((javaPsi.extendsList?.referenceElements?.toList() ?: emptyList()) + (javaPsi.implementsList?.referenceElements?.toList() ?: emptyList()))
            .mapNotNull { (it.parent as? PsiTypeElement)?.let { t -> JavaUTypeReferenceExpression(t, this) } }

    override fun getMethods(): Array<UMethod> = javaPsi.methods.map { if (it is PsiAnnotationMethod) JavaUAnnotationMethod(it, this) else JavaUMethod(it, this) }.toTypedArray()
    override fun getFields(): Array<UField> = javaPsi.fields.map { if (it is PsiEnumConstant) JavaUEnumConstant(it, this) else JavaUField(it, this) }.toTypedArray()
    override fun getInnerClasses(): Array<UClass> = javaPsi.innerClasses.map { JavaUClass(it, this) }.toTypedArray()
    override fun getInitializers(): Array<UClassInitializer> = javaPsi.initializers.map { JavaUClassInitializer(it, this) }.toTypedArray()
    override fun getOriginalElement(): PsiElement = javaPsi.originalElement
    override fun getText(): String = javaPsi.text

    override fun accept(visitor: UastVisitor) {
        if (!visitor.visitClass(this)) visitChildren(visitor, uAnnotations + uastDeclarations)
        // After every element, this stub calls afterVisitElement. UAST calls the kind-specific
        // hook instead, such as afterVisitClass here, and that hook falls back to
        // afterVisitElement by default. So a visitor that overrides only a kind-specific
        // after-hook is never called back by this stub.
        visitor.afterVisitElement(this)
    }

    override fun equals(other: Any?): Boolean = other is JavaUClass && other.javaPsi == javaPsi
    override fun hashCode(): Int = javaPsi.hashCode()
    override fun toString(): String = "UClass(" + javaPsi.name + ")"
}

class JavaUAnonymousClass(javaPsi: PsiAnonymousClass, givenParent: UElement?) : JavaUClass(javaPsi, givenParent), UAnonymousClass

class JavaUClassInitializer(override val javaPsi: PsiClassInitializer, givenParent: UElement?) : JavaUDeclaration(givenParent), UClassInitializer,
    PsiClassInitializer by javaPsi {
    override val sourcePsi: PsiElement get() = javaPsi
    override val psi: PsiElement get() = javaPsi
    override val uastBody: UExpression? get() = JavaUastLanguagePlugin.expression(javaPsi.body, this)
    override fun getText(): String = javaPsi.text
    override fun equals(other: Any?): Boolean = other is JavaUClassInitializer && other.javaPsi == javaPsi
    override fun hashCode(): Int = javaPsi.hashCode()
}

open class JavaUMethod(override val javaPsi: PsiMethod, givenParent: UElement?) : JavaUDeclaration(givenParent), UMethod, PsiMethod by javaPsi {
    override val sourcePsi: PsiElement get() = javaPsi
    override val psi: PsiMethod get() = javaPsi
    override val uastBody: UExpression? get() = JavaUastLanguagePlugin.expression(javaPsi.body, this)
    override val uastParameters: List<UParameter> get() = javaPsi.parameterList.parameters.map { JavaUParameter(it, this) }
    override val returnTypeReference: UTypeReferenceExpression?
        get() = javaPsi.returnTypeElement?.let { JavaUTypeReferenceExpression(it, this) }

    override fun getOriginalElement(): PsiElement = javaPsi.originalElement
    override fun getText(): String = javaPsi.text

    override fun accept(visitor: UastVisitor) {
        if (!visitor.visitMethod(this)) visitChildren(visitor, uAnnotations + uastParameters + listOf(uastBody))
        visitor.afterVisitElement(this)
    }

    override fun equals(other: Any?): Boolean = other is JavaUMethod && other.javaPsi == javaPsi
    override fun hashCode(): Int = javaPsi.hashCode()
    override fun toString(): String = "UMethod(" + javaPsi.name + ")"
}

class JavaUAnnotationMethod(override val javaPsi: PsiAnnotationMethod, givenParent: UElement?) : JavaUMethod(javaPsi, givenParent), UAnnotationMethod {
    override val uastDefaultValue: UExpression? get() = JavaUastLanguagePlugin.expression(javaPsi.defaultValue, this)
}

abstract class JavaUVariable(givenParent: UElement?) : JavaUDeclaration(givenParent), UVariable {
    override val uastInitializer: UExpression? get() = JavaUastLanguagePlugin.expression(javaPsi.initializer, this)
    override val typeReference: UTypeReferenceExpression? get() = javaPsi.typeElement?.let { JavaUTypeReferenceExpression(it, this) }

    override fun accept(visitor: UastVisitor) {
        if (!visitor.visitVariable(this)) visitChildren(visitor, uAnnotations + listOf(uastInitializer))
        visitor.afterVisitElement(this)
    }
}

open class JavaUField(override val javaPsi: PsiField, givenParent: UElement?) : JavaUVariable(givenParent), UFieldEx, PsiField by javaPsi {
    override val sourcePsi: PsiElement get() = javaPsi
    override val psi: PsiField get() = javaPsi
    override fun getOriginalElement(): PsiElement = javaPsi.originalElement
    override fun getText(): String = javaPsi.text

    override fun accept(visitor: UastVisitor) {
        if (!visitor.visitField(this)) visitChildren(visitor, uAnnotations + listOf(uastInitializer))
        visitor.afterVisitElement(this)
    }

    override fun equals(other: Any?): Boolean = other is JavaUField && other.javaPsi == javaPsi
    override fun hashCode(): Int = javaPsi.hashCode()
    override fun toString(): String = "UField(" + javaPsi.name + ")"
}

class JavaUEnumConstant(override val javaPsi: PsiEnumConstant, givenParent: UElement?) : JavaUField(javaPsi, givenParent), UEnumConstant, PsiEnumConstant by javaPsi {
    override val sourcePsi: PsiElement get() = javaPsi
    override val psi: PsiEnumConstant get() = javaPsi
    override val initializingClass: UClass? get() = javaPsi.initializingClass?.let { JavaUAnonymousClass(it, this) }
    override val kind: UastCallKind get() = UastCallKind.CONSTRUCTOR_CALL
    override val methodName: String? get() = null
    override val methodIdentifier: UIdentifier? get() = null
    override val receiver: UExpression? get() = null
    override val receiverType: PsiType? get() = null
    override val valueArguments: List<UExpression>
        get() = javaPsi.argumentList?.expressions?.mapNotNull { JavaUastLanguagePlugin.expression(it, this) } ?: emptyList()
    override val typeArguments: List<PsiType> get() = emptyList()
    override val returnType: PsiType? get() = javaPsi.type
    override val classReference: UReferenceExpression? get() = null
    override val uAnnotations: List<UAnnotation> get() = javaPsi.annotations.map { JavaUAnnotation(it, this) }
    override fun resolve(): PsiMethod? = javaPsi.resolveMethod()
    override fun getArgumentForParameter(i: Int): UExpression? = valueArguments.getOrNull(i)
    override fun getOriginalElement(): PsiElement = javaPsi.originalElement
    override fun getText(): String = javaPsi.text
    override fun getName(): String = javaPsi.name
    override fun getType(): PsiType = javaPsi.type
    override fun getContainingClass(): PsiClass? = javaPsi.containingClass
    override fun accept(visitor: UastVisitor) {
        if (!visitor.visitField(this)) visitChildren(visitor, uAnnotations + valueArguments)
        visitor.afterVisitElement(this)
    }
}

class JavaUParameter(override val javaPsi: PsiParameter, givenParent: UElement?) : JavaUVariable(givenParent), UParameterEx, PsiParameter by javaPsi {
    override val sourcePsi: PsiElement get() = javaPsi
    override val psi: PsiParameter get() = javaPsi
    override fun getOriginalElement(): PsiElement = javaPsi.originalElement
    override fun getText(): String = javaPsi.text

    override fun accept(visitor: UastVisitor) {
        if (!visitor.visitParameter(this)) visitChildren(visitor, uAnnotations)
        visitor.afterVisitElement(this)
    }

    override fun equals(other: Any?): Boolean = other is JavaUParameter && other.javaPsi == javaPsi
    override fun hashCode(): Int = javaPsi.hashCode()
}

class JavaULocalVariable(override val javaPsi: PsiLocalVariable, givenParent: UElement?) : JavaUVariable(givenParent), ULocalVariable, PsiLocalVariable by javaPsi {
    override val sourcePsi: PsiElement get() = javaPsi
    override val psi: PsiLocalVariable get() = javaPsi
    override fun getOriginalElement(): PsiElement = javaPsi.originalElement
    override fun getText(): String = javaPsi.text

    override fun accept(visitor: UastVisitor) {
        if (!visitor.visitLocalVariable(this)) visitChildren(visitor, uAnnotations + listOf(uastInitializer))
        visitor.afterVisitElement(this)
    }

    override fun equals(other: Any?): Boolean = other is JavaULocalVariable && other.javaPsi == javaPsi
    override fun hashCode(): Int = javaPsi.hashCode()
}

class JavaUAnnotation(override val sourcePsi: PsiAnnotation, givenParent: UElement?) : JavaAbstractUElement(givenParent), UAnnotation {
    override val javaPsi: PsiAnnotation get() = sourcePsi
    override val qualifiedName: String? get() = sourcePsi.qualifiedName
    override val attributeValues: List<UNamedExpression>
        get() = sourcePsi.parameterList.attributes.map { JavaUNamedExpression(it, this) }

    override fun findAttributeValue(name: String?): UExpression? =
        sourcePsi.findAttributeValue(name)?.let { JavaUastLanguagePlugin.expression(it, this) }

    override fun findDeclaredAttributeValue(name: String?): UExpression? =
        sourcePsi.findDeclaredAttributeValue(name)?.let { JavaUastLanguagePlugin.expression(it, this) }

    override fun resolve(): PsiClass? = sourcePsi.resolveAnnotationType()

    override fun accept(visitor: UastVisitor) {
        if (!visitor.visitAnnotation(this)) visitChildren(visitor, attributeValues)
        visitor.afterVisitElement(this)
    }
}

class JavaUIdentifier(override val sourcePsi: PsiElement, givenParent: UElement?) : JavaAbstractUElement(givenParent), UIdentifier {
    override val javaPsi: PsiElement? get() = null
    override val name: String get() = sourcePsi.text
}

open class JavaUExpression(override val sourcePsi: PsiElement, givenParent: UElement?) : JavaAbstractUElement(givenParent), UExpression {
    override val javaPsi: PsiElement get() = sourcePsi
    override fun getExpressionType(): PsiType? = (sourcePsi as? PsiExpression)?.type
    override fun evaluate(): Any? = JavaEvaluator.evaluate(sourcePsi)

    override fun accept(visitor: UastVisitor) {
        if (!visitor.visitExpression(this)) {
            for (child in sourcePsi.children) JavaUastLanguagePlugin.convert(child, this)?.accept(visitor)
        }
        visitor.afterVisitElement(this)
    }
}

class JavaUNamedExpression(override val sourcePsi: PsiNameValuePair, givenParent: UElement?) : JavaUExpression(sourcePsi, givenParent), UNamedExpression {
    override val name: String? get() = sourcePsi.name
    override val expression: UExpression
        get() = sourcePsi.value?.let { JavaUastLanguagePlugin.expression(it, this) } ?: JavaUExpression(sourcePsi, this)

    override fun accept(visitor: UastVisitor) {
        if (!visitor.visitNamedExpression(this)) expression.accept(visitor)
        visitor.afterVisitElement(this)
    }
}

class JavaULiteralExpression(override val sourcePsi: PsiLiteralExpression, givenParent: UElement?) : JavaUExpression(sourcePsi, givenParent),
    ULiteralExpression, UInjectionHost {
    override val value: Any? get() = sourcePsi.value
    override val isString: Boolean get() = value is String
    override val psiLanguageInjectionHost: PsiLanguageInjectionHost get() = sourcePsi as PsiLanguageInjectionHost
    override fun evaluateToString(): String? = value as? String
    override fun evaluate(): Any? = value

    override fun accept(visitor: UastVisitor) {
        visitor.visitLiteralExpression(this)
        visitor.afterVisitElement(this)
    }
}

class JavaUSimpleNameReferenceExpression(override val sourcePsi: PsiElement, givenParent: UElement?) : JavaUExpression(sourcePsi, givenParent),
    USimpleNameReferenceExpression {
    override val identifier: String
        get() = (sourcePsi as? PsiJavaCodeReferenceElement)?.referenceName ?: sourcePsi.text

    override val resolvedName: String? get() = (resolve() as? PsiNamedElement)?.name

    override fun resolve(): PsiElement? = when (val psi = sourcePsi) {
        is PsiMethodCallExpression -> psi.resolveMethod()
        is PsiReference -> psi.resolve()
        else -> null
    }

    override fun accept(visitor: UastVisitor) {
        visitor.visitSimpleNameReferenceExpression(this)
        visitor.afterVisitElement(this)
    }
}

class JavaUQualifiedReferenceExpression(override val sourcePsi: PsiExpression, givenParent: UElement?) : JavaUExpression(sourcePsi, givenParent),
    UQualifiedReferenceExpression {
    private val qualifier: PsiExpression?
        get() = when (val psi = sourcePsi) {
            is PsiMethodCallExpression -> psi.methodExpression.qualifierExpression
            is PsiReferenceExpression -> psi.qualifierExpression
            else -> null
        }

    override val receiver: UExpression
        get() = qualifier?.let { JavaUastLanguagePlugin.expression(it, this) } ?: JavaUExpression(sourcePsi, this)

    override val selector: UExpression
        get() = when (val psi = sourcePsi) {
            is PsiMethodCallExpression -> JavaUCallExpression(psi, this)
            else -> JavaUSimpleNameReferenceExpression(psi, this)
        }

    override val resolvedName: String? get() = (resolve() as? PsiNamedElement)?.name

    override fun resolve(): PsiElement? = when (val psi = sourcePsi) {
        is PsiMethodCallExpression -> psi.resolveMethod()
        is PsiReferenceExpression -> psi.resolve()
        else -> null
    }

    override fun accept(visitor: UastVisitor) {
        if (!visitor.visitQualifiedReferenceExpression(this)) {
            receiver.accept(visitor)
            selector.accept(visitor)
        }
        visitor.afterVisitElement(this)
    }
}

class JavaUCallExpression(override val sourcePsi: PsiElement, givenParent: UElement?) : JavaUExpression(sourcePsi, givenParent), UCallExpression {
    override val kind: UastCallKind
        get() = when (val psi = sourcePsi) {
            is PsiMethodCallExpression -> UastCallKind.METHOD_CALL
            is PsiNewExpression -> when {
                psi.arrayInitializer != null -> UastCallKind.NEW_ARRAY_WITH_INITIALIZER
                psi.classReference == null -> UastCallKind.NEW_ARRAY_WITH_DIMENSIONS
                else -> UastCallKind.CONSTRUCTOR_CALL
            }
            else -> UastCallKind.NESTED_ARRAY_INITIALIZER
        }

    override val methodName: String?
        get() = (sourcePsi as? PsiMethodCallExpression)?.methodExpression?.referenceName

    override val methodIdentifier: UIdentifier?
        get() = (sourcePsi as? PsiMethodCallExpression)?.methodExpression?.referenceNameElement?.let { JavaUIdentifier(it, this) }

    override val receiver: UExpression?
        get() {
            val parent = uastParent
            if (parent is UQualifiedReferenceExpression && parent.sourcePsi == sourcePsi) return parent.receiver
            return (sourcePsi as? PsiMethodCallExpression)?.methodExpression?.qualifierExpression?.let { JavaUastLanguagePlugin.expression(it, this) }
        }

    override val receiverType: PsiType?
        get() = (sourcePsi as? PsiMethodCallExpression)?.methodExpression?.qualifierExpression?.type

    override val valueArguments: List<UExpression>
        get() = when (val psi = sourcePsi) {
            is PsiCall -> psi.argumentList?.expressions?.mapNotNull { JavaUastLanguagePlugin.expression(it, this) } ?: emptyList()
            is PsiArrayInitializerMemberValue -> psi.initializers.mapNotNull { JavaUastLanguagePlugin.expression(it, this) }
            is PsiArrayInitializerExpression -> psi.initializers.mapNotNull { JavaUastLanguagePlugin.expression(it, this) }
            else -> emptyList()
        }

    override val typeArguments: List<PsiType>
        get() = (sourcePsi as? PsiMethodCallExpression)?.methodExpression?.typeParameters?.toList() ?: emptyList()

    override val returnType: PsiType?
        get() = when (val psi = sourcePsi) {
            is PsiExpression -> psi.type
            else -> null
        }

    override val classReference: UReferenceExpression?
        get() = (sourcePsi as? PsiNewExpression)?.classReference?.let { JavaUSimpleNameReferenceExpression(it, this) }

    override fun resolve(): PsiMethod? = (sourcePsi as? PsiCall)?.resolveMethod()

    override fun getArgumentForParameter(i: Int): UExpression? = valueArguments.getOrNull(i)

    override fun getExpressionType(): PsiType? = returnType

    override fun accept(visitor: UastVisitor) {
        if (!visitor.visitCallExpression(this)) visitChildren(visitor, valueArguments)
        visitor.afterVisitElement(this)
    }
}

class JavaUCallableReferenceExpression(override val sourcePsi: PsiMethodReferenceExpression, givenParent: UElement?) :
    JavaUExpression(sourcePsi, givenParent), UCallableReferenceExpression {
    override val callableName: String get() = sourcePsi.referenceName ?: ""
    override val qualifierExpression: UExpression?
        get() = sourcePsi.qualifierExpression?.let { JavaUastLanguagePlugin.expression(it, this) }
    override val qualifierType: PsiType?
        get() = (sourcePsi.children.firstOrNull { it is PsiTypeElement } as? PsiTypeElement)?.type ?: sourcePsi.qualifierExpression?.type
    override val resolvedName: String? get() = (resolve() as? PsiNamedElement)?.name
    override fun resolve(): PsiElement? = sourcePsi.resolve()

    override fun accept(visitor: UastVisitor) {
        visitor.visitCallableReferenceExpression(this)
        visitor.afterVisitElement(this)
    }
}

class JavaUClassLiteralExpression(override val sourcePsi: PsiClassObjectAccessExpression, givenParent: UElement?) :
    JavaUExpression(sourcePsi, givenParent), UClassLiteralExpression {
    override val type: PsiType? get() = sourcePsi.operand.type
    override val expression: UExpression? get() = JavaUTypeReferenceExpression(sourcePsi.operand, this)

    override fun accept(visitor: UastVisitor) {
        visitor.visitClassLiteralExpression(this)
        visitor.afterVisitElement(this)
    }
}

open class JavaUPolyadicExpression(override val sourcePsi: PsiPolyadicExpression, givenParent: UElement?) :
    JavaUExpression(sourcePsi, givenParent), UPolyadicExpression {
    override val operands: List<UExpression> get() = sourcePsi.operands.mapNotNull { JavaUastLanguagePlugin.expression(it, this) }
    /**
     * Only + and = get their own operator in this stub. Every other Java operator, such as -, * or
     * ==, gives OTHER, unlike UAST, which maps each Java operator to its own UastBinaryOperator.
     */
    override val operator: UastBinaryOperator
        get() = when ((sourcePsi as? PsiBinaryExpression)?.operationSign?.text ?: sourcePsi.operationTokenType?.toString()) {
            "+" -> UastBinaryOperator.PLUS
            "=" -> UastBinaryOperator.ASSIGN
            else -> UastBinaryOperator.OTHER
        }

    override fun accept(visitor: UastVisitor) {
        if (!visitor.visitPolyadicExpression(this)) visitChildren(visitor, operands)
        visitor.afterVisitElement(this)
    }
}

class JavaUBinaryExpression(override val sourcePsi: PsiBinaryExpression, givenParent: UElement?) : JavaUPolyadicExpression(sourcePsi, givenParent),
    UBinaryExpression {
    override val leftOperand: UExpression get() = operands.first()
    override val rightOperand: UExpression get() = operands.last()

    override fun accept(visitor: UastVisitor) {
        if (!visitor.visitBinaryExpression(this)) visitChildren(visitor, operands)
        visitor.afterVisitElement(this)
    }
}

class JavaULambdaExpression(override val sourcePsi: PsiLambdaExpression, givenParent: UElement?) : JavaUExpression(sourcePsi, givenParent),
    ULambdaExpression {
    override val valueParameters: List<UParameter> get() = sourcePsi.parameterList.parameters.map { JavaUParameter(it, this) }
    /** A block body as it is; an expression body as a block with an implicit return of it, as the host gives it. */
    override val body: UExpression
        get() = when (val body = sourcePsi.body) {
            is PsiCodeBlock -> JavaUastLanguagePlugin.expression(body, this) ?: JavaUExpression(sourcePsi, this)
            is PsiExpression -> JavaImplicitUBlockExpression(body, this)
            else -> JavaUExpression(sourcePsi, this)
        }
    /**
     * The functional interface type is always null in this stub. UAST's Java lambda instead gives
     * the type the lambda is converted to in its context, such as Runnable for a lambda passed
     * where a Runnable is expected.
     */
    override val functionalInterfaceType: PsiType? get() = null

    override fun accept(visitor: UastVisitor) {
        if (!visitor.visitLambdaExpression(this)) visitChildren(visitor, valueParameters + body)
        visitor.afterVisitElement(this)
    }
}

class JavaUBlockExpression(override val sourcePsi: PsiCodeBlock, givenParent: UElement?) : JavaUExpression(sourcePsi, givenParent), UBlockExpression {
    override val expressions: List<UExpression>
        get() = sourcePsi.statements.mapNotNull { JavaUastLanguagePlugin.convert(it, this) as? UExpression }

    override fun accept(visitor: UastVisitor) {
        if (!visitor.visitBlockExpression(this)) visitChildren(visitor, expressions)
        visitor.afterVisitElement(this)
    }
}

/** The block of an expression lambda: no source of its own, one implicit return of the expression. */
class JavaImplicitUBlockExpression(private val expression: PsiExpression, override val uastParent: UElement?) : UBlockExpression {
    override val sourcePsi: PsiElement? get() = null
    override val javaPsi: PsiElement? get() = null
    override val expressions: List<UExpression> get() = listOf(JavaImplicitUReturnExpression(expression, this))
    override fun getExpressionType(): PsiType? = null
    override fun evaluate(): Any? = null
    override fun asSourceString(): String = expression.text

    override fun accept(visitor: UastVisitor) {
        if (!visitor.visitBlockExpression(this)) expressions.forEach { it.accept(visitor) }
        visitor.afterVisitElement(this)
    }

    override fun equals(other: Any?): Boolean = other is JavaImplicitUBlockExpression && other.expression == expression
    override fun hashCode(): Int = expression.hashCode()
}

/** The implicit return of an expression lambda's body. */
class JavaImplicitUReturnExpression(private val expression: PsiExpression, override val uastParent: UElement?) : UReturnExpression {
    override val sourcePsi: PsiElement? get() = null
    override val javaPsi: PsiElement? get() = null
    override val returnExpression: UExpression? get() = JavaUastLanguagePlugin.expression(expression, this)
    override fun getExpressionType(): PsiType? = null
    override fun evaluate(): Any? = null
    override fun asSourceString(): String = expression.text

    override fun accept(visitor: UastVisitor) {
        if (!visitor.visitReturnExpression(this)) returnExpression?.accept(visitor)
        visitor.afterVisitElement(this)
    }

    override fun equals(other: Any?): Boolean = other is JavaImplicitUReturnExpression && other.expression == expression
    override fun hashCode(): Int = expression.hashCode()
}

class JavaUReturnExpression(override val sourcePsi: PsiReturnStatement, givenParent: UElement?) : JavaUExpression(sourcePsi, givenParent),
    UReturnExpression {
    override val returnExpression: UExpression? get() = JavaUastLanguagePlugin.expression(sourcePsi.returnValue, this)

    override fun accept(visitor: UastVisitor) {
        if (!visitor.visitReturnExpression(this)) returnExpression?.accept(visitor)
        visitor.afterVisitElement(this)
    }
}

class JavaUDeclarationsExpression(override val sourcePsi: PsiDeclarationStatement, givenParent: UElement?) : JavaUExpression(sourcePsi, givenParent),
    UDeclarationsExpression {
    override val declarations: List<UDeclaration>
        get() = sourcePsi.declaredElements.mapNotNull { JavaUastLanguagePlugin.convert(it, this) as? UDeclaration }

    override fun accept(visitor: UastVisitor) {
        // A declarations statement goes to visitExpression in this stub. UAST calls
        // visitDeclarationsExpression, which by default falls back to visitExpression. So a
        // visitor that overrides visitDeclarationsExpression is not reached here.
        if (!visitor.visitExpression(this)) visitChildren(visitor, declarations)
        visitor.afterVisitElement(this)
    }
}

class JavaUTypeReferenceExpression(override val sourcePsi: PsiTypeElement, givenParent: UElement?) : JavaUExpression(sourcePsi, givenParent),
    UTypeReferenceExpression {
    override val type: PsiType get() = sourcePsi.type
    override fun getExpressionType(): PsiType = type
}

/** Constant values of Java expressions: literals, concatenations and references to constant fields. */
internal object JavaEvaluator {
    /**
     * This stub folds only literals, + joins that contain a string, parenthesized expressions and
     * final fields with an initializer. Arithmetic such as 1 + 2, casts and conditionals give null
     * here. UAST's Java evaluate() folds Java constant expressions and gives 3 for 1 + 2.
     */
    fun evaluate(psi: PsiElement?): Any? = when (psi) {
        is PsiLiteralExpression -> psi.value
        is PsiPolyadicExpression -> {
            val parts = psi.operands.map { evaluate(it) }
            if (parts.any { it == null }) null
            else if ((psi as? PsiBinaryExpression)?.operationSign?.text ?: "+" == "+" && parts.any { it is String }) parts.joinToString("")
            else null
        }
        is PsiReferenceExpression -> (psi.resolve() as? PsiVariable)?.let { variable ->
            if (variable is PsiField && variable.hasModifierProperty(PsiModifier.FINAL)) evaluate(variable.initializer) else null
        }
        is PsiExpression -> if (psi.text.startsWith("(")) evaluate(psi.children.firstOrNull { it is PsiExpression }) else null
        else -> null
    }
}
