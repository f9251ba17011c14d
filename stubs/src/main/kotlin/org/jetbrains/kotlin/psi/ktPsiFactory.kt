// Stand-in for the Kotlin plug-in's KtPsiFactory: makes Kotlin elements from their parts or, kept as written, from text.
package org.jetbrains.kotlin.psi

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.source.LightFileViewProvider
import org.jetbrains.kotlin.KtNodeType
import org.jetbrains.kotlin.KtNodeTypes
import org.jetbrains.kotlin.idea.KotlinLanguage
import org.jetbrains.kotlin.lexer.KtTokens
import org.jetbrains.kotlin.name.Name
import org.jetbrains.kotlin.resolve.ImportPath

/**
 * No Kotlin parser is served here, so an element made from text holds that text as one token:
 * its text is right, and the parts the factory is given (names, arguments, bodies) are real parts.
 */
class KtPsiFactory @JvmOverloads constructor(val project: Project?, val markGenerated: Boolean = true) {
    /**
     * markGenerated is never read, so nothing made here is marked as generated; the plug-in's
     * factory marks the elements it makes when the flag is set.
     */
    @Suppress("UNCHECKED_CAST")
    internal fun <T : PsiElement> make(type: KtNodeType, vararg parts: Any?): T = KtElementImpl.inHolder(project, type, *parts) as T

    private fun code(text: String) = KtElementImpl.leaf(KtTokens.CODE, text)

    private fun <T : PsiElement> fromText(type: KtNodeType, text: String): T = make(type, code(text))

    fun createExpression(text: String): KtExpression = fromText(KtNodeTypes.EXPRESSION_TEXT, text)
    fun createAnnotationEntry(text: String): KtAnnotationEntry = fromText(KtNodeTypes.ANNOTATION_ENTRY, text)
    fun createFunction(text: String): KtNamedFunction = fromText(KtNodeTypes.FUN, text)
    fun createProperty(text: String): KtProperty = fromText(KtNodeTypes.PROPERTY, text)
    fun createParameter(text: String): KtParameter = fromText(KtNodeTypes.VALUE_PARAMETER, text)
    fun createSecondaryConstructor(text: String): KtSecondaryConstructor = fromText(KtNodeTypes.SECONDARY_CONSTRUCTOR, text)
    fun createTypeParameter(text: String): KtTypeParameter = fromText(KtNodeTypes.TYPE_PARAMETER, text)
    fun createSuperTypeEntry(text: String): KtSuperTypeEntry = make(KtNodeTypes.SUPER_TYPE_ENTRY, createType(text))
    fun createSuperTypeCallEntry(text: String): KtSuperTypeCallEntry = fromText(KtNodeTypes.SUPER_TYPE_CALL_ENTRY, text)
    fun createType(text: String): KtTypeReference = fromText(KtNodeTypes.TYPE_REFERENCE, text)
    fun createTypeArguments(text: String): KtTypeArgumentList = fromText(KtNodeTypes.TYPE_ARGUMENT_LIST, text)
    fun createCallArguments(text: String): KtValueArgumentList = fromText(KtNodeTypes.VALUE_ARGUMENT_LIST, text)
    fun createClass(text: String): KtClass = fromText(KtNodeTypes.CLASS, text)

    /** A declaration of the asked kind holding the text. */
    inline fun <reified T : KtDeclaration> createDeclaration(text: String): T = createDeclarationOf(T::class.java, text)

    @Suppress("UNCHECKED_CAST")
    fun <T : KtDeclaration> createDeclarationOf(kind: Class<T>, text: String): T {
        val words = text.split(Regex("\\s+"))
        val type = when {
            // The node kind is guessed from whole words: createDeclaration<KtDeclaration>("val x =
            // 1") finds none of fun, class, interface or object and becomes a property node
            // holding the text, whereas the plug-in parses the text into the real declaration.
            kind == KtNamedFunction::class.java || KtNamedFunction::class.java != kind && kind.isAssignableFrom(KtNamedFunction::class.java) && "fun" in words -> KtNodeTypes.FUN
            kind == KtClass::class.java || kind.isAssignableFrom(KtClass::class.java) && ("class" in words || "interface" in words) -> KtNodeTypes.CLASS
            kind == KtObjectDeclaration::class.java || kind.isAssignableFrom(KtObjectDeclaration::class.java) && "object" in words -> KtNodeTypes.OBJECT_DECLARATION
            else -> KtNodeTypes.PROPERTY
        }
        return fromText<PsiElement>(type, text) as T
    }

    fun createArgument(text: String): KtValueArgument = make(KtNodeTypes.VALUE_ARGUMENT, createExpression(text))

    @JvmOverloads
    fun createArgument(expression: KtExpression?, name: Name? = null, isSpread: Boolean = false): KtValueArgument {
        val argumentName = name?.let { KtElementImpl.node(KtNodeTypes.VALUE_ARGUMENT_NAME, KtElementImpl.leaf(KtTokens.IDENTIFIER, it.asString())) }
        return make(KtNodeTypes.VALUE_ARGUMENT, argumentName, if (name != null) " = " else null, if (isSpread) "*" else null, expression)
    }

    @JvmOverloads
    fun createNewLine(lineBreaks: Int = 1): PsiElement = KtElementImpl.leaf(KtTokens.WHITE_SPACE, "\n".repeat(lineBreaks))

    @JvmOverloads
    fun createWhiteSpace(text: String = " "): PsiElement = KtElementImpl.leaf(KtTokens.WHITE_SPACE, text)

    fun createComment(text: String): PsiComment =
        KtElementImpl.leaf(if (text.startsWith("//")) KtTokens.EOL_COMMENT else KtTokens.BLOCK_COMMENT, text) as PsiComment

    fun createEmptyBody(): KtClassBody = make(KtNodeTypes.CLASS_BODY, KtElementImpl.leaf(KtTokens.LBRACE, "{"), createNewLine(), KtElementImpl.leaf(KtTokens.RBRACE, "}"))

    @JvmOverloads
    fun createCompanionObject(bodyText: String = ""): KtObjectDeclaration {
        val modifiers = KtElementImpl.node(KtNodeTypes.MODIFIER_LIST, KtElementImpl.leaf(KtTokens.COMPANION_KEYWORD, "companion"), " ")
        val body = KtElementImpl.node(KtNodeTypes.CLASS_BODY, KtElementImpl.leaf(KtTokens.LBRACE, "{"), "\n", if (bodyText.isEmpty()) null else code(bodyText + "\n"), KtElementImpl.leaf(KtTokens.RBRACE, "}"))
        return make(KtNodeTypes.OBJECT_DECLARATION, modifiers, KtElementImpl.leaf(KtTokens.OBJECT_KEYWORD, "object"), " ", body)
    }

    fun createPrimaryConstructor(): KtPrimaryConstructor =
        make(KtNodeTypes.PRIMARY_CONSTRUCTOR, KtElementImpl.node(KtNodeTypes.VALUE_PARAMETER_LIST, KtElementImpl.leaf(KtTokens.LPAR, "("), KtElementImpl.leaf(KtTokens.RPAR, ")")))

    fun createEQ(): PsiElement = KtElementImpl.leaf(KtTokens.EQ, "=")

    fun createImportDirective(importPath: ImportPath): KtImportDirective = KtImportDirective.of(project, importPath)

    private fun fileFromText(fileName: String, text: String): KtFile {
        val project = project ?: throw IllegalStateException("A Kotlin file needs a project")
        KotlinLanguage.INSTANCE
        return PsiFileFactory.getInstance(project).createFileFromText(fileName, KotlinLanguage.INSTANCE, text) as KtFile
    }

    fun createFile(fileName: String, text: String): KtFile = fileFromText(fileName, text)
    fun createFile(text: String): KtFile = fileFromText("dummy.kt", text)
    /**
     * Same as createFile here; the plug-in's version makes a physical file with events enabled.
     */
    fun createPhysicalFile(fileName: String, text: String): KtFile = fileFromText(fileName, text)

    fun createExpressionCodeFragment(text: String, context: PsiElement?): KtExpressionCodeFragment {
        val provider = LightFileViewProvider(PsiManager.getInstance(project!!), "fragment.kt", KotlinLanguage.INSTANCE, "", false)
        val fragment = KtExpressionCodeFragment(provider, context)
        fragment.add(createExpression(text))
        return fragment
    }

    fun createBlockCodeFragment(text: String, context: PsiElement?): KtBlockCodeFragment {
        val provider = LightFileViewProvider(PsiManager.getInstance(project!!), "fragment.kt", KotlinLanguage.INSTANCE, "", false)
        val fragment = KtBlockCodeFragment(provider, context)
        fragment.add(make<KtBlockExpression>(KtNodeTypes.BLOCK, code(text)))
        return fragment
    }

    companion object {
        /**
         * Only the project is taken from context; the plug-in's factory also reads the files it
         * makes in the context of that element.
         */
        @JvmStatic
        @JvmOverloads
        fun contextual(context: PsiElement, markGenerated: Boolean = true): KtPsiFactory = KtPsiFactory(context.project, markGenerated)
    }
}

/** Collects the pieces of an element: fixed text and copies of existing elements. */
class BuilderByPattern<T> {
    internal val parts = mutableListOf<Any>()

    fun appendFixedText(text: String): BuilderByPattern<T> = apply { parts += text }
    fun appendExpression(expression: KtExpression?): BuilderByPattern<T> = apply { if (expression != null) parts += expression }
    fun appendName(name: Name): BuilderByPattern<T> = apply { parts += KtElementImpl.leaf(KtTokens.IDENTIFIER, name.asString()) }
}

fun KtClassOrObject.getOrCreateBody(): KtClassBody {
    body?.let { return it }
    add(KtElementImpl.leaf(KtTokens.WHITE_SPACE, " "))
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
    body.addBefore(KtElementImpl.leaf(KtTokens.WHITE_SPACE, "\n"), body.rBrace)
    return added
}

private val ANALYSIS_CONTEXT = com.intellij.openapi.util.Key.create<PsiElement>("kotlin.analysisContext")

/** The element a file made from text is read in the context of. */
var KtFile.analysisContext: PsiElement?
    get() = getUserData(ANALYSIS_CONTEXT)
    set(value) = putUserData(ANALYSIS_CONTEXT, value)

@JvmName("setAnalysisContextOf")
fun KtFile.setAnalysisContext(context: PsiElement?) { analysisContext = context }

/** Builds the expression from fixed text and existing elements, which are copied in whole. */
fun KtPsiFactory.buildExpression(build: BuilderByPattern<KtExpression>.() -> Unit): KtExpression =
    make(KtNodeTypes.EXPRESSION_TEXT, *BuilderByPattern<KtExpression>().apply(build).parts.toTypedArray())

/** Builds an argument list from fixed text and existing expressions, each expression an argument. */
fun KtPsiFactory.buildValueArgumentList(build: BuilderByPattern<KtValueArgumentList>.() -> Unit): KtValueArgumentList {
    val parts = BuilderByPattern<KtValueArgumentList>().apply(build).parts.map { if (it is KtExpression) KtElementImpl.node(KtNodeTypes.VALUE_ARGUMENT, it) else it }
    return make(KtNodeTypes.VALUE_ARGUMENT_LIST, *parts.toTypedArray())
}
