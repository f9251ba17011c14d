/*
 * Defines an extension point through which each supported Docker image describes itself,
 * recognizes matching Compose services and supplies a configuration dialog. The companion finds
 * registered implementations by key, class, image name or service, trying them in registration
 * order and taking the first match. Adding a service runs in a fixed order: build the dialog, show
 * it later on the UI thread, then, inside one write command, insert the chosen service and an
 * optional extra one at a corrected offset, and only after that notify the suggestion service.
 * Implementations must supply key, info and createConfigurationDialog; every other member has a
 * default.
 */
package com.telsaria.ampintellij.docker.container

import com.telsaria.ampintellij.docker.compose.completion.CompletionAliasGroup
import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceHealthCheckModel
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.compose.psi.ComposePatterns
import com.telsaria.ampintellij.docker.compose.suggestions.ComposeSuggestionService
import com.telsaria.ampintellij.docker.images.RemoteImageRepository
import com.telsaria.ampintellij.docker.images.remoteImageRepository
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.endOffset
import javax.swing.Icon
import org.jetbrains.yaml.psi.YAMLScalar

interface DockerImageSupport<TImage : DockerImageSupport<TImage>> {
    companion object {
        val EP_NAME: ExtensionPointName<DockerImageSupport<*>> =
            ExtensionPointName("com.telsaria.ampintellij.docker.dockerImage")

        /**
         * Accepts an element whose parent is the services mapping, one that sits two levels below
         * it, or a scalar three levels below it; fixInsertOffset uses this to tell a caret on a
         * service name from one inside a service body.
         */
        private val serviceNamePattern = PlatformPatterns.psiElement()
            .andOr(
                PlatformPatterns.psiElement().withParent(ComposePatterns.services),
                PlatformPatterns.psiElement().withSuperParent(2, ComposePatterns.services),
                PlatformPatterns.psiElement().withParent(YAMLScalar::class.java)
                    .withSuperParent(3, ComposePatterns.services),
            )

        /**
         * Throws NoSuchElementException when no registered extension has this key; withKeyOrNull
         * returns null in that case instead.
         */
        fun withKey(key: String): DockerImageSupport<*> {
            return EP_NAME.extensionList.first { it.key == key }
        }

        fun withKeyOrNull(key: String): DockerImageSupport<*>? {
            return EP_NAME.extensionList.firstOrNull { it.key == key }
        }

        fun <T : DockerImageSupport<*>> findExtension(implClass: Class<T>): T? {
            return EP_NAME.findExtension(implClass)
        }

        /**
         * When several extensions claim the same image name, the first registered one wins;
         * returns null when none matches.
         */
        fun resolveForImage(image: String): DockerImageSupport<*>? {
            return EP_NAME.extensionList.firstOrNull { it.matchesImageName(image) }
        }

        fun resolveForService(serviceDescriptor: ComposeServiceDescriptor): DockerImageSupport<*>? {
            return EP_NAME.extensionList.firstOrNull { it.matchesComposeService(serviceDescriptor) }
        }

        /**
         * Does nothing at all when no extension of this class is registered, so no dialog appears.
         */
        fun <TImage : DockerImageSupport<TImage>> addContainerToComposeFile(
            instanceOf: Class<TImage>,
            composeFile: ComposeFile,
            insertToCaretPosition: Boolean = false,
            suggestedName: String? = null,
            customizeDialog: ((DockerServiceConfigurationDialog<*>) -> Unit)? = null,
            beforeWrite: (() -> Unit)? = null,
            afterWrite: ((String) -> Unit)? = null,
        ) {
            val container = findExtension(instanceOf)
            if (container != null) addContainerToComposeFile(
                container,
                composeFile,
                insertToCaretPosition,
                suggestedName,
                customizeDialog,
                beforeWrite,
                afterWrite
            )
        }

        fun <TImage : DockerImageSupport<TImage>> addContainerToComposeFile(
            container: TImage,
            composeFile: ComposeFile,
            insertToCaretPosition: Boolean = false,
            suggestedName: String? = null,
            customizeDialog: ((DockerServiceConfigurationDialog<*>) -> Unit)? = null,
            beforeWrite: (() -> Unit)? = null,
            afterWrite: ((String) -> Unit)? = null,
        ) {
            // The caret offset is read here, before the dialog opens, so moving the caret while
            // the dialog is shown does not change where the service is inserted.
            addContainerToComposeFile(
                container,
                composeFile,
                insertOffset = if (insertToCaretPosition) getInsertOffsetFromCaret(composeFile) else null,
                suggestedName = suggestedName,
                customizeDialog = customizeDialog,
                beforeWrite = beforeWrite,
                afterWrite = afterWrite
            )
        }

        fun <TImage : DockerImageSupport<TImage>> addContainerToComposeFile(
            container: TImage,
            composeFile: ComposeFile,
            insertOffset: Int?,
            suggestedName: String? = null,
            customizeDialog: ((DockerServiceConfigurationDialog<*>) -> Unit)? = null,
            beforeWrite: (() -> Unit)? = null,
            afterWrite: ((String) -> Unit)? = null,
        ) {
            val dialog = DockerServiceDialogWrapper(container, composeFile, customizeDialog)
            if (suggestedName != null) {
                dialog.setServiceName(suggestedName)
            }

            // invokeLater defers the modal dialog, so this method returns before the user answers
            // and callers cannot rely on the service existing afterwards.
            invokeLater {
                if (dialog.showAndGet()) {
                    val (serviceName, serviceModel) = dialog.getServiceModel()

                    val additionalServiceModel = dialog.getAddAdditionalService()

                    // beforeWrite and afterWrite run inside the same write command as the
                    // insertions, so their edits form one undoable step with them.
                    WriteCommandAction.runWriteCommandAction(composeFile.project) {
                        beforeWrite?.invoke()

                        // The offset is corrected inside the write command, after beforeWrite, so
                        // it is measured against the file as beforeWrite left it.
                        val fixedInsertOffset = fixInsertOffset(composeFile, insertOffset)
                        composeFile.addService(serviceName, serviceModel, fixedInsertOffset)

                        // The additional service is inserted at the same corrected offset as the
                        // main one.
                        if (additionalServiceModel != null) {
                            composeFile.addService(
                                additionalServiceModel.first,
                                additionalServiceModel.second,
                                fixedInsertOffset,
                            )
                        }

                        afterWrite?.invoke(serviceName)
                    }

                    // Runs outside the write command, and only when the dialog was confirmed.
                    ComposeSuggestionService.getInstance(composeFile.project)
                        .notifySuggestionsForService(serviceName, composeFile.psiFile)
                }
            }
        }

        /**
         * Uses the caret of whichever text editor is currently selected in the project; returns
         * null when the selected editor is not a text editor.
         */
        fun getInsertOffsetFromCaret(composeFile: ComposeFile): Int? {
            val editor =
                FileEditorManager.getInstance(composeFile.project).selectedEditor as? TextEditor ?: return null
            return editor.editor.caretModel.offset
        }

        // Keeps the offset on a service name; inside a service body, moves it to the end of that service.
        fun fixInsertOffset(composeFile: ComposeFile, offset: Int?): Int? {
            // A null offset passes through unchanged.
            if (offset == null) return null

            // An offset with no PSI element, such as one past the end of the file, yields null.
            val element = composeFile.psiFile.findElementAt(offset) ?: return null
            if (serviceNamePattern.accepts(element)) {
                return offset
            }

            // Climbs from the element toward the file until it reaches a service node. For
            // example, a caret inside a service's ports list climbs to that service and the method
            // returns its end offset; a caret outside any service reaches the PsiFile and yields
            // null.
            var parent: PsiElement? = element
            var tmpService: PsiElement? = null
            while (parent != null) {
                if (ComposePatterns.service.accepts(parent)) {
                    tmpService = parent
                    break
                } else if (parent is PsiFile) {
                    break
                }

                parent = parent.parent
            }

            if (tmpService == null) {
                return null
            }

            return tmpService.endOffset
        }
    }

    val key: String

    val info: Info

    /**
     * Matching tries the label, then the image name, then, recursively, the service that this one
     * extends.
     */
    fun matchesComposeService(serviceDescriptor: ComposeServiceDescriptor): Boolean {
        val serviceImage = serviceDescriptor.composeService.image

        return matchingLabel(serviceDescriptor) != null ||
                (serviceImage != null && matchesImageName(serviceImage)) ||
                matchingExtends(serviceDescriptor)
    }

    /**
     * Compares the "amplicode.image" label first with key, then with each key of
     * info.additionalKeys in order, and returns the first equal one. A missing label matches
     * nothing, so the result is null.
     */
    fun matchingLabel(serviceDescriptor: ComposeServiceDescriptor): String? {
        val key = key
        val additionalKeys = info.additionalKeys

        val serviceLabel = serviceDescriptor.composeService.labels["amplicode.image"]
        return if (key == serviceLabel) {
            key
        } else {
            additionalKeys.keys.firstOrNull { it == serviceLabel }
        }
    }

    fun matchingExtends(serviceDescriptor: ComposeServiceDescriptor): Boolean {
        // Resolves the extended service and runs the full matchesComposeService check on it; an
        // unresolved extends counts as no match.
        return serviceDescriptor.composeService.extends?.resolveService()?.let { matchesComposeService(it) } == true
    }

    fun matchesImageName(imageTag: String): Boolean {
        // Only the text before the first colon is compared, as an exact entry of imageNames:
        // "postgres:16" checks "postgres".
        return imageTag.split(':')[0] in imageNames
    }

    /**
     * With this empty default, matchesImageName is always false and imageRepositories returns
     * nothing unless an implementation overrides it.
     */
    val imageNames: List<String>
        get() = emptyList()

    fun imageRepositories(): List<RemoteImageRepository> {
        return imageNames.map { remoteImageRepository(it) }
    }

    /**
     * Delegates to the model overload, whose default null means that no health check is proposed.
     */
    fun defaultHealthCheck(serviceDescriptor: ComposeServiceDescriptor): ServiceHealthCheckModel.Mutable? {
        return defaultHealthCheck(serviceDescriptor.composeService)
    }

    fun defaultHealthCheck(model: ComposeServiceModel): ServiceHealthCheckModel.Mutable? {
        return null
    }

    /**
     * Turns the deprecated managementPortInfo into at most one port named "UI" that opens in a
     * browser. For example, (8080, "x") becomes PortInfo(8080, "UI"); the pair's second value is
     * not used.
     */
    fun knownPorts(serviceDescriptor: ComposeServiceDescriptor): List<PortInfo> {
        return managementPortInfo(serviceDescriptor)?.let {
            listOf(PortInfo(
                value = it.first,
                name = "UI",
                openInBrowser = true,
            ))
        } ?: emptyList()
    }

    @Deprecated("Use `knownPorts(serviceDescriptor)` instead", replaceWith = ReplaceWith("knownPorts(serviceDescriptor)"))
    fun managementPortInfo(serviceDescriptor: ComposeServiceDescriptor): Pair<Int, String>? {
        return null
    }

    fun knownVolumes(serviceDescriptor: ComposeServiceDescriptor): List<VolumeInfo> {
        return emptyList()
    }

    /**
     * The dialog is typed to TImage, so each implementation returns a dialog for its own image
     * type.
     */
    fun createConfigurationDialog(
        composeFile: ComposeFile
    ): DockerServiceConfigurationDialog<TImage>

    fun suggestEnvironmentVariables(serviceDescriptor: ComposeServiceDescriptor): List<String> {
        return emptyList()
    }

    /**
     * Adds getModel for images that build a typed model of type T from a service descriptor.
     */
    interface WithModel<T, TImage : DockerImageSupport.WithModel<T, TImage>> : DockerImageSupport<TImage> {
        fun getModel(serviceDescriptor: ComposeServiceDescriptor): T
    }

    /**
     * matchingLabel compares only the keys of additionalKeys with a service label; the map's
     * values are not read in this interface.
     */
    data class Info(
        val name: String,
        val icon: Icon?,
        val category: String,
        val aliases: List<String> = emptyList(),
        val aliasGroups: List<CompletionAliasGroup> = emptyList(),
        val additionalKeys: Map<String, String> = emptyMap(),
    )
}
