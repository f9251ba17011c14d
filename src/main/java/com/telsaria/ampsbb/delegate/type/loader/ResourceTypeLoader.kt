/*
 * Offers Spring's Resource type as the single candidate when the requested type counts as a file
 * type, and no candidates for any other type.
 */
package com.telsaria.ampsbb.delegate.type.loader

import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampsbb.delegate.DelegationContext
import com.telsaria.ampsbb.delegate.model.TypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.PsiTypeWrapper
import com.telsaria.ampsbb.delegate.type.TypeLoader
import com.telsaria.ampsbb.intention.exposemethod.PsiFileTypeUtil
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.psi.PsiType

/**
 * Offers Spring's Resource as a candidate when the requested type is a file type.
 */
class ResourceTypeLoader(
    val context: DelegationContext,
    private val typeWrapper: PsiTypeWrapper
) : TypeLoader {

    override fun load(): List<TypeWrapper> {
        // Whether the requested type is a file type is decided entirely by PsiFileTypeUtil, within
        // the current project.
        val isFileType = PsiFileTypeUtil.isFileType(context.project, typeWrapper.type)
        if (isFileType.not()) {
            return emptyList()
        }

        // The candidate is always a one-element list, resolved from the fully qualified Resource
        // name in the current project.
        return listOf(
            PsiTypeWrapper(
                type = "org.springframework.core.io.Resource".toPsiType(context.project) as PsiType,
                group = TypeWrapper.Group("Resource", 50),
                descriptorIcon = SpringIcons.IO.resource
            )
        )
    }
}
