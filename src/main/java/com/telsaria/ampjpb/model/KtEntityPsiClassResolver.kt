/*
 * Maps a PsiClass whose navigation element is a Kotlin class or object to that declaration's
 * Kotlin light class, computed inside EntityUtil.ra. It returns the input class when the
 * navigation element is not Kotlin or when no light class exists.
 */
package com.telsaria.ampjpb.model

import com.telsaria.ampjpb.util.EntityUtil
import com.intellij.openapi.util.Computable
import com.intellij.psi.PsiClass
import org.jetbrains.kotlin.asJava.KotlinAsJavaSupport
import org.jetbrains.kotlin.psi.KtClassOrObject

class KtEntityPsiClassResolver : EntityPsiClassResolver {

    override fun resolveClass(aClass: PsiClass): PsiClass =
        EntityUtil.ra(Computable<PsiClass> {
            val ktEntity = aClass.navigationElement as? KtClassOrObject
            if (ktEntity != null) {
                val lightClass = KotlinAsJavaSupport.getInstance(aClass.project)
                    .getLightClass(ktEntity)
                if (lightClass != null)
                    return@Computable lightClass
            }
            aClass
        })
}
