/*
 * Lists Spring web endpoint URLs in the Search Everywhere popup, either under the "url" command or
 * in a tab of its own. fetchWeightedElements strips the command prefix and decides whether to
 * search at all. It then builds a case-insensitive matcher and passes it, with the popup's
 * consumer, to the project's UrlSearcher, which streams weighted matches back. The search runs
 * through the nonBlocking helper, wrapped with the caller's progress indicator and executed
 * synchronously. In unit-test mode on the dispatch thread it runs inline instead. TAB_ID is both
 * the provider id and the tab whose selection controls the subscription check and empty-pattern
 * support.
 */
package com.telsaria.ampsbb.searcheverywhere

import com.telsaria.ampintellij.util.nonBlocking
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.ide.actions.searcheverywhere.FoundItemDescriptor
import com.intellij.ide.actions.searcheverywhere.PossibleSlowContributor
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereCommandInfo
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereManager
import com.intellij.ide.actions.searcheverywhere.WeightedSearchEverywhereContributor
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.codeStyle.NameUtil
import com.intellij.util.Processor
import javax.swing.ListCellRenderer

class UrlSearchEverywhereContributor(val project: Project) :
    WeightedSearchEverywhereContributor<UrlNavigationItem>,
    PossibleSlowContributor {

    /**
     * Registers "url" as a Search Everywhere command. commandWithPrefix is the text the user types
     * to invoke it, and both fetchWeightedElements and patternWithoutCommand look for it in the
     * pattern.
     */
    private val urlCommand = SearchEverywhereCommandInfo(
        "url",
        SpringBundle.message("searcheverywhere.group.command.name"),
        this
    )

    /**
     * Fetched once per contributor. selectedTabID is read again on every fetch, so switching tabs
     * takes effect on the next search.
     */
    private val searchEverywhereManager = SearchEverywhereManager.getInstance(project)

    override fun fetchWeightedElements(
        pattern: String,
        progressIndicator: ProgressIndicator,
        consumer: Processor<in FoundItemDescriptor<UrlNavigationItem>>
    ) {

        // With an Ultimate subscription, only search when this tab is selected
        if (HProjectUtils.hasUltimateSubscription() && searchEverywhereManager.selectedTabID != TAB_ID) {
            return
        }

        val patternWithoutCommand = patternWithoutCommand(pattern)
        // A blank pattern is accepted only while this contributor's own tab is selected, where it
        // lists every endpoint.
        val allowEmpty = pattern.isBlank() && isEmptyPatternSupported()
        // The search is skipped when the command is absent, nothing is left to match, and an empty
        // search is not allowed. For example, an empty pattern typed in another tab returns here
        // with no results.
        if (!pattern.contains(urlCommand.commandWithPrefix) && patternWithoutCommand.isEmpty() && !allowEmpty) {
            return
        }


        val fetchRunnable = Runnable {
            // In dumb mode or after the project is disposed, the search ends without reporting
            // anything.
            if (DumbService.isDumb(project) || project.isDisposed) {
                return@Runnable
            }

            // The leading "*" lets the text match anywhere in a URL, not only at its start, so
            // "users" matches "/api/users/{id}". This local shadows the pattern parameter.
            val pattern = NameUtil.buildMatcher("*$patternWithoutCommand")
                .withCaseSensitivity(NameUtil.MatchingCaseSensitivity.NONE)
                .build()
            // UrlSearcher pushes each match straight into consumer, so nothing is gathered here.
            val collectUrls = UrlSearcher.getInstance(project).collectUrls(progressIndicator, pattern, consumer)
        }


        val application = ApplicationManager.getApplication()
        // In unit-test mode on the dispatch thread, the search runs inline instead of through
        // nonBlocking.
        if (application.isUnitTestMode && application.isDispatchThread) {
            fetchRunnable.run()
            return
        }

        nonBlocking<Unit> {
            fetchRunnable.run()
        }
            .wrapProgress(progressIndicator)
            .executeSynchronously()
    }

    /**
     * Only a prefix at the very start is removed, and any space after it is kept. A command that
     * appears later in the text stays in place, even though the check in fetchWeightedElements
     * uses contains.
     */
    private fun patternWithoutCommand(pattern: String): String {
        val commandWithPrefix = urlCommand.commandWithPrefix
        return if (pattern.startsWith(commandWithPrefix)) {
            pattern.removePrefix(commandWithPrefix)
        } else {
            pattern
        }
    }

    override fun getElementsRenderer(): ListCellRenderer<in UrlNavigationItem> {
        return UrlSearchEverywherePsiRenderer(this)
    }

    override fun getGroupName(): String {
        return SpringBundle.message("endpoints")
    }

    override fun getSearchProviderId(): String {
        return TAB_ID
    }

    override fun getSortWeight(): Int {
        return 1500
    }

    override fun showInFindResults(): Boolean {
        return true
    }

    /**
     * Navigates with focus requested and reports every selection as handled.
     */
    override fun processSelectedItem(selected: UrlNavigationItem, modifiers: Int, searchText: String): Boolean {
        selected.navigate(true)
        return true
    }

    override fun isEmptyPatternSupported(): Boolean {
        return searchEverywhereManager.selectedTabID == TAB_ID
    }

    override fun getSupportedCommands(): List<SearchEverywhereCommandInfo> {
        return listOf(urlCommand)
    }

    /**
     * The registry flag is read on each call, so toggling it changes tab placement without a
     * restart.
     */
    override fun isShownInSeparateTab(): Boolean {
        return Registry.get(REGISTRY_KEY).asBoolean()
    }

    companion object {

        const val TAB_ID = "AmplicodeUrlSearchEverywhereContributor"
        const val REGISTRY_KEY = "amplicode.registry.key.enable.search.everywhere.endpoints"

        /**
         * A null project is never available; otherwise the contributor is available only when
         * SpringUtil reports the project as Spring Web.
         */
        fun isAvailable(project: Project?): Boolean {
            if (project == null) {
                return false
            }

            return SpringUtil.isSpringWeb(project, null)
        }
    }
}
