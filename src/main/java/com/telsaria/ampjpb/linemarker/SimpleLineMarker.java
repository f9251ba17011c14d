/*
 * Builds gutter line markers from a PSI element, an icon, a tooltip and navigation targets; the
 * one-target overload wraps its target in a list and hands off to the collection overload, which
 * does all the checks and the building.
 */
package com.telsaria.ampjpb.linemarker;

import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.navigation.NavigationGutterIconBuilder;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.Collection;
import java.util.Collections;

/**
 * Gutter markers that navigate to given elements: one target opens directly, several in a chooser.
 * No marker without an element to put it on or without targets.
 */
public final class SimpleLineMarker {

    private SimpleLineMarker() {
    }

    public static LineMarkerInfo<PsiElement> create(@Nullable PsiElement element, Icon icon, String tooltip,
                                                    @Nullable Collection<? extends PsiElement> targets) {
        if (element == null || targets == null || targets.isEmpty()) {
            return null;
        }
        // The converter maps every target to a list holding only that target, so each entry
        // navigates to itself; the icon sits at the right of the gutter.
        return NavigationGutterIconBuilder.<PsiElement>create(icon, Collections::singletonList)
                .setTargets(targets)
                .setTooltipText(tooltip)
                .setAlignment(GutterIconRenderer.Alignment.RIGHT)
                .createLineMarkerInfo(element);
    }

    public static LineMarkerInfo<PsiElement> create(@Nullable PsiElement element, @Nullable PsiElement target, Icon icon,
                                                    String tooltip) {
        // A null target is passed on as a null collection.
        return create(element, icon, tooltip, target == null ? null : Collections.singletonList(target));
    }
}
