/*
 * Supplies the quick-navigation hover text for ActionReference.MyFakePsiElement targets, returning
 * the localized run-action message for them and null for every other element.
 */
package com.telsaria.ampjpb.reference.hard;

import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.telsaria.ampjpb.reference.ActionReference;
import com.intellij.lang.documentation.DocumentationProvider;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

public class ActionReferenceDocumentationProvider implements DocumentationProvider {
    @Nullable
    @Override
    public @Nls String getQuickNavigateInfo(PsiElement element, PsiElement originalElement) {
        if (element instanceof ActionReference.MyFakePsiElement) {
            return EntityResourceBundle.message("run.action");
        }
        return null;
    }
}
