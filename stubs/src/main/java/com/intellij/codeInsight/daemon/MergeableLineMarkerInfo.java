// Stand-in for the IntelliJ Platform's MergeableLineMarkerInfo: a gutter icon that may share one icon with the others of its line.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;
import java.util.List;
import java.util.function.Supplier;

public abstract class MergeableLineMarkerInfo<T extends PsiElement> extends LineMarkerInfo<T> {
    public MergeableLineMarkerInfo(T element, TextRange range, Icon icon, Function<? super T, String> tooltipProvider,
                                   GutterIconNavigationHandler<T> navHandler, GutterIconRenderer.Alignment alignment,
                                   Supplier<String> accessibleNameProvider) {
        super(element, range, icon, tooltipProvider, navHandler, alignment, accessibleNameProvider);
    }

    /** Whether this marker and the given one show as one icon. */
    public abstract boolean canMergeWith(@NotNull MergeableLineMarkerInfo<?> info);

    /** The icon shown for markers merged together. */
    public abstract Icon getCommonIcon(@NotNull List<? extends MergeableLineMarkerInfo<?>> infos);
}
