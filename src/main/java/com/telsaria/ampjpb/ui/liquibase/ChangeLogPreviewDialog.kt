/*
 * A modal dialog that previews generated Liquibase changes in a tree, lets the user edit settings
 * per node, and saves the result. The changeLogs map feeds a ChangeLogTree that the supplied
 * ChangeLogTreeBuilder fills, and selecting a node replaces the right-hand panel with a change
 * log, change set or change form. On OK, every change log node is validated and the user is asked
 * before appending to existing files, after which the dialog closes. saveToChangeLogs stores the
 * settings, writes each change log through the writer registered for its file type, and then adds
 * include tags. The file type of the first change log drives the warning label, the file extension
 * and the fallback type used by collectChangeSetSource.
 */
package com.telsaria.ampjpb.ui.liquibase

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampintellij.util.isValidPath
import com.telsaria.ampjpb.backend.persistenceunit.PersistenceUnitLoader
import com.telsaria.ampjpb.config.DatabaseMigrationConfig
import com.telsaria.ampjpb.config.LiquibaseChangesConfig
import com.telsaria.ampjpb.config.PersistenceUnit
import com.telsaria.ampjpb.config.PersistenceUnitConfig
import com.telsaria.ampjpb.help.JpaHelpConstants
import com.telsaria.ampjpb.liquibase.LiquibaseCreator
import com.telsaria.ampjpb.liquibase.runWithPluginClassLoader
import com.telsaria.ampjpb.liquibase.writer.ChangeLogWriterEP
import com.telsaria.ampjpb.liquibase.writer.ErrorChangeLogCreationResult
import com.telsaria.ampjpb.liquibase.writer.LiquibaseFileType
import com.telsaria.ampjpb.model.DataStore
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.propertyform.FormValueModel
import com.telsaria.ampjpb.ui.propertyform.JFormHelper
import com.telsaria.ampjpb.ui.propertyform.SimplePropertyForm
import com.telsaria.ampjpb.util.FileUtils
import com.telsaria.ampjpb.util.JpbVfsUtil
import com.telsaria.ampjpb.util.XmlHelper
import com.telsaria.ampjpb.util.swing.TextFieldWithAutoCompletionWithPopupButton
import com.intellij.icons.AllIcons
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiFile
import com.intellij.psi.xml.XmlTag
import com.intellij.ui.OnePixelSplitter
import com.intellij.ui.components.JBLabel
import com.intellij.util.PathUtil
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.tree.TreeUtil
import com.jetbrains.rd.util.firstOrNull
import liquibase.database.Database
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Container
import java.awt.Dimension
import java.io.File
import javax.swing.Action
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.SwingConstants
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreeCellRenderer
import javax.swing.tree.TreePath

/**
 * Shared default settings object; every dialog built without explicit settings refers to this same
 * instance.
 */
val defaultPreviewDialogSettings = PreviewDialogSettings()

/**
 * Only the tag of the first entry in changeLogs is read, both for property tags when saving and
 * for the change log preview panel.
 */
open class ChangeLogPreviewDialog(
    project: Project,
    protected val changeLogs: Map<DataStore?, XmlTag>,
    protected val persistenceUnitName: String?,
    val settings: PreviewDialogSettings = defaultPreviewDialogSettings,
    protected val treeRenderer: TreeCellRenderer? = null,
    protected val changeLogTreeBuilder: ChangeLogTreeBuilder,
    protected val toolbarActionsGroup: String,
    val isGenerateToSelectedEditor: Boolean = false,
    val database: Database? = null,
    val dbProperties: DbProperties? = null,
) : HDialogWrapper(project), DataProvider {

    // Right side of the splitter. Its contents are replaced on every tree selection, and
    // getComponentById searches it for form fields.
    private lateinit var rightPanel: JPanel
    // tree and warningLabel are assigned in createCenterPanel, which DialogWrapper.init() calls.
    // Members that read tree, such as fileType, need init() to have run first.
    lateinit var tree: ChangeLogTree
    // Created lazily by getTextEditor and disposed together with the dialog.
    lateinit var textEditor: PreviewTextEditor
    lateinit var warningLabel: JBLabel

    init {
        title = LiquibaseResourceBundle.message("changelog.preview")
        // init() builds the dialog content by calling createCenterPanel; from this point on, tree
        // and warningLabel are set.
        init()
        okAction.putValue(Action.NAME, LiquibaseResourceBundle.message("save"))
    }

    fun getProject(): Project = project

    override fun getHelpId(): String = JpaHelpConstants.PluginDoc.dbPreviewWindow

    // Returns the single editor of this dialog, creating it on first use with editorExt. Each call
    // replaces the editor text with the reformatted source, and a null source is passed on as null
    // text.
    fun getTextEditor(source: String?): PreviewTextEditor {
        if (!::textEditor.isInitialized) {
            textEditor = PreviewTextEditor.create(project, editorExt)
        }
        return textEditor.apply {
            setText(source?.let { reformatSource(it) })
        }
    }

    // Subclasses can change the editor language and the reformatting together; both default to
    // XML.
    open val editorExt: String
        get() = "xml"

    open fun reformatSource(source: String): String =
        XmlHelper.reformatXmlSource(project, source)

    override fun dispose() {
        super.dispose()
        // The text editor exists only if some panel asked for it, so it is disposed only in that
        // case.
        if (::textEditor.isInitialized)
            textEditor.dispose()
    }

    override fun getPreferredFocusedComponent(): JComponent =
        getComponentById("fileName") ?: tree

    override fun createCenterPanel(): JComponent {
        tree = createTree()

        // Read once here. fileType comes from the first change log node, so it needs the tree
        // created on the line above.
        val changeLogFileType = fileType
        warningLabel = JBLabel(getLabelText(changeLogFileType), AllIcons.General.Warning, SwingConstants.CENTER).apply {
            // The label is shown only for a chosen non-XML file type, because the preview is
            // always rendered as XML.
            isVisible = changeLogFileType != null && changeLogFileType != LiquibaseFileType.XML
        }

        // Registers this dialog as the data provider for the tree, so that tree actions can read
        // the values behind CHANGE_LOG_TREE_KEY and GENERATE_TO_SELECTED_EDITOR_KEY.
        DataManager.registerDataProvider(tree, this)
        tree.persistenceUnitName = persistenceUnitName

        // The splitter key includes the runtime class name, so each subclass keeps its own stored
        // proportion. The value 0.4 gives the tree 40% of the width by default.
        val splitter = OnePixelSplitter(false, "${javaClass.simpleName}.splitter", 0.4f)
        // createDecoratorPanel also runs initTree, which builds the nodes; the expand and
        // first-node selection below depend on that.
        splitter.firstComponent = tree.createDecoratorPanel()

        rightPanel = JPanel(BorderLayout()).apply {
            border = JBUI.Borders.emptyLeft(JBUI.scale(6))
        }
        splitter.secondComponent = rightPanel

        TreeUtil.expandAll(tree)
        // Each selection rebuilds the right panel from scratch. A node type with no panel, or an
        // empty selection, leaves the panel empty.
        tree.addTreeSelectionListener {
            val selectionPath = tree.selectionPath

            rightPanel.removeAll()

            if (selectionPath != null) {
                val selectedNode = selectionPath.lastPathComponent as DefaultMutableTreeNode
                val form = createNodeDetailsPanel(selectedNode)

                if (form != null) {
                    rightPanel.add(form, BorderLayout.CENTER)
                }
            }

            // Revalidation and repainting are needed after removeAll and add, otherwise the old
            // form stays visible.
            rightPanel.revalidate()
            rightPanel.repaint()
        }

        // Selecting the first node fires the listener above, so a form is already shown when the
        // dialog opens.
        TreeUtil.selectFirstNode(tree)

        val mainPanel = JPanel(BorderLayout()).apply {
            minimumSize = Dimension(400, 200)
            preferredSize = Dimension(900, 600)
        }
        mainPanel.add(splitter, BorderLayout.CENTER)

        return mainPanel
    }

    // Builds a text field whose completion list holds the non-null items, and binds it to
    // valueModel so that edits are committed through triggerCommit.
    fun createAutoCompletionField(items: Collection<String?>, valueModel: FormValueModel, triggerCommit: Runnable): JComponent {
        val field = TextFieldWithAutoCompletionWithPopupButton(project).apply {
            setAutoCompletionItems(items.filterNotNull())
        }
        JFormHelper.bindAndInit(field.field, valueModel, triggerCommit)
        return field
    }

    override fun createActions() = arrayOf(okAction, cancelAction, helpAction)

    // Changes the user moved under the ignored node are recorded as excluded in the project
    // config, skipping tag names that are already disabled. Then the include path and the main
    // file type are persisted.
    protected open fun saveSettings() {
        val config = LiquibaseChangesConfig.getInstance(project)
        // Only direct children of the ignored node are examined. A change set dropped there is
        // flattened into its changes by MyTreeModel.insertNodeInto, so those changes appear here
        // as direct children.
        tree.ignoredNode.getChildrenNodeByUserObjectType(ChangeModel::class.java)
            .asSequence()
            .map { it.userObject }
            .filterIsInstance<ChangeModel>()
            .filter { config.isChangeEnabled(it.tagName) }
            .mapNotNull { it.xmlTag }
            .forEach { config.excludeChange(it) }

        savePersistenceUnitIncludeChangeLog()

        fileType?.let {
            val dbMigrationConfig = DatabaseMigrationConfig.getInstance(project)
            dbMigrationConfig.state.liquibaseFileType = it
        }
    }

    // Stores the main change log's include path as the persistence unit's default include file.
    // Nothing happens without a unit name, a main change log and a non-blank path.
    private fun savePersistenceUnitIncludeChangeLog() {
        if (persistenceUnitName == null) {
            return
        }

        val mainChangeLogModel = tree.rootNode
            .getChildrenNodeByUserObjectType(ChangeLogModel::class.java)
            .firstOrNull()?.userObject
            ?.let { it as? ChangeLogModel }
            ?: return

        mainChangeLogModel.includeChangeLogPath?.let {
            // ifBlank turns an empty or whitespace-only path into null, so the let block exits
            // without touching the unit.
            val defaultIncludeChangeLogFile = it.ifBlank { null } ?: return@let

            val persistenceUnit = getPersistenceUnit(persistenceUnitName)

            persistenceUnit?.defaultIncludeChangeLogFile = defaultIncludeChangeLogFile
        }
    }

    private fun getLabelText(liquibaseFileType: LiquibaseFileType?) =
        "XML format is shown for preview purposes only. ${liquibaseFileType?.fileExtensions?.first()?.uppercase()} file will be generated."

    // Looks the unit up by name. For the name "Default" with no stored entry, the loader's default
    // unit is added to the config and returned, so later lookups by that name find it.
    private fun getPersistenceUnit(puName: String?): PersistenceUnit? {
        val unitConfig = PersistenceUnitConfig.getInstance(project)
        val persistenceUnit = unitConfig.findByName(puName)
        if (persistenceUnit == null && "Default" == puName) {
            val defaultPersistenceUnit = PersistenceUnitLoader.getInstance(project).getDefaultPersistenceUnit() ?: return null
            unitConfig.persistenceUnits.add(defaultPersistenceUnit)
            return defaultPersistenceUnit
        }
        return persistenceUnit
    }

    // Applies the new type to every change log except the first, whose model is not changed here,
    // and updates the warning label to match.
    fun updateFileType(newType: LiquibaseFileType) {
        val changeLogs = tree.rootNode
            .getChildrenNodeByUserObjectType(ChangeLogModel::class.java)
            .map { it.userObject as ChangeLogModel }

        // For example, with three change logs the entries at indexes 1 and 2 receive the new type.
        if (changeLogs.size > 1) {
            changeLogs.subList(1, changeLogs.size)
                .forEach { it.fileType = newType }
        }

        warningLabel.text = getLabelText(newType)
        warningLabel.isVisible = newType != LiquibaseFileType.XML
    }

    // Writes every change log node through the writer registered for its file type and returns the
    // files that were created. Settings are saved first, so exclusions reflect the current ignored
    // node.
    fun saveToChangeLogs(): List<PsiFile> {
        saveSettings()

        // Without any change log tag there is nothing to write. This tag's property tags are
        // passed to the writer of every change log.
        val changeLogTag = changeLogs.firstOrNull()?.value ?: return emptyList()

        val changeLogNodes =
            tree.rootNode.getChildrenNodeByUserObjectType(ChangeLogModel::class.java)
        val propertyTags = changeLogTag.findSubTags("property").toList()

        // Writers run inside runWithPluginClassLoader. If a change log has no file type, the
        // labeled return makes the whole block yield null, and the method returns an empty list
        // without adding include tags.
        val createInfoList = runWithPluginClassLoader {
            changeLogNodes.map { changeLogNode ->
                val changeLogModel = changeLogNode.userObject as ChangeLogModel
                val fileType = changeLogModel.fileType ?: return@runWithPluginClassLoader null
                ChangeLogWriterEP.getInstance(project, fileType)
                    .let {
                        it.writeChangeLogIntoFile(
                            changeLogModel,
                            it.getSourceFromTree(changeLogNode),
                            LiquibaseCreator.ObjectQuotingStrategy.QUOTE_ONLY_RESERVED_WORDS,
                            propertyTags,
                            database
                        )
                    }
            }.filter { it !is ErrorChangeLogCreationResult }
        } ?: return emptyList()

        val includeInfos = createInfoList.mapNotNull { it.includeInfo }

        writeIncludeChangeLogs(includeInfos)

        val lastCreationInfo = createInfoList.lastOrNull()

        // Opens the last written file without requesting focus.
        lastCreationInfo?.file?.navigate(false)

        return createInfoList.mapNotNull { it.file }
    }

    // Subclasses can supply their own tree; a null treeRenderer falls back to
    // DefaultChangeLogTreeCellRender.
    open fun createTree(): ChangeLogTree {
        return ChangeLogTree(project, changeLogs, settings, toolbarActionsGroup, changeLogTreeBuilder, disposable).apply {
            cellRenderer = treeRenderer ?: DefaultChangeLogTreeCellRender()
        }
    }

    // Maps the selected node's user object to its detail panel. The root and ignored nodes, whose
    // user objects are strings, get no panel.
    open fun createNodeDetailsPanel(selectedNode: DefaultMutableTreeNode): JComponent? {
        return when (selectedNode.userObject) {
            is ChangeLogModel -> ChangeLogPanel(this, selectedNode, changeLogs.firstOrNull()?.value)
            is ChangeSetModel -> ChangeSetPanel(this, selectedNode)
            is ChangeModel -> LiquibaseChangePanel(this, selectedNode)
            else -> null
        }
    }

    // Adds include entries to the main change logs inside one undoable write command named for
    // this step. The writer is chosen from the main change log's file extension. The same map is
    // passed to every writer call, so anything recorded for one include is visible to the next.
    private fun writeIncludeChangeLogs(includeChangeLogs: List<IncludeInfo>) {
        // folder includes are written first
        val sortedChangeLogs = includeChangeLogs.sortedBy { !it.includeAsFolder }
        val mainChangeLogToDirMap = mutableMapOf<String, MutableSet<com.intellij.psi.PsiDirectory>>()

        WriteCommandAction.writeCommandAction(project)
            .withName("Add Include Changelog Tags")
            .run<Throwable> {
                sortedChangeLogs.forEach { includeInfo ->
                    val changeLogName = includeInfo.mainChangeLog.name
                    // For example, a name like changelog.yaml gives yaml, and a name without a dot
                    // gives the whole name.
                    val changeLogFileExtension = changeLogName.substringAfterLast(".")

                    val includeChangeLogTagAdder =
                        ChangeLogWriterEP.getInstance(project, changeLogFileExtension)

                    includeChangeLogTagAdder.addIncludeChangeLog(includeInfo, mainChangeLogToDirMap)
                }
            }
    }

    // Stops at the first invalid change log node; errorField has already selected that node and
    // scheduled focus on its field.
    private fun validateTreeNodes(): Boolean {
        val changeLogNodes =
            tree.rootNode.getChildrenNodeByUserObjectType(ChangeLogModel::class.java)

        changeLogNodes.forEach { changeLogNode ->
            val isValid = validateChangeLogNode(changeLogNode)
            if (!isValid) {
                return false
            }
        }

        return true
    }

    // Directory and file checks apply only to save types other than clipboard and database
    // console; those two go straight to specificValidateChangeLogNode. The checks run in this
    // order: blank directory, invalid path, blank file name, invalid file name, then a directory
    // outside any source root.
    protected open fun validateChangeLogNode(changeLogNode: DefaultMutableTreeNode): Boolean {
        val changeLogModel = changeLogNode.userObject as ChangeLogModel

        if (changeLogModel.saveType !in listOf(ChangeLogModel.SaveType.Clipboard, ChangeLogModel.SaveType.DatabaseConsole)) {
            val changeLogDir = changeLogModel.getDirectoryAbsolutePath(project)

            if (changeLogDir.isBlank()) {
                val errorMsg = changeLogDirRequiredMsg(changeLogModel)
                return errorField(changeLogNode, errorMsg, "directory")
            }
            // The raw directory value is checked here, not the absolute path computed above.
            if (!File(changeLogModel.directory).isValidPath()) {
                return errorField(changeLogNode, MainResourceBundle.message("Validation.directory.path"), "directory")
            }
            if (changeLogModel.fileName.isBlank()) {
                val errorMsg = changeLogNameRequiredMsg(changeLogDir)
                return errorField(changeLogNode, errorMsg, "fileName")
            }
            if (!PathUtil.isValidFileName(changeLogModel.fileName)) {
                return errorField(changeLogNode, MainResourceBundle.message("Validation.file.name"), "fileName")
            }
            // This error is raised only when the save type produces a message, generation is not
            // into the selected editor, and no source root contains the directory.
            val errorMsg = changeLogOutsideMsg(changeLogModel, changeLogDir)
            if (errorMsg != null
                && !isGenerateToSelectedEditor
                && JpbVfsUtil.findSourceRoot(changeLogDir, project, true) == null
            ) {
                return errorField(changeLogNode, errorMsg, "directory")
            }
        }
        return specificValidateChangeLogNode(changeLogNode)
    }

    // By default each direct change set of the log needs a non-blank id and author. The first gap
    // found is reported and ends validation.
    protected open fun specificValidateChangeLogNode(changeLogNode: DefaultMutableTreeNode): Boolean {
        val changeLogModel = changeLogNode.userObject as ChangeLogModel
        val changeSetNodes =
            changeLogNode.getChildrenNodeByUserObjectType(ChangeSetModel::class.java)

        changeSetNodes.forEach { changeSetNode ->
            val changeSetModel = changeSetNode.userObject as ChangeSetModel

            if (changeSetModel.id.isBlank()) {
                val errorMsg = LiquibaseResourceBundle.message("change.set.field.is.required", "Id", changeLogModel.fileName)
                return errorField(changeSetNode, errorMsg, "id")
            }
            if (changeSetModel.author.isBlank()) {
                // For a blank id, the message names the change log's file name; for a blank
                // author, it names the change set's id.
                val errorMsg = LiquibaseResourceBundle.message("change.set.field.is.required", "Author", changeSetModel.id)
                return errorField(changeSetNode, errorMsg, "author")
            }
        }

        return true
    }

    // Only File saves get a message for a directory outside the source roots; null turns that
    // check off for other save types.
    protected open fun changeLogOutsideMsg(changeLogModel: ChangeLogModel, changeLogDir: String): String? {
        return if (changeLogModel.saveType == ChangeLogModel.SaveType.File)
            LiquibaseResourceBundle.message("change.log.dir.outside.root", changeLogDir) else null
    }

    protected open fun changeLogNameRequiredMsg(changeLogDir: String): String =
        LiquibaseResourceBundle.message("change.log.field.is.required", "File name", changeLogDir)

    protected open fun changeLogDirRequiredMsg(changeLogModel: ChangeLogModel): String =
        LiquibaseResourceBundle.message("change.log.field.is.required", "Directory", changeLogModel.fileName)

    // Shows the error and selects the offending node, which makes the selection listener rebuild
    // the form, then focuses the field. It always returns false, so validators can return its
    // result directly.
    protected fun errorField(
        changeLogNode: DefaultMutableTreeNode,
        errorMsg: String,
        propertyId: String
    ): Boolean {
        setErrorText(errorMsg)
        tree.selectionPath = TreePath(changeLogNode.path)
        // Focus is requested on a later pass of the event queue, after the selection change and
        // the form rebuild have been processed.
        ApplicationManager.getApplication().invokeLater {
            val component = getComponentById(propertyId)
            component?.requestFocus()
        }
        return false
    }

    // Finds the field for a property id in the form currently shown in the right panel; the result
    // is null when no form is shown or the form returns no field for that id.
    private fun getComponentById(propertyId: String): JComponent? {
        return getCurrentSimplePanel(rightPanel.components)
            ?.getField(propertyId)
    }

    // A depth-first search that returns the first SimplePropertyForm among the components or any
    // of their descendants.
    private fun getCurrentSimplePanel(components: Array<Component>): SimplePropertyForm<*>? {
        components.forEach { component ->
            if (component is SimplePropertyForm<*>)
                return component
            else if (component is Container) {
                val result = getCurrentSimplePanel(component.components)
                if (result != null)
                    return result
            }
        }
        return null
    }

    override fun doOKAction() {
        // Does nothing while the OK action is disabled.
        if (!okAction.isEnabled) return

        if (!validateTreeNodes()) {
            return
        }

        if (!isGenerateToSelectedEditor) {
            // Only change logs that have at least one change anywhere beneath them are checked for
            // existing files.
            val changeLogNodes = tree.rootNode.getChildrenNodeByUserObjectType(ChangeLogModel::class.java)

            val existChangeLogFiles = changeLogNodes
                .filter {
                    it.getChildrenNodeByUserObjectType(ChangeModel::class.java, true).isNotEmpty()
                }
                .mapNotNull { changeLogNode ->
                    val changeLogModel = changeLogNode.userObject as ChangeLogModel

                    if (changeLogModel.saveType in listOf(ChangeLogModel.SaveType.Clipboard, ChangeLogModel.SaveType.DatabaseConsole)) {
                        return@mapNotNull null
                    } else {
                        val fileDir = changeLogModel.getDirectoryAbsolutePath(project)
                        // getOrCreateDir may create the directory during this check; when it
                        // returns null, the log is skipped.
                        val dir = FileUtils.getOrCreateDir(fileDir, project) ?: return@mapNotNull null
                        val fileName = getFileNameWithExt(changeLogModel.fileName)

                        dir.findFile(fileName)
                    }
                }

            if (existChangeLogFiles.isNotEmpty()) {
                val message = LiquibaseResourceBundle.message(
                    "db.change.log.files.already.exists",
                    existChangeLogFiles.joinToString("\n") { "<li>${it.virtualFile.path}</li>" }
                )

                // Answering No leaves the dialog open so the user can change the names; any other
                // answer goes on to close it.
                val answer = Messages.showYesNoDialog(message, LiquibaseResourceBundle.message("append.changes"), Messages.getQuestionIcon())

                if (answer == Messages.NO)
                    return
            }
        }

        close(DialogWrapper.OK_EXIT_CODE)
    }

    // Appends the current extension unless the name already ends with it. For example, with
    // fileExt yaml, "schema" becomes "schema.yaml" and "schema.yaml" stays as it is.
    protected fun getFileNameWithExt(fileName: String): String {
        return if (!StringUtil.endsWith(fileName, ".${fileExt}"))
            "${fileName}.$fileExt"
        else
            fileName
    }

    // Uses the first extension of the main change log's file type, and falls back to xml.
    protected open val fileExt: String
        get() = fileType?.fileExtensions?.first() ?: "xml"

    // The file type of the first change log under the root, which the dialog treats as the main
    // one. It is null when there is no change log or that log has no type.
    protected val fileType: LiquibaseFileType?
        get() = tree.rootNode
            .getChildrenNodeByUserObjectType(ChangeLogModel::class.java).firstOrNull()
            ?.userObject
            ?.let { it as? ChangeLogModel }
            ?.fileType

    // An explicit file type takes precedence over the main change log's type; with neither, the
    // result is null. ChangeLogPanel passes XML so that previews stay in XML.
    fun collectChangeSetSource(node: DefaultMutableTreeNode, fileType: LiquibaseFileType? = null): String? {
        val fType = fileType ?: this.fileType ?: return null
        val liquibaseChangeLogWriter = ChangeLogWriterEP.getInstance(project, fType)
        return liquibaseChangeLogWriter.collectChangeSetSource(node)
    }

    // Answers data requests from tree actions: the tree for CHANGE_LOG_TREE_KEY, the
    // generate-to-editor flag for its key, and null for anything else.
    override fun getData(dataId: String): Any? {
        if (CHANGE_LOG_TREE_KEY.`is`(dataId))
            return tree
        if (GENERATE_TO_SELECTED_EDITOR_KEY.`is`(dataId))
            return isGenerateToSelectedEditor
        return null
    }

    // A fixed key under which the platform stores this dialog's size and position; subclasses
    // share it unless they override it.
    override fun getDimensionServiceKey() = "com.telsaria.ampjpb.ui.liquibase.ChangeLogPreviewDialog"

    override fun getConfigurableName() = "Diff Changes"

    companion object {
        val CHANGE_LOG_TREE_KEY = DataKey.create<ChangeLogTree>("changeLogTree")
        val GENERATE_TO_SELECTED_EDITOR_KEY = DataKey.create<Boolean>("generateToSelectedEditor")
    }
}
