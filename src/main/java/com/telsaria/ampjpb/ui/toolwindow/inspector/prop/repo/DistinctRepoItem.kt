/*
 * Exposes whether a derived repository query is distinct as a boolean inspector item and writes
 * changes by renaming the method. Reading uses model.isQueryDistinct. Writing hands
 * runChangeSignatureProcessor a name built from the part tree's subject and predicate sources.
 * True inserts "Distinct" after a leading query verb, false or null strips it, and a name already
 * in the requested state is kept.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo

import com.telsaria.ampjpb.model.RepositoryMethodPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem
import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.psi.PsiMethod

class DistinctRepoItem(
        method: RepositoryMethodPsi
) : RepositoryMethodItem<Boolean?>(method), BooleanTableItem {

    override fun getDefaultValue() = false

    override fun getName() = EntityResourceBundle.message("distinct")

    /**
     * Falls back to false when the name cannot be parsed, rethrowing ControlFlowException so
     * cancellation is not swallowed.
     */
    override fun doGetValue(): Boolean? = try {
        model.isQueryDistinct
    } catch (e: Exception) {
        if (e is ControlFlowException) {
            throw e
        }
        defaultValue
    }

    override fun setValue_(value: Boolean?) = runChangeSignatureProcessor(object : ChangeMethodSignature {
        override fun getNewName(psiMethod: PsiMethod): String = createNewMethodName(value)
    })

    private fun createNewMethodName(isDistinct: Boolean?): String {
        val partTree = model.partTree
        val originalMethodName = model.name
        // When the part tree has no subject source, the whole original name stands in as the
        // subject.
        val subjectSource = partTree.subjectSource ?: originalMethodName
        return when (isDistinct) {
            true -> if (!partTree.isDistinct) {
                // "Distinct" is placed right after the leading query verb, e.g. "findByName"
                // becomes "findDistinctByName".
                val regex = "^(find|read|get|query|search|stream)".toRegex()
                val matchResult = regex.find(subjectSource)
                // A subject that does not start with one of the listed verbs, for example one
                // starting with "count", gets no "Distinct", and the original name is kept.
                if (matchResult != null) {
                    // groupValues[0] is the whole match, which is the verb itself. For a subject
                    // "findBy", start is "find" and end is "By", because range.last is inclusive.
                    val start = matchResult.groupValues[0]
                    val end = subjectSource.substring(matchResult.range.last + 1)
                    start + "Distinct" + end + partTree.predicateSource
                } else {
                    originalMethodName
                }
            } else originalMethodName
            else -> if (partTree.isDistinct) {
                // Every "Distinct" in the subject is removed, e.g. "findDistinctByName" becomes
                // "findByName".
                subjectSource.replace("Distinct", "") + partTree.predicateSource
            } else originalMethodName
        }
    }

}
