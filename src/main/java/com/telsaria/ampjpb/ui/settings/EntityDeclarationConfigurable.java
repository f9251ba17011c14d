/*
 * Builds the project settings page for entity generation: a set of Swing controls that mirror
 * fields of ProjectState, filled by loadFromState and copied back by saveToState. createComponent
 * must run before loadFromState, because it creates the editor fields and the persistence unit
 * table that loading and the enablement helpers use. Listeners report each edit through the
 * inherited modifyListener and keep dependent controls in step: the constants checkbox gates the
 * constants section, the strategy combo picks which target field is shown, and the Lombok
 * constructor options cascade. When per-unit constants are chosen, saving also writes each
 * persistence unit's constants class through PersistenceUnitLoader.
 */
package com.telsaria.ampjpb.ui.settings;

import com.telsaria.ampintellij.StateConfigurable;
import com.telsaria.ampjpb.backend.persistenceunit.PersistenceUnitLoader;
import com.telsaria.ampjpb.config.FieldAccessModifier;
import com.telsaria.ampjpb.config.JpaPluginProjectConfig;
import com.telsaria.ampjpb.config.PersistenceUnit;
import com.telsaria.ampjpb.config.ProjectState;
import com.telsaria.ampjpb.config.ProjectState.ConstantGenerationStrategy;
import com.telsaria.ampjpb.config.ProjectState.NameCase;
import com.telsaria.ampjpb.config.ProjectState.ScaffoldingLanguage;
import com.telsaria.ampjpb.help.JpaHelpConstants;
import com.telsaria.ampjpb.msg.SettingsResourceBundle;
import com.telsaria.ampjpb.ui.VerticalLayoutPanel;
import com.telsaria.ampjpb.ui.entity.PersistenceUnitToPathTable;
import com.telsaria.ampjpb.util.HProjectUtils;
import com.telsaria.ampjpb.util.swing.StudioTable;
import com.intellij.ide.highlighter.JavaFileType;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.JavaCodeFragment;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.ui.EditorTextField;
import com.intellij.ui.EnumComboBoxModel;
import com.intellij.ui.JavaReferenceEditorUtil;
import com.intellij.ui.TitledSeparator;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBRadioButton;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.components.JBTextField;
import com.intellij.ui.components.panels.HorizontalBox;
import com.intellij.util.ui.FormBuilder;
import com.intellij.util.ui.JBDimension;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Optional;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Settings page bound to the project-level ProjectState; validation, saving and modification
 * tracking are split between the base class and the helpers below.
 */
public class EntityDeclarationConfigurable extends StateConfigurable<ProjectState> implements SearchableConfigurable {

    public static final String DISPLAY_NAME = SettingsResourceBundle.message("DisplayName.entityDeclaration");
    /**
     * Stable identifier returned by getId, kept separate from the localized display name.
     */
    public static final String ID = "com.telsaria.ampjpb.entityDeclaration";

    private Project project;

    /**
     * The two access modifier radio buttons are put in one ButtonGroup in createComponent, so at
     * most one can be selected.
     */
    private JBRadioButton protectedAccessModifier = new JBRadioButton(SettingsResourceBundle.message("SettingsPage.accessModifierProtected"));
    private JBRadioButton privateAccessModifier = new JBRadioButton(SettingsResourceBundle.message("SettingsPage.accessModifierPrivate"));
    /**
     * Keeps its own edit tracking, which is why isModified also asks this table and apply reloads
     * it.
     */
    private NameTemplatesTable nameTemplatesTable = new NameTemplatesTable();
    private JBCheckBox generateJpaOnGetter = new JBCheckBox();
    private JBCheckBox generateSerialVersionUID = new JBCheckBox();
    private JBCheckBox generateTypeOnEntity = new JBCheckBox();
    private JBCheckBox useConstantsForEntities = new JBCheckBox();
    private JBCheckBox useBuilderSetters = new JBCheckBox();
    private JBCheckBox useConstantsOnColumnName = new JBCheckBox();
    private JBCheckBox useConstantsOnEntityName = new JBCheckBox();
    private JBCheckBox useConstantsOnTableName = new JBCheckBox();
    private JBCheckBox lombokGetterAndSetter = new JBCheckBox();
    private JBCheckBox useLazy = new JBCheckBox();
    private JBCheckBox lombokToString = new JBCheckBox();
    private JBCheckBox lombokBuilderField = new JBCheckBox();
    private JBCheckBox lombokAllArgsConstructorField = new JBCheckBox();
    private JBCheckBox lombokNoArgsConstructorField = new JBCheckBox();
    private JBCheckBox lombokOnlyExplicitlyIncluded = new JBCheckBox();
    private JBTextField innerClassField = new JBTextField();
    /**
     * These three labels are shown and hidden together with their fields by
     * validateConstantElements, so they are kept as fields rather than built inline.
     */
    private JBLabel interfaceLabel = createLeftInsetsLabel(SettingsResourceBundle.message("SettingsPage.interfaceName"));
    private JBLabel classLabel = createLeftInsetsLabel(SettingsResourceBundle.message("SettingsPage.className"));
    private JBLabel innerClassLabel = createLeftInsetsLabel(SettingsResourceBundle.message("SettingsPage.innerClassName"));
    /**
     * Filled once in the constructor; every strategy change re-runs validateConstantElements
     * through the item listener added in createComponent.
     */
    private ComboBox<ConstantGenerationStrategy> generationStrategy = new ComboBox<>();
    /**
     * Gets a model only when the project has Kotlin support; otherwise it holds no items and its
     * selection stays null.
     */
    private ComboBox<ScaffoldingLanguage> scaffoldingLanguageCombo = new ComboBox<>();
    private ComboBox<NameCase> indexCaseCombo = new ComboBox<>();
    /**
     * The two editor fields, the table and its decorated panel are null until createComponent
     * runs.
     */
    private EditorTextField interfaceField;
    private EditorTextField classField;
    private PersistenceUnitToPathTable persistenceUnitToPathTable;
    private JPanel decoratedTable;

    public EntityDeclarationConfigurable(Project project) {
        super(project);
        this.project = project;
        // Adds every strategy in enum declaration order; with a default combo model the first item
        // added becomes the selection.
        StreamEx.of(ConstantGenerationStrategy.values()).forEach(generationStrategy::addItem);
    }

    @Nullable
    @Override
    protected ProjectState getState() {
        // Reads the live state of the project configuration service rather than a copy held by
        // this page.
        return JpaPluginProjectConfig.getInstance(project).getState();
    }

    @Override
    protected void saveToState(@NotNull ProjectState state) {
        // Only the protected button maps to PROTECTED; any other case, including neither button
        // selected, stores PRIVATE.
        state.accessModifier = protectedAccessModifier.isSelected()
                ? FieldAccessModifier.PROTECTED : FieldAccessModifier.PRIVATE;
        nameTemplatesTable.saveState(state);
        state.generateJpaOnGetter = generateJpaOnGetter.isSelected();
        state.generateSerialVersionUID = generateSerialVersionUID.isSelected();
        state.generateTypeOnEntity = generateTypeOnEntity.isSelected();
        state.useConstantsForEntities = useConstantsForEntities.isSelected();
        state.useBuilderSetters = useBuilderSetters.isSelected();
        // The cast is needed because JComboBox.getSelectedItem returns Object.
        state.generationStrategy = (ConstantGenerationStrategy) generationStrategy.getSelectedItem();
        state.constantsOnColumnName = useConstantsOnColumnName.isSelected();
        state.useLazyOnToOneAssociations = useLazy.isSelected();
        state.constantsOnEntityName = useConstantsOnEntityName.isSelected();
        state.constantsOnTableName = useConstantsOnTableName.isSelected();
        state.isLombokGetterAndSetter = lombokGetterAndSetter.isSelected();
        state.isLombokToString = lombokToString.isSelected();
        state.isLombokOnlyExplicitlyIncluded = lombokOnlyExplicitlyIncluded.isSelected();
        state.isLombokBuilder = lombokBuilderField.isSelected();
        state.isLombokAllArgsConstructor = lombokAllArgsConstructorField.isSelected();
        state.isLombokNoArgsConstructor = lombokNoArgsConstructorField.isSelected();
        state.scaffoldingLanguage = (ScaffoldingLanguage) scaffoldingLanguageCombo.getSelectedItem();
        // getItem is the typed accessor of the IntelliJ ComboBox, so no cast is needed here.
        state.indexCase = indexCaseCombo.getItem();

        // Writes only the name for the active constants strategy; names of the other strategies
        // stay as they were in the state.
        saveFieldsToState(state);
        // Persistence unit constant classes are stored through the loader, not in ProjectState, so
        // they are saved as a separate step.
        saveUnits();
    }

    @Override
    protected void loadFromState(@NotNull ProjectState state) {
        // Setting each radio button explicitly means an unknown modifier value leaves neither
        // selected.
        protectedAccessModifier.setSelected(state.accessModifier == FieldAccessModifier.PROTECTED);
        privateAccessModifier.setSelected(state.accessModifier == FieldAccessModifier.PRIVATE);
        nameTemplatesTable.loadFromState(state);
        generateJpaOnGetter.setSelected(state.generateJpaOnGetter);
        generateSerialVersionUID.setSelected(state.generateSerialVersionUID);
        generateTypeOnEntity.setSelected(state.generateTypeOnEntity);
        // Persistence units are loaded only outside dumb mode, while indexes are not being
        // rebuilt; otherwise the table keeps whatever items it already had.
        if (!DumbService.getInstance(project).isDumb()) {
            persistenceUnitToPathTable.setItems(PersistenceUnitLoader.getInstance(project).getPersistenceUnitsWithConstantsClass());
        }
        useConstantsForEntities.setSelected(state.useConstantsForEntities);
        useBuilderSetters.setSelected(state.useBuilderSetters);
        innerClassField.setText(state.innerClass);
        interfaceField.setText(state.singlePerProjectInterface);
        classField.setText(state.singlePerProjectClass);
        generationStrategy.setSelectedItem(state.generationStrategy);
        scaffoldingLanguageCombo.setSelectedItem(state.scaffoldingLanguage);
        useConstantsOnColumnName.setSelected(state.constantsOnColumnName);
        useConstantsOnEntityName.setSelected(state.constantsOnEntityName);
        useConstantsOnTableName.setSelected(state.constantsOnTableName);
        lombokGetterAndSetter.setSelected(state.isLombokGetterAndSetter);
        useLazy.setSelected(state.useLazyOnToOneAssociations);
        lombokToString.setSelected(state.isLombokToString);
        boolean isLombokBuilder = state.isLombokBuilder;
        lombokBuilderField.setSelected(isLombokBuilder);
        boolean isLombokAllArgsConstructor = state.isLombokAllArgsConstructor;
        lombokAllArgsConstructorField.setSelected(isLombokAllArgsConstructor);
        // Rebuilds on load the state LombokConstructorListener sets on a click: with builder on,
        // the all-args box is forced and locked.
        if (isLombokBuilder && isLombokAllArgsConstructor) {
            lombokAllArgsConstructorField.setEnabled(false);
        }
        boolean isLombokNoArgsConstructor = state.isLombokNoArgsConstructor;
        lombokNoArgsConstructorField.setSelected(isLombokNoArgsConstructor);
        // The same rule one step down: all-args on locks the no-args box.
        if (isLombokAllArgsConstructor && isLombokNoArgsConstructor) {
            lombokNoArgsConstructorField.setEnabled(false);
        }
        lombokOnlyExplicitlyIncluded.setSelected(state.isLombokOnlyExplicitlyIncluded);
        // The explicit-include option only makes sense with toString, so it follows that checkbox,
        // as the toString listener does after a click.
        lombokOnlyExplicitlyIncluded.setEnabled(lombokToString.isSelected());
        indexCaseCombo.setSelectedItem(state.indexCase);
        // Refreshes the constants section enablement last, after the checkbox and strategy combo
        // hold their loaded values; it dereferences the table, so createComponent must have run.
        constantsCheckBoxChanged();
    }

    @Nullable
    @Override
    public JComponent createComponent() {
        // The editor fields are created first because initConstantsForm places them and
        // initModifyListeners attaches document listeners to them.
        interfaceField = initEditorField("");
        classField = initEditorField("");
        FormBuilder builder = FormBuilder.createFormBuilder();
        builder.addLabeledComponent(SettingsResourceBundle.title("SettingsPage.generateJpaOnGetter"), generateJpaOnGetter);
        builder.addLabeledComponent(SettingsResourceBundle.title("SettingsPage.generateSerialVersionUID"), generateSerialVersionUID);
        builder.addLabeledComponent(SettingsResourceBundle.title("SettingsPage.registerTypesOnEntity"), generateTypeOnEntity);
        builder.addLabeledComponent(SettingsResourceBundle.title("SettingsPage.useLazy"), useLazy);
        builder.addLabeledComponent(SettingsResourceBundle.title("SettingsPage.useBuilderSetters"), useBuilderSetters);
        // An item listener rather than an action listener, so programmatic selection in
        // loadFromState also updates which target field is visible.
        generationStrategy.addItemListener(e -> validateConstantElements());
        ButtonGroup group = new ButtonGroup();
        group.add(privateAccessModifier);
        group.add(protectedAccessModifier);
        HorizontalBox radioButtonBox = new HorizontalBox();
        radioButtonBox.add(privateAccessModifier);
        radioButtonBox.add(Box.createRigidArea(new JBDimension(8, 0)));
        radioButtonBox.add(protectedAccessModifier);
        // The language row is added only for Kotlin-enabled projects; without it the combo stays
        // empty and hidden from the form.
        if (HProjectUtils.isKotlinSupport(project)) {
            scaffoldingLanguageCombo.setModel(new EnumComboBoxModel<>(ScaffoldingLanguage.class));
            builder.addLabeledComponent(SettingsResourceBundle.title("SettingsPage.generationLanguage"), scaffoldingLanguageCombo);
        }
        indexCaseCombo.setModel(new EnumComboBoxModel<>(NameCase.class));
        // Rows appear in the order they are added: general checkboxes, language, access modifier,
        // then the templates, Lombok and constants sections.
        builder.addLabeledComponent(SettingsResourceBundle.title("SettingsPage.accessModifier"), radioButtonBox);
        initNameTemplatesForm(builder);
        initLombokForm(builder);
        initConstantsForm(builder);
        // The table is created here and kept in a field because constantsCheckBoxChanged and
        // validateConstantElements toggle the decorated panel, not the bare table.
        decoratedTable = initTable();
        builder.addComponent(decoratedTable);
        // Listeners are attached only after every control exists; initModifyListeners dereferences
        // the table and the editor fields.
        initModifyListeners();
        // Sets initial visibility from the current strategy, so only the matching target field is
        // shown before any state is loaded.
        validateConstantElements();
        JPanel wrapPanel = new JPanel(new BorderLayout());
        // Placing the form at NORTH keeps it at its natural height at the top instead of
        // stretching it over the dialog.
        wrapPanel.add(builder.getPanel(), BorderLayout.NORTH);
        return wrapPanel;
    }

    private void initNameTemplatesForm(FormBuilder builder) {
        builder.addComponent(new TitledSeparator((SettingsResourceBundle.message("SettingsPage.templatesSeparator"))));
        VerticalLayoutPanel nameTemplatePanel = new VerticalLayoutPanel();
        nameTemplatePanel.add(new JBScrollPane(nameTemplatesTable));
        // The index constraint name case combo sits under the templates table inside the same
        // vertical panel.
        nameTemplatePanel.addLabeledComponent(SettingsResourceBundle.title("SettingsPage.indexConstraintNameCase"), indexCaseCombo);
        builder.addComponent(nameTemplatePanel);
    }

    private void initConstantsForm(FormBuilder builder) {
        builder.addComponent(new TitledSeparator(SettingsResourceBundle.message("SettingsPage.constantsSeparator")));
        FormBuilder constantGenerationBuilder = FormBuilder.createFormBuilder();
        constantGenerationBuilder.addLabeledComponent(SettingsResourceBundle.title("SettingsPage.putValuesIntoConstants"), useConstantsForEntities);
        // Sub-options are indented with createLeftInsetsLabel to show they depend on the constants
        // checkbox above.
        constantGenerationBuilder.addLabeledComponent(
                createLeftInsetsLabel(SettingsResourceBundle.title("SettingsPage.constants.entityNames")), useConstantsOnEntityName);
        constantGenerationBuilder.addLabeledComponent(
                createLeftInsetsLabel(SettingsResourceBundle.title("SettingsPage.constants.tableNames")), useConstantsOnTableName);
        constantGenerationBuilder.addLabeledComponent(
                createLeftInsetsLabel(SettingsResourceBundle.title("SettingsPage.constants.columnNames")), useConstantsOnColumnName);
        constantGenerationBuilder.addLabeledComponent(
                createLeftInsetsLabel(SettingsResourceBundle.title("SettingsPage.placeToGenerate")), generationStrategy);
        // These three rows are all laid out, and validateConstantElements later hides all but the
        // one matching the strategy.
        constantGenerationBuilder.addLabeledComponent(interfaceLabel, interfaceField);
        constantGenerationBuilder.addLabeledComponent(classLabel, classField);
        constantGenerationBuilder.addLabeledComponent(innerClassLabel, innerClassField);
        builder.addComponent(constantGenerationBuilder.getPanel());
    }

    private void initLombokForm(FormBuilder builder) {
        builder.addComponent(new TitledSeparator(SettingsResourceBundle.message("SettingsPage.lombok.separator")));
        FormBuilder lombokBuilder = FormBuilder.createFormBuilder();
        // The order of rows here is display order only; the builder/all-args/no-args dependency is
        // enforced by LombokConstructorListener.
        lombokBuilder.addLabeledComponent(SettingsResourceBundle.title("SettingsPage.lombok.getterAndSetter"), lombokGetterAndSetter);
        lombokBuilder.addLabeledComponent(SettingsResourceBundle.title("SettingsPage.lombok.builder"), lombokBuilderField);
        lombokBuilder.addLabeledComponent(SettingsResourceBundle.title("SettingsPage.lombok.allArgsConstructor"), lombokAllArgsConstructorField);
        lombokBuilder.addLabeledComponent(SettingsResourceBundle.title("SettingsPage.lombok.noArgsConstructor"), lombokNoArgsConstructorField);
        lombokBuilder.addLabeledComponent(SettingsResourceBundle.title("SettingsPage.lombok.toString"), lombokToString);
        lombokBuilder.addLabeledComponent(SettingsResourceBundle.title("SettingsPage.lombok.onlyExplicitlyIncluded"), lombokOnlyExplicitlyIncluded);
        builder.addComponent(lombokBuilder.getPanel());
    }

    @Override
    public void apply() throws ConfigurationException {
        // After the base apply, the name templates table is reloaded from the current state so it
        // shows what the state now holds.
        super.apply();
        nameTemplatesTable.loadFromState(getState());
    }

    private JBLabel createLeftInsetsLabel(String caption) {
        JBLabel label = new JBLabel(caption);
        // Left border of 15 pixels, scaled by JBUI for the screen, used to indent dependent
        // options.
        label.setBorder(JBUI.Borders.emptyLeft(15));
        return label;
    }

    private JPanel initTable() {
        persistenceUnitToPathTable = new PersistenceUnitToPathTable(project);
        // Wraps the table in a toolbar with add and remove buttons.
        return ToolbarDecorator.createDecorator(persistenceUnitToPathTable)
                .setAddAction(button -> {
                    // A new row wraps an empty PersistenceUnit for the user to fill in.
                    persistenceUnitToPathTable.getModel().addRow(new StudioTable.ValueWrapper<>(new PersistenceUnit()));
                    // Selects the appended row (last index, first column) so it is visible and
                    // focused.
                    persistenceUnitToPathTable.changeSelection(persistenceUnitToPathTable.getRowCount() - 1,
                            0, false, false);
                    persistenceUnitToPathTable.requestFocus();
                    // Ends any edit in progress before marking the new last row as the editing
                    // row.
                    persistenceUnitToPathTable.editingStopped(null);
                    persistenceUnitToPathTable.setEditingRow(persistenceUnitToPathTable.getRowCount() - 1);
                })
                .setRemoveAction(button -> {
                    persistenceUnitToPathTable.removeSelectedRows();
                })
                .createPanel();
    }

    private EditorTextField initEditorField(String value) {
        // A Java reference document gives class-name editing against the project; classes visible
        // in project scope are offered.
        Document document = JavaReferenceEditorUtil.createDocument(
                value,
                project,
                true,
                JavaCodeFragment.VisibilityChecker.PROJECT_SCOPE_VISIBLE
        );
        return new EditorTextField(document, project, JavaFileType.INSTANCE);
    }

    private void constantsCheckBoxChanged() {
        // One flag drives the whole constants section: with it off, the strategy combo, the
        // sub-options and the table are disabled.
        boolean selected = useConstantsForEntities.isSelected();
        generationStrategy.setEnabled(selected);
        persistenceUnitToPathTable.setEnabled(selected);
        useConstantsOnEntityName.setEnabled(selected);
        useConstantsOnTableName.setEnabled(selected);
        useConstantsOnColumnName.setEnabled(selected);
        // Re-applied because setEnabledAndVisible combines this flag with the strategy choice.
        validateConstantElements();
    }

    private void validateConstantElements() {
        // Example: INNER_CLASS shows only the inner class label and field; SINGLE_PER_UNIT shows
        // only the persistence unit table; each other control is hidden.
        ConstantGenerationStrategy selectedItem = (ConstantGenerationStrategy) generationStrategy.getSelectedItem();
        setEnabledAndVisible(innerClassField, selectedItem == ConstantGenerationStrategy.INNER_CLASS);
        setEnabledAndVisible(innerClassLabel, selectedItem == ConstantGenerationStrategy.INNER_CLASS);
        setEnabledAndVisible(interfaceField, selectedItem == ConstantGenerationStrategy.INTERFACE_PER_PROJECT);
        setEnabledAndVisible(interfaceLabel, selectedItem == ConstantGenerationStrategy.INTERFACE_PER_PROJECT);
        setEnabledAndVisible(decoratedTable, selectedItem == ConstantGenerationStrategy.SINGLE_PER_UNIT);
        setEnabledAndVisible(classField, selectedItem == ConstantGenerationStrategy.CLASS_PER_PROJECT);
        setEnabledAndVisible(classLabel, selectedItem == ConstantGenerationStrategy.CLASS_PER_PROJECT);
    }

    private void setEnabledAndVisible(JComponent component, boolean enabled) {
        // Visibility follows the strategy alone, but enabled also needs the constants checkbox:
        // with the checkbox off and CLASS_PER_PROJECT chosen, the class field is visible yet
        // disabled.
        component.setVisible(enabled);
        component.setEnabled(useConstantsForEntities.isSelected() && enabled);
    }

    private void saveUnits() {
        // Units are written only when constants are on and the per-unit strategy is chosen;
        // otherwise stored units are left untouched.
        if (useConstantsForEntities.isSelected()
                && generationStrategy.getSelectedItem() == ConstantGenerationStrategy.SINGLE_PER_UNIT) {
            PersistenceUnitLoader persistenceUnitLoader = PersistenceUnitLoader.getInstance(project);
            // Each unit known to the loader takes the constants class of the table row with the
            // same name, or an empty string when no row matches. Example: loader units A and B,
            // table row A with a class set, so A gets that class and B gets cleared.
            StreamEx.of(persistenceUnitLoader.getPersistenceUnits())
                    .forEach(unit -> {
                        Optional<PersistenceUnit> first = StreamEx.of(persistenceUnitToPathTable.getItems())
                                .findFirst(edited -> edited.getName().equals(unit.getName()));
                        if (first.isPresent()) {
                            unit.setConstantClass(first.get().getConstantClass());
                        } else {
                            unit.setConstantClass("");
                        }
                        persistenceUnitLoader.savePersistenceUnit(unit.getName(), unit, null);
                    });
            // Then every table row is saved by its own name as well, so rows whose name matches no
            // loaded unit are also written.
            persistenceUnitToPathTable.getItems()
                    .forEach(unit -> persistenceUnitLoader.savePersistenceUnit(unit.getName(), unit, null));
        }
    }

    @Override
    public boolean isModified() {
        // The templates table tracks its edits outside the base modification flag, so both are
        // checked.
        return super.isModified()
                || nameTemplatesTable.isModified();
    }

    private void initModifyListeners() {
        // Every control reports edits to the shared modifyListener, which the base class uses to
        // mark the page modified.
        generateJpaOnGetter.addActionListener(modifyListener);
        protectedAccessModifier.addActionListener(modifyListener);
        privateAccessModifier.addActionListener(modifyListener);
        generateSerialVersionUID.addActionListener(modifyListener);
        generateTypeOnEntity.addActionListener(modifyListener);
        useLazy.addActionListener(modifyListener);
        // Besides marking the page modified, the constants checkbox re-runs the enablement of its
        // whole section.
        useConstantsForEntities.addActionListener(e -> {
            modifyListener.actionPerformed(e);
            constantsCheckBoxChanged();
        });
        persistenceUnitToPathTable.addModificationListener(modifyListener);
        innerClassField.addActionListener(modifyListener);
        generationStrategy.addActionListener(modifyListener);
        scaffoldingLanguageCombo.addActionListener(modifyListener);
        indexCaseCombo.addActionListener(modifyListener);
        // Editor fields report through document events instead of action events, so this adapter
        // forwards them with a null event.
        DocumentListener documentListener = new DocumentListener() {
            @Override
            public void documentChanged(@NotNull DocumentEvent event) {
                modifyListener.actionPerformed(null);
            }
        };
        interfaceField.addDocumentListener(documentListener);
        classField.addDocumentListener(documentListener);
        useConstantsOnEntityName.addActionListener(modifyListener);
        useConstantsOnTableName.addActionListener(modifyListener);
        useConstantsOnColumnName.addActionListener(modifyListener);
        useBuilderSetters.addActionListener(modifyListener);
        lombokGetterAndSetter.addActionListener(modifyListener);
        // toString also toggles whether the explicit-include option can be changed.
        lombokToString.addActionListener(e -> {
            modifyListener.actionPerformed(e);
            lombokOnlyExplicitlyIncluded.setEnabled(lombokToString.isSelected());
        });
        lombokBuilderField.addActionListener(modifyListener);
        lombokAllArgsConstructorField.addActionListener(modifyListener);
        lombokNoArgsConstructorField.addActionListener(modifyListener);
        lombokOnlyExplicitlyIncluded.addActionListener(modifyListener);

        // Registered after modifyListener on the builder and all-args boxes only; the no-args box
        // is the end of the chain and needs no cascade of its own.
        LombokConstructorListener lombokConstructorListener = new LombokConstructorListener();

        lombokBuilderField.addActionListener(lombokConstructorListener);
        lombokAllArgsConstructorField.addActionListener(lombokConstructorListener);
    }

    private void saveFieldsToState(ProjectState state) {
        // Nothing is written while constants are off, so previously stored names survive until the
        // feature is turned back on.
        if (useConstantsForEntities.isSelected()) {
            // SINGLE_PER_UNIT has no case here; its data is written by saveUnits.
            switch ((ConstantGenerationStrategy) generationStrategy.getSelectedItem()) {
                case CLASS_PER_PROJECT:
                    state.singlePerProjectClass = classField.getText();
                    break;
                case INTERFACE_PER_PROJECT:
                    state.singlePerProjectInterface = interfaceField.getText();
                    break;
                case INNER_CLASS:
                    state.innerClass = innerClassField.getText();
                    break;
            }
        }
    }

    protected void validate() throws ConfigurationException {
        // Checks run only when constants are on, and only for the chosen strategy; the first
        // failing check throws with a localized message.
        if (useConstantsForEntities.isSelected()) {
            switch ((ConstantGenerationStrategy) generationStrategy.getSelectedItem()) {
                case CLASS_PER_PROJECT:
                    // An empty name fails first; otherwise the name must resolve to a class in
                    // project scope, so a class found only in a library is rejected.
                    if (StringUtil.isEmpty(classField.getText())) {
                        throw new ConfigurationException(SettingsResourceBundle.message("SettingsPage.className.error"));
                    }
                    if (JavaPsiFacade.getInstance(project).findClass(classField.getText(),
                            GlobalSearchScope.projectScope(project)) == null) {
                        throw new ConfigurationException(SettingsResourceBundle.message("SettingsPage.className.notFoundError"));
                    }
                    break;
                case INTERFACE_PER_PROJECT:
                    // The interface name must be non-empty, resolve in project scope, and resolve
                    // to an interface rather than a class.
                    if (StringUtil.isEmpty(interfaceField.getText())) {
                        throw new ConfigurationException(SettingsResourceBundle.message("SettingsPage.className.error"));
                    } else {
                        PsiClass psiClass = JavaPsiFacade.getInstance(project).findClass(interfaceField.getText(),
                                GlobalSearchScope.projectScope(project));
                        if (psiClass == null) {
                            throw new ConfigurationException(SettingsResourceBundle.message("SettingsPage.className.notFoundError"));
                        }
                        if (!psiClass.isInterface()) {
                            throw new ConfigurationException(SettingsResourceBundle.message("SettingsPage.interfaceName.notInterface"));
                        }
                    }
                    break;
                case INNER_CLASS:
                    // Only emptiness is checked for the inner class name; it is not resolved
                    // against the project.
                    if (StringUtil.isEmpty(innerClassField.getText())) {
                        throw new ConfigurationException(SettingsResourceBundle.message("SettingsPage.className.error"));
                    }
                    break;
                case SINGLE_PER_UNIT:
                    // Fails when any table row has an empty constants class; an empty table
                    // passes.
                    boolean invalid = StreamEx.of(persistenceUnitToPathTable.getItems())
                            .anyMatch(it -> it.getConstantClass().isEmpty());
                    if (invalid) {
                        throw new ConfigurationException(SettingsResourceBundle.message("SettingsPage.constants.error"));
                    }
            }
        }
    }

    @Override
    public String getDisplayName() {
        // Localized display name read once when the class is loaded.
        return DISPLAY_NAME;
    }

    @Nullable
    @Override
    public String getHelpTopic() {
        // Help topic shown by the settings dialog for this page.
        return JpaHelpConstants.PluginDoc.EntityDesignerSettings;
    }

    @NotNull
    @Override
    @NonNls
    public String getId() {
        return ID;
    }

    /**
     * Keeps the Lombok constructor options consistent: a builder forces the all-args constructor,
     * and the all-args constructor forces the no-args constructor.
     */
    private class LombokConstructorListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            // Only a click on the builder box changes the all-args box; a click on the all-args
            // box itself goes straight to the no-args step.
            if (actionEvent.getSource() == lombokBuilderField) {
                boolean isBuilder = lombokBuilderField.isSelected();
                lombokAllArgsConstructorField.setSelected(isBuilder);
                lombokAllArgsConstructorField.setEnabled(!isBuilder);
            }

            // Programmatic setSelected fires no action event, so the second step of the cascade
            // runs here directly. Example: checking builder checks and locks all-args, which then
            // checks and locks no-args; unchecking builder clears and unlocks both.
            boolean isAllArgs = lombokAllArgsConstructorField.isSelected();
            lombokNoArgsConstructorField.setSelected(isAllArgs);
            lombokNoArgsConstructorField.setEnabled(!isAllArgs);
        }
    }
}
