/*
 * Provides a form field for picking a Java class. It combines a Java-aware text editor, an
 * ellipsis button that opens a tree class chooser, and a drop-down arrow (also opened with
 * Shift+Enter) that shows a grouped popup of candidate classes. The chosen class exists only as
 * the fully-qualified name in the editor text: pojoPsiClass and pojoBean resolve that text again
 * on every read, and every document change fires the registered item listeners. Completion in the
 * editor and the tree chooser both use one visibility rule, isVisiblePojoClass, and subclasses can
 * replace it along with the help tooltip, the candidate groups and extra chooser tabs.
 */
package com.telsaria.ampjpb.pojo

import com.telsaria.ampintellij.util.ClassFinder
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.ActionUtils
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.JpbUiUtil
import com.telsaria.ampjpb.util.isNavigationElementWritable
import com.telsaria.ampjpb.util.module
import com.intellij.codeInsight.navigation.PsiTargetNavigator
import com.intellij.execution.configuration.BrowseModuleValueActionListener
import com.intellij.execution.ui.ClassBrowser
import com.intellij.icons.AllIcons
import com.intellij.ide.highlighter.JavaFileType
import com.intellij.ide.util.ClassFilter
import com.intellij.ide.util.TreeClassChooser
import com.intellij.ide.util.TreeJavaClassChooserDialog
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComponentWithBrowseButton
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.FixedSizeButton
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Iconable
import com.intellij.openapi.util.Ref
import com.intellij.psi.JavaCodeFragment.VisibilityChecker
import com.intellij.psi.JavaCodeFragmentFactory
import com.intellij.psi.JavaDirectoryService
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.ClassUtil
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.EditorTextField
import com.intellij.ui.ExtendableEditorSupport
import com.intellij.ui.FileColorManager
import com.intellij.ui.SeparatorWithText
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.TextAccessor
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.fields.ExtendableTextComponent
import com.intellij.ui.dsl.builder.DslComponentProperty
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.components.BorderLayoutPanel
import com.jetbrains.rd.util.first
import java.awt.Component
import java.awt.Dimension
import java.awt.event.ActionEvent
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.KeyStroke
import javax.swing.ListSelectionModel

open class PojoBeanField(
        val project: Project,
        val directory: PsiDirectory? = null
) : BorderLayoutPanel(), TextAccessor {
    /**
     * The per-project decorator supplies the default help tooltip and the candidate groups for the
     * popup.
     */
    private val pojoBeanDecorator = PojoBeanDecorator.getInstance(project)
    /**
     * A copy-on-write list lets a listener be added while documentChanged is iterating over the
     * list.
     */
    private val itemListeners = ContainerUtil.createLockFreeCopyOnWriteList<() -> Unit>()

    /**
     * Marks anything that is not a class, or a class rejected by isVisiblePojoClass, as
     * NOT_VISIBLE, which hides it from completion in the editor. MyClassBrowser's filter reuses
     * this checker, so the tree chooser accepts the same classes.
     */
    open val visibilityChecker: VisibilityChecker = VisibilityChecker { declaration, _ ->
        if (declaration is PsiClass && isVisiblePojoClass(declaration)) {
            VisibilityChecker.Visibility.VISIBLE
        } else {
            VisibilityChecker.Visibility.NOT_VISIBLE
        }
    }

    /**
     * Declared after visibilityChecker because createClassEditorField attaches that checker while
     * the field is being built.
     */
    val editorTextField = createClassEditorField(directory)

    private val classBrowseBtn = FixedSizeButton(editorTextField).apply {
        icon = AllIcons.General.Ellipsis
        toolTipText = EntityResourceBundle.message("choose.class")
        addActionListener { showClassBrowseDialog() }
    }

    protected val buttonsPanel = BorderLayoutPanel().apply {
        addToCenter(classBrowseBtn)
        border = JBUI.Borders.empty()
    }

    protected val mainPanel = BorderLayoutPanel().apply {
        addToCenter(editorTextField)
        addToRight(buttonsPanel)
        border = JBUI.Borders.empty()
    }

    /**
     * Set by the editor settings provider once the editor exists, and stays null until then.
     * isShowing reads its height.
     */
    private var dropDownLabel: JLabel? = null

    init {
        // Tells the Kotlin UI DSL to treat the inner editor, rather than this wrapper panel, as
        // the interactive component.
        putClientProperty(DslComponentProperty.INTERACTIVE_COMPONENT, editorTextField)
        // Every text change fires all listeners with no arguments, including changes from setText,
        // setPojoBean and a popup pick, so listeners must read the text themselves.
        editorTextField.document.addDocumentListener(object : DocumentListener {
            override fun documentChanged(event: DocumentEvent) {
                itemListeners.forEach { it.invoke() }
            }
        })
        addToCenter(mainPanel)
        // The small help label is added below the field only when a tooltip string is provided.
        getFieldHelpTooltip()?.let {
            val helpLabel = JBLabel(it, UIUtil.ComponentStyle.SMALL, UIUtil.FontColor.BRIGHTER).apply {
                border = JBUI.Borders.emptyLeft(10)
            }
            addToBottom(helpLabel)
        }
        border = JBUI.Borders.empty()
    }

    constructor(directory: PsiDirectory) : this(directory.project, directory)

    /**
     * By default a class is offered only if PojoBeanUtils.isPojo accepts it.
     */
    protected open fun isVisiblePojoClass(declaration: PsiClass) = PojoBeanUtils.isPojo(declaration)

    private fun showClassBrowseDialog() {
        // A new browser is built on each click, so its search scope reflects the current
        // directory.
        MyClassBrowser().actionPerformed(null)
    }

    protected open fun getFieldHelpTooltip(): String? {
        return pojoBeanDecorator.fieldHelpTooltip
    }

    /**
     * Enabled state is pushed down to the editor and the button. The drop-down arrow checks
     * field.isEnabled on its own.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        editorTextField.isEnabled = enabled
        classBrowseBtn.isEnabled = enabled
    }

    /**
     * A null name clears the field.
     */
    fun setPojoBean(fqn: String?) {
        editorTextField.text = fqn ?: ""
    }

    /**
     * Resolved again on each access, so it is null whenever the text is blank or names no class
     * that can be found.
     */
    val pojoBean: PojoBean?
        get() {
            val pojoPsiClass = this.pojoPsiClass
            return if (pojoPsiClass != null) PojoBeanFactory.getBean(pojoPsiClass) else null
        }

    val pojoPsiClass: PsiClass?
        get() {
            val classFqn = editorTextField.text
            if (classFqn.isBlank())
                return null
            // Looks the class up in the whole project plus libraries. This can be wider than the
            // package scope MyClassBrowser searches.
            return ClassFinder.findClass(project, classFqn, GlobalSearchScope.allScope(project))
        }

    override fun getText() = editorTextField.text

    override fun setText(text: String?) {
        editorTextField.text = text ?: ""
    }

    fun addItemListener(listener: () -> Unit) {
        itemListeners.add(listener)
    }

    protected open fun createClassEditorField(directory: PsiDirectory?): EditorTextField {
        // In the default project the field is a plain text editor, with no Java completion, no
        // drop-down arrow and no Shift+Enter shortcut.
        if (project.isDefault) {
            return EditorTextField()
        }
        // pkg is null when there is no directory or the directory maps to no package, and the
        // fragment then gets no package context.
        val pkg = directory?.let { JavaDirectoryService.getInstance().getPackage(it) }
        val factory = JavaCodeFragmentFactory.getInstance(project)
        val fragment = factory.createReferenceCodeFragment("", pkg, true, true)
        fragment.setVisibilityChecker(visibilityChecker)
        // The editor is backed by the fragment's own document, so what the user types is parsed as
        // a Java reference and gets class completion.
        val document = PsiDocumentManager.getInstance(project).getDocument(fragment)
        return EditorTextField(document, project, JavaFileType.INSTANCE).also {
            customizeEditor(it)
        }
    }

    protected open fun customizeEditor(field: EditorTextField) {
        // One listener serves both the arrow icon and the Shift+Enter shortcut.
        val pojoChooserActionListener = createPojoChooserActionListener()
        pojoChooserActionListener.setTextAccessor(field)
        field.addSettingsProvider { editor: EditorEx ->
            val extension = ExtendableTextComponent.Extension.create(AllIcons.General.ArrowDown, AllIcons.General.ArrowDown, ComponentWithBrowseButton.getTooltip()) {
                // The extension icon still receives clicks while the field is disabled, so this
                // check keeps the popup closed in that state.
                if (field.isEnabled) {
                    pojoChooserActionListener.actionPerformed(null)
                }
            }
            // The label is kept so isShowing can check whether it was laid out.
            dropDownLabel = ExtendableEditorSupport.setupExtension(editor, field.background, extension)
        }
        ActionUtils.addShortcutToNotifyListeners(
            field,
            arrayOf(pojoChooserActionListener),
            KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK)
        )
    }

    /**
     * Written as an extension on the dialog so an override can reach the dialog while building its
     * tabs. The default adds no tabs.
     */
    protected open fun TreeJavaClassChooserDialog.getClassChooserDialogAdditionalTabs() = emptyList<Pair<String, JComponent>>()

    protected open fun getPojoCandidateGroups(): Map<String, List<PsiClass>> {
        // With a module, the search covers it with its dependencies and libraries but not test
        // sources (false). Without a directory or module, the whole project scope is searched.
        val currentModule = directory?.module()
        val searchScope = currentModule?.getModuleWithDependenciesAndLibrariesScope(false)
                ?: GlobalSearchScope.allScope(project)
        return pojoBeanDecorator.getPojoCandidateGroups(currentModule, searchScope)
    }

    private fun createPojoChooserActionListener(): BrowseModuleValueActionListener<*> {
        return object : BrowseModuleValueActionListener<EditorTextField>(project) {
            override fun getText() = this@PojoBeanField.editorTextField.text

            override fun actionPerformed(e: ActionEvent?) {
                val pojoCandidates = this@PojoBeanField.getPojoCandidateGroups()
                // Group keys become separator rows and each class is wrapped in a
                // PsiTargetNavigator. Only navigator rows are selectable in the callback below,
                // and only rows holding a class get a filter name.
                val popupValues = mutableListOf<Any>() // String or PsiTargetNavigator
                // A single group gets no header row. For example, {"A": [X, Y]} gives [X, Y],
                // while {"A": [X], "B": [Y, Z]} gives ["A", X, "B", Y, Z].
                if (pojoCandidates.size == 1) {
                    popupValues.addAll(sortPojoClasses(pojoCandidates.first().value))
                } else {
                    pojoCandidates.forEach {
                        popupValues.add(it.key)
                        popupValues.addAll(sortPojoClasses(it.value))
                    }
                }

                // The chosen callback is built before the popup exists, so it reaches the popup
                // through this Ref, which is filled just before the popup is shown.
                val popupRef = Ref<JBPopup>()
                val popup = JBPopupFactory.getInstance().createPopupChooserBuilder(popupValues)
                        .setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
                        .setNamerForFiltering {
                            // Header strings get an empty filtering name. Navigator rows are
                            // filtered by the simple class name.
                            when (it) {
                                is PsiClass -> it.name ?: ""
                                is PsiTargetNavigator<*> -> (it.supplier.get().firstOrNull() as? PsiClass)?.name ?: ""
                                else -> ""
                            }
                        }
                        .setRenderer(PojoClassRenderer(project))
                        .setCloseOnEnter(false)
                        .setItemChosenCallback { selectedValue ->
                            if (selectedValue is PsiTargetNavigator<*>) {
                                popupRef.get().closeOk(null)
                                // Writing the text fires the document listeners. A class with no
                                // qualified name clears the field.
                                this@PojoBeanField.editorTextField.text =
                                    (selectedValue.supplier.get()
                                        .firstOrNull() as? PsiClass)?.qualifiedName ?: ""
                            }
                        }
                        .setMinSize(Dimension(this@PojoBeanField.editorTextField.width, -1))
                        .createPopup()
                popupRef.set(popup)
                popup.showUnderneathOf(this@PojoBeanField.editorTextField)
            }

            /**
             * Returns null and opens no dialog, because actionPerformed above shows the popup
             * instead.
             */
            override fun showDialog(): String? = null
        }
    }

    /**
     * Writable classes sort before read-only ones, and then by simple name. For example, library
     * class Alpha and source class Zeta come out as Zeta, Alpha. Each class is wrapped in its own
     * one-element navigator.
     */
    private fun sortPojoClasses(classes: List<PsiClass>): List<PsiTargetNavigator<PsiClass>> {
        return classes.sortedWith(
            compareBy({ !it.isNavigationElementWritable() }, PsiClass::getName)
        ).map { PsiTargetNavigator<PsiClass>(listOf(it)) }
    }

    class PojoClassRenderer(val project: Project) : ColoredListCellRenderer<Any>() {
        private val colorManager = FileColorManager.getInstance(project)

        override fun getListCellRendererComponent(list: JList<out Any>?, value: Any?, index: Int, selected: Boolean, hasFocus: Boolean): Component {
            // A String becomes a captioned separator. A navigator is unwrapped so
            // customizeCellRenderer receives the PsiClass itself.
            return when (value) {
                is String -> {
                    SeparatorWithText().also {
                        it.caption = value
                    }
                }

                is PsiTargetNavigator<*> -> {
                    super.getListCellRendererComponent(
                        list, (value.supplier.get().firstOrNull() as? PsiClass), index, selected, hasFocus
                    );
                }

                else -> {
                    super.getListCellRendererComponent(list, value, index, selected, hasFocus)
                }
            }
        }

        override fun customizeCellRenderer(list: JList<out Any>, value: Any?, index: Int, selected: Boolean, hasFocus: Boolean) {
            // Rows that carry no PsiClass get no icon or text here.
            if (value !is PsiClass) {
                return
            }
            when {
                // The entity check comes first, so an entity never gets the Mongo icon. Classes
                // matching neither test get no icon.
                EntityUtil.isEntity(value) ->
                    icon = JpbUiUtil.getIconForEntity(value) ?: value.getIcon(Iconable.ICON_FLAG_READ_STATUS)
                PojoBeanUtils.isMongoDocument(value) ->
                    icon = JpaIcons.MongoDb.MongoDb
            }
            append(value.name ?: "")
            // The package name follows the simple name in gray.
            append(" " + ClassUtil.extractPackageName(value.qualifiedName), SimpleTextAttributes.GRAY_ATTRIBUTES)
            // Read-only classes, which sort last, get a yellow background, but only while they are
            // not selected, so the selection highlight stays visible.
            if (!selected && !value.isNavigationElementWritable()) {
                background = colorManager.getColor("Yellow")
            }
        }
    }

    /**
     * The returned value is unchanged. If the field is showing but the drop-down label has zero
     * height, updateUI is called to lay it out again. While the label is still null, the height is
     * null rather than 0, so nothing happens.
     */
    override fun isShowing(): Boolean {
        return super.isShowing().apply {
            if (this) {
                val originHeight = dropDownLabel?.size?.height
                if (originHeight == 0) {
                    updateUI()
                }
            }
        }
    }

    private inner class MyClassBrowser
        : ClassBrowser<EditorTextField>(project, EntityResourceBundle.message("choose.class")) {

        val searchScope: GlobalSearchScope

        init {
            val pkg = directory?.let { JavaDirectoryService.getInstance().getPackage(it) }
            // Searches the resolve scope of the directory's package, or the whole project when
            // there is none.
            searchScope = pkg?.resolveScope ?: GlobalSearchScope.allScope(project)
            setTextAccessor(editorTextField)
        }

        override fun getFilter(): ClassFilter.ClassFilterWithScope {
            return object : ClassFilter.ClassFilterWithScope {
                /**
                 * Accepts exactly the classes that the editor's completion shows as visible.
                 */
                override fun isAccepted(aClass: PsiClass) = this@PojoBeanField.visibilityChecker.isDeclarationVisible(aClass, null) == VisibilityChecker.Visibility.VISIBLE
                override fun getScope() = searchScope
            }
        }

        // A null name resolves to null. Otherwise the lookup is limited to searchScope.
        override fun findClass(className: String?): PsiClass? {
            return if (className == null) {
                null
            } else {
                JavaPsiFacade.getInstance(project).findClass(className, searchScope)
            }
        }

        override fun createClassChooser(classFilter: ClassFilter.ClassFilterWithScope?): TreeClassChooser {
            // The class currently named in the field, if it resolves, is passed to the chooser as
            // the initial class.
            return object : TreeJavaClassChooserDialog(
                    EntityResourceBundle.message("choose.class"),
                    project,
                    searchScope,
                    classFilter,
                    null,
                    pojoPsiClass,
                    false
            ) {
                /**
                 * Built before the init block below, which needs it when adding the tabs.
                 */
                private val additionalTabs = getClassChooserDialogAdditionalTabs()

                init {
                    additionalTabs.forEach { (name, component) ->
                        tabbedPane.addTab(name, component)
                    }
                }

                /**
                 * After the standard fields are applied, each extra tab that is a DialogPanel
                 * applies its own bound values.
                 */
                override fun applyFields() {
                    super.applyFields()
                    additionalTabs.forEach { (_, panel) ->
                        if (panel is DialogPanel) {
                            panel.apply()
                        }
                    }
                }
            }
        }
    }

}
