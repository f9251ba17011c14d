/*
 * Inspector item that edits expireAfterSeconds as text, validating the input and converting it to
 * an Int on save.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.index.indexed

import com.telsaria.ampsbb.model.mongo.IndexedModel
import com.telsaria.ampsbb.model.mongo.MongoAttributePsi
import com.intellij.openapi.project.Project

class IndexedExpireAfterSecondsAttributeItem(
    project: Project?,
    model: MongoAttributePsi
) : AbstractIndexedAttributeItem<String>(project, model) {

    init {
        // Returning null means the value is accepted; a string is the error message. Null, empty,
        // -1 and any positive Int pass, so "300" is accepted while "0", "-5" and "abc" are
        // rejected.
        addValidator { value ->
            if (value == null)
                return@addValidator null;

            val stringValue = value.toString()
            if (stringValue.length == 0) {
                return@addValidator null
            }
            try {
                // Values beyond the Int range, such as "99999999999", throw NumberFormatException
                // and are reported as incorrect.
                val intValue = Integer.parseInt(stringValue)
                if( (intValue == -1) || (intValue > 0)){
                    return@addValidator null
                } else {
                    return@addValidator "Incorrect seconds value: $stringValue"
                }
            } catch (nfe: NumberFormatException) {
                return@addValidator "Incorrect seconds value: $stringValue"
            }
        }
    }

    override fun getName(): String = "Expire after seconds"

    /**
     * "-1" is the default and the one non-positive value the validator accepts.
     */
    public override fun getDefaultValue(): String = "-1"

    override fun setValueModel(model: IndexedModel, value: String?) {
        // Text that does not parse becomes null and clears the stored seconds instead of throwing;
        // "abc" yields null, while "120" yields 120.
        val integer = try {
            if(value != null){
                Integer.parseInt(value)
            } else {
                null
            }
        } catch (nfe: NumberFormatException) {
            null
        }

        model.expireAfterSeconds = integer
    }

    /**
     * The stored Int is shown as text, for example 3600 as "3600"; a missing value stays null.
     */
    override fun doGetValue(): String? = model.indexedModel?.expireAfterSeconds?.toString()
}
