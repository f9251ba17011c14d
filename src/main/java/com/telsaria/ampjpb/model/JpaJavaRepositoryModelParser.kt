/*
 * Maps the computed Java nullability of a repository method's return value onto the palette's
 * three-state nullability, running inside EntityUtil.ra.
 */
package com.telsaria.ampjpb.model

import com.telsaria.ampintellij.util.NullabilityCommonUtils
import com.telsaria.ampintellij.util.PsiNullability
import com.telsaria.ampjpb.ui.toolwindow.palette.BasicRepositoryAttribute
import com.telsaria.ampjpb.util.EntityUtil
import com.intellij.openapi.util.Computable
import com.intellij.psi.PsiMethod

class JpaJavaRepositoryModelParser : RepositoryModelParser {

    override fun getReturnValueNullability(psiMethod: PsiMethod): BasicRepositoryAttribute.Nullability {
        return EntityUtil.ra(Computable<BasicRepositoryAttribute.Nullability> {
            val nullability = NullabilityCommonUtils.computeJavaNullability(psiMethod)
            // NOT_NULL becomes NotNull and NULLABLE becomes Nullable; any other result, including
            // unknown, becomes NotSet.
            return@Computable if (nullability == PsiNullability.NOT_NULL) BasicRepositoryAttribute.Nullability.NotNull
            else if (nullability == PsiNullability.NULLABLE) BasicRepositoryAttribute.Nullability.Nullable
            else BasicRepositoryAttribute.Nullability.NotSet
        })
    }
}
