/*
 * Picks out the reference fields of an entity class that Lombok toString() would still print and
 * that load lazily.
 */
package com.telsaria.ampjpb.inspection

import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeCacheProvider
import com.telsaria.ampjpb.util.EntityUtil
import com.intellij.psi.PsiField
import com.intellij.psi.PsiClass

class LombokToStringInspectionHelper {

    // Lazy reference fields that are not excluded from toString()
    fun getOnlyIncludedReferences(psiClass: PsiClass): List<PsiField> {
        // Fetch types are looked up per field through the project-level cache rather than read
        // from the annotations directly.
        val cacheProvider = EntityAttributeCacheProvider.getInstance(psiClass.project)
        val referenceFields = EntityUtil.collectAllReferenceFields(psiClass)

        // Both conditions must hold: a field with @ToString.Exclude is dropped even if lazy, and
        // an eager field is dropped even if not excluded.
        return referenceFields.filter {
            it.annotations.none { annotation ->
                annotation.hasQualifiedName("lombok.ToString.Exclude")
            } && cacheProvider.getFetchType(it) == EntityAttribute.FetchType.LAZY
        }
    }

}
