/*
 * Builds and runs the dialog that collects settings for a new JPA entity and turns them into an
 * EntityModel. The dialog reads the class name, parent, package, source root, entity type and id
 * settings. Listeners on the parent, entity type, id type and generation strategy controls show,
 * hide, enable or pre-fill the dependent rows. doValidateAll checks the id inputs first.
 * createResult then builds the model through EntityCreator, adds an id attribute or inherits the
 * parent's sequence generator, and stores the last id choices in the project config.
 * setupComponents reads those stored choices back on the next open.
 */
package com.telsaria.ampjpb.action.creation.entity;

import com.google.common.collect.Lists;
import com.telsaria.ampintellij.ui.component.SPackageNameReferenceEditorCombo;
import com.telsaria.ampjpb.action.creation.ClassAndPackageCreationDialog;
import com.telsaria.ampjpb.action.creation.entity.EntityCreator.IdType;
import com.telsaria.ampjpb.backend.ed.EntityDesignHelper;
import com.telsaria.ampjpb.backend.ed.indexing.EntityRegisterSearch;
import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch;
import com.telsaria.ampjpb.config.JpaBuddyIdeaProjectConfig;
import com.telsaria.ampjpb.flyway.ui.RadioButtonPanel;
import com.telsaria.ampjpb.help.JpaHelpConstants;
import com.telsaria.ampjpb.liquibase.ns.PhysicalNamingStrategy;
import com.telsaria.ampjpb.model.Datatype;
import com.telsaria.ampjpb.model.Datatypes.BasicDatatype;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.Entity.EntityType;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.model.EntityAttribute.GeneratedStrategy;
import com.telsaria.ampjpb.model.EntityAttribute.MappingType;
import com.telsaria.ampjpb.model.EntityAttributeModel;
import com.telsaria.ampjpb.model.EntityModel;
import com.telsaria.ampjpb.model.SequenceGenerator;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.telsaria.ampjpb.reference.LiquibaseReferenceManager;
import com.telsaria.ampjpb.reference.LiquibaseReferenceManager.SequenceInfo;
import com.telsaria.ampjpb.ui.SourceRootField;
import com.telsaria.ampjpb.ui.entity.JpaEntityComboBox;
import com.telsaria.ampjpb.ui.entity.ParentComboBox;
import com.telsaria.ampjpb.ui.settings.EntityDeclarationConfigurable;
import com.telsaria.ampjpb.util.DefaultPackageUtil;
import com.telsaria.ampjpb.util.HProjectUtils;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.JavaDirectoryService;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiPackage;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScopesCore;
import com.intellij.psi.xml.XmlFile;
import com.intellij.ui.TitledSeparator;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBTextField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import kotlin.Pair;

import net.miginfocom.layout.CC;

import org.jdesktop.swingx.combobox.ListComboBoxModel;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.telsaria.ampjpb.msg.EntityResourceBundle.message;

/**
 * The dialog for creation JPA entity
 */
public class EntityCreationDialog
		extends ClassAndPackageCreationDialog<EntityModel> {

	/**
	 * Key under which the package combo keeps its recent entries; getPackageRecentKey hands it to
	 * the package field.
	 */
	public static final String RECENT_KEY = "EntityCreationDialog.RecentsKey";
	private static final String DEFAULT_NAME = "NewEntity";

	/**
	 * Row ids passed to addComponent so that setVisible, setEnabled and setEnabledAndVisible can
	 * find each row later.
	 */
	public static final String PARENT_CLASS = "PARENT_CLASS";
	public static final String PERSISTENCE = "PERSISTENCE";

	public static final String EMBEDDED = "EMBEDDED";
	public static final String SEQUENCE_KEY = "SEQUENCE";
	public static final String GENERATED_STRATEGY = "GENERATED STRATEGY";
	public static final String ID_TYPE = "ID TYPE";
	public static final String ENTITY_TYPE = "ENTITY TYPE";
	public static final String COLUMN_NAME = "COLUMN NAME";
	public static final String COLUMN_LENGTH = "COLUMN LENGTH";
	public static final String ATTRIBUTE_NAME = "ATTRIBUTE NAME";
	/**
	 * Default id attribute name, also used as the placeholder for the name and column fields.
	 */
	public static final String DEFAULT_ID_VALUE = "id";
	public static final String DEFAULT_LENGTH_VALUE = "255";
	/**
	 * String.matches requires the whole text to match, so the name must begin with lowercase
	 * letters followed by word characters: "userId" and "id_2" pass, while "UserId" and "1id"
	 * fail.
	 */
	private static final String ATTRIBUTE_NAME_PATTERN = "\\b[a-z]+[\\w\\d_]*";
	private final String presetClassName;
	private final JpaBuddyIdeaProjectConfig projectConfig;
	/**
	 * Plain sequence generator definitions; only their names are used, as existing choices in the
	 * sequence combo.
	 */
	private final List<SequenceGenerator> sequenceInfos;
	/**
	 * Generator infos that carry their owning entity; executeIfNeedImplementParentGenerator uses
	 * them to decide whether a parent's generator must be declared on the new entity.
	 */
	private final List<SequenceInfo> sequenceGenerators;
	private final ComboBox<XmlFile> persistenceField = new ComboBox<>();
	protected final ComboBox<IdType> idTypeField = new ComboBox<>();
	private final ComboBox<SequenceItem> sequenceField = new ComboBox<>();
	protected final RadioButtonPanel<EntityType> entityTypeField;
	protected final RadioButtonPanel<GeneratedStrategy> generatedStrategyField;
	protected final ParentComboBox parentField;
	protected final JpaEntityComboBox embeddedField;
	protected final com.intellij.ui.components.JBTextField attributeNameField = new JBTextField();
	protected final JBTextField columnNameField = new JBTextField();
	private final JBTextField columnLengthField = new JBTextField();
	/**
	 * Strategies offered for numeric ids, with null shown as "None". The list is fixed-size, so
	 * idTypeChanged copies it into an ArrayList before any item can be added.
	 */
	private final List<GeneratedStrategy> defaultGeneratedStrategies =
			Arrays.asList(null, GeneratedStrategy.SEQUENCE, GeneratedStrategy.IDENTITY, GeneratedStrategy.AUTO);
	private List<GeneratedStrategy> generatedStrategies = defaultGeneratedStrategies;
	/**
	 * Stays true for the whole constructor so that updateSizeDialog does not resize the dialog
	 * while the rows are still being built.
	 */
	private boolean isInitialOpen = true;

	/**
	 * className may be null, in which case "NewEntity" seeds the name field; generateUniqueName in
	 * setupComponents may still alter it.
	 */
	public EntityCreationDialog(@NotNull Project project, @NotNull PsiDirectory directory, @Nullable String className) {
		super(project, directory, EntityResourceBundle.message("EntitySettingsWindow.jpb.title"));
		this.presetClassName = className == null ? DEFAULT_NAME : className;
		this.projectConfig = JpaBuddyIdeaProjectConfig.getInstance(project);
		LiquibaseReferenceManager referenceManager = LiquibaseReferenceManager.getInstance(project);
		this.sequenceInfos = referenceManager.getSequenceGenerators();
		this.sequenceGenerators = referenceManager.getSequenceGeneratorsWithEntities();
		this.parentField = new ParentComboBox(project, EntityType.PERSISTENT);
		this.embeddedField = new JpaEntityComboBox(project);
		// Registered before any parent is chosen so that every later selection re-applies the
		// parent's id settings.
		parentField.addItemListener(it -> parentChanged());
		entityTypeField = new RadioButtonPanel<>(Arrays.asList(EntityType.values()), EntityType::toString);
		generatedStrategyField = new RadioButtonPanel<>(generatedStrategies,
				strategy -> strategy == null ? "None" : strategy.toString());
		// Runs before init(); setEnabledAndVisible ignores ids that have no row yet, so this call
		// only sets field state and does not change the layout.
		typeChanged();
		init();
		isInitialOpen = false;
	}

	/**
	 * Each edit of the attribute name rewrites the column name with the derived value, which
	 * overwrites any column name typed earlier.
	 */
	private void addAttributeNameFieldChangeListener() {
		attributeNameField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				adjustAttributeNameField();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				adjustAttributeNameField();

			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				adjustAttributeNameField();
			}
		});
	}

	/**
	 * Setting the column text here also fires the column listener, so an empty result refreshes
	 * the column placeholder.
	 */
	private void adjustAttributeNameField() {
		columnNameField.setText(generateColumnName(attributeNameField.getText()));
	}

	private void addColumnNameFieldChangeListener() {
		columnNameField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				adjustColumnNameField();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				adjustColumnNameField();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				adjustColumnNameField();
			}
		});
	}

	/**
	 * Only the placeholder is updated, and only while the column field is empty. If the derived
	 * name is empty, the placeholder falls back to "id".
	 */
	private void adjustColumnNameField() {
		if (StringUtil.isEmpty(columnNameField.getText())) {
			String columnName = generateColumnName(attributeNameField.getText());
			columnNameField.getEmptyText()
					.setText(StringUtil.isEmpty(columnName) ? DEFAULT_ID_VALUE : columnName);
		}
	}

	/**
	 * Left empty, so nothing is placed above the "Class" separator even though setupComponents
	 * calls it first.
	 */
	@Override
	protected void setupTopPanel() {
	}

	@Override
	protected String getPackageRecentKey() {
		return RECENT_KEY;
	}

	@Override
	public void setupComponents() {
		// Null when the directory does not map to a package; the package combo then starts without
		// a preset name.
		PsiPackage packageByDir = JavaDirectoryService.getInstance().getPackage(directory);
		setupTopPanel();
		getMainPanel()
				.add(new TitledSeparator("Class"),
						new CC().width("100%").spanX().growX().pushX().wrap());
		String pkgName = packageByDir == null ? null : packageByDir.getQualifiedName();
		targetPackageField = new SPackageNameReferenceEditorCombo(pkgName,
				project,
				getPackageRecentKey(),
				getPackageChooserDialogCaption());

		addPackageOptions();
		// Keeps only the source roots whose module passes checkModuleForSourceRoot, which means
		// JPA modules.
		suitableDestinationSourceRoots = SourceRootField.filterSourceRoots(suitableDestinationSourceRoots,
				project, checkModuleForSourceRoot());
		sourceRootField = new SourceRootField(project, suitableDestinationSourceRoots, directory);
		// Choosing another source root puts that root's package at the top of the package combo.
		sourceRootField.addChangeRootPackageListener(
				packageQualifiedName -> targetPackageField.prependItem(packageQualifiedName));

		// Two fixed choices come first, followed by one entry per existing generator name;
		// distinct() removes repeated names according to ExistingItem's equality.
		List<SequenceItem> sequenceItems = Lists.newArrayList(new GenerateForEntityItem(project), new ProvidedByOrmItem());
		sequenceInfos.stream()
				.map(SequenceGenerator::getName)
				.map(ExistingItem::new)
				.distinct()
				.forEach(sequenceItems::add);
		sequenceField.setModel(new DefaultComboBoxModel(sequenceItems.toArray()));
		String savedSequenceItem = projectConfig.newEntitySequenceItemName;
		// The stored name is looked up among the items. If nothing matches, the selection is null,
		// which doValidateAll reports when the SEQUENCE strategy is active. With no stored name,
		// an ORM-provided item is selected by default.
		SequenceItem sequenceItem = savedSequenceItem != null
				? sequenceItems.stream().filter(it -> savedSequenceItem.equals(it.getName())).findFirst().orElse(null)
				: new ProvidedByOrmItem();

		sequenceField.setSelectedItem(sequenceItem);
		classNameField.setText(generateUniqueName(getPackageName(), presetClassName));

		addComponent(EntityResourceBundle.title("EntityPropertiesPanel.className"), classNameField);
		addComponent(EntityResourceBundle.title("EntityPropertiesPanel.parent"), parentField, PARENT_CLASS);
		addComponent(EntityResourceBundle.title("source.root"), sourceRootField, "DESTINATION_FOLDER");
		addComponent(EntityResourceBundle.title("EntityPropertiesPanel.packageName"), targetPackageField);
		addLanguageSelectIfNeeded();
		getMainPanel()
				.add(new TitledSeparator("Entity"),
						new CC().width("100%").spanX().growX().pushX().wrap());
		addComponent(EntityResourceBundle.title("EntityPropertiesPanel.entityType"),
				entityTypeField,
				ENTITY_TYPE);

		setupAfterEntityType();
		attributeNameField.getEmptyText().setText(DEFAULT_ID_VALUE);
		columnNameField.getEmptyText().setText(DEFAULT_ID_VALUE);
		columnLengthField.getEmptyText().setText(DEFAULT_LENGTH_VALUE);
		// Subclasses that return false from idFieldsEnabled never add the id rows.
		// setEnabledAndVisible then finds no row for those ids and does nothing.
		if (idFieldsEnabled()) {
			addComponent(EntityResourceBundle.title("EntityPropertiesPanel.IdField"), idTypeField, ID_TYPE);
			addComponent(EntityResourceBundle.title("AttributePropertiesPanel.generatedStrategy"),
					generatedStrategyField,
					GENERATED_STRATEGY);
			addComponent(EntityResourceBundle.title("EntityPropertiesPanel.EmbeddedField"), embeddedField, EMBEDDED);

			addComponent(EntityResourceBundle.title("EntityPropertiesPanel.SequenceField"), sequenceField, SEQUENCE_KEY);
			addComponent(EntityResourceBundle.title("name"), attributeNameField, ATTRIBUTE_NAME);
			addComponent(EntityResourceBundle.title("AttributePropertiesPanel.column"), columnNameField, COLUMN_NAME);
			addComponent(EntityResourceBundle.title("AttributePropertiesPanel.length"), columnLengthField, COLUMN_LENGTH);
		}
		addComponent(EntityResourceBundle.title("EntityPropertiesPanel.addPersistenceUnit"), persistenceField, PERSISTENCE);

		// The strategy listener acts only while its row is visible, so strategy changes in hidden
		// state never reveal the sequence row.
		generatedStrategyField.addSelectionChangedListener((ignored, newType) -> {
			if (generatedStrategyField.isVisible()) {
				generationStrategyChanged((GeneratedStrategy) newType);
			}
		});
		entityTypeField.addSelectionChangedListener((ignored, newType) -> typeChanged((EntityType) newType));

		List<XmlFile> persistenceConfigs = new ArrayList<>();
		GlobalSearchScope scope = GlobalSearchScopesCore.projectProductionScope(project);
		EntityRegisterSearch.getInstance(project).getAllConfigs(scope,
				persistenceConfigs::add);

		// The first persistence config found is preselected. The row appears only when there is
		// more than one choice; with a single config it stays hidden but still selected.
		if (!persistenceConfigs.isEmpty()) {
			DefaultComboBoxModel<XmlFile> dataStoreModel =
					new DefaultComboBoxModel<>(persistenceConfigs.toArray(new XmlFile[]{}));
			persistenceField.setModel(dataStoreModel);
			persistenceField.setSelectedItem(persistenceConfigs.get(0));
		}
		setVisible(PERSISTENCE, persistenceConfigs.size() > 1);
		boolean isMultipleSourceRoots = suitableDestinationSourceRoots.size() > 1;
		setVisible("DESTINATION_FOLDER", isMultipleSourceRoots);

		// Restores the last id type and strategy saved by createResult. The UUID strategy is added
		// only for Jakarta 3.1 projects.
		if (idFieldsEnabled()) {
			initIdField();
			initEmbeddedField();
			if (HProjectUtils.isJakarta3_1Project(project)) {
				generatedStrategies.add(GeneratedStrategy.UUID);
			}
			generatedStrategyField.setItems(generatedStrategies);
			generatedStrategyField.setSelectedItem(projectConfig.newEntityIdStrategy);
		}
		// Run again now that all rows exist, so that visibility matches the current entity type
		// and id type.
		typeChanged();
		idTypeChanged();
		// Attached last, so the placeholder setup above does not trigger column name generation.
		addAttributeNameFieldChangeListener();
		addColumnNameFieldChangeListener();
	}


	/**
	 * Hook called between the entity type row and the id rows so that subclasses can insert their
	 * own rows there.
	 */
	protected void setupAfterEntityType() {
		// Do nothing by default
	}

	/**
	 * When the selected parent already has an id, the new entity inherits it. The id controls are
	 * then locked and show the parent's id type and strategy. For a String id, the parent's name,
	 * column and length are also copied and made read-only. For an embedded id, the parent's
	 * embeddable is selected. Without a parent id, the string fields are unlocked and cleared,
	 * which also discards anything the user typed there.
	 */
	private void parentChanged() {
		Entity item = parentField.getItem();
		EntityAttribute idAttribute = item != null ? item.getIdAttributeOrNull() : null;
		boolean parentHaveId = idAttribute != null;
		idTypeField.setEnabled(!parentHaveId);
		generatedStrategyField.setEnabled(!parentHaveId);
		embeddedField.setEnabled(!parentHaveId);
		sequenceField.setEnabled(!parentHaveId);
		if (parentHaveId) {
			Datatype idAttributeType = idAttribute.getType();
			if (idAttributeType instanceof BasicDatatype) {
				idTypeField.setSelectedItem(EntityCreator.IdType.getByDatatype((BasicDatatype) idAttributeType));
				generatedStrategyField.setSelectedItem(idAttribute.getGeneratedStrategy());
				if (idTypeField.getSelectedItem() == IdType.STRING) {
					attributeNameField.setText(idAttribute.getName());
					columnNameField.setText(idAttribute.getColumn());
					columnLengthField.setText(idAttribute.getLength());
					attributeNameField.setEnabled(false);
					columnNameField.setEnabled(false);
					columnLengthField.setEnabled(false);
				}
			} else if (idAttributeType instanceof Entity && ((Entity) idAttributeType).isEmbeddable()) {
				idTypeField.setSelectedItem(IdType.EMBEDDED);
				embeddedField.selectEntity(((Entity)idAttributeType));
			}
			// If the parent's sequence generator must be re-declared, the sequence combo shows
			// that generator and is locked.
			executeIfNeedImplementParentGenerator((attribute, name) -> {
				sequenceField.setEnabled(false);
				sequenceField.setSelectedItem(new ExistingItem(name));
			});
		} else {
			attributeNameField.setEnabled(true);
			columnNameField.setEnabled(true);
			columnLengthField.setEnabled(true);
			attributeNameField.setText("");
			columnNameField.setText("");
			columnLengthField.setText("");
		}
	}

	/**
	 * Walks up child's parent chain comparing by reference and returns true only for a proper
	 * ancestor. child == parent gives false, which is why the caller checks equality separately.
	 */
	private boolean isEntityChildOf(Entity parent, Entity child) {
		if (parent == null || child == null) {
			return false;
		}
		Entity currentEntity = child;
		while (currentEntity.getParent() != null) {
			if (currentEntity.getParent() == parent) {
				return true;
			}
			currentEntity = currentEntity.getParent();
		}
		return false;
	}

	private void typeChanged() {
		typeChanged(entityTypeField.getSelectedItem());
	}

	/**
	 * The sequence row is meaningful only for the SEQUENCE strategy; every other strategy,
	 * including None, hides it.
	 */
	private void generationStrategyChanged(GeneratedStrategy generatedStrategy) {
		setEnabledAndVisible(SEQUENCE_KEY, generatedStrategy == GeneratedStrategy.SEQUENCE);
		updateSizeDialog();
	}

	/**
	 * Refreshes the parent choices for the new entity type. Embeddable entities get no id rows, so
	 * all id controls are hidden for EMBEDDABLE.
	 */
	private void typeChanged(EntityType selectedType) {
		parentField.updateItems(selectedType);
		boolean isNotEmbeddable = selectedType != EntityType.EMBEDDABLE;
		enableIdFields(isNotEmbeddable);
		idTypeChanged();
	}

	/**
	 * Resizing is skipped while the constructor is still running (isInitialOpen), because rows are
	 * still being added then.
	 */
	@Override
	public void updateSizeDialog() {
		if (!isInitialOpen) {
			super.updateSizeDialog();
		}
	}

	/**
	 * Rebuilds the strategy list for the chosen id type. UUID ids offer None and AUTO, plus UUID
	 * on Jakarta 3.1. Other types offer a fresh copy of None, SEQUENCE, IDENTITY and AUTO. The
	 * strategy control is enabled only when an id type is chosen and the parent has no id of its
	 * own. Choosing no id type also resets the strategy to None.
	 */
	private void idTypeChanged() {
		IdType item = idTypeField.getItem();
		if (item == IdType.UUID) {
			generatedStrategies = new ArrayList<>(Arrays.asList(null, GeneratedStrategy.AUTO));
			if (HProjectUtils.isJakarta3_1Project(project)) {
				generatedStrategies.add(GeneratedStrategy.UUID);
			}
		} else {
			generatedStrategies = new ArrayList<>(defaultGeneratedStrategies);
		}
		generatedStrategyField.setItems(generatedStrategies);
		updateIdFieldsVisibility();
		Entity parent = parentField.getItem();
		generatedStrategyField.setEnabled(
				item != null && (parent == null || parent.getIdAttributeOrNull() == null)
		);
		if (item == null) {
			generatedStrategyField.setSelectedItem(null);
		}
	}

	/**
	 * Decides which id rows are shown. For example, LONG with SEQUENCE on a non-embeddable entity
	 * shows the strategy and sequence rows and hides the embedded and string rows. STRING shows
	 * only the name, column and length rows. EMBEDDED shows only the embeddable picker. An
	 * EMBEDDABLE entity type hides them all.
	 */
	private void updateIdFieldsVisibility() {
		IdType item = idTypeField.getItem();
		boolean embeddedIdType = item == IdType.EMBEDDED;
		boolean generatedStrategyEnabled = item == IdType.LONG || item == IdType.INTEGER || item == IdType.UUID;
		boolean stringTypeEnabled = item == IdType.STRING;
		boolean embeddableEntityType = entityTypeField.getSelectedItem() == EntityType.EMBEDDABLE;
		setEnabledAndVisible(EMBEDDED, embeddedIdType && !embeddableEntityType);
		setEnabledAndVisible(GENERATED_STRATEGY, generatedStrategyEnabled && !embeddableEntityType);
		setEnabledAndVisible(SEQUENCE_KEY,
				generatedStrategyField.isVisible() && generatedStrategyEnabled
						&& generatedStrategyField.getSelectedItem() == GeneratedStrategy.SEQUENCE
		);
		setEnabledAndVisible(ATTRIBUTE_NAME, stringTypeEnabled && !embeddableEntityType);
		setEnabledAndVisible(COLUMN_NAME, stringTypeEnabled && !embeddableEntityType);
		setEnabledAndVisible(COLUMN_LENGTH, stringTypeEnabled && !embeddableEntityType);
		updateSizeDialog();
	}

	private void initIdField() {
		// A null entry at index 0 stands for "no id attribute"; createResult then clears the saved
		// id type and strategy.
		List<IdType> types = new ArrayList<>(Arrays.asList(IdType.values()));
		types.add(0, null);
		idTypeField.setModel(new ListComboBoxModel<>(types));
		idTypeField.addItemListener(ignored -> idTypeChanged());
		// Reselects the id type saved by the last createResult, which fires the item listener
		// added just above.
		idTypeField.setSelectedItem(projectConfig.newEntityIdType);
		updateIdFieldsVisibility();
	}

	/**
	 * The embedded picker is shown only when the id type is EMBEDDED, while the other id rows
	 * simply follow isEnable.
	 */
	private void enableIdFields(boolean isEnable) {
		setEnabledAndVisible(ID_TYPE, isEnable);
		setEnabledAndVisible(GENERATED_STRATEGY, isEnable);
		setEnabledAndVisible(SEQUENCE_KEY, isEnable);
		setEnabledAndVisible(EMBEDDED, isEnable && idTypeField.getItem() == IdType.EMBEDDED);
	}

	/**
	 * Ids with no registered row, such as rows a subclass never added, are skipped without error.
	 */
	private void setEnabledAndVisible(String id, boolean enabled) {
		Pair<JBLabel, JComponent> pair = getRows().get(id);
		if (pair != null) {
			setVisible(id, enabled);
			setEnabled(id, enabled);
		}
	}

	/**
	 * The picker is filled with every embeddable entity but starts hidden until the id type
	 * EMBEDDED is chosen.
	 */
	private void initEmbeddedField() {
		embeddedField.setItems(getEmbeddedEntities(), true);
		setEnabledAndVisible(EMBEDDED, false);
	}

	protected List<Entity> getEmbeddedEntities() {
		return getFilteredEntities(Entity::isEmbeddable);
	}

	/**
	 * Collects all wrapped entities from EntitySearch and returns an unmodifiable filtered list.
	 */
	private List<Entity> getFilteredEntities(Predicate<Entity> filter) {
		List<Entity> entities = EntitySearch.getInstance(project).getAllWrapEntities();
		return entities.stream().filter(filter).toList();
	}

	@Nullable
	@Override
	protected String getHelpId() {
		return JpaHelpConstants.PluginDoc.EntityCreation;
	}

	protected Boolean idFieldsEnabled() {
		return true;
	}

	@Nullable
	protected String getConfigurableName() {
		return EntityDeclarationConfigurable.DISPLAY_NAME;
	}

	/**
	 * Returns null when no persistence config exists, because the combo then holds no XmlFile
	 * item.
	 */
	@Nullable
	public XmlFile getPersistenceFile() {
		Object selectedItem = persistenceField.getSelectedItem();
		return selectedItem instanceof XmlFile ? (XmlFile) selectedItem : null;
	}

	@Nullable
	@Override
	public JComponent getPreferredFocusedComponent() {
		return classNameField;
	}

	/**
	 * Returns only the first problem found. The checks run in this order: a missing embeddable for
	 * an EMBEDDED id, then an invalid String id name, then an invalid length, then a missing
	 * sequence choice for the SEQUENCE strategy. Only when none of these apply are the base class
	 * checks run, with nulls removed.
	 */
	@NotNull
	@Override
	protected List<ValidationInfo> doValidateAll() {
		if (idTypeField.getItem() == IdType.EMBEDDED && embeddedField.getItem() == null) {
			return Collections.singletonList(
					new ValidationInfo(message("Validation.embeddedRequired"), embeddedField));
		} else if (idTypeField.getItem() == IdType.STRING) {
			if (!isValidAttributeName()) {
				return Collections.singletonList(new ValidationInfo(
						EntityResourceBundle.message("incorrect.attribute.value", attributeNameField.getText()),
						attributeNameField));
			} else if (!isValidColumnLength()) {
				return Collections.singletonList(new ValidationInfo(
						EntityResourceBundle.message("incorrect.length.value", columnLengthField.getText()),
						columnLengthField));
			}
		}
		if (generatedStrategyField.isVisible()
				&& generatedStrategyField.getSelectedItem() == GeneratedStrategy.SEQUENCE
				&& sequenceField.getSelectedItem() == null) {
			return Collections.singletonList(
					new ValidationInfo(message("empty.generation.type.value"), sequenceField));
		}
		return super.doValidateAll().stream().filter(Objects::nonNull).toList();
	}

	/**
	 * Empty text counts as valid because setUpStringIdAttribute falls back to "id".
	 */
	private boolean isValidAttributeName() {
		if (StringUtil.isEmpty(attributeNameField.getText())) {
			return true;
		}
		return attributeNameField.getText().matches(ATTRIBUTE_NAME_PATTERN);
	}

	/**
	 * Empty text is valid and means the default length of 255. Otherwise the value must be an
	 * integer of at least 1: "0", "-3", "abc" and values beyond int range such as "99999999999"
	 * all fail.
	 */
	private boolean isValidColumnLength() {
		String columnLengthText = columnLengthField.getText();
		if (StringUtil.isEmpty(columnLengthText)) {
			return true;
		}
		try {
			int intValue = Integer.parseInt(columnLengthText);
			return intValue >= 1;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Derives a column name for a String datatype attribute through EntityDesignHelper, the same
	 * way a String attribute column would be named.
	 */
	private String generateColumnName(String attributeName) {
		EntityDesignHelper designHelper = EntityDesignHelper.getInstance(project);
		return designHelper.generateAttributeColumnName(attributeName,
				MappingType.DATATYPE,
				null,
				BasicDatatype.String,
				true);
	}

	/**
	 * Fills a String id from the three text fields. The name defaults to "id" or is decapitalized,
	 * so "Code" becomes "code". An empty column is derived from that name. An empty length is
	 * stored as "255". A length such as "100" is stored as typed, while "255" itself is left
	 * unset.
	 */
	private void setUpStringIdAttribute(EntityAttributeModel idAttribute) {
		idAttribute.setName(StringUtil.isEmpty(attributeNameField.getText())
				? DEFAULT_ID_VALUE
				: StringUtil.decapitalize(attributeNameField.getText()));
		if (StringUtil.isEmpty(columnNameField.getText())) {
			idAttribute.setColumnPhysical(generateColumnName(idAttribute.getName()));
		} else {
			idAttribute.setColumnPhysical(columnNameField.getText());
		}
		if (StringUtil.isEmpty(columnLengthField.getText())) {
			idAttribute.setLength(DEFAULT_LENGTH_VALUE);
		} else if (isValidColumnLength()
				&& Integer.parseInt(columnLengthField.getText()) != Integer.parseInt(DEFAULT_LENGTH_VALUE)) {
			idAttribute.setLength(columnLengthField.getText());
		}
		idAttribute.setType(IdType.STRING.getDataType());
	}

	@Override
	protected String getClassNameErrorMessage() {
		return message("Validation.entityExists");
	}

	/**
	 * Builds the base model under a non-blocking read action, then adds the id attribute only
	 * while the id type control is enabled. When it is disabled, for example because the parent
	 * provides the id, no id attribute is added and only the parent's sequence generator may be
	 * declared.
	 */
	@NotNull
	@Override
	protected EntityModel createResult() {
		EntityModel entityModel = ReadAction.nonBlocking(
				() -> EntityCreator.createEntityModel(project, new EntityCreateInfo()))
				.executeSynchronously();
		entityModel.setModule(ModuleUtil.findModuleForPsiElement(getSelectedDirectory()));
		IdType selectedItem = idTypeField.getItem();
		// Only this branch writes the id type, strategy and sequence choice back to projectConfig,
		// which setupComponents and initIdField read on the next open.
		if (idTypeField.isEnabled()) {
			if (selectedItem != null) {
				EntityAttributeModel idAttribute = new EntityAttributeModel();
				idAttribute.setId(true);
				idAttribute.setMandatory(true);
				// doValidateAll has already rejected EMBEDDED without a selected embeddable, so
				// item is set here.
				if (selectedItem == IdType.EMBEDDED) {
					Entity item = embeddedField.getItem();
					idAttribute.setMappingType(MappingType.EMBEDDED);
					idAttribute.setType(item);
					idAttribute.setName(StringUtil.decapitalize(item.getClassName()));
				} else if (selectedItem == IdType.STRING) {
					setUpStringIdAttribute(idAttribute);
				} else {
					projectConfig.newEntityIdType = selectedItem;
					idAttribute.setName(DEFAULT_ID_VALUE);
					idAttribute.setType(selectedItem.getDataType());
					GeneratedStrategy generatedStrategy = generatedStrategyField.getSelectedItem();
					idAttribute.setMappingType(MappingType.DATATYPE);
					// The strategy is applied and remembered only when its row is visible; for id
					// types whose strategy row is hidden, the previously saved strategy stays
					// untouched.
					if (generatedStrategyField.isVisible()) {
						projectConfig.newEntityIdStrategy = generatedStrategy;
						if (generatedStrategy != null) {
							idAttribute.setGeneratedStrategy(generatedStrategy);
							if (generatedStrategy == GeneratedStrategy.SEQUENCE) {
								((SequenceItem) sequenceField.getItem()).doUpdate(idAttribute, entityModel);
							}
						}
					}
				}
				// Embedded and numeric ids reach this point without a column, so one is derived
				// from the attribute itself. String ids already have a column from
				// setUpStringIdAttribute.
				if (idAttribute.getColumnPhysical() == null) {
					idAttribute.setColumnPhysical(EntityDesignHelper.getInstance(project)
							.generateAttributeColumnName(idAttribute));
				}
				entityModel.getAttributes().add(idAttribute);
				if (sequenceField.isVisible()) {
					projectConfig.newEntitySequenceItemName = sequenceField.getItem() != null
							? sequenceField.getItem().getName() : null;
				}
			} else {
				projectConfig.newEntityIdType = null;
				projectConfig.newEntityIdStrategy = null;
			}
		} else {
			// The parent owns the id. If its generator must be re-declared, the new entity gets a
			// SequenceGenerator named after it, and the sequence name is built from the class name
			// plus "_SEQ" through the project's physical naming strategy.
			executeIfNeedImplementParentGenerator((attribute, name) -> {
				if (StringUtil.isEmpty(name)) {
					return;
				}
				String sequenceName = PhysicalNamingStrategy.getInstance(project)
						.toSequenceName(entityModel.getClassName() + "_SEQ");
				entityModel.setSequenceGenerator(new SequenceGenerator(name, sequenceName, 1, 1));
			});
		}
		entityModel.setNew(true);
		return entityModel;
	}

	/**
	 * Calls consumer with the parent's id attribute and generator name only under these
	 * conditions: the parent's id is a basic type using SEQUENCE, it names a generator, the
	 * generator is not declared on the attribute, and the parent has no sequence generator itself.
	 * In addition, every known generator with that name must belong to the parent or one of its
	 * descendants. allMatch on an empty stream is true, so a name with no known generator also
	 * triggers the call.
	 */
	private void executeIfNeedImplementParentGenerator(BiConsumer<EntityAttribute, String> consumer) {
		Entity parent = parentField.getItem();
		if (parent == null) {
			return;
		}
		EntityAttribute idAttribute = parent.getIdAttributeOrNull();
		if (idAttribute == null) {
			return;
		}
		Datatype idAttributeType = idAttribute.getType();
		if (!(idAttributeType instanceof BasicDatatype)) {
			return;
		}
		String generatorName = idAttribute.getGeneratorName();
		if (idAttribute.getGeneratedStrategy() == GeneratedStrategy.SEQUENCE
				&& generatorName != null
				&& !idAttribute.isSequenceGeneratorOnAttribute()
				&& parent.getSequenceGenerator() == null) {

			boolean needImplementation = sequenceGenerators.stream()
					.filter(sequenceInfo -> sequenceInfo.getName().equals(generatorName))
					.allMatch(sequenceInfo ->
							isEntityChildOf(parent, sequenceInfo.getEntity()) || sequenceInfo.getEntity() == parent
					);

			if (needImplementation) {
				consumer.accept(idAttribute, generatorName);
			}
		}
	}

	/**
	 * Offers the default entity packages found in this directory or its parents. If none exist, it
	 * falls back to the directory's own package, and offers nothing when the directory has no
	 * package.
	 */
	private void addPackageOptions() {
		List<String> packages = DefaultPackageUtil.findPackagesInDirectoryAndParents(directory,
				DefaultPackageUtil.DEFAULT_ENTITY_PACKAGES);
		if (packages.isEmpty()) {
			Optional.ofNullable(JavaDirectoryService.getInstance().getPackage(directory))
					.map(PsiPackage::getQualifiedName)
					.ifPresent(pack -> targetPackageField.addOptions(Collections.singletonList(pack), false));
		} else {
			targetPackageField.addOptions(packages, false);
		}
	}

	@Override
	protected Predicate<Module> checkModuleForSourceRoot() {
		return (module) -> HProjectUtils.isJpaProject(project, module);
	}

	/**
	 * Live view over the dialog's fields that EntityCreator reads while building the model; each
	 * getter reads the current field value at call time.
	 */
	protected class EntityCreateInfo implements EntityCreator.EntityInfo {

		@NotNull
		public String getClassName() {
			return classNameField.getText();
		}

		@NotNull
		public String getPackageName() {
			return EntityCreationDialog.this.getPackageName();
		}

		@Nullable
		public Entity getParentEntity() {
			// Any selection that is not an Entity, such as an empty selection, means the new
			// entity has no parent.
			Object selectedItem = parentField.getSelectedItem();
			return selectedItem instanceof Entity ? (Entity) selectedItem : null;
		}

		@NotNull
		public EntityType getEntityType() {
			return entityTypeField.getSelectedItem();
		}
	}
}
