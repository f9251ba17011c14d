// Stand-in for the Kotlin plug-in's KotlinCallableInsertHandler: inserts a completed callable for the given kind of call.
package org.jetbrains.kotlin.idea.completion.handlers

import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import org.jetbrains.kotlin.idea.util.CallType

/** The lookup string as chosen is already in the document; subclasses add what the call needs. */
abstract class KotlinCallableInsertHandler(val callType: CallType) : InsertHandler<LookupElement> {
    override fun handleInsert(context: InsertionContext, item: LookupElement) {}
}
