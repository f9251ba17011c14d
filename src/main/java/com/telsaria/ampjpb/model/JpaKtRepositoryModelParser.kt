/*
 * Reads return nullability from the Kotlin source behind a light method rather than from
 * annotations.
 */
package com.telsaria.ampjpb.model

import com.telsaria.ampjpb.backend.kotlin.isNullable
import com.telsaria.ampjpb.ui.toolwindow.palette.BasicRepositoryAttribute
import com.intellij.psi.PsiMethod
import org.jetbrains.kotlin.asJava.elements.KtLightMethod
import org.jetbrains.kotlin.psi.KtFunction

class JpaKtRepositoryModelParser: RepositoryModelParser {
    override fun getReturnValueNullability(psiMethod: PsiMethod): BasicRepositoryAttribute.Nullability {
        ((psiMethod as KtLightMethod).kotlinOrigin as? KtFunction)?.let {
            val markedNullable = it.isNullable()
            // A Kotlin function is never NotSet: it is Nullable if its return type is marked
            // nullable, otherwise NotNull.
            return if (markedNullable) BasicRepositoryAttribute.Nullability.Nullable else BasicRepositoryAttribute.Nullability.NotNull
        }

        return BasicRepositoryAttribute.Nullability.NotSet
    }
}
