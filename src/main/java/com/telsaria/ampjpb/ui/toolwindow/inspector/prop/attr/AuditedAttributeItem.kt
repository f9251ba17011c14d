/*
 * Shows as a checkbox whether an attribute is audited by Hibernate Envers. The shown value comes
 * from the entity-level audit flag plus two per-attribute flags, audited and not-audited. Setting
 * a value picks a flag pair that sets at most one flag, and sets it only when the choice differs
 * from what the entity implies.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr

import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem
import com.intellij.openapi.project.Project

class AuditedAttributeItem(project: Project, attribute: EntityAttributePsi) :
    AttributeItem<Boolean>(project, attribute),
    BooleanTableItem {

    override fun getName(): String {
        return EntityResourceBundle.message("audited")
    }

    override fun doGetValue(): Boolean {
        // && binds tighter than ||, so this is (entity audited and attribute not marked
        // not-audited) or attribute marked audited. For example, an unaudited entity with an
        // audited attribute gives true.
        return model.entity.isAudited && !model.isHibernateEnversNotAudited || model.isHibernateEnversAudited
    }

    override fun setValueAndCommitToPsi(attributeModel: EntityAttributeModel, value: Boolean?) {
        // A null value leaves both flags as they are.
        if (value == null) return

        // An audited entity needs an explicit not-audited mark to exclude the attribute.
        if (model.entity.isAudited && !value) {
            attributeModel.setHibernateEnversAudited(false)
            attributeModel.setHibernateEnversNotAudited(true)
        } else if (model.entity.isAudited && value) {
            attributeModel.setHibernateEnversAudited(false)
            attributeModel.setHibernateEnversNotAudited(false)
        } else if (!model.entity.isAudited && value) {
            attributeModel.setHibernateEnversAudited(true)
            attributeModel.setHibernateEnversNotAudited(false)
        } else if (!model.entity.isAudited && !value) {
            attributeModel.setHibernateEnversAudited(false)
            attributeModel.setHibernateEnversNotAudited(false)
        }
    }
}
