/*
 * Collects service suggestions for compose files from the registered ComposeSuggestionContributor
 * extensions and delivers them in two ways. Per-file results are published on
 * ComposeSuggestionListener.TOPIC. Related-service results are shown as notifications whose action
 * adds the service. publishSuggestions computes suggestions for the indexed compose files under a
 * read action. It records each file's suggestion keys in lastSuggestionKeys, so
 * checkAndNotifyUpdates republishes only the files whose keys differ. Suggestions are applied
 * either through a multi-select dialog and a single write command, or singly through
 * DockerImageSupport; both paths then open the compose file.
 */
package com.telsaria.ampintellij.docker.compose.suggestions

import com.telsaria.ampintellij.docker.AmplicodeDockerNotifications
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.compose.psi.asComposeFile
import com.telsaria.ampintellij.docker.index.DockerComposeFileIndex
import com.telsaria.ampintellij.docker.compose.suggestions.contributor.RelatedServicesComposeSuggestionContributor
import com.telsaria.ampintellij.docker.container.DockerImageSupport
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.notification.Notification
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationType
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.yaml.psi.YAMLFile
import java.util.concurrent.ConcurrentHashMap

@Service(Service.Level.PROJECT)
class ComposeSuggestionService(private val project: Project) : Disposable.Default {

    /**
     * Возвращает общий набор рекомендованных сервисов для compose-файла.
     * Для контрибьюторов, у которых skipOnSameImageSupport() возвращает true,
     * пропускаются рекомендации с уже предложенным типом образа
     */
    fun suggestForFile(psiFile: YAMLFile): List<ComposeServiceSuggestion> {
        // Keys of image supports kept so far, across contributors in extension order. Example:
        // contributor A yields key K1, then a skipping contributor B yields K1 and K2; only B's K2
        // survives, and the set becomes {K1, K2}.
        val suggestedImageSupportTypes = mutableSetOf<Any?>()
        val commonSuggestions = mutableListOf<ComposeServiceSuggestion>()

        for (contributor in ComposeSuggestionContributor.EP_NAME.extensionList) {
            val contributorSuggestions = contributor.contributeSuggestions(psiFile)
            // Only contributors that opt in are filtered; the others keep duplicates, but their
            // keys are still recorded below for later contributors.
            val filteredSuggestions = if (contributor.skipOnSameImageSupport())
                contributorSuggestions.filter { it.imageSupport.key !in suggestedImageSupportTypes } else contributorSuggestions
            commonSuggestions.addAll(filteredSuggestions)

            suggestedImageSupportTypes.addAll(filteredSuggestions.map { it.imageSupport.key })
        }

        return commonSuggestions
    }

    /**
     * Suggestion keys last published per compose file, so a check publishes only the files whose
     * suggestions changed.
     */
    private val lastSuggestionKeys = ConcurrentHashMap<VirtualFile, List<String>>()

    /**
     * Suggestions for every compose file of the project, published on ComposeSuggestionListener.TOPIC.
     */
    fun suggestForProject() {
        publishSuggestions(onlyChanged = false)
    }

    /**
     * Suggestions computed again for every compose file, for example after a library was added;
     * only the files whose suggestions changed are published.
     */
    fun checkAndNotifyUpdates() {
        publishSuggestions(onlyChanged = true)
    }

    private fun publishSuggestions(onlyChanged: Boolean) {
        // The index lookup and all PSI access happen inside one read action; publishing happens
        // afterwards, outside it.
        val suggestionsByFile = runReadAction {
            DockerComposeFileIndex.getDockerComposeFiles(project)
                .mapNotNull { it.asComposeFile(project) }
                .map { it to suggestForFile(it.psiFile) }
        }
        val publisher = project.messageBus.syncPublisher(ComposeSuggestionListener.TOPIC)
        for ((composeFile, suggestions) in suggestionsByFile) {
            val keys = suggestions.map { it.suggestionKey }
            // put stores the new keys even when nothing is published and returns the earlier list,
            // or null on a file's first check. A new file therefore always counts as changed. The
            // comparison is order-sensitive: [a, b] against [a, b] is skipped, while [b, a] is
            // published.
            val previousKeys = lastSuggestionKeys.put(composeFile.virtualFile, keys)
            // In full mode every file is published, whether or not its keys changed.
            if (onlyChanged && previousKeys == keys) continue
            publisher.suggestionsChanged(composeFile, suggestions)
        }
    }

    /**
     * One dialog for all the given suggestions; the services checked in it are added to the file,
     * which is then opened.
     */
    fun applyMultipleSuggestionsToFile(composeFile: ComposeFile, suggestions: List<ComposeServiceSuggestion>) {
        val dialog = SuggestionsDockerServiceDialogWrapper(suggestions, composeFile)
        // A cancelled dialog writes nothing and leaves the file closed.
        if (!dialog.showAndGet()) return
        // All checked services are added inside one write command, so they form a single undoable
        // change.
        WriteCommandAction.runWriteCommandAction(project) {
            dialog.getServiceModels().forEach { (serviceName, serviceModel) ->
                composeFile.addService(serviceName, serviceModel)
            }
        }
        FileEditorManager.getInstance(project).openFile(composeFile.virtualFile)
    }

    /**
     * Only RelatedServicesComposeSuggestionContributor extensions are asked, with the named
     * service. Suggestions sharing an image support key keep the first one, and each remaining
     * suggestion gets its own notification.
     */
    fun notifySuggestionsForService(serviceName: String, psiFile: YAMLFile) {
        val suggestions = ComposeSuggestionContributor.EP_NAME.extensionList
            .filterIsInstance<RelatedServicesComposeSuggestionContributor>()
            .flatMap { contributor -> contributor.calculateSuggestionsForService(serviceName, psiFile) }
            .distinctBy { key -> key.imageSupport.key }
        showNotifications(psiFile, suggestions)
    }


    private fun showNotifications(psiFile: YAMLFile, pendingSuggestions: List<ComposeServiceSuggestion>) {
        // Wrapped once here and shared by every notification's add action.
        val composeFile = psiFile.asComposeFile()

        for (suggestion in pendingSuggestions) {
            val notification = AmplicodeDockerNotifications.suggestionsGroup.createNotification(
                DockerBundle.message("suggestions.notification.title"),
                suggestion.description,
                NotificationType.INFORMATION
            ).setSuggestionType(true)

            val actionTitle = DockerBundle.message("suggestions.notification.add", suggestion.imageSupport.info.name)

            // The notification is passed along so that it expires only after a successful add; the
            // ignore action below expires it with no change to the file.
            val notificationAction = NotificationAction.createSimple(actionTitle) {
                applySuggestionToFile(composeFile, suggestion, notification)
            }
            notification.addAction(notificationAction)

            val expireAction = NotificationAction.createSimple(DockerBundle.message("suggestions.notification.ignore")) {
                notification.expire()
            }
            notification.addAction(expireAction)

            notification.notify(project)
        }
    }

    /**
     * notification is optional, so callers without one can reuse the same add-and-open path.
     */
    private fun applySuggestionToFile(
        composeFile: ComposeFile, suggestion: ComposeServiceSuggestion,
        notification: Notification? = null,
    ) {
        // The trailing lambda runs after a successful add, opening the compose file in the editor.
        // By the support's class: a star-projected support cannot name the generic self type.
        @Suppress("UNCHECKED_CAST")
        DockerImageSupport.addContainerToComposeFile(suggestion.imageSupport.javaClass as Class<Nothing>, composeFile, customizeDialog = suggestion.dialogCustomizer) {
            FileEditorManager.getInstance(project).openFile(composeFile.virtualFile)
            notification?.expire()
        }
    }

    companion object {
        /**
         * Project-level service instance, one per project.
         */
        fun getInstance(project: Project): ComposeSuggestionService = project.service()
    }
}
