/*
 * Inspector row that picks an attribute's collection type from a fixed choice list; an edit stores
 * the chosen type in the model copy via the base commit path. Map appears in the list only when
 * the attribute is already a Map, and isEditable then makes the row read-only, so Map can be
 * neither chosen nor replaced here.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr;

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem;
import com.telsaria.ampjpb.model.Datatypes;
import com.telsaria.ampjpb.model.EntityAttributeModel;
import com.telsaria.ampjpb.model.EntityAttributePsi;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.intellij.openapi.project.Project;

import java.util.LinkedHashSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CollectionTypeAttributeItem extends AttributeItem<Datatypes.CollectionDatatype>
        implements OptionsTableItem<Datatypes.CollectionDatatype> {

    public CollectionTypeAttributeItem(Project project, EntityAttributePsi attribute) {
        super(project, attribute);
    }

    @Override
    @NotNull
    public String getName() {
        return EntityResourceBundle.message("AttributePropertiesPanel.collectionType");
    }

    @Nullable
    @Override
    public Datatypes.CollectionDatatype doGetValue() {
        // Reads the collection type straight from the attribute without the base class's
        // entity-validity check.
        return model.getCollectionType();
    }

    @Override
    protected void setValueAndCommitToPsi(@NotNull EntityAttributeModel attributeModel, Datatypes.CollectionDatatype value) {
        attributeModel.setCollectionType(value);
    }

    public LinkedHashSet<Datatypes.CollectionDatatype> getOptions() {
        // LinkedHashSet keeps insertion order, so the list reads Set, List, Collection, then Map
        // when present.
        LinkedHashSet<Datatypes.CollectionDatatype> result = new LinkedHashSet<>();
        result.add(Datatypes.CollectionDatatype.Set);
        result.add(Datatypes.CollectionDatatype.List);
        result.add(Datatypes.CollectionDatatype.Collection);
        // Map is added only so a current Map value still has a matching option to display.
        if (model.getCollectionType() == Datatypes.CollectionDatatype.Map) {
            result.add(Datatypes.CollectionDatatype.Map);
        }
        return result;
    }

    @Nullable
    @Override
    public String calculatePresentationText(@Nullable Datatypes.CollectionDatatype value) {
        // A null value is shown as empty text rather than failing on getClassName.
        return value != null ? value.getClassName() : "";
    }

    @Override
    public boolean isEditable() {
        // Both the inherited rule and a non-Map type are required; for a Map attribute the row is
        // always locked.
        return super.isEditable() && model.getCollectionType() != Datatypes.CollectionDatatype.Map;
    }
}
