package com.telsaria.ampjpb.backend.ed

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import org.jetbrains.kotlin.analysis.api.analyze
import org.jetbrains.kotlin.analysis.api.permissions.KaAllowAnalysisFromWriteAction
import org.jetbrains.kotlin.analysis.api.permissions.KaAllowAnalysisOnEdt
import org.jetbrains.kotlin.analysis.api.permissions.allowAnalysisFromWriteAction
import org.jetbrains.kotlin.analysis.api.permissions.allowAnalysisOnEdt
import org.jetbrains.kotlin.asJava.classes.KtLightClass
import org.jetbrains.kotlin.idea.base.codeInsight.ShortenReferencesFacility
import org.jetbrains.kotlin.idea.core.getFqNameWithImplicitPrefix
import org.jetbrains.kotlin.idea.core.quoteSegmentsIfNeeded
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.kotlin.psi.KtSuperTypeCallEntry
import org.jetbrains.kotlin.psi.KtSuperTypeListEntry
import org.jetbrains.kotlin.psi.psiUtil.replaced

internal open class KtEntityWriter(
    private val project: Project,
    private val elementFactory: KtPsiFactory,
) : EntityWriter {

    @OptIn(KaAllowAnalysisFromWriteAction::class, KaAllowAnalysisOnEdt::class)
    override fun pullUpExtendsList(fromPsiClass: PsiClass, toPsiClass: PsiClass, targerDirectory: PsiDirectory) {
        // Both classes must come from Kotlin sources; Java or compiled classes are left unchanged.
        val fromKotlinClass   = (fromPsiClass as? KtLightClass)?.kotlinOrigin as? KtClassOrObject ?: return
        val toKotlinClass     = (toPsiClass as? KtLightClass)?.kotlinOrigin as? KtClassOrObject   ?: return

        // 1. Find the first supertype entry that does not resolve to Any.
        val originalSuperEntry = fromKotlinClass.superTypeListEntries.firstOrNull { superClassEntry ->
            val typeReference = superClassEntry.typeReference
            // Type analysis runs inside a write action on the EDT here, so both permissions are
            // required or analysis throws.
            allowAnalysisFromWriteAction {
                allowAnalysisOnEdt {
                    analyze(fromKotlinClass) {
                        typeReference?.type?.let { !it.isAnyType } ?: false
                    }
                }
            }
        }

        // 2. Build the qualified name of the new parent, quoting package segments where needed.
        val newParentName = targerDirectory.getFqNameWithImplicitPrefix()?.quoteSegmentsIfNeeded()
        val newParentFqNameStr = buildString {
            // A null or empty package yields just the class name, with no leading dot.
            if (!newParentName.isNullOrEmpty()) {
                append(newParentName).append('.')
            }
            append(toKotlinClass.name)
        }

        // 3. Use a constructor call unless the class has only secondary constructors and the replaced entry had no call.
        val superEntryToAdd = if (originalSuperEntry is KtSuperTypeCallEntry || fromKotlinClass.hasPrimaryConstructor() || fromKotlinClass.secondaryConstructors.isEmpty()) {
            // The trailing "()" makes this a call entry, so the new parent's no-argument
            // constructor is invoked from the primary constructor or from the class header when no
            // constructors are declared.
            elementFactory.createSuperTypeCallEntry("$newParentFqNameStr()")
        } else {
            // A plain type entry is used because a class with only secondary constructors cannot
            // call the supertype constructor in its header; each secondary constructor must
            // delegate instead.
            elementFactory.createSuperTypeEntry(newParentFqNameStr)
        }

        val finalSuperTypeList: KtSuperTypeListEntry
        if (originalSuperEntry != null) {
            // Runs before the replacement below, while the original entry is still attached to the
            // class, so it can be moved onto the new parent.
            extractSuperToNewParent(originalSuperEntry, toKotlinClass)
            finalSuperTypeList = originalSuperEntry.replaced(superEntryToAdd)
        } else {
            finalSuperTypeList = fromKotlinClass.addSuperTypeListEntry(superEntryToAdd)
        }

        // Replaces the fully qualified name with a short name plus an import where possible.
        ShortenReferencesFacility.getInstance().shorten(finalSuperTypeList)
    }

}
