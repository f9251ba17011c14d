/*
 * Runs the IDE's find-usages handler for an element, and offers a variant that collects the usages
 * found without duplicates.
 */
package com.telsaria.ampjpb.util

import com.intellij.find.FindManager
import com.intellij.find.findUsages.FindUsagesOptions
import com.intellij.find.impl.FindManagerImpl
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.usageView.UsageInfo
import com.intellij.util.CommonProcessors
import com.intellij.util.Processor

fun PsiElement.findUsages(options: FindUsagesOptions, processor: Processor<UsageInfo>) {
    val project: Project = this.project
    val handler =
        (FindManager.getInstance(project) as FindManagerImpl).findUsagesManager.getFindUsagesHandler(this, false)
    // If the element has no handler, the processor receives nothing and no error is raised.
    if (handler != null) {
        handler.processElementUsages(this, processor,options)
    }
}

fun PsiElement.findUniqueUsages(options: FindUsagesOptions): Collection<UsageInfo> {
    // The collector drops duplicates, so a usage reported twice appears once in the result.
    val uniquesProcessor = CommonProcessors.CollectUniquesProcessor<UsageInfo>()
    this.findUsages(options, uniquesProcessor)
    return uniquesProcessor.results
}
