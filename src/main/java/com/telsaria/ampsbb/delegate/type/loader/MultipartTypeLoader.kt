/*
 * Offers Spring's MultipartFile as the single alternative candidate when PsiFileTypeUtil treats
 * the wrapped type as a file type. The candidate is placed in the "File" group with the file icon.
 * Any other type yields an empty list.
 */
package com.telsaria.ampsbb.delegate.type.loader

import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampsbb.delegate.DelegationContext
import com.telsaria.ampsbb.delegate.model.TypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.PsiTypeWrapper
import com.telsaria.ampsbb.delegate.type.TypeLoader
import com.telsaria.ampsbb.intention.exposemethod.PsiFileTypeUtil
import com.telsaria.ampsbb.util.SpringIcons

class MultipartTypeLoader(
    val context: DelegationContext,
    private val typeWrapper: PsiTypeWrapper
) : TypeLoader {

    override fun load(): List<TypeWrapper> {
        val project = context.project
        // The file-type check runs first, so the MultipartFile type is resolved only for types
        // that pass it.
        if (!PsiFileTypeUtil.isFileType(project, typeWrapper.type)) return emptyList()
        return listOf(PsiTypeWrapper(
                "org.springframework.web.multipart.MultipartFile".toPsiType(project),
                TypeWrapper.Group("File", 50),
                SpringIcons.IO.file))
    }
}
