/*
 * Inspector item that picks the async wrapper for a repository method's return type. The options
 * are null, meaning no async, followed by every AsyncType fqn. Choosing one rebuilds the return
 * type with the async type outermost, then the current wrap type, then the element type. After the
 * signature change, the method's async annotation is added or removed to match the choice.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo

import com.telsaria.ampjpb.model.RepositoryMethodPsi
import com.telsaria.ampjpb.model.RepositoryUpdater
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryMethodModel
import com.intellij.psi.util.ClassUtil

class AsyncTypeItem(
        method: RepositoryMethodPsi
) : AbstractWrapTypeItem(method) {

    override fun getName() = EntityResourceBundle.message("async")

    override fun doGetValue(): String? = model.asyncType?.fqn

    override fun getOptions(): LinkedHashSet<String?> {
        val result = LinkedHashSet<String?>()
        // Null goes first and stands for "not async". LinkedHashSet keeps that entry at the top,
        // ahead of the enum order.
        result.add(null)
        result.addAll(RepositoryMethodModel.AsyncType.values().map { it.fqn })
        return result
    }

    override fun createNewTypeFqn(value: String?): String {
        // Falls back to the repository's domain type when no return type is recorded. The !!
        // throws if that text is null too.
        val returnTypeFqn = model.returnTypeFqn ?: model.repositoryDomainType.canonicalText!!
        val wrapTypeFqn = model.wrapType?.fqn
        // With A chosen, wrap type W and return type R, the result is "A<W<R>>". With no wrap type
        // it is "A<R>", and a blank choice gives "W<R>".
        return if (value.isNullOrBlank()) {
            wrapGenericTypes(wrapTypeFqn, returnTypeFqn)
        } else {
            wrapGenericTypes(value, wrapTypeFqn, returnTypeFqn)
        }
    }

    override fun afterChangeSignatureAction(value: String?) {
        val repositoryUpdater = RepositoryUpdater.getInstance(model.psiMethod)
        // The annotation is wanted only when a non-blank async type was chosen. This step is
        // skipped if getInstance returns null.
        repositoryUpdater?.updateAsyncAnnotation(!value.isNullOrBlank(), model)
    }

    /**
     * A null choice shows as empty text; otherwise the short class name is shown.
     */
    override fun calculatePresentationText(value: String?): String = value?.let { ClassUtil.extractClassName(it) } ?: ""

}
