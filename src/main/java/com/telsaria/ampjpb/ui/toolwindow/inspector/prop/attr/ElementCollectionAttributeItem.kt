/*
 * Switches an attribute between an element collection and a plain datatype mapping. Turning it on
 * sets the ELEMENT_COLLECTION mapping, narrows the type to the collection's generic argument, and
 * generates a column name from the PSI model's name, mapping type, cardinality, type and owner
 * flag. Turning it off sets the DATATYPE mapping and rebuilds the type from the attribute model's
 * `collectionType`, when one is present.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr

import com.telsaria.ampjpb.backend.ed.EntityDesignHelper
import com.telsaria.ampjpb.model.Datatype
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem
import com.intellij.openapi.project.Project

class ElementCollectionAttributeItem(project: Project?, attribute: EntityAttributePsi?) : AttributeItem<Boolean>(project, attribute),
        BooleanTableItem {

    override fun getName(): String {
        return EntityResourceBundle.message("AttributePropertiesPanel.elementCollection")
    }

    override fun doGetValue(): Boolean {
        return (model as EntityAttributePsi).isElementCollection
    }

    override fun setValueAndCommitToPsi(attributeModel: EntityAttributeModel, value: Boolean?) {
        // A null value is treated as false, so clearing the checkbox takes the plain-datatype
        // branch.
        val isCollection = value == true
        attributeModel.isElementCollection = isCollection

        if (isCollection) {
            attributeModel.mappingType = EntityAttribute.MappingType.ELEMENT_COLLECTION
            // "java.util.List<java.lang.String>" becomes "java.lang.String", because the text
            // between the first "<" and the last ">" is kept. A type with no "<" is kept whole,
            // because `substringAfter` returns the full string when there is no match.
            val fqn = (model as EntityAttributePsi).type.fqn
            // take the element type out of the collection's generic argument
            attributeModel.type = Datatypes.BasicDatatype.getInstance(fqn.substringAfter("<").substringBeforeLast(">")) as Datatype?
            attributeModel.column = EntityDesignHelper.getInstance(project)
                    .generateAttributeColumnNameWithoutUnderscore(model.name,
                            model.mappingType, model.cardinality,
                            model.type, model.isOwner)
        } else {
            attributeModel.mappingType = EntityAttribute.MappingType.DATATYPE
            // For example, collection type "java.util.Set" with element type "java.lang.String"
            // gives "java.util.Set<java.lang.String>".
            val collectionFqn = attributeModel.collectionType?.fqn
            // wrap the element type back into the collection type, if there is one
            val fqn = if (collectionFqn == null) (model as EntityAttributePsi).type.fqn
                    else collectionFqn + "<" + (model as EntityAttributePsi).type.fqn + ">"
            attributeModel.type = Datatypes.BasicDatatype.getInstance(fqn) as Datatype?
        }
    }
}
