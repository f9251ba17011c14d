/*
 * Lets the property inspector show and change the limit keyword of a repository query method
 * (Unlimited, Top or First) by renaming the method. setValue_ gives the change-signature processor
 * a getNewName that rebuilds the name from the part tree's subject and predicate sources. It does
 * this through replacePartOfLimitExpr, which LimitSizeRepoItem also uses.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampjpb.model.PartTree
import com.telsaria.ampjpb.model.RepositoryMethodPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.psi.PsiMethod

class LimitPrefixRepoItem(method: RepositoryMethodPsi) : RepositoryMethodItem<String?>(method),
    OptionsTableItem<String?> {

    companion object {
        const val Top = "Top"
        const val First = "First"
    }

    override fun getName(): String {
        return EntityResourceBundle.message("limit.prefix")
    }

    override fun doGetValue(): String? {
        return try {
            model.limitPrefix
        } catch (e: Exception) {
            if (e is ControlFlowException) {
                throw e
            } else {
                null
            }
        }
    }

    override fun setValue_(value: String?) {
        runChangeSignatureProcessor(object : ChangeMethodSignature {
            override fun getNewName(psiMethod: PsiMethod): String {
                val originalMethodName = model.name
                // Picking the value that is already set returns the current name unchanged.
                if (value == getValue()) {
                    return originalMethodName
                }
                val partTree = model.partTree

                @Suppress("NAME_SHADOWING")
                val subjectSource = partTree.subjectSource ?: return originalMethodName
                return if (value == null) {
                    // Clearing the limit removes groups 3 through 4, which is the keyword together
                    // with any number after it.
                    replacePartOfLimitExpr(subjectSource, "", groupStart = 3, groupEnd = 4, partTree.predicateSource)
                        ?: originalMethodName
                } else {
                    // Only group 3 is replaced here. With no match, the keyword is inserted right
                    // after the leading verb, so subject findAll with First gives findFirstAll
                    // followed by the predicate source.
                    replacePartOfLimitExpr(subjectSource, value, groupStart = 3, groupEnd = 3, partTree.predicateSource)
                        ?: "^(find|read|get|query|search|stream)".toRegex().find(subjectSource)?.let { result ->
                            result.groupValues[0] + value + subjectSource.substring(result.range.last + 1) + partTree.predicateSource
                        } ?: originalMethodName
                }
            }
        })
    }

    override fun getOptions(): LinkedHashSet<String?> {
        // Insertion order is kept, so null, shown as Unlimited, is listed first.
        return linkedSetOf(null, Top, First)
    }

    override fun calculatePresentationText(value: String?): String {
        return value ?: "Unlimited"
    }

}

fun replacePartOfLimitExpr(subjectSource: String,
                           replaceValue: String,
                           groupStart: Int,
                           groupEnd: Int,
                           prefix: String): String? {
    // Only the first match is used. The text from the start of groupStart to the end of groupEnd
    // is swapped for replaceValue, then prefix is appended. So if the subject is findTop5 and
    // group 3 covers Top, First gives findFirst5. A null result means the pattern did not match.
    val matcher = PartTree.Subject.LIMITED_QUERY_TEMPLATE.matcher(subjectSource)
    return if (matcher.find()) {
        val startLimitExpr = matcher.start(groupStart)
        val endLimitExpr = matcher.end(groupEnd)
        subjectSource.substring(0, startLimitExpr) + replaceValue + subjectSource.substring(endLimitExpr) + prefix
    } else {
        null
    }
}
