/*
 * Builds the Swing panel that edits one JPA entity attribute and keeps its fields consistent with
 * one another. The constructor binds a form made by JpaAttributeFormFieldFactory to the attribute
 * bean and registers property actions that show, hide, enable, fill or clear fields when
 * properties such as mappingType, cardinality, owner or type change. It then applies starting
 * values for id, version, transient and association attributes. Helper methods derive column, join
 * table and collection table names through EntityDesignHelper, and fill the mappedBy and converter
 * combos from background read actions. Other helpers open dialogs that create inverse or
 * related-id attributes and write the inverse attribute into the related entity's source. The form
 * props, the bean attributeItem and the pre-edit snapshot attributePrev are shared by all of
 * these.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel;

import com.google.common.base.Strings;
import com.telsaria.ampintellij.notifydialog.HNotificationManager;
import com.telsaria.ampintellij.util.SlowOperationUtils;
import com.telsaria.ampintellij.util.swing.SFieldWithActions;
import com.telsaria.ampjpb.action.creation.entity.PojoAttributeNodeModel;
import com.telsaria.ampjpb.action.creation.projection.FromPojoAttributePanel;
import com.telsaria.ampjpb.backend.ed.EntityDesignHelper;
import com.telsaria.ampjpb.backend.ed.EntityWriter;
import com.telsaria.ampjpb.backend.ed.indexing.CustomTypeModel;
import com.telsaria.ampjpb.backend.ed.indexing.CustomTypeModelComparator;
import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch;
import com.telsaria.ampjpb.backend.ed.indexing.HibernateCustomTypeModel;
import com.telsaria.ampjpb.backend.ed.indexing.HibernateCustomTypeService;
import com.telsaria.ampjpb.backend.ed.indexing.JpaConverterModel;
import com.telsaria.ampjpb.backend.ed.indexing.JpaConverterService;
import com.telsaria.ampjpb.config.JpaBuddyIdeaProjectConfig;
import com.telsaria.ampjpb.ed.AttrColumnInfo;
import com.telsaria.ampjpb.model.AssociationType;
import com.telsaria.ampjpb.model.AttributeOverride;
import com.telsaria.ampjpb.model.BaseEntity;
import com.telsaria.ampjpb.model.Datatype;
import com.telsaria.ampjpb.model.Datatypes;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.model.EntityAttributeModel;
import com.telsaria.ampjpb.model.EntityModel;
import com.telsaria.ampjpb.model.UnknownDatatype;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.telsaria.ampjpb.ui.RelatedAttributeRemover;
import com.telsaria.ampjpb.ui.entity.AttributePropertyChangedListener;
import com.telsaria.ampjpb.ui.entity.CreatedInverseEntityAttrListener;
import com.telsaria.ampjpb.ui.entity.attr.AddAttributeToEditedEntityHandler;
import com.telsaria.ampjpb.ui.entity.attr.CreateAttributeWindow;
import com.telsaria.ampjpb.ui.entity.attr.EntityAttributeBean;
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm;
import com.telsaria.ampjpb.ui.entity.attr.PropertyAction;
import com.telsaria.ampjpb.ui.entity.attr.PropertyActions;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions.BidirectionalMappingAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions.CardinalityChangeAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions.CardinalityOwnerAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions.CollectionChangeAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions.ColumnChangeAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions.ColumnNameGenerateAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions.ColumnValidatorAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions.ConditionalDisableAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions.ConditionalEnableAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions.CreateFieldAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions.GenerateAttributeNameAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions.GenerateStrategyAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions.JdbcTypeCodeAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions.JoinColumnsAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions.JoinTableCardinalityAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions.JoinTableTypeAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions.JpaAttributeOverridesAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions.LobChangeAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions.MappingCardinalityListFillAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions.MappingEnumTypeChangeAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions.MappingFetchTypeChangeAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions.MappingTransientAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions.MappingTypeChangeAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions.OneToManyMandatoryAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions.OwnerChangeAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions.SequenceTypeAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions.SetValueIfNullAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions.TypeChangedAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions.TypesReloadAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions.UniqueChangeAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions.UpdateMappingTypeAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions.UpdateUniqueVisibleAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.fieldfactory.ConverterField;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.fieldfactory.JpaAttributeFormFieldFactory;
import com.telsaria.ampjpb.ui.propertyform.FormComboBox;
import com.telsaria.ampjpb.util.CacheHolder;
import com.telsaria.ampjpb.util.HProjectUtils;
import com.telsaria.ampjpb.util.ReadonlyStatusUtils;
import com.telsaria.ampjpb.util.annotation.JoinColumn;
import com.telsaria.ampjpb.util.annotation.JoinTable;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiClass;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.ui.CheckedTreeNode;
import com.intellij.util.Consumer;
import com.intellij.util.SmartList;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.messages.MessageBus;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.BooleanUtils;
import org.jetbrains.annotations.Nullable;

/**
 * The project and log fields used below are inherited from AttributePropertiesPanel; the project
 * reaches it through the super constructor call.
 */
public class JpaAttributePropertiesPanel extends AttributePropertiesPanel {

    /**
     * Placeholder entry that initMappedBy adds to the mappedBy combo when no candidate attribute
     * exists; initMappedBy never selects it or stores it as the mappedBy value.
     */
    public static final String CREATE_ITEM = "create inverse attribute ..."; // NON-NLS
    /**
     * Property ids bound to the bean by setBeanDataSource. dispose only disposes these fields, and
     * initTransientForm shows or hides only these. Ids such as joinTable, version or
     * generateAttributeOverrides are read, written or given actions elsewhere but are not in this
     * list.
     */
    private static final List<String> propertyIds = Arrays.asList(
            "type", "name", "generatedStrategy", "sequenceType", "generatorName", "sequenceOrTableGeneratorName",
            "initialValue", "allocationSize", "mappingType", "temporalType", "timeZoneStorageType", "timeZoneColumn",
            "enumType", "length", "lob", "numberFormat", "numberFormatStyle", "cardinality", "mandatory", "unique",
            "mutable", "jdbcTypeCode", "converter", "orphanRemoval", "cascade", "createField", "collectionType",
            "owner", "associationType", "orderBy", "joinTableName", "joinColumnName", "inverseJoinColumnName",
            "collectionTable", "collectionTableJoinColumn", "mappedBy", "column", "precision", "scale",
            "attributeOverrides");

    /**
     * Used only to publish the CreatedInverseEntityAttrListener topic after an inverse attribute
     * has been written into the related entity.
     */
    private final MessageBus messageBus;
    public final EntityModel entity;
    /**
     * Bean under edit; the form reads and writes its properties, and several actions receive it
     * directly.
     */
    private final EntityAttributeBean attributeItem;
    /**
     * Form built by the field factory in the constructor; every show, hide, enable and value
     * change in this panel goes through it.
     */
    private final JpaAttributeForm props;
    private final RelatedAttributeRemover relatedAttributeRemover;
    private final EntitySearch entitySearch;
    private final JpaConverterService jpaConverterService;
    private final HibernateCustomTypeService hibernateCustomTypeService;
    /**
     * When true, the action that enables associationType for ASSOCIATION mapping is not
     * registered.
     */
    private final boolean isInverseAttribute;
    /**
     * Fixed list of checkers whose tips are gathered by checkPerformanceIssues; their used
     * properties decide which fields get listeners.
     */
    private final List<PerformanceIssueChecker> performanceIssueCheckers;
    /**
     * Selects which column-name and join-column actions are registered in initDynamicActions and
     * postInitDynamicActions.
     */
    private final boolean isNew;
    /**
     * Handed to the creation dialogs; while null, a related-id attribute created by
     * initFormPersistRelatedId is not added to the edited entity.
     */
    private @Nullable AddAttributeToEditedEntityHandler addAttributeToEditedEntityHandler;
    /**
     * Null until setTipConsumer is called; checkPerformanceIssues does nothing while it is null.
     */
    private Consumer<List<AttributeTipInfo>> tipConsumer;
    /**
     * Holds lists of entities under string keys, so repeated type loading does not search the
     * project again.
     */
    private final CacheHolder cacheHolder;
    private boolean nameWasChanged;
    /**
     * Final but assigned as the last step of the constructor, so isInitCompleted returns false to
     * any action that fires while the constructor is still running.
     */
    private final boolean initCompleted;
    /**
     * Copy of the attribute as it was before editing, filled only for existing attributes. For a
     * new attribute it stays an empty model. The field factory, BidirectionalMappingAction,
     * TypeChangedAction, ColumnChangeAction and ColumnValidatorAction receive it.
     */
    private final EntityAttributeModel attributePrev = new EntityAttributeModel();

    /**
     * The steps run in a fixed order: snapshot, services, form creation, binding, listeners and
     * actions, then starting values. The init* calls set values that fire the actions, so they
     * must come after all actions are registered.
     */
    public JpaAttributePropertiesPanel(
            Project project,
            EntityModel entity,
            EntityAttributeBean attributeItem,
            CacheHolder cacheHolder,
            @Nullable AtomicBoolean entityModifiedState,
            boolean isNew,
            boolean isInverseAttribute
    ) {
        // MigLayout with zero insets that fills the panel and wraps after each component, so the
        // form takes the whole area as a single row.
        super(new LC().insets("0px").fill().wrapAfter(1), project); //NON-NLS

        this.entity = entity;
        this.attributeItem = attributeItem;
        // Copies before the form is bound, so attributePrev holds the values from before this
        // panel changed anything.
        if (!isNew) {
            attributePrev.copyFrom(attributeItem.getItem());
        }
        this.isNew = isNew;

        relatedAttributeRemover = RelatedAttributeRemover.getInstance(project);
        entitySearch = EntitySearch.getInstance(project);
        this.cacheHolder = cacheHolder;
        messageBus = project.getMessageBus();
        jpaConverterService = JpaConverterService.Companion.getInstance(project);
        hibernateCustomTypeService = HibernateCustomTypeService.getInstance(project);
        this.isInverseAttribute = isInverseAttribute;
        // These checkers supply the tips that checkPerformanceIssues passes to tipConsumer;
        // initPerformanceCheckerListeners watches the properties they use.
        performanceIssueCheckers = Arrays.asList(
                new OneToManyJoinTableListChecker(entity),
                new OneToManyJoinColumnChecker(entity),
                new ManyToManyListAndCollectionChecker(),
                new SetWithoutEqualsAndHashCodeChecker()
        );

        // findEntityPointer runs a slow search with progress and may return null when the entity
        // class is not found; the factory receives that null as it is.
        props = new JpaAttributeFormFieldFactory(
                project,
                this,
                entity,
                findEntityPointer(),
                attributeItem,
                attributePrev,
                entityModifiedState,
                isNew,
                isInverseAttribute
        ).getProps();

        CC constraints2 = new CC().grow();
        add(props, constraints2);
        // Binds only the ids in propertyIds to the bean; later setPropertyValue calls for these
        // ids go through this binding.
        props.setBeanDataSource(attributeItem, propertyIds);

        // Listeners first, then actions, then the form's own property actions and the post-init
        // actions. The starting values are set last, so each of them reaches every registered
        // action.
        initPerformanceCheckerListeners(props);
        initDynamicActions(props, entity.getModule());
        props.initPropertiesActions();
        postInitDynamicActions(props);
        // initIdFields may set type to Long and name to id, which fires the type and name actions
        // registered above.
        initIdFields();
        initVersionField();
        initTransientFields();
        initAssociationFields();
        // mappingType is hidden only after the init steps, which read and set it through the form.
        props.setVisibleField("mappingType", false); //NON-NLS

        initCompleted = true;
        // Minimum width is 745.
        withMinimumWidth(745);
    }

    public JpaAttributeForm getProps() {
        return props;
    }

    /**
     * For a version attribute the name and column are both forced to "version"; for any other
     * attribute name stays null and nothing is set.
     */
    private void initVersionField() {
        String name = null;
        if (attributeItem.isVersion()) {
            name = "version"; //NON-NLS
        }
        if (name != null) {
            props.setPropertyValue("column", name); //NON-NLS
            props.setPropertyValue("name", name); //NON-NLS
        }
    }

    // Run after mapping type set
    private void initTransientFields() {
        if (attributeItem.isTransient()) {
            initTransientForm();
            props.setPropertyValue("column", ""); //NON-NLS
            attributeItem.setColumnDefinition("");
        }
    }

    // Run after mapping type set
    private void initAssociationFields() {
        if (attributeItem.getMappingType() == EntityAttribute.MappingType.ASSOCIATION) {
            props.setPropertyValue("orphanRemoval", true); //NON-NLS
            AssociationType associationType = (AssociationType) props.getPropertyValue("associationType");
            if (associationType == null) {
                props.setPropertyValue("associationType", AssociationType.JoinColumnUnidirectional); //NON-NLS
            }
            if (associationType != AssociationType.JoinTableMtM && associationType != AssociationType.JoinTableMappedBy) {
                generateColumnName();
            }
        }
    }

    /**
     * Worked case: a non-embedded id of type Long shows generatedStrategy with the project's
     * newEntityIdStrategy, hides unique, shows mandatory and sets it true, and sets the name to
     * id. An embedded id hides generatedStrategy and clears it, and hides mandatory. A
     * non-embedded id with no type gets Long.
     */
    private void initIdFields() {
        boolean isId = attributeItem.isId();
        if (!isId) {
            return;
        }
        boolean isNonEmbeddableId = !attributeItem.isEmbedded();
        boolean isInteger = Arrays.asList(
                Datatypes.BasicDatatype.Integer, Datatypes.BasicDatatype.Long,
                Datatypes.BasicDatatype.PInt, Datatypes.BasicDatatype.PLong
        ).contains(attributeItem.getType());
        boolean isUUID = Datatypes.BasicDatatype.UUID.equals(attributeItem.getType());
        // The strategy field is shown only for non-embedded ids of Integer, Long, int, long or
        // UUID; a String id hides it.
        props.setVisibleField("generatedStrategy", isNonEmbeddableId && (isInteger || isUUID)); //NON-NLS
        props.setPropertyValue(
                "generatedStrategy", // NON-NLS
                isNonEmbeddableId ? JpaBuddyIdeaProjectConfig.getInstance(project).newEntityIdStrategy : null
        );
        props.setVisibleField("unique", false); //NON-NLS
        props.setVisibleField("mandatory", !attributeItem.isEmbedded()); //NON-NLS
        if (isNonEmbeddableId) {
            props.setPropertyValue("mandatory", true); //NON-NLS
            if (attributeItem.getType() == null) {
                props.setPropertyValue("type", Datatypes.BasicDatatype.Long); //NON-NLS
            }
        }
        // Every id attribute is renamed to id here, whatever name it had.
        props.setPropertyValue("name", "id"); //NON-NLS
    }

    /**
     * The search runs as a read with a progress indicator. A smart pointer is returned so the
     * class can still be resolved after PSI changes. When the class is not found, a warning is
     * logged and null is returned.
     */
    private SmartPsiElementPointer<PsiClass> findEntityPointer() {
        PsiClass entityClass = SlowOperationUtils.readWithProgress(project, () -> entitySearch.findEntityPsiClass(entity));
        if (entityClass != null) {
            return SmartPointerManager.getInstance(project).createSmartPsiElementPointer(entityClass);
        }
        log.warn(String.format("PisClass of entity '%s' not found", entity.getFqn())); //NON-NLS
        return null;
    }

    public void setTipConsumer(Consumer<List<AttributeTipInfo>> tipConsumer) {
        this.tipConsumer = tipConsumer;
    }

    /**
     * Focus goes to the name field when a type is chosen and either the type field is missing or
     * disabled, or the type is not java.lang.Object; otherwise it goes to the type field. For
     * example, type null gives the type field and type String gives the name field. An
     * SFieldWithActions wrapper is unwrapped so that focus lands on its inner field.
     */
    public JComponent getPreferredFocusedComponent() {
        JComponent typeField = props.getField("type"); //NON-NLS
        Datatype type = (Datatype) props.getPropertyValue("type"); //NON-NLS
        if (type != null && (typeField == null || !typeField.isEnabled() || !type.getFqn().equals("java.lang.Object"))) {
            JComponent nameField = props.getField("name"); //NON-NLS
            return nameField instanceof SFieldWithActions
                    ? ((SFieldWithActions) nameField).getField()
                    : nameField;
        }
        return typeField instanceof SFieldWithActions
                ? ((SFieldWithActions) typeField).getField()
                : typeField;
    }

    /**
     * Only fields listed in propertyIds that implement Disposable are disposed; other fields of
     * the form are left as they are.
     */
    @Override
    public void dispose() {
        for (String id : propertyIds) {
            JComponent c = props.getField(id);
            if (c instanceof Disposable) {
                ((Disposable) c).dispose();
            }
        }
    }

    /**
     * Copies the form's validation results into a SmartList, so the caller gets a list of its own.
     */
    public List<ValidationInfo> doValidateForm() {
        List<ValidationInfo> validationResult = new SmartList<>();
        validationResult.addAll(props.validateForm());
        return validationResult;
    }

    /**
     * Non-transient attributes are left untouched. A transient attribute keeps only name, type,
     * mutable and createField visible, plus collectionType when the mapping type is ASSOCIATION;
     * every other id in propertyIds is hidden.
     */
    public void initTransientForm() {
        if (!attributeItem.isTransient()) {
            return;
        }
        EntityAttribute.MappingType mappingType = (EntityAttribute.MappingType) props.getPropertyValue("mappingType");
        List<String> enableField = new ArrayList<>(Arrays.asList("name", "type", "mutable", "createField")); //NON-NLS
        if (EntityAttribute.MappingType.ASSOCIATION == mappingType) {
            enableField.add("collectionType"); //NON-NLS
        }
        for (String id : propertyIds) {
            props.setVisibleField(id, enableField.contains(id));
        }
    }

    public EntityAttribute getAttribute() {
        return attributeItem.getItem();
    }

    public Entity getEntity() {
        return entity;
    }

    /**
     * Hides createField and forces it true. It then asks the value models of mappingType, type and
     * cardinality for an initial property change, in that order, before generating the column name
     * from the resulting values.
     */
    public void initDefaultAttrs() {
        props.setVisibleField("createField", false); //NON-NLS
        props.setPropertyValue("createField", true); //NON-NLS
        props.getValueModel("mappingType").initialPropertyChange(); //NON-NLS
        props.getValueModel("type").initialPropertyChange(); //NON-NLS
        props.getValueModel("cardinality").initialPropertyChange(); //NON-NLS
        generateColumnName();
    }

    /**
     * Only a self-referencing attribute has its mappedBy candidates loaded here, using the
     * attribute's own type as the related entity.
     */
    public void activate() {
        if (referencesItself(attributeItem.getItem())) {
            initMappedBy(attributeItem.getType(), props);
        }
    }

    public void triggerCommit() {
        props.triggerCommit();
    }

    public void commit() {
    }

    /**
     * True only when the type is an Entity whose fully qualified name equals the edited entity's;
     * a basic type or a different entity gives false.
     */
    public boolean referencesItself(EntityAttribute attr) {
        return attr.getType() instanceof Entity && attr.getType().getFqn().equals(entity.getFqn());
    }

    /**
     * Opens the inverse-attribute dialog only for an entity-typed, non-self-referencing attribute
     * whose association type is bidirectional and which is the owner. The dialog opens only when
     * EntityDesignHelper finds no inverse attribute for this name in the related entity. In every
     * other case the method returns without effect.
     */
    public void checkInverse() {
        if (!(attributeItem.getType() instanceof Entity) || referencesItself(attributeItem.getItem())) return;
        EntityAttribute.Cardinality cardinality = attributeItem.getCardinality();
        Datatype type = attributeItem.getType();
        boolean owner = attributeItem.isOwner();
        AssociationType associationType = attributeItem.getAssociationType();

        if (associationType.isBidirectional() && owner) {
            Entity related = (Entity) attributeItem.getType();
            EntityAttribute inverse = EntityDesignHelper.getInverseAttribute(related, entity, attributeItem.getName());
            if (inverse == null) {
                initFormInverseAttr(cardinality, type, attributeItem, related);
            }
        }
    }

    /**
     * Reads the generateEqualsAndHashCode form value and unboxes it as a Boolean.
     */
    public boolean generateEqualsAndHashCode() {
        return (Boolean) props.getPropertyValue("generateEqualsAndHashCode"); //NON-NLS
    }

    /**
     * Builds an attribute named after this one plus "Id", for example customer gives customerId,
     * typed like the related entity's id. It returns with a notification when the related id is
     * missing or its type is unknown.
     */
    private void initFormPersistRelatedId(EntityAttribute attr, Entity attrType) {
        EntityAttribute idAttr = attrType.getIdAttributeOrNull();
        if (idAttr == null || idAttr.getType() instanceof UnknownDatatype) {
            HNotificationManager.getInstance(project).showNotification("Unable define id type of '" + attrType + "' entity"); // NON-NLS
            return;
        }
        EntityAttributeModel relatedAttr = new EntityAttributeModel();
        relatedAttr.setName(attr.getName() + "Id");
        relatedAttr.setMappingType(EntityAttribute.MappingType.DATATYPE);

        // An entity-typed id means a composite key. The new attribute becomes EMBEDDED with the
        // related entity's composite key type, and its attribute overrides are generated from that
        // type.
        if (idAttr.getType() instanceof Entity) {
            Entity compKeyType = attrType.getCompKeyType();
            relatedAttr.setType(compKeyType);
            relatedAttr.setMappingType(EntityAttribute.MappingType.EMBEDDED);
            List<AttributeOverride> newAttrOverrides = generateAttributeOverrides(relatedAttr)
                    .entrySet().stream()
                    .map(entry -> new AttributeOverride(entry.getKey(), entry.getValue()))
                    .collect(Collectors.toList());
            relatedAttr.getAttributeOverrides().addAll(newAttrOverrides);
        } else {
            relatedAttr.setType(idAttr.getType());
        }
        relatedAttr.setColumn(EntityDesignHelper.getInstance(project).generateAttributeColumnName(relatedAttr));
        CreateAttributeWindow createAttributeWindow = new CreateAttributeWindow(
                project,
                entity,
                relatedAttr,
                EntityResourceBundle.message("CreateAttributeWindow.createPersistRelatedIdAttribute"), //NON-NLS
                false
        );
        createAttributeWindow.setAddAttributeToEditedEntityHandler(addAttributeToEditedEntityHandler);
        // mappingType and type are fixed in the dialog, so the user can change only the name,
        // column and other details. A cancelled dialog or a null result stops here without
        // changing anything.
        createAttributeWindow.setReadOnly(Arrays.asList("mappingType", "type"), true); //NON-NLS
        if (!createAttributeWindow.showAndGet()) {
            return;
        }
        EntityAttribute relatedAttribute = createAttributeWindow.getAttribute();
        if (relatedAttribute == null) {
            return;
        }
        if (addAttributeToEditedEntityHandler != null) {
            addAttributeToEditedEntityHandler.addAttribute(relatedAttribute);
        }
        // The notification is queued with invokeLater, so it shows after the dialog has closed.
        ApplicationManager.getApplication().invokeLater(() -> HNotificationManager.getInstance(project)
                .showNotification(EntityResourceBundle.message("AttributePropertiesPanel.persistAttrCreated"))
        );
    }

    /**
     * Names the inverse after the edited entity's class with a lower-case first letter, for
     * example Order gives order, and uses its plural form for many-to-many. The inverse has the
     * inverse cardinality, mappedBy set to this attribute's name, owner false and the inverse
     * association type. It is created in the related entity.
     */
    private void initFormInverseAttr(
            EntityAttribute.Cardinality cardinality,
            Datatype type,
            EntityAttributeBean attr,
            Entity related
    ) {
        String invName = lowerCaseFirst(entity.getClassName());
        if (cardinality == EntityAttribute.Cardinality.MANY_TO_MANY) {
            invName = HProjectUtils.pluralForm(invName);
        }
        EntityAttribute.Cardinality cardinalityInverse = cardinality.getInverse();
        EntityAttribute.MappingType invMappingType = EntityAttribute.MappingType.ASSOCIATION;
        String invColumn = EntityDesignHelper.getInstance(project).generateAttributeColumnName(
                invName, invMappingType, cardinalityInverse, type, attr.isOwner());
        EntityAttributeModel inverseAttribute = new EntityAttributeModel(
                invName, entity, invMappingType, invColumn, cardinalityInverse);
        inverseAttribute.setMappedBy(attr.getName()); // NON-NLS

        inverseAttribute.setOwner(false);
        inverseAttribute.setAssociationType(attributeItem.getAssociationType().getInverseType()); // NON-NLS

        String windowCaption = EntityResourceBundle.message("CreateAttributeWindow.createInverseAttribute"); // NON-NLS
        CreateAttributeWindow createAttributeWindow = new CreateAttributeWindow(
                project, related, inverseAttribute, windowCaption, false);
        createAttributeWindow.setAddAttributeToEditedEntityHandler(addAttributeToEditedEntityHandler);
        // The fields that tie the inverse to this attribute are read-only in the dialog, so the
        // two sides cannot be set inconsistently.
        createAttributeWindow.setReadOnly(Arrays.asList(
                "mappingType", "cardinality", "type", "owner", "mappedBy", // NON-NLS
                "joinTableName", "joinColumnName", "inverseJoinColumnName", //NON-NLS
                "direction", "associationType"), // NON-NLS
                true
        );
        showInverseAttributeWindow(createAttributeWindow, entity, related);
    }

    /**
     * Lowers only the first character of longer strings, so OrderItem gives orderItem. A
     * one-character or empty string is lowered as a whole, so A gives a.
     */
    private String lowerCaseFirst(String s) {
        return s.length() > 1 ? Character.toLowerCase(s.charAt(0)) + s.substring(1) : s.toLowerCase();
    }

    /**
     * Read-only is done by disabling the field; the field stays visible.
     */
    public void setReadOnly(String propertyId, boolean readonly) {
        props.setEnabledField(propertyId, !readonly);
    }

    public void setPropsFormReadOnly(boolean readOnly) {
        props.getPropertyIds().forEach(o -> setReadOnly(o, readOnly));
    }

    public void setVisibleField(String propertyId, boolean visible) {
        props.setVisibleField(propertyId, visible);
    }

    /**
     * Each checker's tips are joined into one list. When type is null, an empty list is passed so
     * that earlier tips are cleared.
     */
    private void checkPerformanceIssues(PropertyChangeEvent evt) {
        if (tipConsumer != null) {
            if (props.getPropertyValue("type") != null) { // NON-NLS
                tipConsumer.consume(StreamEx.of(performanceIssueCheckers)
                        .flatMap(it -> it.getTips(props).stream())
                        .collect(Collectors.toList())
                );
            } else {
                tipConsumer.consume(Collections.emptyList());
            }
        }
    }

    /**
     * Each property is registered once, even when several checkers use it, and a change to any of
     * them re-runs all checkers.
     */
    private void initPerformanceCheckerListeners(JpaAttributeForm props) {
        StreamEx.of(performanceIssueCheckers)
                .flatMap(it -> it.getUsedProperties().stream())
                .distinct()
                .forEach(it -> props.addPropertyListener(it, this::checkPerformanceIssues));
    }

    /**
     * Each action is attached to a source property and reacts to its value. Many of them only
     * show, hide, enable or disable a target field, with some clearing or requiring it. These
     * registrations decide which fields the user sees for each mapping type, cardinality and owner
     * setting, so a change here alters the whole form's behaviour.
     */
    private void initDynamicActions(JpaAttributeForm props, com.intellij.openapi.module.Module module) {
        props.addAction("mappingType", PropertyActions.enableAction(EntityAttribute.MappingType.DATATYPE, "column", props));
        props.addAction("mappingType", PropertyActions.disableAction(EntityAttribute.MappingType.DATATYPE, "cardinality", props, true));
        props.addAction(
                "mappingType",
                PropertyActions.enableAction(EntityAttribute.MappingType.ELEMENT_COLLECTION, "collectionTableJoinColumn", props, false)
        );
        props.addAction("mappingType", PropertyActions.enableAction(EntityAttribute.MappingType.ASSOCIATION, "column", props));
        props.addAction("mappingType", PropertyActions.enableAction(EntityAttribute.MappingType.ASSOCIATION, "orphanRemoval", props, false));
        props.addAction("mappingType", PropertyActions.enableAction(EntityAttribute.MappingType.ASSOCIATION, "cascade", props, false));
        // Built by conditionalDisable: source value ASSOCIATION with a cardinality condition of
        // ONE_TO_MANY targets column, and the last argument is passed as the action's setNull
        // flag.
        props.addAction("mappingType", conditionalDisable(EntityAttribute.MappingType.ASSOCIATION, "cardinality", EntityAttribute.Cardinality.ONE_TO_MANY, "column", true));
        props.addAction("mappingType", PropertyActions.enableAction(EntityAttribute.MappingType.ASSOCIATION, "cardinality", props, true));
        props.addAction("mappingType", PropertyActions.disableAction(EntityAttribute.MappingType.ASSOCIATION, "length", props, true));
        props.addAction("mappingType", new MappingCardinalityListFillAction(entity, props));
        props.addAction("mappingType", PropertyActions.enableAction(EntityAttribute.MappingType.ENUM, "column", props));
        props.addAction("mappingType", PropertyActions.disableAction(EntityAttribute.MappingType.ENUM, "length", props, true));
        props.addAction("mappingType", PropertyActions.disableAction(EntityAttribute.MappingType.ENUM, "cardinality", props, true));
        props.addAction("mappingType", PropertyActions.disableAction(EntityAttribute.MappingType.ENUM, "collectionType", props, true));
        props.addAction("mappingType", PropertyActions.disableAction(EntityAttribute.MappingType.EMBEDDED, "cardinality", props, true));
        props.addAction("mappingType", PropertyActions.disableAction(EntityAttribute.MappingType.EMBEDDED, "collectionType", props, true));
        props.addAction("mappingType", PropertyActions.disableAction(EntityAttribute.MappingType.EMBEDDED, "length", props, true));
        props.addAction("mappingType", new MappingFetchTypeChangeAction(attributeItem, props));
        props.addAction("mappingType", new UpdateUniqueVisibleAction(props));
        props.addAction("enumType", new MappingEnumTypeChangeAction(attributeItem, props));
        // mappedBy is disabled both for MANY_TO_ONE and when cardinality is cleared to null.
        props.addAction("cardinality", PropertyActions.disableAction(EntityAttribute.Cardinality.MANY_TO_ONE, "mappedBy", props, true)); // NON-NLS
        props.addAction("cardinality", PropertyActions.disableAction(null, "mappedBy", props, true)); // NON-NLS
        props.addAction("cardinality", new MappingFetchTypeChangeAction(attributeItem, props)); // NON-NLS
        props.addAction("cardinality", PropertyActions.enableAction(EntityAttribute.Cardinality.MANY_TO_MANY, "collectionType", props, true)); // NON-NLS
        props.addAction("cardinality", PropertyActions.enableAction(EntityAttribute.Cardinality.ONE_TO_MANY, "collectionType", props, true)); // NON-NLS
        // Through SetValueIfNullAction, collectionType gets Set for MANY_TO_MANY and ONE_TO_MANY,
        // but only when no collection type is set yet.
        props.addAction("cardinality", setValueIfNull(EntityAttribute.Cardinality.MANY_TO_MANY, "collectionType", Datatypes.CollectionDatatype.Set, props)); // NON-NLS
        props.addAction("cardinality", setValueIfNull(EntityAttribute.Cardinality.ONE_TO_MANY, "collectionType", Datatypes.CollectionDatatype.Set, props)); // NON-NLS
        props.addAction("cardinality", PropertyActions.disableAction(EntityAttribute.Cardinality.MANY_TO_MANY, "column", props, true)); // NON-NLS
        props.addAction("cardinality", PropertyActions.disableAction(EntityAttribute.Cardinality.ONE_TO_MANY, "column", props, true)); // NON-NLS
        props.addAction("cardinality", PropertyActions.enableAction(EntityAttribute.Cardinality.MANY_TO_ONE, "column", props)); // NON-NLS
        props.addAction("cardinality", PropertyActions.disableAction(EntityAttribute.Cardinality.MANY_TO_ONE, "collectionType", props, true)); // NON-NLS
        props.addAction("cardinality", PropertyActions.disableAction(EntityAttribute.Cardinality.ONE_TO_ONE, "collectionType", props, true)); // NON-NLS
        props.addAction("cardinality", new CardinalityChangeAction(this, props)); // NON-NLS
        props.addAction("cardinality", new UpdateUniqueVisibleAction(props)); // NON-NLS
        props.addAction("cardinality", PropertyActions.disableAction(EntityAttribute.Cardinality.MANY_TO_MANY, "mandatory", props, false)); // NON-NLS
        props.addAction("cardinality", PropertyActions.disableAction(EntityAttribute.Cardinality.ONE_TO_MANY, "mandatory", props, false)); // NON-NLS
        // To-many associations have mandatory disabled and set to false.
        props.addAction("cardinality", PropertyActions.setValue(EntityAttribute.Cardinality.MANY_TO_MANY, "mandatory", false, props)); // NON-NLS
        props.addAction("cardinality", PropertyActions.setValue(EntityAttribute.Cardinality.ONE_TO_MANY, "mandatory", false, props)); // NON-NLS
        // orphanRemoval defaults to true for ONE_TO_MANY and ONE_TO_ONE, but only while it has no
        // value.
        props.addAction("cardinality", setValueIfNull(EntityAttribute.Cardinality.ONE_TO_MANY, "orphanRemoval", true, props)); // NON-NLS
        props.addAction("cardinality", setValueIfNull(EntityAttribute.Cardinality.ONE_TO_ONE, "orphanRemoval", true, props)); // NON-NLS
        props.addAction("cardinality", PropertyActions.enableAction(EntityAttribute.Cardinality.MANY_TO_ONE, "mandatory", props)); // NON-NLS
        props.addAction("cardinality", PropertyActions.enableAction(EntityAttribute.Cardinality.ONE_TO_ONE, "mandatory", props)); // NON-NLS
        props.addAction("cardinality", PropertyActions.enableAction(null, "mandatory", props)); // NON-NLS
        props.addAction("mappingType", PropertyActions.disableAction(EntityAttribute.MappingType.EMBEDDED, "mandatory", props, false));  // NON-NLS
        props.addAction("mappingType", PropertyActions.enableAction((EntityAttribute.MappingType.DATATYPE), "mandatory", props)); // NON-NLS
        props.addAction("mappingType", PropertyActions.enableAction((EntityAttribute.MappingType.ENUM), "mandatory", props)); // NON-NLS
        props.addAction("cardinality", PropertyActions.enableAction(EntityAttribute.Cardinality.ONE_TO_MANY, "orphanRemoval", props, false)); // NON-NLS
        props.addAction("cardinality", PropertyActions.enableAction(EntityAttribute.Cardinality.ONE_TO_ONE, "orphanRemoval", props, false)); // NON-NLS
        props.addAction("cardinality", PropertyActions.disableAction(EntityAttribute.Cardinality.MANY_TO_ONE, "orphanRemoval", props, false)); // NON-NLS
        props.addAction("cardinality", PropertyActions.disableAction(EntityAttribute.Cardinality.MANY_TO_MANY, "orphanRemoval", props, false)); // NON-NLS
        // The form is passed twice, as the form and as the target of the bidirectional mapping
        // action, together with the pre-edit snapshot.
        props.addAction("cardinality", new BidirectionalMappingAction(this, props, attributePrev, props));
        props.addAction("cardinality", new GenerateAttributeNameAction(project, props, this)); // NON-NLS
        // These eight owner actions mirror each other. Going by the helper's parameter names, with
        // owner true and cardinality ONE_TO_ONE or ONE_TO_MANY, column is enabled without being
        // required and mappedBy is disabled and cleared. With owner false the reverse applies:
        // mappedBy is enabled and required, and column is disabled and cleared.
        props.addAction("owner", conditionalEnable(true, "cardinality", EntityAttribute.Cardinality.ONE_TO_ONE, "column", false)); // NON-NLS
        props.addAction("owner", conditionalDisable(true, "cardinality", EntityAttribute.Cardinality.ONE_TO_ONE, "mappedBy", true)); // NON-NLS
        props.addAction("owner", conditionalEnable(true, "cardinality", EntityAttribute.Cardinality.ONE_TO_MANY, "column", false)); // NON-NLS
        props.addAction("owner", conditionalDisable(true, "cardinality", EntityAttribute.Cardinality.ONE_TO_MANY, "mappedBy", true)); // NON-NLS
        props.addAction("owner", conditionalEnable(false, "cardinality", EntityAttribute.Cardinality.ONE_TO_ONE, "mappedBy", true)); // NON-NLS
        props.addAction("owner", conditionalDisable(false, "cardinality", EntityAttribute.Cardinality.ONE_TO_ONE, "column", true)); // NON-NLS
        props.addAction("owner", conditionalEnable(false, "cardinality", EntityAttribute.Cardinality.ONE_TO_MANY, "mappedBy", true)); // NON-NLS
        props.addAction("owner", conditionalDisable(false, "cardinality", EntityAttribute.Cardinality.ONE_TO_MANY, "column", true)); // NON-NLS
        props.addAction("owner", new OwnerChangeAction(project, this, props, attributeItem)); // NON-NLS
        props.addAction("owner", new UpdateUniqueVisibleAction(props)); // NON-NLS
        props.addAction("cardinality", new OneToManyMandatoryAction(props)); // NON-NLS
        props.addAction("associationType", new OneToManyMandatoryAction(props)); // NON-NLS
        props.addAction("collectionType", new CollectionChangeAction(this, props)); // NON-NLS
        props.addAction("associationType", new MappingTypeChangeAction(props));
        props.addAction("cardinality", new MappingTypeChangeAction(props)); // NON-NLS
        props.addAction("associationType", new OwnerChangeAction(project, this, props, attributeItem));
        props.addAction("cardinality", new OwnerChangeAction(project, this, props, attributeItem)); // NON-NLS
        // Handles a type change using the snapshot and the related-attribute remover as well as
        // the form and the bean.
        props.addAction("type", new TypeChangedAction(this, props, attributePrev, attributeItem, props, entity, relatedAttributeRemover));
        props.addAction("type", PropertyActions.enableAction(Datatypes.BasicDatatype.String, "length", props, false)); // NON-NLS
        props.addAction("type", new MappingTransientAction(this));
        props.addAction("type", new TypeTemporalChangeAction(props));
        props.addAction("type", new TimeZoneStorageChangeAction(project, module, props));
        props.addAction("lob", new LobChangeAction(props));
        props.addAction("type", new GenerateAttributeNameAction(project, props, this)); // NON-NLS
        props.addAction("mappingType", new MappingTransientAction(this)); // NON-NLS
        props.addAction("generatedStrategy", new GenerateStrategyAction(props, this)); // NON-NLS
        props.addAction("sequenceType", new SequenceTypeAction(props, this)); // NON-NLS
        props.addAction("createField", new CreateFieldAction(props, attributeItem)); // NON-NLS
        props.addAction("column", new ColumnChangeAction(props, attributePrev, entity)); // NON-NLS
        props.addAction("column", new TimeZoneColumnChangeAction(project, module, props));
        props.addAction("timeZoneStorageType", new TimeZoneColumnChangeAction(project, module, props));
        // These actions use true as the source value of the version property, so a version
        // attribute has cardinality, mandatory, unique, mutable, converter, length and lob
        // disabled.
        props.addAction("version", PropertyActions.disableAction(true, "cardinality", props, true)); // NON-NLS
        props.addAction("version", PropertyActions.disableAction(true, "mandatory", props, true)); // NON-NLS
        props.addAction("version", PropertyActions.disableAction(true, "unique", props, true)); // NON-NLS
        props.addAction("version", PropertyActions.disableAction(true, "mutable", props, true)); // NON-NLS
        props.addAction("version", PropertyActions.disableAction(true, "converter", props, true)); // NON-NLS
        props.addAction("version", PropertyActions.disableAction(true, "length", props, true)); // NON-NLS
        props.addAction("version", PropertyActions.disableAction(true, "lob", props, true)); // NON-NLS
        // An element collection turns off the single-column fields and enables collectionType and
        // collectionTable. It also sets the collection type to Set, unconditionally, unlike the
        // if-null actions used for cardinality.
        props.addAction("mappingType", PropertyActions.disableAction(EntityAttribute.MappingType.ELEMENT_COLLECTION, "cardinality", props, true)); // NON-NLS
        props.addAction("mappingType", PropertyActions.disableAction(EntityAttribute.MappingType.ELEMENT_COLLECTION, "collectionType", props, true)); // NON-NLS
        props.addAction("mappingType", PropertyActions.disableAction(EntityAttribute.MappingType.ELEMENT_COLLECTION, "length", props, true)); // NON-NLS
        props.addAction("mappingType", PropertyActions.disableAction(EntityAttribute.MappingType.ELEMENT_COLLECTION, "mandatory", props, true)); // NON-NLS
        props.addAction("mappingType", PropertyActions.disableAction(EntityAttribute.MappingType.ELEMENT_COLLECTION, "unique", props, true)); // NON-NLS
        props.addAction("mappingType", PropertyActions.disableAction(EntityAttribute.MappingType.ELEMENT_COLLECTION, "lob", props, true)); // NON-NLS
        props.addAction("mappingType", PropertyActions.disableAction(EntityAttribute.MappingType.ELEMENT_COLLECTION, "temporalType", props, true)); // NON-NLS
        props.addAction("mappingType", PropertyActions.disableAction(EntityAttribute.MappingType.ELEMENT_COLLECTION, "timeZoneStorageType", props, true)); // NON-NLS
        props.addAction("mappingType", PropertyActions.disableAction(EntityAttribute.MappingType.ELEMENT_COLLECTION, "timeZoneColumn", props, true)); // NON-NLS
        props.addAction("mappingType", PropertyActions.enableAction(EntityAttribute.MappingType.ELEMENT_COLLECTION, "collectionType", props, true)); // NON-NLS
        props.addAction("mappingType", PropertyActions.enableAction(EntityAttribute.MappingType.ELEMENT_COLLECTION, "collectionTable", props, false)); // NON-NLS
        props.addAction("mappingType", PropertyActions.setValue(EntityAttribute.MappingType.ELEMENT_COLLECTION, "collectionType", Datatypes.CollectionDatatype.Set, props)); // NON-NLS
        props.addAction("mappingType", PropertyActions.disableAction(EntityAttribute.MappingType.EMBEDDED, "column", props, true)); // NON-NLS
        // These actions are attached to mutable itself, with true as the source value, under a
        // mappingType condition of DATATYPE or ENUM, and they target mutable again.
        props.addAction("mutable", conditionalEnable(true, "mappingType", EntityAttribute.MappingType.DATATYPE, "mutable", false)); // NON-NLS
        props.addAction("mutable", conditionalEnable(true, "mappingType", EntityAttribute.MappingType.ENUM, "mutable", false)); // NON-NLS
        props.addAction("mappingType", new JdbcTypeCodeAction(project, module, props)); // NON-NLS
        // An inverse attribute never has associationType enabled by this action, because its
        // association type is derived from the owning side.
        if (!isInverseAttribute) {
            props.addAction("mappingType", PropertyActions.enableAction(EntityAttribute.MappingType.ASSOCIATION, "associationType", props, true)); // NON-NLS
        }
        // Column name generation on mappingType, and join column handling on type and name, are
        // registered here only for a new attribute. postInitDynamicActions adds the matching join
        // column actions for existing attributes.
        if (isNew) {
            props.addAction("mappingType", new ColumnNameGenerateAction(this)); // NON-NLS
            props.addAction("type", new JoinColumnsAction(this, props, attributeItem)); // NON-NLS
            props.addAction("name", new JoinColumnsAction(this, props, attributeItem)); // NON-NLS
        }
    }

    /**
     * Runs after the form's own initPropertiesActions, so these actions are registered after every
     * action attached before that call.
     */
    private void postInitDynamicActions(JpaAttributeForm form) {
        form.addAction("mappingType", new TypesReloadAction(this, props, "mappingType")); // NON-NLS
        form.addAction("owner", new TypesReloadAction(this, props, "owner")); // NON-NLS
        form.addAction("mappingType", new ColumnNameGenerateAction(this)); // NON-NLS
        // DATATYPE and ENUM mappings clear cardinality, because cardinality only applies to
        // associations.
        form.addAction("mappingType", PropertyActions.setValue(EntityAttribute.MappingType.DATATYPE, "cardinality", null, form)); // NON-NLS
        form.addAction("mappingType", PropertyActions.setValue(EntityAttribute.MappingType.ENUM, "cardinality", null, form)); // NON-NLS
        form.addAction("mappingType", PropertyActions.disableAction(EntityAttribute.MappingType.DATATYPE, "collectionType", form, true)); // NON-NLS
        // The last argument is false here and on the name and type registrations. Only the
        // generateAttributeOverrides action passes true.
        form.addAction("mappingType", new JpaAttributeOverridesAction(this, props, attributeItem, false));
        form.addAction("mappingType", new JoinColumnsAction(this, props, attributeItem)); // NON-NLS
        props.addAction("cardinality", new CardinalityOwnerAction(props, entity));
        props.addAction("cardinality", new UpdateMappingTypeAction(props, entity));
        form.addAction("name", new JpaAttributeOverridesAction(this, props, attributeItem, false));
        form.addAction("name", new JoinColumnsAction(this, props, attributeItem)); // NON-NLS
        form.addAction("name", new ColumnNameGenerateAction(this)); // NON-NLS
        form.addAction("cardinality", new ColumnNameGenerateAction(this)); // NON-NLS
        form.addAction("cardinality", new JoinTableCardinalityAction(this, props, attributeItem)); // NON-NLS
        form.addAction("owner", new ColumnNameGenerateAction(this)); // NON-NLS
        form.addAction("associationType", new ColumnNameGenerateAction(this)); // NON-NLS
        form.addAction("generateAttributeOverrides", new JpaAttributeOverridesAction(this, props, attributeItem, true));
        form.addAction("type", new JpaAttributeOverridesAction(this, props, attributeItem, false));
        form.addAction("type", new JoinTableTypeAction(this, props, attributeItem)); // NON-NLS
        form.addAction("unique", new UniqueChangeAction(project, entity, props)); // NON-NLS
        // Column validation compares against the pre-edit snapshot as well as the entity's other
        // attributes.
        form.addAction("column", new ColumnValidatorAction(project, props, entity, attributeItem, attributePrev)); // NON-NLS

        if (!isNew) {
            form.addAction("cardinality", new JoinColumnsAction(this, props, attributeItem)); // NON-NLS
            form.addAction("type", new JoinColumnsAction(this, props, attributeItem)); // NON-NLS
        }

        // In a mapped superclass a one-to-many attribute has mappedBy disabled and column enabled,
        // which overrides the owner-based rules registered earlier.
        if (entity.isMappedSuperclass()) {
            props.addAction("cardinality", PropertyActions.disableAction(EntityAttribute.Cardinality.ONE_TO_MANY, "mappedBy", props)); // NON-NLS
            props.addAction("cardinality", PropertyActions.enableAction(EntityAttribute.Cardinality.ONE_TO_MANY, "column", props)); // NON-NLS
        }
    }

    /**
     * The column is shown only when the type has no composite key, the mapping is not EMBEDDED and
     * the association type is neither JoinTableMappedBy nor JoinTableMtM. A to-many cardinality
     * also hides it, unless the association type is JoinColumnUnidirectional.
     */
    public void updateVisibleColumnField(Entity attrType, JpaAttributeForm form) {
        EntityAttribute.Cardinality cardinalityValue = (EntityAttribute.Cardinality) form.getValueModel("cardinality").getValue(); //NON-NLS
        EntityAttribute.MappingType mappingType = (EntityAttribute.MappingType) form.getValueModel("mappingType").getValue(); //NON-NLS
        AssociationType associationType = ((AssociationType) form.getPropertyValue("associationType"));
        boolean visibleColumn = attrType.getCompKeyType() == null &&
                (cardinalityValue == null || !cardinalityValue.isToMany() || associationType == AssociationType.JoinColumnUnidirectional) &&
                associationType != AssociationType.JoinTableMappedBy &&
                associationType != AssociationType.JoinTableMtM &&
                mappingType != EntityAttribute.MappingType.EMBEDDED;
        // Worked case: ONE_TO_ONE with owner false hides the column even when all other conditions
        // show it; owner null leaves the result unchanged, since BooleanUtils.isFalse is false for
        // null.
        if (cardinalityValue == EntityAttribute.Cardinality.ONE_TO_ONE) {
            Boolean value = (Boolean) form.getValueModel("owner").getValue(); // NON-NLS
            if (BooleanUtils.isFalse(value)) {
                visibleColumn = false;
            }
        }
        // Column is never required here, whether it is shown or hidden.
        props.setRequiredField("column", false); // NON-NLS
        props.setVisibleField("column", visibleColumn); // NON-NLS
    }

    /**
     * The parent argument is not read. When no field is given, the form's unique field is used,
     * and requireNonNull throws if the form has none. The field is re-enabled and its tooltip
     * cleared.
     */
    public void changeParent(Entity parent, @Nullable JComponent uniqueField) {
        uniqueField = uniqueField == null ? Objects.requireNonNull(props.getField("unique")) : uniqueField; // NON-NLS
        uniqueField.setEnabled(true);
        uniqueField.setToolTipText(null);
    }

    /**
     * Looks the list up in cacheHolder under a fixed key, with entitySearch supplying the value.
     */
    public List<Entity> getStudioProjectEntities() {
        return cacheHolder.getValue("studioProject.getEntities", entitySearch::getProjectWrapEntities);
    }

    /**
     * Does nothing for a non-entity type or while mappedBy is hidden. Candidates are computed in a
     * non-blocking read action off the UI thread, and the combo is rebuilt on the UI thread.
     * expireWith ties the work to this panel, so it is dropped once the panel is disposed.
     */
    public void initMappedBy(Datatype attrType, JpaAttributeForm form) {
        FormComboBox<String> mappedBy = (FormComboBox<String>) form.getFieldNN("mappedBy"); // NON-NLS
        if (entity == null || !(attrType instanceof Entity) || !mappedBy.isVisible()) {
            return;
        }
        ReadAction.nonBlocking(() -> {
                    Entity related = (Entity) attrType;
                    EntityAttribute.Cardinality cardinality = EntityDesignHelper.getCardinalityForMappedBy(attributeItem.getCardinality());
                    return EntityDesignHelper.getMappedByAttributes(entity, related, null, cardinality);
                })
                .finishOnUiThread(ModalityState.any(), newValues -> {
                    String mappedByValue = mappedBy.getSelectedItem();
                    // Worked cases: no candidates, for a type that is not a BaseEntity, offers
                    // only CREATE_ITEM. Exactly one candidate, here order, is selected and written
                    // to mappedBy even when nothing was selected before.
                    if (newValues.isEmpty() && !(attrType instanceof BaseEntity)) {
                        newValues.add(CREATE_ITEM);
                    } else if (newValues.size() == 1 && mappedBy.isVisible()) {
                        mappedByValue = newValues.get(0);
                    }
                    mappedBy.removeAllElements();
                    for (String s : newValues) {
                        mappedBy.addElement(s);
                    }
                    // A previous selection that is not among the new candidates is appended, so a
                    // user's choice survives the reload. CREATE_ITEM is never selected or stored
                    // as the property value.
                    if (mappedByValue != null && !Objects.equals(mappedByValue, CREATE_ITEM)) {
                        if (!newValues.contains(mappedByValue)) {
                            mappedBy.addElement(mappedByValue);
                        }
                        mappedBy.setSelectedItem(mappedByValue);
                        props.setPropertyValue("mappedBy", mappedByValue); // NON-NLS
                    }
                })
                .expireWith(this)
                .submit(AppExecutorUtil.getAppExecutorService());
    }

    /**
     * Runs off the UI thread and returns null when the type or the entity class is missing, in
     * which case the converter list is left unchanged. Otherwise JPA converters come first and
     * Hibernate custom types second, each group sorted by the same comparator.
     */
    public void initConvertersField(Datatype attrType, JpaAttributeForm form) {
        ReadAction.nonBlocking(() -> {
                    PsiClass psiClass = entitySearch.findEntityPsiClass(entity);
                    if (attrType != null && psiClass != null) {
                        List<JpaConverterModel> convertersForEntityType = jpaConverterService.getConvertersForEntityType(attrType.getFqn(), psiClass, false);
                        List<HibernateCustomTypeModel> customTypesForEntityType = hibernateCustomTypeService.getCustomTypesForEntityType(attrType.getFqn());
                        final Comparator<CustomTypeModel> comparator = CustomTypeModelComparator.getComparator();
                        convertersForEntityType.sort(comparator);
                        customTypesForEntityType.sort(comparator);
                        List<CustomTypeModel> models = new ArrayList<>(convertersForEntityType);
                        models.addAll(customTypesForEntityType);
                        return models;
                    } else {
                        return null;
                    }
                })
                .finishOnUiThread(ModalityState.any(), models -> {
                    if (models != null) {
                        ((ConverterField) form.getFieldNN("converter")).setItems(models);
                    }
                })
                .expireWith(this)
                .submit(AppExecutorUtil.getAppExecutorService());
    }

    /**
     * A missing owner value counts as false. The converter and the owning entity are attached to
     * the column info so that naming follows the project's column rules.
     */
    public void generateColumnName() {
        String name = (String) props.getPropertyValue("name"); // NON-NLS
        EntityAttribute.MappingType mappingType = (EntityAttribute.MappingType) props.getPropertyValue("mappingType"); // NON-NLS
        EntityAttribute.Cardinality cardinality = (EntityAttribute.Cardinality) props.getPropertyValue("cardinality"); // NON-NLS
        Datatype type = (Datatype) props.getPropertyValue("type"); // NON-NLS
        boolean isOwner = Boolean.TRUE.equals(props.getPropertyValue("owner")); // NON-NLS

        EntityDesignHelper designHelper = EntityDesignHelper.getInstance(project);
        String columnName = designHelper.generateAttributeColumnName(
                new AttrColumnInfo(name, mappingType, cardinality, type, isOwner)
                        .withConverter(designHelper.creteDefaultAttrColumnConverter())
                        .withOwnerEntity(entity)
        );

        // Element collection columns are singular. For example, if the generator returns tags, the
        // column becomes tag; when unpluralize returns null, the generated name is kept.
        if (mappingType == EntityAttribute.MappingType.ELEMENT_COLLECTION && columnName != null) {
            String unpluralized = StringUtil.unpluralize(columnName);
            columnName = unpluralized == null ? columnName : unpluralized;
        }
        props.setPropertyValue("column", columnName); // NON-NLS
    }

    /**
     * DATATYPE gives the basic types, ASSOCIATION gives persistent non-embeddable entities, and
     * EMBEDDED gives embeddables. ENUM and any other mapping type, including null, give an empty
     * list.
     */
    public List<Datatype> loadTypes() {
        List<Datatype> result = new ArrayList<>();
        EntityAttribute.MappingType value = (EntityAttribute.MappingType) props.getPropertyValue("mappingType"); // NON-NLS
        if (EntityAttribute.MappingType.DATATYPE.equals(value)) {
            result.addAll(getDatatypeTypes());
        } else if (EntityAttribute.MappingType.ASSOCIATION.equals(value)) {
            result.addAll(getEntityTypes(false, true, true));
        } else if (EntityAttribute.MappingType.EMBEDDED.equals(value)) {
            result.addAll(getEntityTypes(true, false, true));
        } else if (EntityAttribute.MappingType.ENUM.equals(value)) {
        }
        return result;
    }

    /**
     * Walks the parent chain starting with the nearest parent and stops at the first null parent.
     */
    private List<Entity> getParentEntities() {
        List<Entity> result = new ArrayList<>();
        Entity parent = entity.getParent();
        while (parent != null) {
            result.add(parent);
            parent = parent.getParent();
        }
        return result;
    }

    /**
     * Returns a new list, so the caller can add to it without changing the basic datatype values.
     */
    private List<Datatype> getDatatypeTypes() {
        return new ArrayList<>(Datatypes.BasicDatatype.values());
    }

    /**
     * The cache key joins the three flags to the prefix, for example getEntityTypes with false,
     * true, true gives AttributePropertiesPanel.getEntityTypesfalsetruetrue. Only embedded changes
     * the filtering below; the other two flags only make the keys differ.
     */
    private List<Entity> getEntityTypes(boolean embedded, boolean includeAllDataStores, boolean includeBaseEntities) {
        return cacheHolder.getValue(
                "AttributePropertiesPanel.getEntityTypes" + embedded + includeAllDataStores + includeBaseEntities, // NON-NLS
                () -> {
                    List<Entity> projectTypes = new ArrayList<>();
                    final boolean isTransientField = attributeItem.isTransient();
                    for (Entity e : getStudioProjectEntities()) {
                        if (embedded && e.isEmbeddable()) {
                            projectTypes.add(e);
                            continue;
                        }
                        // Entities whose composite key has class-typed attributes are left out of
                        // the association targets.
                        if (!embedded && e.isPersistentEntity() && !e.isEmbeddable() && !hasComplexCompositeKey(e)) {
                            projectTypes.add(e);
                            continue;
                        }
                        // A transient attribute may also point at non-persistent entities that
                        // matched neither branch above.
                        if (isTransientField && !e.isPersistentEntity()) {
                            projectTypes.add(e);
                        }
                    }
                    Collections.sort(projectTypes);

                    List<Entity> baseTypes = new ArrayList<>();
                    Collections.sort(baseTypes);

                    List<Entity> types = new ArrayList<>(projectTypes.size() + baseTypes.size());
                    types.addAll(projectTypes);
                    types.addAll(baseTypes);
                    return types;
                }
        );
    }

    /**
     * A composite key counts as complex when any of its attributes is class-typed; an entity
     * without a composite key type gives false.
     */
    private boolean hasComplexCompositeKey(Entity e) {
        Entity compKeyType = e.getCompKeyType();
        return compKeyType != null
                && compKeyType.getAttributes().stream().anyMatch(EntityAttribute::isClass);
    }

    /**
     * An embeddable owner is not offered ONE_TO_MANY; any other entity gets every cardinality.
     */
    public EntityAttribute.Cardinality[] getCardinalityOptions() {
        return entity.isEmbeddable() ? EntityAttribute.Cardinality.WITHOUT_ONE_TO_MANY : EntityAttribute.Cardinality.values();
    }

    /**
     * Hides each field and, when setNull is true, also clears its value.
     */
    private void disableFields(Collection<String> ids, boolean setNull) {
        for (String id : ids) {
            props.setVisibleField(id, false);
            if (setNull) {
                props.setPropertyValue(id, null);
            }
        }
    }

    /**
     * Join table fields and the single column field exclude each other, so showing the former
     * hides the latter.
     */
    public void enableJoinTableFields() {
        enableFields(Arrays.asList("joinTableName", "joinColumnName", "inverseJoinColumnName"));
        props.setVisibleField("column", false); // NON-NLS
    }

    /**
     * The three fields are hidden and their values cleared only when none of joinTable,
     * joinColumnName or inverseJoinColumnName equals the string NULL. A many-to-many attribute
     * also loses the column field.
     */
    public void disableJoinTableFields() {
        disableFields(
                Arrays.asList("joinTableName", "joinColumnName", "inverseJoinColumnName"),
                !"NULL".equals(props.getPropertyValue("joinTable")) //NON-NLS
                        && !"NULL".equals(props.getPropertyValue("joinColumnName")) //NON-NLS
                        && !"NULL".equals(props.getPropertyValue("inverseJoinColumnName")) //NON-NLS
        );
        if (props.getPropertyValue("cardinality") == EntityAttribute.Cardinality.MANY_TO_MANY) { // NON-NLS
            props.setVisibleField("column", false); // NON-NLS
        }
    }

    private void enableFields(Collection<String> ids) {
        for (String id : ids) {
            props.setVisibleField(id, true);
        }
    }

    public void setAddAttributeToEditedEntityHandler(
            @Nullable AddAttributeToEditedEntityHandler addAttributeToEditedEntityHandler
    ) {
        this.addAttributeToEditedEntityHandler = addAttributeToEditedEntityHandler;
    }

    /**
     * joinTable must have a first join column and a first inverse join column, since both are
     * dereferenced. Their names and referenced column names are copied into the form next to the
     * table itself.
     */
    public void setJoinTable(JoinTable joinTable) {
        props.setPropertyValue("joinTable", joinTable); // NON-NLS
        props.setPropertyValue("joinTableName", joinTable.getName()); // NON-NLS
        JoinColumn joinColumn = joinTable.getFirstJoinColumn();
        props.setPropertyValue("joinColumnName", joinColumn.getName()); // NON-NLS
        props.setPropertyValue("joinColumnReferencedColumnName", joinColumn.getReferencedColumnName()); // NON-NLS

        JoinColumn inverseJoinColumn = joinTable.getFirstInverseJoinColumn();
        props.setPropertyValue("inverseJoinColumnName", inverseJoinColumn.getName()); // NON-NLS
        props.setPropertyValue("inverseJoinColumnReferencedColumnName", inverseJoinColumn.getReferencedColumnName()); // NON-NLS
    }

    /**
     * Prefers the entity's table name and falls back to its class name. For example, table null,
     * class Order and name tags give Order_tags. With an empty name and a type of class String the
     * result is Order_String. The join column is always owner_id.
     */
    public void generateCollectionTableNames() {
        Datatype type = (Datatype) props.getPropertyValue("type"); // NON-NLS
        String name = (String) props.getPropertyValue("name"); // NON-NLS
        Entity entity = getEntity();
        String currentEntityName = entity.getTable();
        if (currentEntityName == null) {
            currentEntityName = entity.getClassName();
        }
        String tableName = currentEntityName + "_" + (Strings.isNullOrEmpty(name) && type != null ? type.getClassName() : name);
        props.setPropertyValue("collectionTable", tableName); // NON-NLS
        props.setPropertyValue("collectionTableJoinColumn", "owner_id"); // NON-NLS
    }

    /**
     * Clears column first, since join table mapping uses no single column. Nothing else changes
     * when the type is not an entity.
     */
    public void generateJoinTableNames() {
        Datatype type = (Datatype) props.getPropertyValue("type"); //NON-NLS
        props.setPropertyValue("column", null);
        if (type instanceof Entity) {
            Entity typeEntity = (Entity) type;
            EntityDesignHelper entityDesignHelper = EntityDesignHelper.getInstance(project);
            EntityAttribute relatedAttr = EntityDesignHelper.getRelatedAttr(
                    entity,
                    attributeItem.getItem(),
                    EntityAttribute.Cardinality.MANY_TO_MANY
            );

            // When the related many-to-many side already owns a real join table, its table is
            // reused with the join columns swapped: its inverse join column becomes this side's
            // join column and the other way round. Both sides then describe the same table.
            if (relatedAttr != null
                    && relatedAttr.isOwner()
                    && relatedAttr.getJoinTable() != JoinTable.NULL_ANNOTATION
            ) {
                JoinTable relatedJoinTable = relatedAttr.getJoinTable();
                props.setPropertyValue("joinTableName", relatedJoinTable.getName()); //NON-NLS
                props.setPropertyValue("joinColumnName", relatedJoinTable.getFirstInverseJoinColumn().getName()); //NON-NLS
                props.setPropertyValue("inverseJoinColumnName", relatedJoinTable.getFirstJoinColumn().getName()); //NON-NLS
            } else {
                // Otherwise the names are generated. For a self-reference the suffixes _1 and _2
                // keep the two join columns from getting the same name.
                props.setPropertyValue("joinTableName", entityDesignHelper.generateJoinTableName(entity.getTable(), (String) props.getPropertyValue("name"))); //NON-NLS
                boolean isItselfRef = Objects.equals(entity.getFqn(), typeEntity.getFqn());
                props.setPropertyValue("joinColumnName", entityDesignHelper.generateJoinColumnName(entity, isItselfRef ? "_1" : null));
                props.setPropertyValue("inverseJoinColumnName", entityDesignHelper.generateInverseJoinColumnName(attributeItem.getItem(), isItselfRef ? "_2" : null));
            }
        }
    }

    /**
     * A cancelled dialog clears mappedBy. Inside a FromPojoAttributePanel the inverse is only
     * recorded on the selected tree node and in mappedBy, and no source is written.
     */
    public void showInverseAttributeWindow(CreateAttributeWindow window, Entity entity, Entity related) { //NON-NLS
        if (window.showAndGet()) {
            EntityAttribute attr = window.getAttribute();
            if (getParent() instanceof FromPojoAttributePanel) {
                props.setPropertyValue("mappedBy", attr.getName()); // NON-NLS
                CheckedTreeNode selectedNode = ((FromPojoAttributePanel) getParent()).getTree().getSelectedNode();
                if (selectedNode != null) {
                    //noinspection ConstantConditions
                    ((PojoAttributeNodeModel) selectedNode.getUserObject()).setInverseAttribute(attr);
                }
                return;
            }
            // A confirmed dialog must yield an attribute; a null result throws
            // IllegalStateException.
            if (attr == null) {
                throw new IllegalStateException("Null attribute in committed CreateAttributeWindow");
            }
            related.getAttributes().add(attr);
            PsiClass relatedEntityClass = entitySearch.findEntityPsiClass(related);
            // If the related class is not found or cannot be made writable, mappedBy is cleared
            // and no source is written.
            if (relatedEntityClass == null || !ReadonlyStatusUtils.ensureWritable(relatedEntityClass)) {
                props.setPropertyValue("mappedBy", null); // NON-NLS
                return;
            }

            EntityWriter entityWriter = EntityWriter.getInstance(relatedEntityClass);
            assert entityWriter != null;
            EntityModel relatedEntityModel = related.getModel();
            // The inverse attribute is written into the related class inside a write command
            // action, because PSI changes need write access.
            WriteCommandAction.writeCommandAction(project).run(() -> entityWriter.addAttribute(relatedEntityModel, relatedEntityClass, attr, -1));
            // Reloads the mappedBy candidates so the new inverse attribute appears in the combo
            // before listeners are told about it.
            initMappedBy(related, props);
            messageBus.syncPublisher(CreatedInverseEntityAttrListener.TOPIC)
                    .onCreatedInverseEntityAttr(entity, related, attr);
            ApplicationManager.getApplication().invokeLater(() -> HNotificationManager.getInstance(project)
                    .showNotification(EntityResourceBundle.message("AttributePropertiesPanel.inverseAttributeCreated"))
            );
            // mappedBy is set to the new inverse only when this attribute is not the owner; an
            // owner keeps its current mappedBy value.
            if (!attributeItem.getItem().isOwner()) {
                props.setPropertyValue("mappedBy", attr.getName()); // NON-NLS
            }
        } else {
            props.setPropertyValue("mappedBy", null); // NON-NLS
        }
    }

    /**
     * Wraps a ConditionalDisableAction bound to props, passing the arguments through in the same
     * order.
     */
    private PropertyAction conditionalDisable(
            Object onValue, String conditionProperty, Object conditionValue, String targetPropertyId, boolean setNull
    ) {
        return new ConditionalDisableAction(props, onValue, conditionProperty, conditionValue, targetPropertyId, setNull);
    }

    /**
     * Wraps a ConditionalEnableAction bound to props, passing the arguments through in the same
     * order.
     */
    private PropertyAction conditionalEnable(
            Object onValue, String conditionProperty, Object conditionValue, String targetPropertyId, boolean required
    ) {
        return new ConditionalEnableAction(props, onValue, conditionProperty, conditionValue, targetPropertyId, required);
    }

    /**
     * Wraps a SetValueIfNullAction on the given form, passing the arguments through in the same
     * order.
     */
    private PropertyAction setValueIfNull(
            Object onValue, String targetPropertyId, Object targetNewValue, JpaAttributeForm form
    ) {
        return new SetValueIfNullAction(onValue, targetPropertyId, targetNewValue, form);
    }

    /**
     * Returns false while the constructor is still running, so actions can tell the start-up value
     * changes from user edits.
     */
    @Override
    public boolean isInitCompleted() {
        return initCompleted;
    }

    /**
     * The flag is only ever set to true here; nothing in this panel resets it.
     */
    public void setNameChanged() {
        nameWasChanged = true;
    }

    public boolean isNameWasChanged() {
        return nameWasChanged;
    }

    public void setAttributePropertyChangedListener(AttributePropertyChangedListener attributePropertyChangedListener) {
        props.setAttributePropertyChangedListener(attributePropertyChangedListener);
    }

    /**
     * Fixes the column to the given value and disables the field. The added name action writes
     * that value back whenever the name changes, so the column stays the given value after
     * renames.
     */
    public void predefineColumnName(String columnName) {
        props.setPropertyValue("column", columnName); // NON-NLS
        setReadOnly("column", true); // NON-NLS
        props.addAction("name", propertyId -> props.setPropertyValue("column", columnName));
    }

}
