/*
 * Exposes the repository method's all-ignore-case flag as a boolean inspector item and applies
 * changes by renaming the method. Reading goes through model.isAllIgnoreCase. Writing passes
 * runChangeSignatureProcessor a new name built from the part tree's subject and predicate sources.
 * True adds the keyword to the predicate, false or null removes it, and a name already in the
 * requested state is returned unchanged.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo

import com.telsaria.ampjpb.model.PartTree
import com.telsaria.ampjpb.model.RepositoryMethodPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem
import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.psi.PsiMethod

class AllIgnoreCaseRepoItem(
        method: RepositoryMethodPsi
) : RepositoryMethodItem<Boolean?>(method), BooleanTableItem {

    override fun getDefaultValue() = false

    override fun getName() = EntityResourceBundle.message("all.ignore.case")

    /**
     * Falls back to false when the method name cannot be read, but rethrows ControlFlowException
     * so cancellation still propagates.
     */
    override fun doGetValue(): Boolean? = try { model.isAllIgnoreCase
    } catch (e: Exception) {
        if (e is ControlFlowException) {
            throw e
        }
        defaultValue
    }

    override fun setValue_(value: Boolean?) = runChangeSignatureProcessor(object : ChangeMethodSignature {
        override fun getNewName(psiMethod: PsiMethod): String = createNewMethodName(value)
    })

    /**
     * The result is the subject source followed by the edited predicate. When the part tree has no
     * subject source, the whole original name takes its place, so the predicate is appended after
     * the full name.
     */
    private fun createNewMethodName(isAllIgnoreCase: Boolean?): String {
        val partTree = model.partTree
        val originalMethodName = model.name
        val subjectSource = partTree.subjectSource ?: originalMethodName
        val predicateSource = partTree.predicateSource
        return when (isAllIgnoreCase) {
            // The keyword is added only when the part tree does not already report it, so setting
            // true twice gives the same name.
            true -> if (!partTree.isAllIgnoreCase) {
                // "AllIgnoreCase" must precede any "OrderBy" clause, e.g. "NameAndAgeOrderByName"
                // becomes "NameAndAgeAllIgnoreCaseOrderByName"; without OrderBy it is appended.
                val orderIdx = predicateSource!!.indexOf("OrderBy")
                val newPredicateSource = if (orderIdx == -1) {
                    predicateSource + "AllIgnoreCase"
                } else {
                    // orderIdx is where "OrderBy" begins, so the tail still starts with "OrderBy"
                    // and the keyword lands directly before it.
                    val stringBeforeOrder = predicateSource.substring(0, orderIdx)
                    val stringAfterOrder = predicateSource.substring(orderIdx)
                    stringBeforeOrder + "AllIgnoreCase" + stringAfterOrder
                }
                "$subjectSource$newPredicateSource"
            } else originalMethodName
            else -> if (partTree.isAllIgnoreCase) {
                val newSubjectSource = subjectSource
                // The constant is wrapped in a group and matched as a regex. Because range.last is
                // inclusive, the predicate resumes at last + 1, right after the match.
                val regexString = "(${PartTree.Predicate.ALL_IGNORE_CASE})"
                // Only the first match is cut out; with no match the predicate is kept unchanged.
                val newPredicateSource = regexString.toRegex().find(predicateSource!!)?.let { matchResult ->
                    predicateSource.substring(0, matchResult.range.first) + predicateSource.substring(matchResult.range.last + 1)
                } ?: predicateSource
                "$newSubjectSource$newPredicateSource"
            } else originalMethodName
        }
    }

}
