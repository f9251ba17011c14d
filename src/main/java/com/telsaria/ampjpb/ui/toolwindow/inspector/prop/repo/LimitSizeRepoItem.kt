/*
 * Lets the inspector show and change the numeric limit of a repository query method by renaming
 * it. A validator accepts only blank input or a positive integer. setValue_ then builds the new
 * name with replacePartOfLimitExpr, acting on group 4 of the limited-query match, which holds the
 * number.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo

import com.telsaria.ampjpb.model.RepositoryMethodPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.psi.PsiMethod

class LimitSizeRepoItem(method: RepositoryMethodPsi) : RepositoryMethodItem<String?>(method) {

    init {
        // Null or blank input passes, so the limit can be cleared. An input of 5 passes, while 0,
        // -2 or abc return the error text.
        addValidator { value ->
            if (value != null && value.toString().isNotBlank()) {
                try {
                    if (value.toString().toInt() > 0) null else "Incorrect limit value: $value"
                } catch (e: NumberFormatException) {
                    "Incorrect limit value: $value"
                }
            } else {
                null
            }
        }
    }

    override fun getName(): String {
        return EntityResourceBundle.message("limit.size")
    }

    override fun doGetValue(): String? {
        return model.limitSize
    }

    override fun setValue_(value: String?) {
        runChangeSignatureProcessor(object : ChangeMethodSignature {
            override fun getNewName(psiMethod: PsiMethod): String {
                val originalMethodName = model.name
                if (value == getValue()) {
                    return originalMethodName
                }
                val partTree = model.partTree

                @Suppress("NAME_SHADOWING")
                val subjectSource = partTree.subjectSource ?: return originalMethodName
                // A null or blank value removes groups 3 through 4, taking the keyword and the
                // number out together.
                return if (value == null || value.isBlank()) {
                    replacePartOfLimitExpr(subjectSource, "", groupStart = 3, groupEnd = 4, partTree.predicateSource)
                        ?: originalMethodName
                } else {
                    // A size of 1 is written with no number. So on a subject with no limit, find
                    // becomes findTop, while 5 gives findTop5; the predicate source follows in
                    // both cases.
                    val nonUniqueValue = if (value == "1") "" else value
                    replacePartOfLimitExpr(subjectSource, nonUniqueValue, groupStart = 4, groupEnd = 4, partTree.predicateSource)
                        ?: "^(find|read|get|query|search|stream)".toRegex().find(subjectSource)?.let { result ->
                            result.groupValues[0] + "Top" + nonUniqueValue + subjectSource.substring(result.range.last + 1) + partTree.predicateSource
                        } ?: originalMethodName
                }
            }
        })
    }

}
