// Stand-in for the Kotlin plug-in's KtPsiFactory: makes Kotlin elements from their parts or, kept as written, from text.
package org.jetbrains.kotlin.psi

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.lexer.KtTokens
import org.jetbrains.kotlin.name.Name
import org.jetbrains.kotlin.resolve.ImportPath

/**
 * No Kotlin parser is served here, so an element made from text holds that text as one token:
 * its text is right, and the parts the factory is given (names, arguments, bodies) are real parts.
 */
class KtPsiFactory @JvmOverloads constructor(val project: Project?, val markGenerated: Boolean = true) {
    private fun <T : KtElementImpl> make(element: T, vararg parts: Any?): T {
        element.init(project, *parts)
        return element
    }

    private fun code(text: String) = KtLeaf(KtTokens.CODE, text)

    @Suppress("UNCHECKED_CAST")
    private fun <T : KtElementImpl> fromText(kind: Class<T>, text: String): T {
        val constructor = kind.getDeclaredConstructor()
        constructor.isAccessible = true
        return make(constructor.newInstance(), code(text))
    }

    fun createExpression(text: String): KtExpression = fromText(KtExpressionImpl::class.java, text)
    fun createExpressionIfPossible(text: String): KtExpression? = if (text.isBlank()) null else createExpression(text)
    fun createAnnotationEntry(text: String): KtAnnotationEntry = fromText(KtAnnotationEntry::class.java, text)
    fun createFunction(text: String): KtNamedFunction = fromText(KtNamedFunction::class.java, text)
    fun createProperty(text: String): KtProperty = fromText(KtProperty::class.java, text)
    fun createParameter(text: String): KtParameter = fromText(KtParameter::class.java, text)
    fun createSecondaryConstructor(text: String): KtSecondaryConstructor = fromText(KtSecondaryConstructor::class.java, text)
    fun createTypeParameter(text: String): KtTypeParameter = fromText(KtTypeParameter::class.java, text)
    fun createSuperTypeEntry(text: String): KtSuperTypeEntry = make(KtSuperTypeEntry(), createType(text))
    fun createSuperTypeCallEntry(text: String): KtSuperTypeCallEntry = fromText(KtSuperTypeCallEntry::class.java, text)
    fun createType(text: String): KtTypeReference = fromText(KtTypeReference::class.java, text)
    fun createTypeArguments(text: String): KtTypeArgumentList = fromText(KtTypeArgumentList::class.java, text)
    fun createCallArguments(text: String): KtValueArgumentList = fromText(KtValueArgumentList::class.java, text)
    fun createClass(text: String): KtClass = fromText(KtClass::class.java, text)

    /** A declaration of the asked kind holding the text. */
    inline fun <reified T : KtDeclaration> createDeclaration(text: String): T = createDeclarationOf(T::class.java, text)

    @Suppress("UNCHECKED_CAST")
    fun <T : KtDeclaration> createDeclarationOf(kind: Class<T>, text: String): T {
        if (!kind.isInterface && !java.lang.reflect.Modifier.isAbstract(kind.modifiers)) return fromText(kind as Class<KtElementImpl>, text) as T
        val words = text.split(Regex("\\s+"))
        val concrete: Class<out KtElementImpl> = when {
            "fun" in words -> KtNamedFunction::class.java
            "class" in words || "interface" in words -> KtClass::class.java
            "object" in words -> KtObjectDeclaration::class.java
            else -> KtProperty::class.java
        }
        return fromText(concrete, text) as T
    }

    fun createArgument(text: String): KtValueArgument = make(KtValueArgument(), createExpression(text))

    @JvmOverloads
    fun createArgument(expression: KtExpression?, name: Name? = null, isSpread: Boolean = false): KtValueArgument {
        val argumentName = name?.let { make(KtValueArgumentName(), KtLeaf(KtTokens.IDENTIFIER, it.asString())) }
        return make(KtValueArgument(), argumentName, if (name != null) " = " else null, if (isSpread) "*" else null, expression)
    }

    @JvmOverloads
    fun createNewLine(lineBreaks: Int = 1): PsiElement = KtLeaf(KtTokens.WHITE_SPACE, "\n".repeat(lineBreaks))

    @JvmOverloads
    fun createWhiteSpace(text: String = " "): PsiElement = KtLeaf(KtTokens.WHITE_SPACE, text)

    fun createComment(text: String): PsiComment = KtComment(text)

    fun createEmptyBody(): KtClassBody = make(KtClassBody(), KtLeaf(KtTokens.LBRACE, "{"), createNewLine(), KtLeaf(KtTokens.RBRACE, "}"))

    @JvmOverloads
    fun createCompanionObject(bodyText: String = ""): KtObjectDeclaration {
        val modifiers = make(KtDeclarationModifierList(), KtLeaf(KtTokens.COMPANION_KEYWORD, "companion"), " ")
        val body = make(KtClassBody(), KtLeaf(KtTokens.LBRACE, "{"), "\n", if (bodyText.isEmpty()) null else code(bodyText + "\n"), KtLeaf(KtTokens.RBRACE, "}"))
        return make(KtObjectDeclaration(), modifiers, KtLeaf(KtTokens.OBJECT_KEYWORD, "object"), " ", body)
    }

    fun createPrimaryConstructor(): KtPrimaryConstructor =
        make(KtPrimaryConstructor(), make(KtParameterList(), KtLeaf(KtTokens.LPAR, "("), KtLeaf(KtTokens.RPAR, ")")))

    fun createImportDirective(importPath: ImportPath): KtImportDirective = KtImportDirective.of(project, importPath)

    fun createFile(fileName: String, text: String): KtFile = KtFile(project, fileName, code(text))
    fun createFile(text: String): KtFile = createFile("dummy.kt", text)
    fun createPhysicalFile(fileName: String, text: String): KtFile = createFile(fileName, text)

    fun createExpressionCodeFragment(text: String, context: PsiElement?): KtExpressionCodeFragment =
        KtExpressionCodeFragment(project, "fragment.kt", context, createExpression(text))

    fun createBlockCodeFragment(text: String, context: PsiElement?): KtBlockCodeFragment =
        KtBlockCodeFragment(project, "fragment.kt", context, make(KtBlockExpression(), code(text)))

    /** Builds the expression from fixed text and existing elements, which are copied in whole. */
    fun buildExpression(build: BuilderByPattern<KtExpression>.() -> Unit): KtExpression =
        make(KtExpressionImpl(), *BuilderByPattern<KtExpression>().apply(build).parts.toTypedArray())

    fun buildValueArgumentList(build: BuilderByPattern<KtValueArgumentList>.() -> Unit): KtValueArgumentList {
        val parts = BuilderByPattern<KtValueArgumentList>().apply(build).parts.map { if (it is KtExpression) make(KtValueArgument(), it) else it }
        return make(KtValueArgumentList(), *parts.toTypedArray())
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun contextual(context: PsiElement, markGenerated: Boolean = true): KtPsiFactory = KtPsiFactory(context.project, markGenerated)
    }
}

/** Collects the pieces of an element: fixed text and copies of existing elements. */
class BuilderByPattern<T> {
    internal val parts = mutableListOf<Any>()

    fun appendFixedText(text: String): BuilderByPattern<T> = apply { parts += text }
    fun appendExpression(expression: KtExpression?): BuilderByPattern<T> = apply { if (expression != null) parts += expression.copy() }
    fun appendName(name: Name): BuilderByPattern<T> = apply { parts += KtLeaf(KtTokens.IDENTIFIER, name.asString()) }
    fun appendNonFormattedText(text: String): BuilderByPattern<T> = apply { parts += text }
}

fun KtClassOrObject.getOrCreateBody(): KtClassBody {
    body?.let { return it }
    add(KtLeaf(KtTokens.WHITE_SPACE, " "))
    return add(KtPsiFactory(project).createEmptyBody()) as KtClassBody
}

fun KtClass.createPrimaryConstructorIfAbsent(): KtPrimaryConstructor {
    primaryConstructor?.let { return it }
    val anchor = typeParameterList ?: nameIdentifier
    return addAfter(KtPsiFactory(project).createPrimaryConstructor(), anchor) as KtPrimaryConstructor
}

/** Adds the declaration before the body's closing brace, creating the body if there is none. */
fun <T : KtDeclaration> KtClassOrObject.addDeclaration(declaration: T): T {
    val body = getOrCreateBody()
    @Suppress("UNCHECKED_CAST")
    val added = body.addBefore(declaration, body.rBrace) as T
    body.addBefore(KtLeaf(KtTokens.WHITE_SPACE, "\n"), body.rBrace)
    return added
}

private val ANALYSIS_CONTEXT = com.intellij.openapi.util.Key.create<PsiElement>("kotlin.analysisContext")

/** The element a file made from text is read in the context of. */
var KtFile.analysisContext: PsiElement?
    get() = getUserData(ANALYSIS_CONTEXT)
    set(value) = putUserData(ANALYSIS_CONTEXT, value)

@JvmName("setAnalysisContextOf")
fun KtFile.setAnalysisContext(context: PsiElement?) { analysisContext = context }
