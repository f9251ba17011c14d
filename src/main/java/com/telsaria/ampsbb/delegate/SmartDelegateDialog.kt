/*
 * Runs a modal dialog that picks a source and a target delegate element, selects methods to
 * delegate, and previews the generated code. Two observable properties back the source and target
 * combo boxes. Changing either one rewrites the context side, reloads the opposite combo, rebuilds
 * the settings panels, and reloads methods in a non-blocking read action. Updates to the shared
 * dialog state call `modelUpdated`, which refreshes the panels and regenerates the preview in
 * preview mode. Validation runs the generator synchronously and enables OK only when every
 * generated finding is a warning.
 */
package com.telsaria.ampsbb.delegate

import com.telsaria.ampsbb.delegate.model.DelegateElement
import java.util.Comparator
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.delegate.model.DelegationMethodModel
import com.telsaria.ampsbb.delegate.model.StubDelegationMethodModel
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegateClass
import com.telsaria.ampsbb.delegate.ui.BrowseCandidatesWizard
import com.telsaria.ampsbb.delegate.ui.ComboboxWithBrowseAndCreateActions
import com.telsaria.ampsbb.delegate.ui.DelegateClassCombobox
import com.telsaria.ampsbb.delegate.ui.DelegateClassSettingsComponent
import com.telsaria.ampsbb.delegate.ui.SelectDelegateMethodPanel
import com.telsaria.ampsbb.delegate.ui.bindItem
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.util.SpringClassNameUtil
import com.intellij.ide.highlighter.JavaFileType
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.highlighter.EditorHighlighterFactory
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Disposer
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.concurrency.AppExecutorUtil
import com.intellij.util.ui.StartupUiUtil
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.Component
import java.awt.Dimension
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import javax.swing.JList
import javax.swing.ListSelectionModel

/**
 * With equal priority, a name that starts with the prefix comes first, then names sort
 * alphabetically. With different priority, -1 always leads; otherwise target lists sort ascending
 * and source lists descending. Example: for a target, priority 1 precedes 2; for a source, 2
 * precedes 1. With prefix `Order`, `OrderRepo` precedes `AccountRepo`.
 */
fun prefixClassComparator(isTarget: Boolean, prefix: String?) = Comparator<DelegateElement> { o1, o2 ->
    if (o1.elementGroup.priority == o2.elementGroup.priority) {
        if (prefix != null && o1.name.startsWith(prefix) && !o2.name.startsWith(prefix)) {
            -1
        } else if (prefix != null && o2.name.startsWith(prefix) && !o1.name.startsWith(prefix)) {
            1
        } else {
            o1.name.compareTo(o2.name)
        }
    } else {
        if (o1.elementGroup.priority == -1) {
            -1
        } else if (o2.elementGroup.priority == -1) {
            1
        } else
            if (isTarget) {
                o1.elementGroup.priority.compareTo(o2.elementGroup.priority)
            } else {
                o2.elementGroup.priority.compareTo(o1.elementGroup.priority)
            }
    }
}

/**
 * `hideMethodsTree` hides the method tree and uses a smaller dialog. `withPreview` controls the
 * preview group and whether its expanded state is saved. `withMethodParams` is handed to the
 * method panel.
 */
class SmartDelegateDialog(
    val context: DelegationContext,
    hideMethodsTree: Boolean = false,
    val dialogTitle: String = dialogTitle(context),
    private val withPreview: Boolean = true,
    withMethodParams: Boolean = true,
) : HDialogWrapper(context.project), Disposable {


    companion object {

        /**
         * Key under which the preview's expanded state is stored. It is read at construction and
         * written by `commit`.
         */
        private const val EXPAND_CODE_PREVIEW = "expand_code_preview"

        /**
         * The into-source title names the target and needs `context.target` set. The to-target
         * title names the source and needs `context.source` set.
         */
        private fun dialogTitle(context: DelegationContext) = when (context) {
            is DelegateIntoSourceContext -> SpringBundle.message("spring.delegate.into.source", context.target!!.element.name)
            is DelegateToTargetContext -> SpringBundle.message("spring.delegate.from.target", context.source!!.element.name)
            else -> SpringBundle.message("spring.delegate.method")
        }
    }

    val state = DelegateDialogState(context)
    private val editorFactory = EditorFactory.getInstance()
    private val delegationContextManager = DelegationContextManager.getInstance(context.project)
    private val log = Logger.getInstance(SmartDelegateDialog::class.java)
    private val propertyGraph = PropertyGraph()
    private val sourceDelegateClass = propertyGraph.property(context.source?.element)
    private val targetDelegateClass = propertyGraph.property(context.target?.element)
    /**
     * Declared after `targetDelegateClass` because `initPreview` reads that property to choose the
     * highlighter. Declaring it earlier would read an uninitialized property.
     */
    private val editor = initPreview()

    private var previewExpanded: Boolean = PropertiesComponent.getInstance().getBoolean(EXPAND_CODE_PREVIEW)

    /**
     * Offers only providers that accept the current target element's class as a source. The filter
     * runs each time candidates are loaded, so the target must be set by then.
     */
    private val sourceClassCombobox = createClassComboBox(context.source?.element, false) { it.isAcceptedAsSource(context.target!!.element.javaClass) }
    /**
     * Offers only providers that accept the current source provider's element class as a target.
     * With no source, it passes null.
     */
    private val targetClassCombobox = createClassComboBox(context.target?.element, true) { it.isAcceptedAsTarget(sourceProvider()?.delegateClass) }
    private val selectDelegateMethodPanel = SelectDelegateMethodPanel(state, withMethodParams)

    private var sourceSettingsPanel: DelegateClassSettingsComponent? = null

    private var targetSettingPanel: DelegateClassSettingsComponent? = null

    private val settingsPanel = BorderLayoutPanel()

    /**
     * The change listeners are attached before the first method load. Afterwards, every combo
     * selection rewrites the context and reloads the dependent state.
     */
    init {
        init()
        title = dialogTitle

        sourceDelegateClass.afterChange { onSourceDelegateChanged(it) }

        targetDelegateClass.afterChange { onTargetDelegateChanged(it) }

        // Only a preset source can be loaded up front. Otherwise methods load once the user picks
        // a source.
        if (context.source != null) {
            updateSourceMethodsToDelegate(true)
        }

        updateSettingsPanel()

        if (hideMethodsTree) {
            selectDelegateMethodPanel.hideMethodsTree()
            contentPane.preferredSize = Dimension(600, 700)
        } else {
            contentPane.preferredSize = Dimension(1100, 800)
        }

        registerCommitValueAction()
        // Every state update routes to `modelUpdated`. The dialog is passed as the subscription's
        // owner.
        state.subscribe(this) {
            modelUpdated(it)
        }
    }

    /**
     * Rebuilds both settings panels from the providers of the current context sides. A panel is
     * added only when its side is set and its provider returns one.
     */
    private fun updateSettingsPanel() {
        settingsPanel.removeAll()
        sourceSettingsPanel = sourceSettingsPanel()
        if (context.source != null) {
            sourceSettingsPanel?.let {
                settingsPanel.add(it.createComponent())
            }
        }

        targetSettingPanel = targetSettingPanel()
        if (context.target != null)
            targetSettingPanel?.let {
                settingsPanel.add(it.createComponent())
            }
    }

    private fun sourceSettingsPanel(): DelegateClassSettingsComponent? {
        return sourceProvider()?.settingsPanel(state, false)
    }

    /**
     * Looks up the provider by the runtime class of the source element. Returns null when there is
     * no source.
     */
    private fun sourceProvider(): SmartDelegationExtension? {
        return context.source?.let { SmartDelegationExtension.provider(it.element.javaClass) }
    }

    private fun targetSettingPanel(): DelegateClassSettingsComponent? {
        return targetProvider()?.settingsPanel(state, true)
    }

    private fun targetProvider(): SmartDelegationExtension? {
        return context.target?.let { SmartDelegationExtension.provider(it.element.javaClass) }
    }

    /**
     * Creates a read-only viewer on an empty document. Dark themes get the `Darcula` scheme and
     * others the default scheme. The scheme is wrapped in a bound delegate, and one extra line is
     * shown below the text.
     */
    private fun initPreview() = run {
        val colorsScheme = EditorColorsManager.getInstance().getScheme(if (StartupUiUtil.isDarkTheme) "Darcula" else EditorColorsScheme.getDefaultSchemeName())
        val editorDocument = editorFactory.createDocument("")

        val editor = editorFactory.createViewer(editorDocument) as EditorEx
        editor.colorsScheme = editor.createBoundColorSchemeDelegate(colorsScheme)
        editor.settings.additionalLinesCount = 1

        initPreviewHighlighter(editor)

        editor
    }

    /**
     * Document changes need a write action, so callers wrap this in `runWriteAction`.
     */
    private fun setPreview(text: String) {
        editor.document.setText(text)
    }

    /**
     * Highlights by the file type of the target PSI class. Falls back to Java when the target is
     * not a PSI class or has no file.
     */
    private fun initPreviewHighlighter(editor: EditorEx) {
        val targetFile = (targetDelegateClass.get() as? PsiDelegateClass)?.psiClass?.containingFile
        val fileType = targetFile?.fileType ?: JavaFileType.INSTANCE

        editor.highlighter = EditorHighlighterFactory.getInstance().createEditorHighlighter(fileType, editor.colorsScheme, editor.project)
    }

    /**
     * Clears the state, then fills methods and their models off the UI thread. Models come from
     * the target-side provider, or a stub model when there is none. A failure is logged, and the
     * UI refresh still runs. `ModalityState.any()` lets the callback run while this modal dialog
     * is open.
     */
    private fun updateSourceMethodsToDelegate(sourceRefreshed: Boolean) {
        val source = context.source?.element
        state.clear()

        if (source != null) {
            selectDelegateMethodPanel.tree.emptyText.text = SpringBundle.message("spring.delegate.loading.methods.list")
            val provider = SmartDelegationExtension.provider(source.javaClass)

            ReadAction.nonBlocking<Result<Unit>> {
                runCatching {
                    state.methods = provider?.delegateMethods(context) ?: listOf()
                    val targetProvider = SmartDelegationExtension.targetProvider(context)
                    state.models = state.methods.associateWith { m ->
                        targetProvider?.createDelegationMethodModel(context, m) ?: StubDelegationMethodModel(m)
                    }
                }.onFailure {
                    log.error("Unable to load methods for source ${source.name}", it)
                }
            }.finishOnUiThread(ModalityState.any()) {
                selectDelegateMethodPanel.tree.emptyText.text = ""
                selectDelegateMethodPanel.refreshMethodsTree()
                selectDelegateMethodPanel.refreshMethodPanel(sourceRefreshed)
                // Selection is read back only after the tree is rebuilt, so the state matches what
                // the panel shows.
                state.selectedModels = selectDelegateMethodPanel.selectedMethods()
            }.submit(AppExecutorUtil.getAppExecutorService())
        } else {
            selectDelegateMethodPanel.refreshMethodsTree()
            selectDelegateMethodPanel.refreshMethodPanel(sourceRefreshed)
        }
    }

    /**
     * Each combo is editable only if its context side was empty when the panel was built.
     */
    override fun createCenterPanel(): BorderLayoutPanel {
        val borderLayoutPanel = BorderLayoutPanel()


        with(borderLayoutPanel) {
            addToTop(panel {
                row(SpringBundle.title("spring.delegate.source")) {
                    cell(sourceClassCombobox)
                            .bindItem(sourceDelegateClass)
                            .enabled(context.source == null)
                            .align(AlignX.FILL)
                }

                row(SpringBundle.title("spring.delegate.target")) {
                    cell(targetClassCombobox)
                        .bindItem(targetDelegateClass)
                        .enabled(context.target == null)
                        .align(AlignX.FILL)
                }

                row {
                    cell(settingsPanel).align(AlignX.FILL)
                }
            })

            addToCenter(selectDelegateMethodPanel)

            if (withPreview) {
                addToBottom(panel {
                    // Starts collapsed or expanded from the saved setting. The listener keeps
                    // `previewExpanded` in step for `commit`.
                    collapsibleGroup(SpringBundle.message("spring.delegate.definition.preview"), false) {
                        row{
                            cell(createPreviewLayout()).align(AlignX.FILL)
                        }
                    }.apply {
                        expanded = previewExpanded
                        addExpandedListener { previewExpanded = it }
                    }
                })
            } else {
                previewExpanded = false
            }
        }

        return borderLayoutPanel
    }

    /**
     * A width of 0 lets the layout stretch the editor. The height is fixed at seven editor lines.
     */
    private fun createPreviewLayout() = BorderLayoutPanel().apply {
        maximumSize = Dimension(0, editor.lineHeight * 7)
        preferredSize = Dimension(0, editor.lineHeight * 7)
        addToCenter(editor.component)
    }

    /**
     * With a read-only value, the combo lists only that value, while browsing still uses the full
     * candidate loader. Loading starts immediately, and the loaded callback chooses the initial
     * selection.
     */
    private fun createClassComboBox(
        readOnlyValue: DelegateElement?,
        isTarget: Boolean,
        supports: (SmartDelegationExtension) -> Boolean
    ): ComboboxWithBrowseAndCreateActions<DelegateElement> {
        val loader = fun(searchInLibraries: Boolean): List<DelegateElement> = loadClassCandidates(isTarget, supports, searchInLibraries)

        val actualLoader = readOnlyValue?.let { { _: Boolean -> listOf(it) } } ?: loader
        val comboBox = DelegateClassCombobox(isTarget, actualLoader)
        comboBox.itemsLoaded = { result -> onCandidatesLoaded(readOnlyValue, comboBox, isTarget, result) }
        val wrapper = ComboboxWithBrowseAndCreateActions(comboBox)
        comboBox.load()

        wrapper.addBrowseAction { _, _ -> onBrowseCandidates(isTarget, loader, comboBox) }
        wrapper.addCreateAction { _, _ -> onCreateClass(wrapper, supports, isTarget, comboBox) }

        return wrapper
    }

    /**
     * Works only for combos built by `createClassComboBox`, whose child is a
     * `DelegateClassCombobox`.
     */
    fun load(comboBox: ComboboxWithBrowseAndCreateActions<DelegateElement>) {
        (comboBox.childComponent as DelegateClassCombobox).load()
    }

    /**
     * Shows the creators in a single-selection popup under `component`. The chosen creator builds
     * an element and passes it to `createClassAction`.
     */
    private fun createClassAction(component: Component, extensions: List<SmartDelegationExtension.DelegateElementCreator>, createClassAction: (DelegateElement) -> Unit) {
        JBPopupFactory.getInstance().createPopupChooserBuilder(extensions)
                .setRenderer(object : ColoredListCellRenderer<SmartDelegationExtension.DelegateElementCreator>() {

                    override fun customizeCellRenderer(list: JList<out SmartDelegationExtension.DelegateElementCreator>, value: SmartDelegationExtension.DelegateElementCreator?, index: Int, selected: Boolean, hasFocus: Boolean) {
                        value?.render(this)
                    }
                })
                .setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
                .setItemChosenCallback({ it.createElement(createClassAction) })
                .createPopup()
                .showUnderneathOf(component)
    }

    fun selectedMethods(): List<DelegationMethodModel> {
        return state.selectedModels
    }

    /**
     * Clears the preview when the selected method fails validation or nothing is selected.
     * Otherwise it generates in smart mode off the UI thread. `coalesceBy(this)` merges
     * overlapping requests from this dialog, so a cancelled run is expected and is not logged.
     * Failures yield no previews.
     */
    private fun updatePreview() {
        val selectedMethod = selectDelegateMethodPanel.selectedMethod
        val selectedMethods = selectedMethods()

        if (selectedMethod != null && !selectDelegateMethodPanel.isValidated ||
            selectedMethods.isEmpty()
        ) {
            runWriteAction { setPreview("") }
            return
        }

        ReadAction.nonBlocking<List<DelegateStep.Preview>> {
            runCatching {
                SmartDelegateGenerator.getInstance(project).delegate(context, selectedMethods(), true)
            }.onFailure { t ->
                if (t !is ProcessCanceledException) {
                    log.error("Unable to generate preview", t)
                }
            }.getOrElse { listOf() }
        }.inSmartMode(project).coalesceBy(this).finishOnUiThread(ModalityState.any()) { previews ->
            selectDelegateMethodPanel.showValidationInformation(previews)

            runWriteAction {
                // Scrolls to the last preview that belongs to the method highlighted in the tree.
                // If none matches, the view is not scrolled.
                val selectedMethodPreview = previews.lastOrNull {
                    it.methodModel == state.models[selectedMethod]
                }
                setPreview(buildPreviewEditorText(previews))
                selectedMethodPreview?.text?.let(::scrollToText)
            }

        }.submit(AppExecutorUtil.getAppExecutorService())
    }

    /**
     * Groups previews by their group in first-seen order, heads each named group with a `//group`
     * line, and joins texts with blank lines. Blank groups are dropped, and groups are separated
     * by a `...` line. Example: group `A` with texts t1 and t2, then a null group with t3, gives
     * `//A`, t1, blank line, t2, `...`, t3.
     */
    private fun buildPreviewEditorText(previews: List<DelegateStep.Preview>): String {
        return previews
            .groupBy { it.group }
            .map { (group, groupPreviews) ->
                (if (group != null) "//$group\n" else "") + groupPreviews.mapNotNull { it.text }.joinToString("\n\n")
            }
            .filter(String::isNotBlank)
            .joinToString("\n...\n")
    }

    private fun scrollToText(textToScroll: String) {
        val text = editor.document.text

        val verticalOffset = text.substringBefore(textToScroll).count { it == '\n' }
        editor.caretModel.removeSecondaryCarets()
        editor.caretModel.moveToLogicalPosition(LogicalPosition(verticalOffset + 1, 0))
        editor.scrollingModel.scrollToCaret(ScrollType.CENTER)
    }

    /**
     * Collects base validations, method-panel validations (only when a method is selected),
     * required source and target, and a non-empty selection. Any error disables OK and skips
     * generation. Otherwise the generator runs synchronously, and its findings decide OK and go to
     * the method panel, not into the returned list.
     */
    override fun doValidateAll(): List<ValidationInfo> {
        val validations = mutableListOf<ValidationInfo>()
        val baseValidations = super.doValidateAll()
        validations.addAll(baseValidations)

        if (selectDelegateMethodPanel.selectedMethod != null) {
            validations.addAll(selectDelegateMethodPanel.validateAll())
        }

        if (sourceDelegateClass.get() == null) {
            validations.add(
                ValidationInfo(
                    SpringBundle.message("spring.delegate.validate.required", SpringBundle.title("spring.delegate.source")),
                    sourceClassCombobox.myComboBox
                )
            )
        }

        if (targetDelegateClass.get() == null) {
            validations.add(
                ValidationInfo(
                    SpringBundle.message("spring.delegate.validate.required", SpringBundle.title("spring.delegate.target")),
                    targetClassCombobox.myComboBox
                )
            )
        }

        if (selectedMethods().isEmpty()) {
            validations.add(ValidationInfo(SpringBundle.message("spring.delegate.validate.noMethodsSelected")))
        }

        if (validations.any { !it.warning }) {
            okAction.isEnabled = false
            return validations
        }

        val delegationPreviews = ReadAction.nonBlocking<List<DelegateStep.Preview>> {
            SmartDelegateGenerator.getInstance(project).delegate(context, selectedMethods(), true)
        }.executeSynchronously()

        val validationResult = delegationPreviews.flatMap { it.validationInfo }
        okAction.isEnabled = validationResult.all { it.warning }
        selectDelegateMethodPanel.showValidationInformation(delegationPreviews)
        return validations
    }

    /**
     * The preview state is saved only when there is a preview and validation returns nothing.
     * `doValidateAll` also reruns generation and resets OK.
     */
    override fun commit() {
        if (withPreview && doValidateAll().isEmpty()) {
            PropertiesComponent.getInstance().setValue(EXPAND_CODE_PREVIEW, previewExpanded)
        }
    }

    /**
     * Returns early on a second call. It then disposes the child panels, releases the preview
     * editor, and disposes anything registered under this dialog.
     */
    override fun dispose() {
        if (isDisposed) return
        super.dispose()

        sourceSettingsPanel?.dispose()
        targetSettingPanel?.dispose()
        selectDelegateMethodPanel.dispose()
        EditorFactory.getInstance().releaseEditor(editor)
        Disposer.dispose(this)
    }

    /**
     * Enables OK optimistically; the next validation may disable it again. Validation is started
     * while no target is chosen so the required-target message appears.
     */
    fun modelUpdated(updatedModel: Any?) {
        sourceSettingsPanel?.onModelUpdated(updatedModel)
        targetSettingPanel?.onModelUpdated(updatedModel)
        selectDelegateMethodPanel.onModelUpdated(updatedModel)
        okAction.isEnabled = true

        if (withPreview) {
            updatePreview()
        }

        if (targetDelegateClass.get() == null) {
            initValidation()
        }
    }


    /**
     * Enter on the root pane triggers OK from anywhere in the dialog.
     */
    private fun registerCommitValueAction() {
        rootPane.addKeyListener(object : KeyAdapter() {

            override fun keyPressed(e: KeyEvent) {
                if (KeyEvent.VK_ENTER == e.keyCode) {
                    doOKAction()
                }
            }
        })
    }

    /**
     * Acts only when the selection differs from the context. The target combo is reloaded because
     * its provider filter depends on the source.
     */
    private fun onSourceDelegateChanged(element: DelegateElement?) {
        val sourceElement = context.source?.element
        if (sourceElement != element) {
            context.source = DelegateElementModel(sourceDelegateClass.get()!!)
            load(targetClassCombobox)
            updateSettingsPanel()
            updateSourceMethodsToDelegate(true)
        }
    }

    /**
     * A new target reloads the source combo, reloads methods without the source-refresh flag, and
     * switches the preview highlighter to the target's file type.
     */
    private fun onTargetDelegateChanged(element: DelegateElement?) {
        val targetElement = targetDelegateClass.get()
        if (context.target?.element != element) {
            context.target = DelegateElementModel(targetElement!!)
            load(sourceClassCombobox)
            updateSettingsPanel()
            updateSourceMethodsToDelegate(false)
            initPreviewHighlighter(editor)
        }
    }

    /**
     * Prefers names sharing a prefix with the opposite side's element. The current source and
     * target are excluded so neither is offered against itself.
     */
    private fun loadClassCandidates(isTarget: Boolean, supports: (SmartDelegationExtension) -> Boolean, searchInLibraries: Boolean): List<DelegateElement> {
        val preferredName = if (isTarget) context.source?.element?.name else context.target?.element?.name
        val prefixName = preferredName?.let { SpringClassNameUtil.getPrefixName(it) }
        return SmartDelegationExtension.providers()
            .filter(supports)
            .flatMap { it.loadCandidates(context, searchInLibraries, isTarget) }
            .filter { it != context.source?.element && it != context.target?.element }
            .sortedWith(prefixClassComparator(isTarget, prefixName))
    }

    /**
     * A read-only value always wins. Otherwise, only when nothing is selected, the order is: the
     * last target recorded for this context (targets only, and it must be a candidate), then the
     * opposite element's preferred name, then the first positive-priority candidate whose name
     * starts with the prefix.
     */
    private fun onCandidatesLoaded(readOnlyValue: DelegateElement?, comboBox: DelegateClassCombobox, isTarget: Boolean, candidates: List<DelegateElement>) {
        if (readOnlyValue != null)
            comboBox.setSelectedClass(readOnlyValue)
        else if (comboBox.selectedItem == null) {
            var itemToSelect: DelegateElement? = null

            if (isTarget) {
                val defaultTarget = delegationContextManager.getLastTargetDelegation(context)
                if (defaultTarget != null && candidates.contains(defaultTarget))
                    itemToSelect = defaultTarget
            }

            if (itemToSelect == null) {
                val preferableElement = if (isTarget) context.source?.element else context.target?.element
                preferableElement?.preferredToSelect()?.let { selectName ->
                    itemToSelect = candidates.firstOrNull { it.name == selectName }
                }

                if (itemToSelect == null) {
                    val prefixName = preferableElement?.name?.let { SpringClassNameUtil.getPrefixName(it) }
                    if (prefixName != null) {
                        itemToSelect = candidates.firstOrNull { it.elementGroup.priority > 0 && it.name.startsWith(prefixName) }
                    }

                }
            }

            itemToSelect?.let(comboBox::setSelectedClass)
        }
    }

    private fun onBrowseCandidates(
        isTarget: Boolean,
        loader: (Boolean) -> List<DelegateElement>,
        comboBox: DelegateClassCombobox
    ) {
        val caption = if (isTarget) SpringBundle.message("spring.delegate.dialog.source.caption") else SpringBundle.message("spring.delegate.dialog.target.caption")

        val browseDialog = BrowseCandidatesWizard(project, caption, !isTarget, loader)
        if (browseDialog.showAndGet()) {
            // Only the first selected candidate is used, and cancelling leaves the combo
            // unchanged.
            browseDialog.selectedCandidates.firstOrNull()?.let(comboBox::setSelectedClass)
        }
    }

    private fun onCreateClass(
        comboBox: ComboboxWithBrowseAndCreateActions<DelegateElement>,
        supports: (SmartDelegationExtension) -> Boolean,
        isTarget: Boolean,
        comboBoxModel: DelegateClassCombobox
    ) {
        // Gathers creators from every provider that passes the combo's filter. The popup opens
        // under the create button and selects the created element.
        val creators = SmartDelegationExtension.providers().filter(supports).flatMap { it.elementCreator(context, isTarget) }
        createClassAction(comboBox.myCreateButton, creators, comboBoxModel::setSelectedClass)
    }
}
