/*
 * Builds the database versioning settings page: the physical naming strategy (built-in names or
 * fully qualified names of project classes implementing Hibernate's PhysicalNamingStrategy),
 * sequence naming, maximum identifier length, foreign key indexes and primary key constraint
 * naming. loadFromState fills the widgets from the project's DatabaseMigrationConfig state,
 * validate checks the length and compiles a custom strategy, and saveToState writes the widget
 * values back into that same state object. The child configurables are shown both as sub-pages and
 * as links that select them in the Settings dialog. Two top-level helpers place a component next
 * to a context help label whose link opens a URL in the browser.
 */
package com.telsaria.ampjpb.ui.settings.db

import com.telsaria.ampintellij.StateConfigurable
import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.telsaria.ampintellij.util.deprecated.AmplicodeCommentLabel
import com.telsaria.ampjpb.config.DatabaseMigrationConfig
import com.telsaria.ampjpb.config.DatabaseMigrationState
import com.telsaria.ampjpb.config.PkConstraintName
import com.telsaria.ampjpb.help.JpaHelpConstants
import com.telsaria.ampjpb.liquibase.ns.CustomPhysicalNamingStrategy
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.msg.SettingsResourceBundle
import com.telsaria.ampjpb.ui.HorizontalLayoutPanel
import com.telsaria.ampjpb.ui.entity.SGroupCombo
import com.telsaria.ampjpb.ui.entity.SGroupCombo.ListItem
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.findLibraryClass
import com.intellij.icons.AllIcons
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.options.ex.Settings
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ClassInheritorsSearch
import com.intellij.ui.Gray
import com.intellij.ui.JBColor
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.components.JBTextField
import com.intellij.util.text.nullize
import com.intellij.util.ui.FormBuilder
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel

import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.ButtonGroup
import javax.swing.JComponent
import javax.swing.JPanel
import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.help.helpUrlWithoutPrefix
import com.intellij.ide.BrowserUtil
import com.intellij.ui.ContextHelpLabel

class DatabaseVersioningConfigurable(val project: Project) : StateConfigurable<DatabaseMigrationState>(project),
    Configurable.Composite, SearchableConfigurable {

    companion object {
        val DISPLAY_NAME: String = SettingsResourceBundle.message("database.versioning")
        val ID = "com.telsaria.ampjpb.databaseVersioning"
    }

    // Fully qualified class names are user-defined strategies
    private val namingStrategyField = SGroupCombo<String>({
        // A dot marks a fully qualified class name, for example "com.acme.MyStrategy" goes to
        // "Custom" and "SpringPhysicalNamingStrategy" to "Default"; null also falls to "Default"
        // because null == true is false.
        if (it?.contains(".") == true) "Custom" else "Default"
    })
    private val refreshNamingStrategyField = JBLabel(SettingsResourceBundle.message("refresh.custom.naming.strategy")).apply {
        foreground = JBColor.GRAY
    }
    /**
     * Assigned only in createComponent, so nothing may read it before the component is created.
     */
    private lateinit var refreshNamingStrategyBtn: ActionButton
    private val refreshNamingStrategyPanel = HorizontalLayoutPanel()
    private val sequenceNamingStrategyField = SequenceNamingStrategyRadioButtonGroup()

    private val oneToOneIndexField = JBCheckBox(SettingsResourceBundle.message("create.index.for.fk"))

    private val maxIdentifierField = JBTextField()

    private  val namedRadioBtn = JBRadioButton(SettingsResourceBundle.message("named"))
    private  val unnamedRadioBtn = JBRadioButton(SettingsResourceBundle.message("unnamed"))
    private val pkPostfixField = JBTextField()
    private val pkPrefixField = JBTextField()
    private val namedBox = HorizontalLayoutPanel(0).also {
        it.border = JBUI.Borders.customLine(JBColor.namedColor("Group.separatorColor", JBColor(Gray.xCD, Gray.x51)), 1)
    }
    /**
     * The one state object that getState returns and that loadFromState and saveToState work on.
     */
    private val myState= DatabaseMigrationConfig.getInstance(project).state


    /**
     * The same instances serve as sub-pages through getConfigurables and as targets of the links
     * built by createConfigurableLinkPanel.
     */
    private val configurables = listOf<Configurable>(
        TypeMappingsConfigurable(project),
        DiffChangesConfigurable(project),
        LiquibaseConfigurable(project),
        FlywayConfigurable(project),
        HibernateEnversConfigurable(project),
    )

    override fun createComponent(): JComponent {
        // The button only flags the page as modified; when the page is applied, validate hands a
        // custom strategy to setStrategyFqn again.
        refreshNamingStrategyBtn = ActionButton(object : AnAction() {
            override fun actionPerformed(e: AnActionEvent) {
                isModified = true
            }
        }, Presentation().apply {
            icon = AllIcons.Actions.Refresh
            text = "Reload"
            description = "Reload"
        }, "unknown", ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE)

        refreshNamingStrategyPanel.add(refreshNamingStrategyField)
        refreshNamingStrategyPanel.add(refreshNamingStrategyBtn)
        oneToOneIndexField.addActionListener(modifyListener)
        // Besides reporting the change, shows the reload row only while a fully qualified custom
        // class is selected.
        namingStrategyField.addActionListener {
            modifyListener.actionPerformed(it)
            val selectedItemTyped = namingStrategyField.getSelectedItemTyped<ListItem<String?>>()
            @Suppress("USELESS_CAST")
            val namingStrategyString = selectedItemTyped?.value as String?
            refreshNamingStrategyPanel.isVisible = namingStrategyString?.contains(".") == true
        }
        sequenceNamingStrategyField.itemSelectedListener = {
            isModified = true
        }
        maxIdentifierField.document.addDocumentListener(documentListener)

        namedRadioBtn.addActionListener(modifyListener)
        unnamedRadioBtn.addActionListener(modifyListener)
        pkPostfixField.document.addDocumentListener(documentListener)
        pkPrefixField.document.addDocumentListener(documentListener)

        // Grouping makes the two radio buttons mutually exclusive, so selecting one deselects the
        // other.
        val group = ButtonGroup()
        group.add(unnamedRadioBtn)
        group.add(namedRadioBtn)

        val pkConstraintPanel= HorizontalLayoutPanel().also {
            it.add(unnamedRadioBtn)
            it.add(namedRadioBtn)
        }

        // These extra listeners keep the prefix/postfix box in sync with the radio choice made by
        // the user.
        namedRadioBtn.addActionListener {
            updateNamedBox()
        }
        unnamedRadioBtn.addActionListener {
            updateNamedBox()
        }

        namedBox.add(pkPrefixField)
        // The backslash keeps ${TABLE_NAME} as literal text, so the box reads
        // prefix_${TABLE_NAME}_postfix.
        namedBox.add(JBLabel("_\${TABLE_NAME}_"))
        namedBox.add(pkPostfixField)

        pkConstraintPanel.add(namedBox)

        val formBuilder = FormBuilder.createFormBuilder()
            .addLabeledComponent(SettingsResourceBundle.title("physical.naming.strategy"), namingStrategyField)
            .addComponent(refreshNamingStrategyPanel)
            .addLabeledComponent(SettingsResourceBundle.title("sequence.naming.strategy"), sequenceNamingStrategyField)
            .addLabeledComponent("", AmplicodeCommentLabel(SettingsResourceBundle.message("sequence.naming.strategy.comment")))
            .addLabeledComponent(SettingsResourceBundle.title("max.db.identifier.length"), maxIdentifierField)
            .addComponent(oneToOneIndexField)
            .addLabeledComponent(SettingsResourceBundle.title("primary.key.constraint"), pkConstraintPanel)
        val panel = formBuilder.panel
        // The link panel receives the main form panel so that link clicks can find the Settings
        // dialog through that panel's data context.
        formBuilder.addComponent(createConfigurableLinkPanel(panel))

        return BorderLayoutPanel().apply {
            addToTop(panel)
        }
    }

    /**
     * A blank length is accepted and means unlimited; "abc" fails as not a number, "10" fails as
     * too small and "11" passes. A custom strategy is compiled here through setStrategyFqn, and a
     * false result rejects the settings.
     */
    override fun validate() {
        val maxIdentifierStrValue: String? = maxIdentifierField.text
        if (!maxIdentifierStrValue.isNullOrBlank()) {
            val maxIdentifierValue = maxIdentifierStrValue.toIntOrNull()
            if (maxIdentifierValue == null) {
                throw ConfigurationException(SettingsResourceBundle.message("Validation.maxIdentifier.incorrect.number", maxIdentifierStrValue))
            }
            if (maxIdentifierValue <= 10) {
                throw ConfigurationException(SettingsResourceBundle.message("Validation.maxIdentifier.less.10", maxIdentifierStrValue))
            }
        }
        val selectedItemTyped = namingStrategyField.getSelectedItemTyped<ListItem<String?>>()
        @Suppress("USELESS_CAST")
        val namingStrategyString = selectedItemTyped?.value as String?
        if(namingStrategyString!=null && namingStrategyString.contains(".")){
            val compiled = CustomPhysicalNamingStrategy.getInstance(project).setStrategyFqn(namingStrategyString)
            if(!compiled){
                throw ConfigurationException(SettingsResourceBundle.message("Validation.cannot.compile.custom.naming.strategy"))
            }
        }

    }

    /**
     * Vertical box with a 10 pixel gap on top; each link is indented 17 pixels on the left.
     */
    private fun createConfigurableLinkPanel(mainPanel: JPanel): JComponent {
        val panel = JPanel()
        panel.layout = BoxLayout(panel, BoxLayout.Y_AXIS)
        panel.add(Box.createVerticalStrut(10))
        for (configurable in configurables) {
            val actionLink = ActionLink(configurable.displayName) {
                openLink(mainPanel, configurable)
            }
            actionLink.border = JBUI.Borders.empty(1, 17, 3, 1)
            panel.add(actionLink)
        }
        return panel
    }

    private fun openLink(mainPanel: JPanel, configurable: Configurable) {
        val context = DataManager.getInstance().getDataContext(mainPanel)
        // If the page is not inside a Settings dialog the key yields null and the click does
        // nothing.
        Settings.KEY.getData(context)?.select(configurable)
    }

    override fun getDisplayName(): String {
        return DISPLAY_NAME
    }

    override fun getId(): String {
        return ID
    }

    override fun getConfigurables(): Array<Configurable> {
        return configurables.toTypedArray()
    }

    override fun getState(): DatabaseMigrationState {
        return myState
    }

    /**
     * Reads every widget back into the state; loadFromState fills them in the same shape.
     */
    override fun saveToState(state: DatabaseMigrationState) {
        state.isCreateIndexForFk = oneToOneIndexField.isSelected()
        // Throws if no sequence strategy is selected.
        state.sequenceNamingStrategy = sequenceNamingStrategyField.selectedValue!!
        // Text that is not an integer, including blank, is stored as null, which the placeholder
        // shows as unlimited.
        state.maxIdentifierLength = maxIdentifierField.text.toIntOrNull()
        val selectedItemTyped = namingStrategyField.getSelectedItemTyped<ListItem<*>>()
        @Suppress("USELESS_CAST")
        val selectedStrategyString = selectedItemTyped?.value as String?
        if(selectedStrategyString==null){
            state.physicalNamingStrategy= null
            state.customNamingStrategyFqn= null
        }else{
            // A dotted value is stored as Custom plus its class name; a plain name must match a
            // PhysicalNamingStrategyEnum constant, or enumValueOf throws IllegalArgumentException.
            if(selectedStrategyString.contains(".")){
                state.physicalNamingStrategy= DatabaseMigrationState.PhysicalNamingStrategyEnum.Custom
                state.customNamingStrategyFqn= selectedStrategyString
            }else{
                state.physicalNamingStrategy= enumValueOf(selectedStrategyString)
                state.customNamingStrategyFqn= null
                // Choosing a built-in strategy also clears the custom class held by
                // CustomPhysicalNamingStrategy.
                CustomPhysicalNamingStrategy.getInstance(project).setStrategyFqn(null)
            }
        }
        // If neither radio button is selected, the stored constraint name stays as it was.
        if(unnamedRadioBtn.isSelected){
            state.pkConstraintName= null
        }else if(namedRadioBtn.isSelected){
            state.pkConstraintName= PkConstraintName().apply {
                // Blank or whitespace-only text is stored as null rather than an empty string.
                prefix= pkPrefixField.text.nullize(true)
                postfix= pkPostfixField.text.nullize(true)
            }
        }
    }

    override fun loadFromState(state: DatabaseMigrationState) {
        oneToOneIndexField.setSelected(state.isCreateIndexForFk)
        // Built-in names come first; CamelCaseToUnderscoresNamingStrategy is offered only for
        // Hibernate 6 projects.
        var namingStrategyFieldItems = mutableListOf("PhysicalNamingStrategyStandardImpl", "SpringPhysicalNamingStrategy")
        if(HProjectUtils.isHibernate6Project(project, null)){
            namingStrategyFieldItems.add("CamelCaseToUnderscoresNamingStrategy")
        }
        // Searches the project scope for inheritors of Hibernate's PhysicalNamingStrategy and
        // offers each by its qualified name, or an empty string when it has none.
        project.findLibraryClass("org.hibernate.boot.model.naming.PhysicalNamingStrategy")?.let {pc->
            ClassInheritorsSearch.search(pc, GlobalSearchScope.projectScope(project), true, true, false)?.forEach {
                namingStrategyFieldItems.add(it.qualifiedName?:"")
            }
        }
        namingStrategyField.addElements(namingStrategyFieldItems)

        // For Custom the stored class name is selected, since items for project classes are their
        // qualified names; otherwise the enum name is selected, or null when no strategy is
        // stored.
        namingStrategyField.selectItem(
            if(state.physicalNamingStrategy == DatabaseMigrationState.PhysicalNamingStrategyEnum.Custom){
                state.customNamingStrategyFqn
            }else {
                state.physicalNamingStrategy?.name
            }
        )

        namingStrategyField.setItemRenderer( LiquibaseCommonPanel.NameStrategyRender(project))

        sequenceNamingStrategyField.selectedValue = state.sequenceNamingStrategy
        // The placeholder is shown while the field is empty, which happens when the stored length
        // is null.
        maxIdentifierField.emptyText.text = LiquibaseResourceBundle.message("unlimited.db.identifier.length")
        maxIdentifierField.text = state.maxIdentifierLength?.toString()
        val pkConstraintName = state.pkConstraintName
        if(pkConstraintName==null){
            unnamedRadioBtn.isSelected= true
        }else{
            namedRadioBtn.isSelected= true
            pkPrefixField.text= pkConstraintName.prefix
            pkPostfixField.text= pkConstraintName.postfix
        }
        // Setting a radio button from code fires no ActionEvent, so the box visibility is synced
        // here explicitly.
        updateNamedBox()
    }

    private fun updateNamedBox() {
        namedBox.isVisible = namedRadioBtn.isSelected
    }


    override fun getHelpTopic(): String {
        return JpaHelpConstants.PluginDoc.namingStrategyAndMaxIdentifierSettings
    }
}

/**
 * Wraps a field with the velocity template help label; the link defaults to the Liquibase settings
 * help page.
 */
fun wrapToVelocityHelpPanel(field: JComponent, helpUrl: String = helpUrlWithoutPrefix(JpaHelpConstants.PluginDoc.liquibaseSettings)): JComponent =
        field.wrapToHelpPanel(
                        MainResourceBundle.message("velocity.template"),
                        LiquibaseResourceBundle.message("changelog.velocity.template.description"),
                        helpUrl)


/**
 * Puts the receiver in the center with 10 pixel horizontal and 4 pixel vertical gaps, and a help
 * label on the right whose "learn more" link opens helpUrl in the browser.
 */
fun JComponent.wrapToHelpPanel(title: String, description: String, helpUrl: String): JComponent =
        BorderLayoutPanel(10, 4).apply {
            addToCenter(this@wrapToHelpPanel)
            addToRight(ContextHelpLabel.createWithLink(title, description, MainResourceBundle.message("learn.more"), { BrowserUtil.browse(helpUrl) }))
        }
