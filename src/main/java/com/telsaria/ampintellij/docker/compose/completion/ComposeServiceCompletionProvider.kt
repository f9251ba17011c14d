/*
 * Offers completion items in Docker Compose files that turn the typed prefix into a new service
 * backed by a registered DockerImageSupport. addCompletions finds the ComposeFile for the editor
 * document, and completions expands the prefix against static aliases (each support's own aliases
 * and its alias groups) plus project-contributed dynamic aliases. It renames candidates that clash
 * with existing services and pairs each candidate with the image supports it names. Every lookup
 * element carries its ComposeServiceAlias as its object, which the renderer uses to show the
 * support's icon and name and the insert handler uses to replace the typed text with a service
 * definition.
 */
package com.telsaria.ampintellij.docker.compose.completion

import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.container.DockerImageSupport
import com.telsaria.ampintellij.docker.container.DockerServiceConfigurationDialog
import com.telsaria.ampintellij.licensing.su.SubscriptionUtils
import com.telsaria.amplicode.analytics.CompletionId
import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.registerCodeCompletion
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.AutoCompletionPolicy
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.codeInsight.lookup.LookupElementRenderer
import com.intellij.openapi.project.Project
import com.intellij.util.ProcessingContext

class ComposeServiceCompletionProvider : CompletionProvider<CompletionParameters>() {

    private val lookupElementRenderer = ServiceRenderer()
    private val insertHandler = ServiceInsertHandler()

    /**
     * Maps each alias string to the supports that declare it directly; an alias shared by several
     * supports gets one entry per support. It is built once per provider instance from the
     * extension list.
     */
    private val imagesByServiceAlias =
        DockerImageSupport.EP_NAME.extensionList
            .flatMap { support ->
                support.info.aliases
                    .map { it to ComposeServiceAlias(support) }
            }
            .groupBy({ it.first }, { it.second })
    /**
     * Same shape, keyed by every alias inside each support's alias groups, kept apart so direct
     * matches can be weighed against group matches.
     */
    private val imagesByGroupAlias =
        DockerImageSupport.EP_NAME.extensionList
            .flatMap { support ->
                support.info.aliasGroups
                    .flatMap {
                        it.aliases.map { alias ->
                            alias to ComposeServiceAlias(support)
                        }
                    }
            }
            .groupBy({ it.first }, { it.second })

    private val allAliases = imagesByServiceAlias.keys + imagesByGroupAlias.keys

    override fun addCompletions(
        parameters: CompletionParameters,
        context: ProcessingContext,
        result: CompletionResultSet
    ) {
        // Candidates depend on the whole prefix, including where its delimiters fall, so plain
        // prefix filtering of earlier results would be wrong; any change recomputes them.
        result.restartCompletionOnAnyPrefixChange()

        val project = parameters.originalFile.project

        val document = parameters.editor.document
        // No items are offered unless the document resolves to a Compose file.
        val composeFile = ComposeFile.forDocument(project, document) ?: return

        val prefix = result.prefixMatcher.prefix

        result.addAllElements(generateLookupElements(project, composeFile, prefix))
    }

    /**
     * The lookup string is the candidate text and the object is the alias, so the renderer and
     * insert handler recover the support from the object. NEVER_AUTOCOMPLETE stops a lone match
     * from being inserted, and its service added, without the user picking it.
     */
    private fun generateLookupElements(project: Project, composeFile: ComposeFile, prefix: String): List<LookupElement> =
        completions(project, composeFile, prefix).map { (text, alias) ->
            LookupElementBuilder
                .create(alias, text)
                .withRenderer(lookupElementRenderer)
                .withInsertHandler(insertHandler)
                .withAutoCompletionPolicy(AutoCompletionPolicy.NEVER_AUTOCOMPLETE)
        }

    private fun completions(
        project: Project,
        composeFile: ComposeFile,
        text: String
    ): List<Pair<String, ComposeServiceAlias<*>>> {
        // Example: prefix "db-pos" and alias "postgres" give the candidates "db-postgres" and
        // "db-pos". If "db-postgres" is already a service name, createUniqueServiceName supplies
        // the replacement. A candidate in which no alias appears as a segment gets no actions and
        // yields no items.
        val existServices = composeFile.getServiceNames()
        val dynamicAliases = ComposeServiceAliasContributor.aliases(project)
        // Dynamic aliases are fetched on every call, while the static maps stay fixed for the
        // provider's lifetime.
        val aliases = allAliases + dynamicAliases.keys
        return createAllCompletions(text, aliases)
            .map { calculateNameIfServiceExist(composeFile, existServices, it) }
            .associateWith { completion -> aliases.filter { matchesAlias(completion, it) } }
            .flatMap { (completion, aliases) ->

                val serviceCompletionActions = aliases
                    .mapNotNull { imagesByServiceAlias[it] }
                    .flatten()
                val dynamicCompletionActions = aliases
                    .mapNotNull { dynamicAliases[it] }
                    .flatten()
                val groupCompletionActions = aliases
                    .mapNotNull { imagesByGroupAlias[it] }
                    .flatten()

                // one alias per image support, preferring one with a dialog customization
                val byService = (serviceCompletionActions + dynamicCompletionActions)
                    .groupBy { it.imageSupport }
                    .mapValues { (_, list) -> list.firstOrNull { it.dialogCustomization != null } ?: list.first() }
                    .takeIf { it.isNotEmpty() }
                val byGroup = groupCompletionActions
                    .groupBy { it.imageSupport }
                    .mapValues { it.value.first() }
                    .takeIf { it.isNotEmpty() }
                // when both match, images present in both take precedence; otherwise all of them are offered
                val completionActions: Collection<ComposeServiceAlias<*>> = when {
                    // An image reached both directly and through a group is offered only through
                    // that overlap, using its direct entry. With no overlap the keys are disjoint,
                    // so the union keeps every image from both maps.
                    byService != null && byGroup != null -> {
                        val common = byService.keys.intersect(byGroup.keys)
                            .map { byService.getValue(it) }
                            .takeIf { it.isNotEmpty() }
                        common ?: (byService + byGroup).values
                    }
                    byService != null -> byService.values
                    else -> byGroup?.values ?: emptySet()
                }

                completionActions.map { completion to it }
            }
    }

    /**
     * Renames a candidate only when it equals an existing service name.
     */
    private fun calculateNameIfServiceExist(
        composeFile: ComposeFile,
        existServices: List<String>,
        completion: String
    ) = if (existServices.contains(completion)) {
        composeFile.createUniqueServiceName(completion)
    } else {
        completion
    }

    /**
     * The typed text is always a candidate as well, so an alias typed in full, or after a
     * delimiter, is still matched.
     */
    private fun createAllCompletions(text: String, aliases: Set<String>): Set<String> =
        aliases.mapNotNull { createCompletionForAlias(text, it) }.toSet() + text

    // Completes either the whole text or the part after a delimiter ('-' or '_') to the alias.
    private fun createCompletionForAlias(text: String, alias: String): String? {
        // Whole-text prefix match, e.g. "pos" completes to "postgres".
        if (text.length <= alias.length && alias.startsWith(text)) {
            return alias
        }
        // Starting at text.length - alias.length - 1 skips delimiters whose tail would be longer
        // than the alias. Example: "my-app-pg" with "pgadmin" starts at 1; the tail "app-pg" after
        // index 2 fails, while the tail "pg" after index 6 gives "my-app-pgadmin".
        var delimiterIdx = text.indexOfAny(DELIMITERS, text.length - alias.length - 1)
        // A delimiter in the last position is excluded because its empty tail would be a prefix of
        // every alias.
        while (delimiterIdx >= 0 && delimiterIdx < text.length - 1) {
            val tail = text.substring(delimiterIdx + 1)
            if (alias.startsWith(tail)) {
                return text.substring(0, delimiterIdx + 1) + alias
            }
            delimiterIdx = text.indexOfAny(DELIMITERS, delimiterIdx + 1)
        }
        return null
    }

    // True if the alias appears in the text as a whole delimiter-separated segment.
    private fun matchesAlias(text: String, alias: String): Boolean {
        // The alias must end at the text's end or at a delimiter. "postgresql" therefore doesn't
        // match "postgres", and "db-postgres" matches it after one recursive step past the '-'.
        if (text.startsWith(alias) && (text.length == alias.length || text[alias.length] in DELIMITERS)) {
            return true
        }
        val delimiterIdx = text.indexOfAny(DELIMITERS)
        if (delimiterIdx >= 0) {
            return matchesAlias(text.substring(delimiterIdx + 1), alias)
        }
        return false
    }

    private class ServiceRenderer : LookupElementRenderer<LookupElement>() {

        override fun renderElement(element: LookupElement?, presentation: LookupElementPresentation?) {
            element ?: return
            // Elements whose object isn't a ComposeServiceAlias keep their default presentation.
            val alias = element.`object` as? ComposeServiceAlias<*> ?: return
            val imageSupport = alias.imageSupport

            presentation?.itemText = element.lookupString
            presentation?.icon = imageSupport.info.icon
            presentation?.typeText = imageSupport.info.name
        }
    }

    private class ServiceInsertHandler : InsertHandler<LookupElement> {

        override fun handleInsert(context: InsertionContext, item: LookupElement) {
            val project = context.project

            // When this check is false, the handler stops with the inserted lookup string left in
            // the document and no event recorded.
            if (!SubscriptionUtils.noNeedToShowDialog(project)) {
                return
            }
            Event.registerCodeCompletion(CompletionId("docker_compose.service"), context)

            val alias = item.`object` as? ComposeServiceAlias<*> ?: return
            val imageSupport = alias.imageSupport

            val document = context.document
            val file = ComposeFile.forDocument(project, document) ?: return

            // The inserted text is read before it is deleted, and its trimmed form becomes the
            // suggested service name.
            val name = document
                .immutableCharSequence
                .subSequence(context.startOffset, context.tailOffset)
                .toString()

            // The range is cleared so the new service is written at startOffset instead of after
            // the typed name.
            document.deleteString(context.startOffset, context.tailOffset)
            // Nothing only satisfies the generic signature, because the real type argument is
            // erased in addContainerAt.
            addContainerAt<Nothing>(
                imageSupport,
                file,
                context.startOffset,
                name.trim(),
                alias.dialogCustomization
            )
        }
    }

    companion object {
        /**
         * The same delimiters drive both candidate expansion and segment matching, so every
         * expanded candidate matches its alias.
         */
        private val DELIMITERS = charArrayOf('-', '_')
    }
}

/**
 * Adds the service for a support known only as DockerImageSupport<*>: the generic add wants the
 * support's self type, which a star projection cannot name; the type argument is erased.
 */
@Suppress("UNCHECKED_CAST")
private fun <TImage : DockerImageSupport<TImage>> addContainerAt(
    container: DockerImageSupport<*>,
    composeFile: ComposeFile,
    insertOffset: Int?,
    suggestedName: String?,
    customizeDialog: ((DockerServiceConfigurationDialog<*>) -> Unit)?
) = DockerImageSupport.addContainerToComposeFile(container as TImage, composeFile, insertOffset, suggestedName, customizeDialog)
