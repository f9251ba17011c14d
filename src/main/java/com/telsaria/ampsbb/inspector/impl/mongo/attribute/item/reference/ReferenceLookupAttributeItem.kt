/*
 * Inspector row for the reference's lookup query, kept in ReferenceModel.lookup, with a fixed
 * query text used as both the prompt and the default.
 */
package com.telsaria.ampsbb.inspector.impl.mongo.attribute.item.reference

import com.telsaria.ampsbb.model.mongo.MongoAttributePsi
import com.telsaria.ampsbb.model.mongo.ReferenceModel
import com.intellij.openapi.project.Project
import com.intellij.util.text.nullize

class ReferenceLookupAttributeItem(
        project: Project?,
        model: MongoAttributePsi
) : AbstractReferenceAttributeItem<String>(project, model) {

    override fun getName(): String
        = "Lookup"

    /**
     * The default is the same text as the prompt.
     */
    override fun getDefaultValue(): String
        = inputPrompt

    override fun setValueModel(model: ReferenceModel, value: String?) {
        // Empty input becomes null, which removes the lookup rather than storing an empty query.
        model.lookup = value.nullize()
    }

    override fun doGetValue(): String? {
        return model.referenceModel?.lookup
    }

    override val inputPrompt: String
        get() = "{ '_id' : ?#{#target} }"
}
