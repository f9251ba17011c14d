/*
 * Offers a choice of converter for an entity attribute. The options are the JPA converters and the
 * Hibernate custom types that match the attribute's type, plus a null "none" entry. Building the
 * options and the presentation text both run inside read actions, because they resolve PSI. A
 * choice is committed by assigning it to the attribute model's `converter`.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampjpb.backend.ed.indexing.CustomTypeModel
import com.telsaria.ampjpb.backend.ed.indexing.CustomTypeModelComparator
import com.telsaria.ampjpb.backend.ed.indexing.HibernateCustomTypeService
import com.telsaria.ampjpb.backend.ed.indexing.JpaConverterService
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.util.swing.JpbComboBoxWithComment
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project

import javax.swing.ListCellRenderer

class ConverterAttributeItem(project: Project, attribute: EntityAttributePsi) :
        AttributeItem<CustomTypeModel>(project, attribute), OptionsTableItem<CustomTypeModel> {

    /**
     * Both project services are looked up once, when the item is built, and are reused on every
     * `getOptions` call.
     */
    private val jpaConverterService = JpaConverterService.getInstance(project)
    private val hibernateCustomTypeService = HibernateCustomTypeService.getInstance(project)

    override fun getName(): String {
        return "Converter"
    }

    /**
     * The null option is added first and the set is a LinkedHashSet, so "no converter" always
     * comes first. The results of both services are merged before sorting, so JPA converters and
     * Hibernate types are ordered together by the shared comparator, and any duplicates are
     * dropped.
     */
    override fun getOptions(): LinkedHashSet<CustomTypeModel?> = runReadAction {
        val entityType = (model as EntityAttributePsi).type.fqn
        val result: LinkedHashSet<CustomTypeModel?> = LinkedHashSet()
        val comparator = CustomTypeModelComparator.getComparator()

        result.add(null)
        result.addAll((jpaConverterService.getConvertersForEntityType(entityType, model.psiClass) +
                hibernateCustomTypeService.getCustomTypesForEntityType(entityType))
                .sortedWith(comparator))

        result
    }

    /**
     * Shows the converter class's qualified name, or an empty string when the value is null or its
     * `typeClass` has no qualified name.
     */
    override fun calculatePresentationText(value: CustomTypeModel?): String = runReadAction {
        value?.typeClass?.qualifiedName
    } ?: ""

    override fun setValueAndCommitToPsi(attributeModel: EntityAttributeModel, value: CustomTypeModel?) {
        attributeModel.converter = value
    }

    override fun doGetValue(): CustomTypeModel? {
        return (model as EntityAttributePsi).converter
    }

    /**
     * Splits a qualified name at its last dot. For example, "a.b.MyConverter" is shown as
     * "MyConverter" with the comment "a.b". A name with no dot is shown whole, and its comment is
     * the name as well.
     */
    override fun getRenderer(): ListCellRenderer<*> {
        return JpbComboBoxWithComment.ItemWithCommentTextRenderer(JpbComboBoxWithComment.renderer<String?> {
            textProvider = { it?.substringAfterLast(".") ?: "" }
            commentProvider = { it?.substringBeforeLast(".") ?: "" }
        })
    }
}
