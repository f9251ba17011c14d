/*
 * Offers JSON completion inside the string bodies of Connekt request scripts: field names from the
 * request-body class, and enum constants as property values. addCompletions goes from the injected
 * JSON position out to the Kotlin string host and checks that the string feeds a parameter
 * annotated io.amplicode.connekt.Body. It then takes the path of the enclosing request call and
 * matches it against the project's production endpoints to get the Spring request-body type. The
 * caret's chain of JSON property names is then mapped onto fields of that class, and the code
 * lists either missing field names or enum constants. Insert handlers keep quoting and the
 * following colon consistent.
 */
package com.telsaria.amplicode.connekt.completion

import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.amplicode.connekt.reference.RequestEndpointMatcher
import com.telsaria.ampsbb.model.spring.controller.ControllerParser
import com.telsaria.ampsbb.model.spring.controller.EndpointParam
import com.telsaria.ampsbb.service.EndpointsService
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.icons.AllIcons
import com.intellij.json.psi.JsonArray
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonProperty
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiEnumConstant
import com.intellij.psi.PsiField
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifier
import com.intellij.psi.PsiType
import com.intellij.psi.search.GlobalSearchScopes
import com.intellij.psi.util.PsiTreeUtil.getParentOfType
import com.intellij.psi.util.PsiTypesUtil
import com.intellij.util.ProcessingContext

import io.amplicode.connekt.intellij.isAnnotatedWith
import io.amplicode.connekt.intellij.resolveFunctionCalls
import io.amplicode.connekt.intellij.reference.ConnektRequestPathParser
import io.amplicode.connekt.intellij.script.findPathArgExpression
import io.amplicode.connekt.intellij.script.isInConnektFile

import kotlin.collections.ArrayDeque

import org.jetbrains.kotlin.analysis.api.analyze
import org.jetbrains.kotlin.analysis.api.signatures.KaVariableSignature
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtLambdaExpression
import org.jetbrains.kotlin.psi.KtStringTemplateExpression
import org.jetbrains.kotlin.psi.KtValueArgument

/**
 * Completes JSON field names and enum constant values inside request body objects like the following:
 *
 * ```kotlin
 * POST("/api/products/create") {
 *   body {
 *     """
 *       {
 *         "name": "new product",
 *         "x<caret>": ""
 *       }
 *     """.trimIndent()
 *   }
 * }
 * ```
 */
object BodyFieldCompletionProvider : CompletionProvider<CompletionParameters>() {

    /**
     * Number of characters after the inserted text that are examined for a closing quote or colon;
     * both the quote check and the colon check clamp this window to the document end so the
     * TextRange stays valid.
     */
    private const val COLON_CHECK_WINDOW = 10

    override fun addCompletions(
        parameters: CompletionParameters,
        context: ProcessingContext,
        result: CompletionResultSet,
    ) {
        val position = parameters.position
        val project = position.project

        val injectedLanguageManager = InjectedLanguageManager.getInstance(project)
        // The position lives in the injected JSON fragment, and the host is the Kotlin string
        // literal that carries it; non-injected positions get no suggestions.
        val injectionHost: PsiLanguageInjectionHost = injectedLanguageManager.getInjectionHost(position) ?: return

        if (!injectionHost.isInConnektFile()) return

        val hostString = injectionHost as? KtStringTemplateExpression ?: return
        // Each step of this chain returns silently when the script does not have the shape
        // body-call inside request-call with a string path, so unrelated strings produce nothing.
        val bodyCallExpression = hostString.findBodyCallExpression() ?: return
        val requestCallExpression = bodyCallExpression.findEnclosingRequestCall() ?: return
        val pathArgExpression = requestCallExpression.findPathArgExpression() as? KtStringTemplateExpression
            ?: return
        val rootBodyClass = resolveRequestBodyClass(project, pathArgExpression) ?: return

        // Strict lookup skips the position itself; a non-null literal means the caret is already
        // between quotes, so suggestions must not add their own.
        val containingStringLiteral = getParentOfType(position, JsonStringLiteral::class.java, true)
        val insideString = containingStringLiteral != null
        // A null result means a key is being completed; a property means its value is.
        val valueProperty = resolveValueProperty(position, containingStringLiteral)

        if (valueProperty != null) {
            addEnumValueCompletions(rootBodyClass, position, valueProperty, insideString, result)
        } else {
            addFieldNameCompletions(rootBodyClass, position, insideString, result)
        }
    }

    /**
     * Suggests names of the non-static fields of the class at the current position that are not yet
     * present in the enclosing object. For example,
     *
     * ```json
     * {
     *   a<caret>
     * }
     * ```
     *
     * Completion will suggest `"another"` and append colon (:) after.
     *
     * ```json
     * {
     *   "another": <caret>
     * }
     * ```
     */
    private fun addFieldNameCompletions(
        rootBodyClass: PsiClass,
        position: PsiElement,
        insideString: Boolean,
        result: CompletionResultSet,
    ) {
        val targetClass = rootBodyClass.resolveClassAtPosition(position) ?: return
        val existingKeys = position.findExistingJsonKeys()

        targetClass.allFields
            .filter { !it.hasModifierProperty(PsiModifier.STATIC) }
            .filterNot { it.name in existingKeys }
            .forEach { result.addElement(buildFieldLookupElement(it, insideString)) }
    }

    /**
     * Suggests constants of the enum type of the field whose value is being completed. For example,
     *
     * ```json
     * {
     *   "enumField": "<caret>"
     * }
     * ```
     *
     * Inside a string literal the bare constant name is inserted and the insert handler
     * moves the caret past the closing quote:
     *
     * ```json
     * {
     *   "enumField": "UPPER"<caret>
     * }
     * ```
     *
     * Outside a string literal the quoted constant name is inserted.
     *
     * @param position a node actually doing field completion
     * @param containingProperty property whose value is being completed
     */
    private fun addEnumValueCompletions(
        rootBodyClass: PsiClass,
        position: PsiElement,
        containingProperty: JsonProperty,
        insideString: Boolean,
        result: CompletionResultSet,
    ) {
        val contextClass = rootBodyClass.resolveClassAtPosition(position) ?: return
        val field = contextClass.allFields.firstOrNull { f ->
            !f.hasModifierProperty(PsiModifier.STATIC) && f.name == containingProperty.name
        } ?: return

        val enumClass = resolveClassFromType(field.type) ?: return
        if (!enumClass.isEnum) return

        enumClass.fields
            .filterIsInstance<PsiEnumConstant>()
            .forEach { result.addElement(buildEnumValueLookupElement(it, insideString)) }
    }

    /**
     * Three cases are tried in order. Inside a string literal, the property is returned only when
     * that literal is its value, not its name. Otherwise an enclosing property counts when the
     * caret lies past its name. Last, the enclosing object is scanned for the caret sitting after
     * a property's name.
     */
    private fun resolveValueProperty(position: PsiElement, containingString: JsonStringLiteral?): JsonProperty? {
        if (containingString != null) {
            val property = containingString.parent as? JsonProperty ?: return null
            return if (property.nameElement != containingString) property else null
        }

        val directProp = getParentOfType(position, JsonProperty::class.java, true)
        if (directProp != null) {
            val nameEnd = directProp.nameElement.textRange?.endOffset ?: return null
            // For example, a name `"status"` ending at offset 20 with the caret at 22 means the
            // value is being typed.
            if (position.textOffset > nameEnd) return directProp
        }

        val containingObject = getParentOfType(position, JsonObject::class.java, true) ?: return null
        val cursorOffset = position.textOffset

        // lastOrNull picks the nearest preceding property whose name ends before the caret and
        // that either has no value yet or still covers the caret.
        return containingObject.propertyList.lastOrNull { prop ->
            cursorOffset > (prop.nameElement.textRange?.endOffset ?: return@lastOrNull false) &&
                    (prop.value == null || cursorOffset <= prop.textRange.endOffset)
        }
    }

    /**
     * Parses the request path inside a read action and takes the first matching endpoint backed by
     * a PsiMethod, then its first request-body parameter; any missing step yields null.
     */
    private fun resolveRequestBodyClass(
        project: Project,
        pathArgExpression: KtStringTemplateExpression,
    ): PsiClass? {
        val info = runReadAction { ConnektRequestPathParser.parseRequestInfoIfUrlExpression(pathArgExpression) } ?: return null
        val scope = GlobalSearchScopes.projectProductionScope(project)
        val endpointPsi = EndpointsService.getInstance(project)
            .collectEndpoints(scope)
            .filter { RequestEndpointMatcher.isRequestForEndpoint(info, it) }
            .firstNotNullOfOrNull { it.psiElement as? PsiMethod }
            ?: return null

        val requestBodyParam = ControllerParser.getInstance(project)
            .loadEndpointParameters(endpointPsi)
            .filterIsInstance<EndpointParam.RequestBody>()
            .firstOrNull() ?: return null

        val resolvedType = requestBodyParam.type ?: return null
        // A `List<Dto>` body type resolves to Dto, so array bodies complete the element's fields.
        return resolveClassFromType(resolvedType) ?: return null
    }

    /**
     * Walks the JSON property path from the root body class, each name selecting a non-static
     * field whose type becomes the next class. For example, path ["order", "items"] from a root
     * with `order: Order`, where Order has `items: List<Item>`, ends at Item. An unknown name or
     * unresolvable type stops with null.
     */
    private fun PsiClass.resolveClassAtPosition(position: PsiElement): PsiClass? {
        var current: PsiClass = this

        for (propertyName in position.buildJsonPropertyPath()) {
            val field = current.allFields.firstOrNull { f ->
                !f.hasModifierProperty(PsiModifier.STATIC) && f.name == propertyName
            } ?: return null

            current = resolveClassFromType(field.type) ?: return null

            val qualifiedName = current.qualifiedName ?: return null
            // A step landing on a type that Datatypes reports as a known basic type ends the walk
            // with null.
            val instanceStrict = Datatypes.BasicDatatype.getInstanceStrict(qualifiedName)
            // we can only iterate custom datatypes as any other type does not have a code completion
            if (instanceStrict?.isKnownType == true) return null
        }

        return current
    }

    /**
     * Returns property names from outermost to innermost. For `{"order": {"items": [ { <caret> }
     * ]}}` the innermost object's parent array is skipped to reach property items, then its
     * object's parent property order, then the top object has no property parent, giving ["order",
     * "items"].
     */
    private fun PsiElement.buildJsonPropertyPath(): List<String> {
        val path = ArrayDeque<String>()
        var node: PsiElement? = getParentOfType(this, JsonObject::class.java, true)
            ?.parent?.skipJsonArrays()

        // Arrays between an object and its property are passed through; the walk ends at the
        // first object not held by a property, such as the top-level body object.
        while (node is JsonProperty) {
            // Names are prepended because the walk moves outward from the caret.
            path.addFirst(node.name)
            node = getParentOfType(node, JsonObject::class.java, true)
                ?.parent?.skipJsonArrays()
        }

        return path
    }

    /**
     * Loops so that nested arrays such as `[[{...}]]` are all passed through.
     */
    private fun PsiElement.skipJsonArrays(): PsiElement? {
        var node: PsiElement? = this
        while (node is JsonArray) node = node.parent
        return node
    }

    /**
     * For a class type with a single type argument like `List<MyClass>` returns `MyClass`.
     * Otherwise returns the class of the type itself, e.g. `MyClass` for `MyClass`.
     * See [PsiTypesUtil.getPsiClass]
     */
    private fun resolveClassFromType(psiType: PsiType): PsiClass? {
        // Only exactly one type argument is unwrapped; a two-argument type such as Map<K, V> falls
        // through to the class of the type itself.
        if (psiType is PsiClassType && psiType.parameters.size == 1) {
            return PsiTypesUtil.getPsiClass(psiType.parameters[0])
        }
        return PsiTypesUtil.getPsiClass(psiType)
    }

    /**
     * Collects the keys of the innermost object around the caret so names already typed are not
     * offered again; properties without a name are dropped.
     */
    private fun PsiElement.findExistingJsonKeys(): Set<String> {
        val currentProp = getParentOfType(this, JsonObject::class.java, true)
        return currentProp?.propertyList
            ?.mapNotNull { it.name }
            ?.toSet()
            .orEmpty()
    }

    /**
     * For a name status, inside a string the text is `status`; outside it is `"status"`.
     */
    private fun jsonLiteralText(name: String, insideString: Boolean) =
        if (insideString) name else "\"$name\""

    /**
     * The insert handler is chosen by whether the user's quotes already surround the caret, since
     * that decides where the colon goes.
     */
    private fun buildFieldLookupElement(field: PsiField, insideString: Boolean) =
        LookupElementBuilder
            .create(jsonLiteralText(field.name, insideString))
            .withTypeText(field.type.presentableText)
            .withIcon(AllIcons.Nodes.Field)
            .withInsertHandler(if (insideString) INSIDE_STRING_INSERT_HANDLER else OUTSIDE_STRING_INSERT_HANDLER)

    /**
     * Outside a string no handler is set, as the inserted text already carries both quotes and
     * nothing follows it.
     */
    private fun buildEnumValueLookupElement(constant: PsiEnumConstant, insideString: Boolean) =
        LookupElementBuilder
            .create(jsonLiteralText(constant.name, insideString))
            .withTypeText(constant.containingClass?.name)
            .withIcon(AllIcons.Nodes.Enum)
            .withInsertHandler(if (insideString) ENUM_INSIDE_STRING_INSERT_HANDLER else null)

    /**
     * Finds the value argument holding the string, such as the lambda passed to body, then the
     * call expression that owns that argument. The call is resolved with the Kotlin Analysis API,
     * and the string counts only if some resolved call maps the argument to a parameter annotated
     * io.amplicode.connekt.Body.
     */
    private fun PsiLanguageInjectionHost.findBodyCallExpression(): KtCallExpression? {
        val valueArgument = getParentOfType(this, KtValueArgument::class.java, true) ?: return null
        val bodyArgExpression = valueArgument.getArgumentExpression() ?: return null
        val callExpression = getParentOfType(bodyArgExpression, KtCallExpression::class.java, true) ?: return null

        val isBodyParam = analyze(callExpression) {
            val functionCalls = callExpression.resolveFunctionCalls()
            functionCalls.any { functionCall ->
                val param = functionCall.argumentMapping[bodyArgExpression] as? KaVariableSignature
                param
                    ?.isAnnotatedWith("io.amplicode.connekt.Body") == true
            }
        }

        return if (isBodyParam) callExpression else null
    }

    /**
     * The body call sits inside the request call's lambda, as in `POST("/api/...") { body { ... }
     * }`; the nearest enclosing lambda's call is taken as the request.
     */
    private fun KtCallExpression.findEnclosingRequestCall(): KtCallExpression? =
        getParentOfType(this, KtLambdaExpression::class.java, true)
            ?.let { getParentOfType(it, KtCallExpression::class.java, true) }

    /**
     * Used when the inserted name already contains its quotes, so the colon goes right at the
     * tail.
     */
    private val OUTSIDE_STRING_INSERT_HANDLER = InsertHandler<LookupElement> { context, _ ->
        val document = context.document
        val editor = context.editor
        insertColonIfAbsent(document, editor, context.tailOffset, quoteToSkip = false)
    }

    /**
     * Used when the user typed the quotes; the existing closing quote is stepped over before
     * placing the colon.
     */
    private val INSIDE_STRING_INSERT_HANDLER = InsertHandler<LookupElement> { context, _ ->
        val document = context.document
        val editor = context.editor
        insertColonIfAbsent(document, editor, context.tailOffset, quoteToSkip = true)
    }

    /**
     * Returns tailOffset + 1 only when the very next character is a double quote; whitespace
     * before a quote is not skipped.
     */
    private fun Document.skipClosingQuote(tailOffset: Int): Int {
        val endOffset = minOf(tailOffset + COLON_CHECK_WINDOW, textLength)
        val textAfter = getText(TextRange(tailOffset, endOffset))
        return if (textAfter.startsWith("\"")) tailOffset + 1 else tailOffset
    }

    /**
     * Moves the caret past the closing quote after an enum constant, turning `"UPPER|"` into
     * `"UPPER"|`, without inserting anything.
     */
    private val ENUM_INSIDE_STRING_INSERT_HANDLER = InsertHandler<LookupElement> { context, _ ->
        val document = context.document
        val afterQuote = document.skipClosingQuote(context.tailOffset)
        context.editor.caretModel.moveToOffset(afterQuote)
    }

    /**
     * Adds ": " unless a colon already follows, possibly after spaces, within the check window.
     * For example, completing `"na|"` as name inside a string moves past the quote, sees `\n}`
     * with no colon, and inserts ": ", giving `"name": |`. If the text after were `  : 1`, the
     * caret only moves to the insert offset, so no second colon appears.
     */
    private fun insertColonIfAbsent(document: Document, editor: Editor, tailOffset: Int, quoteToSkip: Boolean) {
        val insertOffset = if (quoteToSkip) document.skipClosingQuote(tailOffset) else tailOffset

        val endOffset = minOf(insertOffset + COLON_CHECK_WINDOW, document.textLength)
        val textAfter = document.getText(TextRange(insertOffset, endOffset))

        if (!textAfter.trimStart().startsWith(":")) {
            document.insertString(insertOffset, ": ")
            // The offset adds 2 for the length of ": ", leaving the caret ready for the value.
            editor.caretModel.moveToOffset(insertOffset + 2)
        } else {
            editor.caretModel.moveToOffset(insertOffset)
        }
    }
}
