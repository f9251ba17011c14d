/*
 * Lets the inspector choose the wrapper type around a repository method's return type. getOptions
 * lists the fitting fully qualified names for each method kind, and createNewTypeFqn builds the
 * new return type text. The cell renderer shows each name as its class name followed by its
 * package in gray.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo

import com.telsaria.ampjpb.model.RepositoryMethod.MethodType
import com.telsaria.ampjpb.model.RepositoryMethodPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryMethodModel.WrapType
import com.telsaria.ampjpb.ui.toolwindow.palette.filterWrapTypes
import com.intellij.psi.util.ClassUtil
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes

class MethodWrapTypeItem(method: RepositoryMethodPsi) : AbstractWrapTypeItem(method) {

    override fun getName(): String {
        return EntityResourceBundle.message("wrap.type")
    }

    override fun createNewTypeFqn(value: String?): String {
        // Without an explicit return type the repository domain type is used, and any async type
        // is passed first.
        val returnTypeFqn = model.returnTypeFqn ?: model.repositoryDomainType.canonicalText
        val asyncTypeFqn = model.asyncType?.fqn
        // A null or blank choice means no wrapper.
        return if (value.isNullOrBlank()) {
            wrapGenericTypes(asyncTypeFqn, returnTypeFqn)
        } else {
            wrapGenericTypes(asyncTypeFqn, value, returnTypeFqn)
        }
    }

    override fun doGetValue(): String? {
        return model.wrapType?.fqn
    }

    override fun getOptions(): LinkedHashSet<String?> {
        val methodType = model.type
        val result = linkedSetOf<String?>()
        val isFindQuery = (methodType == MethodType.Query && model.isFindPrefix)
        val types = when {
            methodType == MethodType.Find || isFindQuery -> {
                // Find methods, and Query methods with a find prefix, get only pageable types when
                // pageable, with no null entry.
                if (model.isPageable) {
                    WrapType.pageableTypes()
                } else {
                    // Null, meaning no wrapper, heads the list. The union merges collection and
                    // instance types, so a type found in both appears once.
                    result += null
                    (WrapType.collectionValues() union WrapType.instanceValues().toList()).toTypedArray()
                }
            }
            methodType == MethodType.Delete -> {
                result += null
                WrapType.deleteValues()
            }
            else -> emptyArray<WrapType>()
        }
        for (element in filterWrapTypes(project, types)) {
            result += element.fqn
        }
        return result
    }

    override fun isCustomizeProcessTableRender(): Boolean {
        return true
    }

    override fun customizeCellRenderer(coloredComponent: SimpleColoredComponent, value: String) {
        // For java.util.List this draws List in regular text, then java.util in gray.
        coloredComponent.append(ClassUtil.extractClassName(value), SimpleTextAttributes.REGULAR_ATTRIBUTES)
        coloredComponent.append(" " + ClassUtil.extractPackageName(value), SimpleTextAttributes.GRAY_ATTRIBUTES)
    }
}
