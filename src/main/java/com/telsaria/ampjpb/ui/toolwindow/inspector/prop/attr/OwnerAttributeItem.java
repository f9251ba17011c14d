/*
 * Edits which side of a bidirectional entity relationship owns the mapping. Setting owner on
 * generates a column name for one-to-one and one-to-many, demotes the related attribute to
 * mappedBy this one, and commits that attribute first. Setting owner off first makes sure the
 * opposite side owns, asking the user to confirm, and aborts on cancel or when no inverse can be
 * made. Both paths then commit this side through setValueAndCommitToPsi, which clears or applies
 * the join mapping to match the new flag.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr;

import com.telsaria.ampintellij.msg.MainResourceBundle;
import com.telsaria.ampjpb.backend.ed.EntityDesignHelper;
import com.telsaria.ampjpb.ed.AttrColumnInfo;
import com.telsaria.ampjpb.model.Datatype;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.model.EntityAttributeModel;
import com.telsaria.ampjpb.model.EntityAttributePsi;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem;
import com.telsaria.ampjpb.util.EntityUtil;
import com.telsaria.ampjpb.util.annotation.JoinTable;
import com.intellij.CommonBundle;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.text.StringUtil;

import java.util.LinkedHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OwnerAttributeItem extends AttributeItem<Boolean> implements BooleanTableItem {

    public OwnerAttributeItem(Project project, EntityAttributePsi attribute) {
        super(project, attribute);
    }

    @Override
    public void setValue_(@Nullable Boolean value) {
        EntityAttributeModel attributeModel = model.getModel();

        if (Boolean.TRUE.equals(value)) {
            // Looked up before any change so the related side is found by this attribute's current
            // state.
            EntityAttributePsi relatedAttr = getRelatedAttribute(attributeModel);
            setColumnIfNeeded(attributeModel);

            if (relatedAttr != null) {
                EntityAttributeModel relatedAttrModel = relatedAttr.getModel();
                // The related attribute's mappedBy is set to this attribute's name.
                initMappedBy(relatedAttrModel, attributeModel);
                // Many-to-many keeps its join columns on the related side, while every other
                // cardinality has them cleared.
                if (attributeModel.getCardinality() != EntityAttribute.Cardinality.MANY_TO_MANY) {
                    relatedAttrModel.setJoinColumns(new LinkedHashMap<>());
                }
                relatedAttrModel.setOwner(false);
                // The related attribute is committed on its own before this side is committed
                // below.
                commitAttribute(relatedAttrModel, relatedAttr);
            }
        } else if (!makeOppositeAttributeOwnerIfNeeded(attributeModel)) {
            return;
        }

        commitAttributeToPsi((attributeModelToFill) -> setValueAndCommitToPsi(attributeModelToFill, value));
    }

    @Override
    public @NotNull String getName() {
        return EntityResourceBundle.message("AttributePropertiesPanel.owner");
    }

    @Override
    public @Nullable Boolean doGetValue() {
        return model.isOwner();
    }

    @Override
    protected void setValueAndCommitToPsi(@NotNull EntityAttributeModel attributeModel, @Nullable Boolean value) {
        // Null counts as not owner.
        boolean isOwner = Boolean.TRUE.equals(value);
        attributeModel.setOwner(isOwner);
        EntityAttribute.Cardinality cardinality = attributeModel.getCardinality();

        Datatype type = attributeModel.getType();
        // Attributes whose type is not an entity only get the owner flag.
        if (type instanceof Entity) {
            EntityAttributePsi relatedAttr = getRelatedAttribute(attributeModel);

            // A non-owning side drops its own join mapping: the join table for many-to-many and
            // the join columns for other cardinalities.
            if (!isOwner) {
                if (cardinality == EntityAttribute.Cardinality.MANY_TO_MANY) {
                    attributeModel.setJoinTable(JoinTable.NULL_ANNOTATION);
                } else {
                    attributeModel.setJoinColumns(new LinkedHashMap<>());
                }
                // An existing mappedBy is kept, and only an empty one is filled from the related
                // attribute.
                if (StringUtil.isEmpty(attributeModel.getMappedBy())){
                    initMappedBy(attributeModel, relatedAttr);
                }
            } else {
                EntityUtil.makeAttributeOwner(attributeModel, relatedAttr, model.getEntity(), project);

                // For many-to-many the join table belongs to the owner, so the related side's join
                // table is cleared and committed.
                if (relatedAttr != null && cardinality == EntityAttribute.Cardinality.MANY_TO_MANY) {
                    EntityAttributeModel relatedAttrModel = relatedAttr.getModel();
                    relatedAttrModel.setJoinTable(JoinTable.NULL_ANNOTATION);
                    commitAttribute(relatedAttrModel, relatedAttr);
                }
            }
        }
    }

    /**
     * Copies the referenced attribute's name into this attribute's mappedBy.
     */
    private void initMappedBy(EntityAttributeModel attributeModel, EntityAttribute referencedAttribute) {
        attributeModel.setMappedBy(referencedAttribute.getName());
    }

    /**
     * Searches this entity's relationship for the opposite attribute, using the cardinality the
     * helper derives from this one. The result is cast to EntityAttributePsi and may be null.
     */
    private EntityAttributePsi getRelatedAttribute(EntityAttributeModel attributeModel) {
        return (EntityAttributePsi) EntityDesignHelper.getRelatedAttr(
                model.getEntity(),
                attributeModel,
                EntityDesignHelper.getCardinalityForMappedBy(attributeModel.getCardinality()), true);
    }

    /**
     * Only ONE_TO_ONE and ONE_TO_MANY get a generated physical column. It is built from the
     * attribute's name, mapping type, cardinality and type, using the default converter and this
     * entity as owner.
     */
    private void setColumnIfNeeded(EntityAttributeModel attribute) {
        EntityAttribute.Cardinality cardinality = attribute.getCardinality();
        if (cardinality != EntityAttribute.Cardinality.ONE_TO_ONE &&
                cardinality != EntityAttribute.Cardinality.ONE_TO_MANY) {
            return;
        }

        EntityDesignHelper designHelper = EntityDesignHelper.getInstance(project);
        String columnName = designHelper.generateAttributeColumnName(
                new AttrColumnInfo(
                        attribute.getName(),
                        attribute.getMappingType(),
                        cardinality,
                        attribute.getType(),
                        true)
                        .withConverter(designHelper.creteDefaultAttrColumnConverter())
                        .withOwnerEntity(model.getEntity())
        );
        attribute.setColumnPhysical(columnName);
    }

    /**
     * Returns whether the caller should go on to commit this side as non-owner. It is true when
     * the related attribute already owns, or after confirmation once ownership has moved. It is
     * false on cancel or when inverse creation fails.
     */
    private boolean makeOppositeAttributeOwnerIfNeeded(EntityAttributeModel attributeModel) {
        EntityAttributePsi relatedAttr = getRelatedAttribute(attributeModel);
        // related attr is already owner
        if (relatedAttr != null && relatedAttr.isOwner()) {
            // Nothing to do on the other side if it already owns, so the caller commits this side
            // as non-owner.
            return true;
        }

        String warningMessage = EntityResourceBundle.message("AttributePropertiesPanel.warningOwningSide");
        String warningHeader  = MainResourceBundle.message("ConfirmDialog.title");

        // A modal continue/cancel dialog, so the change halts until the user answers.
        int result = Messages.showOkCancelDialog(warningMessage, warningHeader,
                CommonBundle.getContinueButtonText(),
                CommonBundle.getCancelButtonText(),
                Messages.getInformationIcon());
        if (result == Messages.CANCEL) {
            return false;
        }

        if (relatedAttr == null) {
            // The current owner flag is flipped on the model before the inverse is created from
            // it.
            attributeModel.setOwner(!attributeModel.isOwner());
            EntityAttribute inverseAttribute = EntityUtil.createInverseAttribute(attributeModel, model.getEntity(), true);

            if (inverseAttribute == null) {
                return false;
            }

            // This side now refers by mappedBy to the newly created inverse.
            initMappedBy(attributeModel, inverseAttribute);
        } else {
            EntityAttributeModel model = relatedAttr.getModel();
            // The local model here is the related attribute's. It becomes owner, with this
            // attribute's type cast to Entity as its owning entity.
            EntityUtil.makeAttributeOwner(model, attributeModel, (Entity)attributeModel.getType(), project);
            commitAttribute(model, relatedAttr);
        }

        return true;
    }
}
