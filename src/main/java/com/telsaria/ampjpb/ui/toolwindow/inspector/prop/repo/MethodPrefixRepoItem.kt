/*
 * Lets the inspector swap the leading verb of a repository method name by renaming it through the
 * change-signature processor. The options are MethodPrefix captions, limited to Delete and Remove
 * for delete methods.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampjpb.model.RepositoryMethod.MethodType
import com.telsaria.ampjpb.model.RepositoryMethodPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryMethodModel.MethodPrefix
import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.psi.PsiMethod

open class MethodPrefixRepoItem(method: RepositoryMethodPsi) : RepositoryMethodItem<String?>(method),
    OptionsTableItem<String> {

    override fun getName(): String {
        return EntityResourceBundle.message("method.prefix")
    }

    override fun doGetValue(): String? {
        // ControlFlowException is rethrown as the platform requires, and any other failure shows
        // as no value.
        return try {
            model.methodPrefix
        } catch (e: Exception) {
            if (e is ControlFlowException) {
                throw e
            } else {
                null
            }
        }
    }

    override fun setValue_(value: String?) {
        // A null choice triggers no rename at all.
        if (value == null) {
            return
        }

        runChangeSignatureProcessor(object : ChangeMethodSignature {
            override fun getNewName(psiMethod: PsiMethod): String {
                val partTree = model.partTree
                // Without a recognised prefix, the default name from ChangeMethodSignature is
                // kept.
                val currMethodPrefix = partTree.methodPrefix ?: return super.getNewName(psiMethod)
                @Suppress("NAME_SHADOWING")
                val value = value
                // Only the first prefix-length characters of the subject are swapped. For example,
                // subject findDistinct with current prefix find and value read gives readDistinct
                // followed by the predicate source.
                return value + partTree.subjectSource!!.substring(currMethodPrefix.length) + partTree.predicateSource
            }
        })
    }

    override fun getOptions(): LinkedHashSet<String> {
        val type = model.type
        val prefixes = if (type == MethodType.Delete) {
            arrayOf(MethodPrefix.Delete, MethodPrefix.Remove)
        } else {
            MethodPrefix.findValues()
        }
        return LinkedHashSet(prefixes.map(MethodPrefix::caption))
    }
}
