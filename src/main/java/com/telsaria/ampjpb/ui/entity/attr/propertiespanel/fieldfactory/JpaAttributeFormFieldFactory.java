/*
 * Builds the Swing editor for each property of a JPA entity attribute form and attaches that
 * property's validators and change listeners. createComponent is called once per property id. It
 * takes the property's value model, the trigger channel and the commit callback from the
 * presentation model, and builds the component chosen by the switch. Many components start hidden.
 * Several cases read other properties' value models or fields through props, so props must exist
 * before any component is built. The entity PSI pointer can be resolved lazily in the "type" case
 * and is kept for later calls. Whenever a shared modified flag is supplied, every property also
 * gets a listener that raises it.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.fieldfactory;

import com.telsaria.ampintellij.util.SlowOperationUtils;
import com.telsaria.ampintellij.util.swing.SFieldWithActions;
import com.telsaria.ampjpb.action.creation.entity.ExistingItem;
import com.telsaria.ampjpb.action.creation.entity.GenerateForEntityItem;
import com.telsaria.ampjpb.action.creation.entity.ProvidedByOrmItem;
import com.telsaria.ampjpb.action.creation.entity.SequenceItem;
import com.telsaria.ampjpb.backend.ed.EntityDesignHelper;
import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch;
import com.telsaria.ampjpb.model.AssociationType;
import com.telsaria.ampjpb.model.Datatype;
import com.telsaria.ampjpb.model.Datatypes;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.model.EntityAttributeModel;
import com.telsaria.ampjpb.model.EntityModel;
import com.telsaria.ampjpb.model.SequenceGenerator;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.telsaria.ampjpb.reference.LiquibaseReferenceManager;
import com.telsaria.ampjpb.ui.entity.LengthValidator;
import com.telsaria.ampjpb.ui.entity.attr.EntityAttributeBean;
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm;
import com.telsaria.ampjpb.ui.entity.attr.LengthField;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.JpaAttributePropertiesPanel;
import com.telsaria.ampjpb.ui.propertyform.FormPresentationModel;
import com.telsaria.ampjpb.ui.propertyform.FormValueModel;
import com.telsaria.ampjpb.ui.propertyform.JFormHelper;
import com.telsaria.ampintellij.ui.validation.AbstractStringValidator;
import com.telsaria.ampintellij.ui.validation.AttributeNameFormatValidator;
import com.telsaria.ampintellij.ui.validation.RequiredValidator;
import com.telsaria.ampjpb.ui.validation.ReservedKeywordChecker;
import com.telsaria.ampjpb.ui.validation.ReservedKeywordValidator;
import com.telsaria.ampjpb.util.HProjectUtils;
import com.telsaria.ampjpb.util.SearchHelper;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.psi.PsiClass;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.ui.components.JBTextField;
import com.jgoodies.binding.value.ValueModel;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;

import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

public class JpaAttributeFormFieldFactory extends AttributeFormFieldFactory<EntityAttributeBean> {

    private final Project project;
    private final EntitySearch entitySearch;
    private final JpaAttributePropertiesPanel panel;
    private final JpaAttributeForm props;
    private final EntityModel entity;
    @Nullable
    private SmartPsiElementPointer<PsiClass> entityPsiPointer;
    private final EntityAttributeBean attributeItem;
    private final EntityAttributeModel attributePrev;
    @Nullable
    private final AtomicBoolean entityModifiedState;
    /**
     * Decides whether the "type" editor is locked to the current type, and is passed to
     * ExistingAttributeNameValidator.
     */
    private final boolean isNew;
    /**
     * When true, the association type field is built without any items.
     */
    private final boolean isInverseAttribute;

    public JpaAttributeFormFieldFactory(Project project,
                                        JpaAttributePropertiesPanel panel,
                                        EntityModel entity,
                                        @Nullable SmartPsiElementPointer<PsiClass> entityPsiPointer,
                                        EntityAttributeBean attributeItem,
                                        EntityAttributeModel attributePrev,
                                        @Nullable AtomicBoolean entityModifiedState,
                                        boolean isNew,
                                        boolean isInverseAttribute) {
        this.project = project;
        this.entitySearch = EntitySearch.getInstance(project);
        this.panel = panel;
        this.entityPsiPointer = entityPsiPointer;
        this.attributeItem = attributeItem;
        this.attributePrev = attributePrev;
        this.entityModifiedState = entityModifiedState;

        // The form is given this factory; createComponent later reads sibling value models and
        // fields from it, for example in the "associationType" and "attributeOverrides" cases.
        this.props = new JpaAttributeForm(this);
        this.entity = entity;
        this.isNew = isNew;
        this.isInverseAttribute = isInverseAttribute;
    }

    /**
     * Returns the editor for one property id, or null for an id the switch does not handle,
     * because component starts as null and there is no default branch; the modified-state listener
     * is still attached in that case.
     */
    @Override
    public JComponent createComponent(FormPresentationModel<EntityAttributeBean> presentationModel, String propertyId) {
        final FormValueModel valueModel = presentationModel.getModel(propertyId);
        final ValueModel triggerChannel = presentationModel.getTriggerChannel();
        final Runnable triggerCommit = presentationModel::triggerCommit;
        // Shared by every RequiredValidator below, so each required field reports its own display
        // name.
        final String requiredMessage = String.format("Field %s is required", props.getFieldName(propertyId));

        Component component = null;
        switch (propertyId) {
            case "name": {
                final JBTextField nameField = JFormHelper.createTextField(valueModel, triggerChannel, triggerCommit);
                // Only typed keystrokes mark the name as changed, so values set programmatically
                // through the model do not trigger setNameChanged.
                nameField.addKeyListener(new KeyAdapter() {
                    @Override
                    public void keyTyped(KeyEvent e) {
                        panel.setNameChanged();
                    }
                });
                component = new SFieldWithActions(nameField);
                // Validators are added in this order: required, camelCase format, reserved
                // keyword, inherited name clash, and duplicate name within the entity.
                valueModel.addValidator(new RequiredValidator(requiredMessage, nameField));
                valueModel.addValidator(new AttributeNameFormatValidator(
                        "Entity attribute should have a name written `in camelCase naming convention", nameField));
                // The keyword check is added only if the PSI pointer is known when "name" is
                // built; the "type" case may resolve it only later.
                if (entityPsiPointer != null) {
                    final ReservedKeywordChecker keywordChecker = ReservedKeywordChecker.Companion.getInstance(entityPsiPointer.getElement());
                    valueModel.addValidator(new ReservedKeywordValidator("Attribute name is a reserved keyword",
                            nameField, keywordChecker));
                }
                valueModel.addValidator(new InheritanceValidator("There is an inherited attribute with such a name", nameField, entity));
                valueModel.addValidator(new ExistingAttributeNameValidator(EntityResourceBundle.message("ExistingAttributeNameValidator.errorMessage"),
                        nameField, entity, attributeItem, isNew));
            }
            break;
            case "mappingType": {
                component = JFormHelper.createComboBox(valueModel, Arrays.asList(EntityAttribute.MappingType.values()),
                        triggerChannel, triggerCommit, true);
                valueModel.addValidator(new RequiredValidator(requiredMessage, (JComponent) component));

                // A missing mapping type defaults to DATATYPE and is written through props rather
                // than directly into this value model.
                if (valueModel.getValue() == null) {
                    props.setPropertyValue(propertyId, EntityAttribute.MappingType.DATATYPE);
                }
            }
            break;
            case "type": {
                // Resolves the entity class by its FQN once and caches a smart pointer, so later
                // properties and calls can reuse it.
                if (entityPsiPointer == null) {
                    final PsiClass psiClass = SearchHelper.getInstance(project).findClass(entity.getFqn());
                    if (psiClass != null) {
                        entityPsiPointer = SmartPointerManager.getInstance(project).createSmartPsiElementPointer(psiClass);
                    }
                }
                final PsiClass entityClass = entityPsiPointer != null ? entityPsiPointer.getElement() : null;
                final Datatype type = attributeItem.getType();

                // An existing attribute whose class cannot be found, or whose type is already set,
                // gets a disabled combo holding only its current type; for example, editing an
                // attribute of type Long shows just Long. A new attribute with no class gets an
                // enabled but empty combo. Otherwise a full type field is built.
                if (!isNew && (entityClass == null || type != null)) {
                    component = JFormHelper.createComboBox(valueModel, Collections.singletonList(type), triggerChannel, triggerCommit, true);
                    component.setEnabled(false);
                } else if (entityClass == null) {
                    component = JFormHelper.createComboBox(valueModel, Collections.emptyList(), triggerChannel, triggerCommit, true);
                } else {
                    // AttributeTypeField.create runs inside a non-blocking read action executed
                    // synchronously, because it works on the PSI class; the result is returned to
                    // this thread.
                    final AttributeTypeField attributeTypeField = ReadAction.nonBlocking(() ->
                            AttributeTypeField.create(entityClass, attributeItem, valueModel, triggerCommit))
                            .executeSynchronously();
                    // Association and embedded attributes get the type field wrapped by
                    // TypeFieldFactory together with the entity pointer and the attribute's item;
                    // every other mapping type uses the plain field.
                    if (attributeItem.getMappingType() == EntityAttribute.MappingType.ASSOCIATION ||
                            attributeItem.getMappingType() == EntityAttribute.MappingType.EMBEDDED) {
                        component = TypeFieldFactory.getInstance(project)
                                                      .getTypeField(entityPsiPointer, props, attributeTypeField,
                                                              attributeItem.getItem());
                    } else {
                        component = attributeTypeField;
                    }
                }
                // Added in every branch, including the disabled and empty combos, and before the
                // required check.
                valueModel.addValidator(new PrimitiveTypeValidator((JComponent) component, props));

                // String attributes, and those with no type yet, get a default length of 255 when
                // no length is stored in the model yet.
                if ((Datatypes.BasicDatatype.String.equals(type) || type == null)
                        && presentationModel.getValue("length") == null) {
                    presentationModel.setValue("length", String.valueOf(255));
                }
                valueModel.addValidator(new RequiredValidator(requiredMessage, (JComponent) component));
            }
            break;
            case "length":
                // The LOB flag is read once from the attribute when the field is created.
                component = new LengthField(valueModel, triggerChannel, triggerCommit, attributeItem.isLob());
                final LengthField lengthField = (LengthField) component;
                // Validation runs on the inner text field and also uses the entity search index
                // and the owning entity.
                valueModel.addValidator(new LengthValidator(lengthField.getTextField(), entitySearch, entity));
                break;
            case "cardinality":
                // The cardinality editor reads the "type" and "mandatory" models from the
                // presentation model and takes its choices from the panel.
                component = new CardinalityField(valueModel,
                        entity,
                        presentationModel.getModel("type"),
                        presentationModel.getModel("mandatory"),
                        panel.getCardinalityOptions());
                break;
            case "mandatory":
            case "lob":
                component = JFormHelper.createCheckBox(valueModel);
                break;
            case "unique":
                component = JFormHelper.createCheckBox(valueModel);
                // The checkbox is handed to the panel together with the entity's parent entity.
                panel.changeParent(entity.getParent(), (JComponent) component);
                break;
            case "createField":
            case "owner":
            case "orphanRemoval":
            case "mutable":
                // These four checkboxes start hidden.
                component = JFormHelper.createCheckBox(valueModel);
                component.setVisible(false);
                break;
            case "jdbcTypeCode":
                component = JdbcTypeCodeField.create(project, valueModel, triggerCommit);
                component.setVisible(false);
                break;
            case "cascade":
                component = new CascadeField(valueModel);
                component.setVisible(false);
                break;
            case "generatedStrategy":
                final FormValueModel datatype = props.getValueModel("type");
                // The Jakarta 3.1 check runs as a read under progress; its result and the "type"
                // value model decide what the strategy field offers.
                final Boolean useUuidGenerationStrategy = SlowOperationUtils.readWithProgress(project, () -> HProjectUtils.isJakarta3_1Project(project));
                component = new IdGenerationStrategyField(valueModel, datatype, useUuidGenerationStrategy);
                break;
            case "sequenceType":
                // The list always starts with the generate-for-entity and provided-by-ORM entries,
                // followed by each sequence generator known to the Liquibase reference manager.
                List<SequenceItem> items = SlowOperationUtils.readWithProgress(project, () -> {
                    List<SequenceItem> sequenceItems = new ArrayList<>();
                    sequenceItems.add(new GenerateForEntityItem(project));
                    sequenceItems.add(new ProvidedByOrmItem());
                    LiquibaseReferenceManager referenceManager = LiquibaseReferenceManager.getInstance(project);
                    List<SequenceGenerator> sequenceInfos = referenceManager.getSequenceGenerators();
                    // Each generator becomes an ExistingItem built from its name, sequence name,
                    // initial value and allocation size; distinct drops duplicates according to
                    // ExistingItem equality and keeps the first occurrence.
                    StreamEx.of(sequenceInfos)
                            .map(it -> new ExistingItem(it.getName(), it.getSequenceName(), it.getInitialValue(), it.getAllocationSize()))
                            .distinct()
                            .forEach(sequenceItems::add);
                    return sequenceItems;
                });
                component = JFormHelper.createComboBox(valueModel, items, triggerChannel, triggerCommit, false);
                break;
            case "enumType":
                component = new EnumGroupField<>(EntityAttribute.EnumType.class, valueModel,
                        new MigLayout(new LC().insets("0px")));
                break;
            case "temporalType":
                component = JFormHelper.createComboBox(valueModel, Arrays.asList(EntityAttribute.TemporalType.values()),
                        triggerChannel, triggerCommit, true, true);
                break;
            case "timeZoneStorageType":
                component = JFormHelper.createComboBox(valueModel, Arrays.asList(EntityAttribute.TimeZoneStorageType.values()),
                        triggerChannel, triggerCommit, true, true);
                break;
            case "timeZoneColumn":
                component = JFormHelper.createTextField(valueModel, triggerChannel, triggerCommit);
                break;
            case "collectionType":
                component = JFormHelper.createComboBox(valueModel, Datatypes.CollectionDatatype.getTypes(false), triggerChannel, triggerCommit, false);
                break;
            case "orderBy": {
                final JBTextField orderByTextField = JFormHelper.createTextField(valueModel, triggerChannel, triggerCommit);
                // Placeholder text shows an example ordering while the field is empty.
                orderByTextField.getEmptyText().setText(EntityResourceBundle.message("AttributePropertiesPanel.orderByExample"));
                orderByTextField.setVisible(false);
                component = orderByTextField;
                break;
            }
            case "joinTableName":
                component = JFormHelper.createTextField(valueModel, triggerChannel, triggerCommit);
                // Join table name edits are passed to a JoinTableChangeListener that holds the
                // attribute's previous model.
                valueModel.addModelValueChangeListener(new JoinTableChangeListener(attributePrev));
                component.setVisible(false);
                break;
            case "joinColumnName":
            case "collectionTableJoinColumn":
            case "collectionTable":
            case "inverseJoinColumnName":
            case "inverseJoinColumnReferencedColumnName":
            case "sequenceOrTableGeneratorName":
                // All six of these text fields start hidden and share the same existing-name
                // validator.
                component = JFormHelper.createTextField(valueModel, triggerChannel, triggerCommit);
                component.setVisible(false);
                valueModel.addValidator(new ExistingSequenceOrGeneratorNameValidator(
                        EntityResourceBundle.message("ExistingSequenceNameValidator.errorMessage"),
                        (JComponent) component,
                        project));
                break;
            case "associationType":
                // The association type field reads the type, name, mappedBy and cardinality value
                // models from the form.
                component = new MappingTypeField(valueModel,
                        props.getValueModel("type"),
                        props.getValueModel("name"),
                        props.getValueModel("mappedBy"),
                        props.getValueModel("cardinality"),
                        entity);
                // An inverse attribute's field is left without items here, so it only receives
                // choices if they are set on it later.
                if (!isInverseAttribute) {
                    ((MappingTypeField) component).setItems(AssociationType.getAvailable(props, entity), true);
                }
                component.setVisible(false);
                break;
            case "generatorName":
                component = JFormHelper.createTextField(valueModel, triggerChannel, triggerCommit);
                // A generator name is both required and checked by the existing-name validator.
                valueModel.addValidator(new RequiredValidator(requiredMessage, (JComponent) component));
                valueModel.addValidator(new ExistingSequenceOrGeneratorNameValidator(
                        EntityResourceBundle.message("ExistingSequenceNameValidator.errorMessage"),
                        (JComponent) component,
                        project));
                break;
            case "mappedBy":
                // The mappedBy combo starts empty; the listener reacts to each selection,
                // including the "create inverse attribute ..." entry.
                component = JFormHelper.createComboBox(valueModel, Collections.emptyList(),
                        triggerChannel, triggerCommit, false);
                valueModel.addModelValueChangeListener(new MappedByValueChangeListener(project, panel,
                        props, entity, attributePrev));
                // Blank values and the "create inverse attribute ..." entry both fail, so the form
                // stays invalid until a real attribute name is chosen; for example "orders" passes
                // and "create inverse attribute ..." fails.
                valueModel.addValidator(new AbstractStringValidator(requiredMessage, (JComponent) component) {
                    @Override
                    protected boolean isValidValue(String value) {
                        return StringUtils.isNotBlank(value) && !"create inverse attribute ...".equals(value);
                    }
                });
                break;
            case "column":
                component = JFormHelper.createTextField(valueModel, triggerChannel, triggerCommit);
                final JBTextField jbTextField = (JBTextField) component;
                // The placeholder is computed once, from the bean's name, mapping type,
                // cardinality, type and owner flag at the moment the field is built.
                final EntityAttributeBean attr = presentationModel.getBean();
                String text = SlowOperationUtils.readWithProgress(project, () -> EntityDesignHelper.getInstance(project)
                        .generateAttributeColumnNameWithoutUnderscore(attr.getName(), attr.getMappingType(),
                        attr.getCardinality(), attr.getType(), attr.isOwner()));
                // When the helper returns null, the placeholder is left unset.
                if (text != null) {
                    jbTextField.getEmptyText().setText(text);
                }
                break;
            case "converter":
                component = new ConverterField(valueModel);
                component.setVisible(false);
                break;
            case "attributeOverrides":
                // Assumes the "name" field is the SFieldWithActions built in the "name" case; the
                // overrides editor receives its inner text field.
                final SFieldWithActions<JBTextField> field = (SFieldWithActions<JBTextField>) props.getField("name");
                component = new AttributeOverridesField(valueModel, project, entity, panel, attributeItem, field.getField());
                component.setVisible(false);
                ((AttributeOverridesField) component).getTable().setEnabled(false);
                // Reports the first problem found in the overrides table
                final Component validatedField = component;
                valueModel.addValidator(value -> {
                    List<ValidationInfo> validationInfos = ((AttributeOverridesField) validatedField).validateAll();
                    if (validationInfos.size() > 0) {
                        return validationInfos.get(0);
                    }
                    return null;
                });
                break;
            case "initialValue":
            case "allocationSize":
                component = JFormHelper.createIntegerField(valueModel);
                final JComponent initField = (JComponent) component;
                // The cast assumes the integer field always stores an Integer.
                valueModel.addValidator(value -> {
                    // An empty (null) value is rejected as well. Zero is rejected: 0 gives an
                    // error, and 1 is the smallest accepted value.
                    if (value == null || ((Integer) value) <= 0) {
                        return new ValidationInfo(EntityResourceBundle.message("AttributePropertiesPanel.errorIntPositive", props.getFieldName(propertyId)), initField);
                    }
                    return null;
                });
                break;
            case "precision":
                component = JFormHelper.createIntegerField(valueModel);
                // Precision must be present; the scale validator below reads it.
                valueModel.addValidator(
                        new RequiredValidator(requiredMessage, (JComponent) component)
                );
                break;
            case "scale":
                component = JFormHelper.createIntegerField(valueModel);
                valueModel.addValidator(
                        new RequiredValidator(requiredMessage, (JComponent) component)
                );
                final JComponent scaleField = (JComponent) component;
                // Example: precision 5 with scale 2 passes, scale -1 gives the negative-scale
                // error, and scale 6 gives the greater-than-precision error.
                valueModel.addValidator(value -> {
                    // A null scale or precision fails to unbox and throws; the catch turns that,
                    // or any other failure, into the generic scale message.
                    try {
                        int scaleValue = (int) value;
                        if (scaleValue < 0)
                            return new ValidationInfo(EntityResourceBundle.message("AttributePropertiesPanel.errorScaleZero"), scaleField);

                        if (scaleValue > (int) presentationModel.getValue("precision")) {
                            return new ValidationInfo(EntityResourceBundle.message("AttributePropertiesPanel.errorPrecisionBiggerScale"), scaleField);
                        }
                    } catch (Exception e) {
                        return new ValidationInfo("Scale must be less or equal to precision", scaleField);
                    }
                    return null;
                });
                break;
        }
        // Attached after the switch so it covers every property id, including ones without a
        // dedicated case; changes made before the panel has finished initializing are ignored.
        if (entityModifiedState != null) {
            valueModel.addModelValueChangeListener(evt -> {
                if (panel.isInitCompleted()) {
                    entityModifiedState.set(true);
                }
            });
        }
        return (JComponent) component;
    }

    public JpaAttributeForm getProps() {
        return this.props;
    }

}
