/*
 * Offers code-completion suggestions for Spring Data derived query method names, based on the name
 * fragment typed so far in a repository. `contribute` parses the prefix into a
 * `QueryMethodExpression` and branches on which part the text ends in. For the method part it adds
 * name stems; for the predicate or ordering parts it adds entity attribute predicates,
 * And/Or/OrderBy delimiters, ordering attributes and Asc/Desc, plus two action entries. The action
 * entries create the method, or create a custom repository implementation. Every entry carries the
 * same lazily built analytics event and a query-completion flag, and ordinary entries share one
 * insert handler that reopens the popup.
 */
package com.telsaria.ampsbb.spring.data.query.method.completion

import com.telsaria.ampintellij.licensing.su.PremPlace
import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampintellij.util.write
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.JpaSectionUtils
import com.telsaria.ampjpb.util.isClass
import com.telsaria.ampjpb.util.getContainingClass
import com.telsaria.amplicode.analytics.createCodeCompletionEvent
import com.telsaria.amplicode.analytics.CompletionId
import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.putIntoUserData
import com.telsaria.ampsbb.service.CustomRepository
import com.telsaria.ampsbb.service.attachCustomRepoInterfaceTo
import com.telsaria.ampsbb.spring.data.SpringDataIcons
import com.telsaria.ampsbb.spring.data.SpringDataMessageBundle
import com.telsaria.ampsbb.spring.data.query.method.QueryEntityAttribute
import com.telsaria.ampsbb.spring.data.query.method.QueryEntityAttributeWithTraverseInfo
import com.telsaria.ampsbb.spring.data.query.method.traverseAttributes
import com.telsaria.ampsbb.spring.data.query.method.QueryEntityClass
import com.telsaria.ampsbb.spring.data.query.method.capitalizedName
import com.telsaria.ampsbb.spring.data.query.method.completion.QueryCompletionUserData.Companion.queryCompletionUserData
import com.telsaria.ampsbb.spring.data.query.method.expression.CompletionKeywordsFilter
import com.telsaria.ampsbb.spring.data.query.method.expression.Keyword
import com.telsaria.ampsbb.spring.data.query.method.expression.Operator
import com.telsaria.ampsbb.spring.data.query.method.expression.PredicateOperatorSuggester
import com.telsaria.ampsbb.spring.data.query.method.expression.QueryMethodExpression
import com.telsaria.ampsbb.spring.data.query.method.expression.QueryPart
import com.telsaria.ampsbb.spring.data.query.method.intention.CompleteInRepoQMIntentionAction
import com.telsaria.ampsbb.spring.data.query.method.intention.QMPostfixCompletionIntention
import com.telsaria.ampsbb.spring.data.query.method.intention.QMPostfixCompletionIntentionRequest
import com.telsaria.ampsbb.spring.data.query.method.intention.util.QMIntentionUtils
import com.telsaria.ampsbb.spring.data.query.method.intention.util.customrepo.CreationCustomRepoClassesAndMethodUseCase
import com.intellij.codeInsight.AutoPopupController
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.PrioritizedLookupElement
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethodCallExpression
import com.intellij.psi.PsiType
import com.intellij.psi.PsiTypes
import com.intellij.psi.util.parents
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getUastParentOfType

/**
 * A `methodReturnType` of null means the user has not typed a return type yet. A void type
 * suppresses all suggestions.
 */
class SelectQMCompletionContribution(
    private val result: CompletionResultSet,
    private val parameters: CompletionParameters,
    private val entityClass: QueryEntityClass,
    private val repoClass: PsiClass,
    private val isPostfixCompletion: Boolean,
    private val methodReturnType: PsiType? = null
) {
    private val project: Project = parameters.originalFile.project
    private val editor: Editor = parameters.editor

    /**
     * Lazy, so a single handler instance is built on first use and shared by every ordinary lookup
     * element.
     */
    private val insertHandler: InsertHandler<LookupElement> by lazy {
        createInsertHandler()
    }
    /**
     * Built once, when the first lookup element is created. It records whether this is postfix
     * completion and whether a return type was present.
     */
    private val completionAnalyticsEvent: Event by lazy {
        Event.createCodeCompletionEvent(
            CompletionId("spring_derived_query_method"),
            parameters.originalFile,
            "is_postfix" to isPostfixCompletion,
            "is_type_specified" to (methodReturnType != null)
        )
    }

    fun contribute() {
        if (methodReturnType == PsiTypes.voidType()) {
            // no completions for methods declared as void
            return
        }

        // The prefix is the whole method-name fragment, not just the current word, so the parser
        // can tell which query part is being typed.
        val prefix = result.prefixMatcher.prefix
        val query = QueryMethodExpression(prefix, entityClass)

        // Only the Predicates branch offers And/Or/OrderBy. Once ordering has started, only
        // ordering attributes and Asc/Desc make sense.
        when (query.endsWithPart) {
            QueryPart.Method -> addMethodCompletions()
            QueryPart.Predicates -> {
                addMethodFinishCompletion(query)
                addPredicateCompletions(query)
                addPredicateDelimiterCompletions(query)
            }
            QueryPart.Order -> {
                addMethodFinishCompletion(query)
                addOrderCompletions(query)
            }
        }
    }

    private fun addMethodCompletions() {
        // The empty modifier yields the bare stem. For example, a method "find" with entity Owner
        // gives "findOwnerBy", "findOwnersBy" and "findBy", among others. The set drops a
        // duplicate if pluralizing leaves the name unchanged.
        val methodModifiers = setOf(
            "Top",
            "All",
            "First",
            "Distinct",
            "DistinctFirst",
            "DistinctTop",
            entityClass.simpleName,
            StringUtil.pluralize(entityClass.simpleName),
            ""
        )
        // Every select method is combined with every modifier, suffixed with "By", then sorted
        // alphabetically before becoming lookups.
        val methods = QueryMethodExpression.SELECT_METHODS.flatMap { method ->
            methodModifiers.map { method + it }
        }.map { it + "By" }.sorted().map(::createLookup)

        result.addAllElements(methods)
    }

    /**
     * The action entries appear only for a name that could be complete: it has at least one part,
     * does not end in a dangling And, Or or OrderBy, and ends with an attribute or operator.
     */
    private fun addMethodFinishCompletion(query: QueryMethodExpression) {
        if (query.endsWithAnyOfKeyword(Keyword.And, Keyword.Or, Keyword.OrderBy)) return
        if (query.partTree.parts.isEmpty()) return
        if (!query.endsWithAttributeOrOperator()) return

        // Offset minus one takes the element just before the caret, that is, the typed name. With
        // no element there, neither entry is added.
        val currentElement =
            EditorUtils.findElementAt(editor, editor.caretModel.offset - 1) ?: return

        // Computed now, at completion time. No enclosing method means the name is loose text
        // rather than a declared method, and the custom-repository action later deletes such text.
        val isUncompletedMethod = currentElement.getUastParentOfType<UMethod>() == null

        //actually, it is empty lookup, we need that click on it.
        LookupElementBuilder.create("")
            .withPresentableText(SpringDataMessageBundle.message("create.query.method.intention.name"))
            .withItemTextItalic(true)
            .bold()
            .withIcon(QMIntentionUtils.intentionIcon)
            .withInsertHandler { _, _ ->
                invokeLater(ModalityState.nonModal()) {
                    // The insert handler defers its work to a later non-modal event. The intention
                    // then runs after the lookup has finished inserting its empty text.
                    if (isPostfixCompletion) {
                        // The request bundles the repository, the parsed query, the entity and the
                        // element at the caret for the postfix intention.
                        val request = QMPostfixCompletionIntentionRequest(
                            repoClass,
                            query,
                            entityClass,
                            currentElement
                        ) { true }
                        // A method call expression gets the plain postfix intention; any other
                        // element gets the variant that adds braces afterwards.
                        val intention =
                            (if (currentElement is PsiMethodCallExpression) {
                                QMPostfixCompletionIntention(
                                    request
                                )
                            } else {
                                QMPostfixCompletionIntention.witAddBracesAfter(
                                    request
                                )
                            })
                        intention.invoke(project, editor, null)
                    } else {
                        // Outside postfix completion, the method is completed inside the
                        // repository by the intention acting at the current element.
                        val intention = CompleteInRepoQMIntentionAction()
                        intention.invoke(project, editor, currentElement)
                    }
                }
            }
            .apply {
                // An empty prefix matcher keeps the entry from being filtered out by the typed
                // text. Priority 2147483647 is above the second entry's 2047483647, so this entry
                // is listed first.
                queryCompletionUserData.isQueryMethodCompletion = true
                putIntoUserData(completionAnalyticsEvent, this)
            }
            .let { result.withPrefixMatcher("").addElement(PrioritizedLookupElement.withPriority(it, 2147483647.0)) }

        // The second action entry generates a custom repository implementation method instead of a
        // derived query method.
        LookupElementBuilder.create("")
            .withPresentableText(SpringDataMessageBundle.message("create.custom.repository.method.intention.name"))
            .withItemTextItalic(true)
            .bold()
            .withIcon(QMIntentionUtils.intentionIcon)
            .withInsertHandler { _, _ ->
                if (JpaSectionUtils.needToShowDialog(project, PremPlace.OTHER)) {
                    return@withInsertHandler
                }
                invokeLater(ModalityState.nonModal()) {
                    // The use case works from the typed element, the repository and the entity's
                    // qualified name.
                    val implMethodUseCase = CreationCustomRepoClassesAndMethodUseCase(
                        currentElement,
                        repoClass,
                        entityClass.qName
                    )

                    // The callback receives the created `CustomRepository`. Its follow-up edits
                    // run inside a project write action.
                    implMethodUseCase.createAndNavigateToImplMethod(editor) { customRepository ->
                        project.write {
                            if (isPostfixCompletion) {
                                // In postfix mode the typed call stays in place and only gets
                                // braces if it needs them.
                                QMPostfixCompletionIntention.addBracesIfNeeded(editor, currentElement)
                            } else {
                                // The interface is attached to the class actually around the
                                // element, which may differ from `repoClass`. After that, a name
                                // that was never a declared method is removed.
                                attachCustomRepoInterfaceToRepo(currentElement, customRepository)

                                if (isUncompletedMethod) {
                                    currentElement.delete()
                                }
                            }
                        }
                    }
                }
            }
            .apply {
                queryCompletionUserData.isQueryMethodCompletion = true
                putIntoUserData(completionAnalyticsEvent, this)
            }
            .let { result.withPrefixMatcher("").addElement(PrioritizedLookupElement.withPriority(it, 2047483647.0)) }
    }

    // Attaches the interface to the class that actually encloses the element
    private fun attachCustomRepoInterfaceToRepo(currentElement: PsiElement, customRepository: CustomRepository): Unit? {
        // Skips the element itself and takes its first class ancestor. If no class ancestor
        // exists, the result is null and nothing is attached.
        return currentElement.parents(withSelf = false)
            .firstOrNull { it.isClass() }
            ?.let { it.getContainingClass() }
            ?.let { realRepoClass -> customRepository.attachCustomRepoInterfaceTo(realRepoClass) }
    }

    private fun addPredicateCompletions(query: QueryMethodExpression) {
        // Traversed attributes carry a `traversalName`, so predicates on nested attributes can be
        // offered alongside direct ones.
        val attributes = entityClass.traverseAttributes()
        // Builds every attribute-and-operator combination. It drops any that the query already
        // ends with, so a finished predicate is not offered again, and sorts the rest
        // alphabetically.
        val acceptablePredicates = attributes
            .asSequence()
            .flatMap { attr -> createPredicatesForAttribute(attr) }
            .filterNot { query.endsWith(it) }
            .sorted()
        val elements = acceptablePredicates
            .map(::createLookup)
            .asIterable()

        // Matching uses only the text after the last By, Or or And keyword. Each predicate is
        // therefore compared against the predicate currently being typed, not the whole name.
        val latestPredicateText = query.textAfterLatestKeyword(Keyword.By, Keyword.Or, Keyword.And)
        result
            .withPrefixMatcher(latestPredicateText)
            .addAllElements(elements)
    }

    private fun createPredicatesForAttribute(attr: QueryEntityAttributeWithTraverseInfo): Sequence<String> {
        // Example: `traversalName` "AddressCity" with the operator keyword "Like" gives
        // "AddressCityLike".
        return getAcceptablePredicateOperators(attr).map { postfix ->
            "${attr.traversalName}$postfix"
        }
    }

    private fun getAcceptablePredicateOperators(attr: QueryEntityAttribute): Sequence<String> {
        // The operators depend on the attribute's type and on the project's completion keyword
        // filter. Each operator may contribute several keyword spellings.
        val operators = PredicateOperatorSuggester.suggest(
            attr.type,
            CompletionKeywordsFilter.invoke(project)
        )
        return operators.asSequence().flatMap(Operator::keywords)
    }

    private fun addPredicateDelimiterCompletions(query: QueryMethodExpression) {
        // Right after a keyword, a delimiter would produce two keywords in a row, so none is
        // offered.
        if (query.endsWithAnyOfKeyword(Keyword.By, Keyword.And, Keyword.Or))
            return

        val possibleNextKeywords = sequenceOf(Keyword.And, Keyword.Or, Keyword.OrderBy)

        // Maps each delimiter to the tail of the prefix that starts it. Example: "findByNameOrd"
        // maps OrderBy to "Ord", while Or and And get no entry because the final "d" starts
        // neither.
        val incompleteKeywords = buildMap<Keyword, String> {
            for (keyword in possibleNextKeywords) {
                val prefix = result.prefixMatcher.prefix
                val incompletePrefix = findIncompleteKeywordPrefix(prefix, keyword.text)

                if (incompletePrefix != null) {
                    put(keyword, incompletePrefix)
                }
            }
        }

        // If any keyword is partly typed, only those keywords are offered, each matched
        // case-insensitively against its own partial text. Otherwise all three are offered with an
        // empty prefix.
        if (incompleteKeywords.isNotEmpty()) {
            for ((keyword, additionalPrefix) in incompleteKeywords) {
                val resultSet = result
                    .withPrefixMatcher(additionalPrefix)
                    .caseInsensitive()
                addKeywordElements(resultSet, keyword)
            }
        } else {
            val resultSet = result
                .withPrefixMatcher("")
                .caseInsensitive()
            addKeywordElements(resultSet, *possibleNextKeywords.toList().toTypedArray())
        }
    }

    private fun findIncompleteKeywordPrefix(input: String, keyword: String): String? {
        var result: String? = null

        // Minus one means a fully typed keyword is not counted as incomplete. If either string has
        // length 1 or less, the range is empty and the result is null.
        val prefixMaxSize = minOf(input.length, keyword.length) - 1

        // Later, longer matches overwrite earlier ones, so the longest matching tail wins. For
        // input "Ord" and keyword "Or", the limit is 1, "d" differs from "O", and the result is
        // null.
        for (n in 1..prefixMaxSize) {
            val inputTail = input.takeLast(n)
            val keywordHead = keyword.take(n)

            if (inputTail.equals(keywordHead, ignoreCase = true)) {
                result = inputTail
            }
        }

        return result
    }

    private fun addOrderCompletions(query: QueryMethodExpression) {
        // Attributes already used for ordering are excluded. The rest are sorted by the
        // capitalized name the user will see.
        val declaredOrderings = query.findOrderingAttributes()
        val possibleOrderings = entityClass.attributes
            .filterNot(declaredOrderings::contains)
            .sortedBy { it.capitalizedName }

        // Attribute names are matched only against the text after the last OrderBy, Asc or Desc.
        val lastAttributeText = query.textAfterLatestKeyword(Keyword.OrderBy, Keyword.Asc, Keyword.Desc)

        val resultSet = result.withPrefixMatcher(lastAttributeText)
        addEntityAttributeElements(resultSet, possibleOrderings)

        // Asc and Desc are offered only directly after an attribute, with an empty prefix so the
        // attribute text does not filter them out.
        if (query.endsWithAttribute().isNotEmpty()) {
            val resultSet = result.withPrefixMatcher("")
            addKeywordElements(resultSet, Keyword.Asc, Keyword.Desc)
        }
    }

    /**
     * Keywords become lookups in the order given, and all share the common presentation and insert
     * handler.
     */
    private fun addKeywordElements(
        set: CompletionResultSet,
        vararg keywords: Keyword
    ) {
        keywords
            .asSequence()
            .map(Keyword::text)
            .map(::createLookup)
            .asIterable()
            .also(set::addAllElements)
    }

    /**
     * Attributes are shown by their capitalized name, matching how they appear inside a method
     * name.
     */
    private fun addEntityAttributeElements(
        set: CompletionResultSet,
        attributes: Iterable<QueryEntityAttribute>
    ) {
        attributes
            .asSequence()
            .map(QueryEntityAttribute::capitalizedName)
            .map(::createLookup)
            .asIterable()
            .also(set::addAllElements)
    }

    /**
     * The common form for ordinary entries: bold, with the query-method icon, the shared insert
     * handler, the query-completion flag and the analytics event.
     */
    private fun createLookup(text: String): LookupElementBuilder {
        return LookupElementBuilder.create(text)
            .bold()
            .withIcon(SpringDataIcons.QueryMethod)
            .withInsertHandler(insertHandler)
            .apply {
                queryCompletionUserData.isQueryMethodCompletion = true
                putIntoUserData(completionAnalyticsEvent, this)
            }
    }

    /**
     * The later runnable fires after the lookup text is inserted. It flags the editor as being in
     * query-method completion and reopens the member popup, limited to the original file, so the
     * next part of the name is suggested immediately.
     */
    private fun createInsertHandler(): InsertHandler<LookupElement> =
        InsertHandler { context, _ ->
            context.setLaterRunnable {
                editor.isQueryMethodCompletionInProgress = true
                AutoPopupController.getInstance(project)
                    .autoPopupMemberLookup(editor) { it == parameters.originalFile }
            }
        }
}
