/*
 * Checks the Datatype chosen for an attribute and reports the bundle's error message on the given
 * component when a primitive basic type is picked for an element collection. The mapping type is
 * read from the form on every check, so the result follows the form's current state rather than
 * the state when the validator was created.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.fieldfactory

import com.telsaria.ampjpb.model.Datatype
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm
import com.telsaria.ampintellij.ui.validation.AbstractValueModelValidator
import javax.swing.JComponent

class PrimitiveTypeValidator(
    component: JComponent,
    val form: JpaAttributeForm
) : AbstractValueModelValidator<Datatype>(EntityResourceBundle.message("PrimitiveTypeValidator.errorMessage"), component) {
    override fun getType(): Class<Datatype> = Datatype::class.java

    /**
     * Primitive basic datatypes are rejected only for element collections; any other mapping type,
     * a non-basic datatype or a null value passes.
     */
    override fun isValidValue(value: Datatype?): Boolean {
        // The cast allows null, so an unset mapping type passes as valid; any other
        // non-MappingType value throws ClassCastException.
        val mappingType = form.getPropertyValue("mappingType") as EntityAttribute.MappingType?
        return if (mappingType == EntityAttribute.MappingType.ELEMENT_COLLECTION) {
            (value as? Datatypes.BasicDatatype)?.let { !it.isPrimitive } ?: true
        } else {
            true
        }
    }
}
