// Stand-in for the IntelliJ Platform's NavigationGutterIconBuilder: builds a gutter icon that navigates to targets.
package com.intellij.codeInsight.navigation;

import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;

import javax.swing.Icon;
import javax.swing.ListCellRenderer;
import java.util.Collection;
import java.util.function.Supplier;

public class NavigationGutterIconBuilder<T> {
    private final Icon icon;
    private final Function<? super T, ? extends Collection<? extends PsiElement>> converter;
    private Collection<? extends T> targets = java.util.List.of();
    private String tooltipText;
    private GutterIconRenderer.Alignment alignment = GutterIconRenderer.Alignment.CENTER;
    private Supplier<? extends ListCellRenderer<?>> cellRenderer;

    protected NavigationGutterIconBuilder(Icon icon, Function<? super T, ? extends Collection<? extends PsiElement>> converter) {
        this.icon = icon;
        this.converter = converter;
    }

    public static <T> NavigationGutterIconBuilder<T> create(Icon icon, Function<? super T, ? extends Collection<? extends PsiElement>> converter) {
        return new NavigationGutterIconBuilder<>(icon, converter);
    }

    public NavigationGutterIconBuilder<T> setTarget(T target) {
        targets = java.util.List.of(target);
        return this;
    }

    public NavigationGutterIconBuilder<T> setTargets(Collection<? extends T> targets) {
        this.targets = targets;
        return this;
    }

    public NavigationGutterIconBuilder<T> setTooltipText(String tooltipText) {
        this.tooltipText = tooltipText;
        return this;
    }

    public NavigationGutterIconBuilder<T> setAlignment(GutterIconRenderer.Alignment alignment) {
        this.alignment = alignment;
        return this;
    }

    public NavigationGutterIconBuilder<T> setCellRenderer(Supplier<? extends ListCellRenderer<?>> cellRenderer) {
        this.cellRenderer = cellRenderer;
        return this;
    }

    /** A line marker on the element whose click goes to the first target's PSI. */
    public LineMarkerInfo<PsiElement> createLineMarkerInfo(PsiElement element) {
        String tooltip = tooltipText;
        return new LineMarkerInfo<>(element, element.getTextRange(), icon, e -> tooltip, (event, elt) -> {
            // With several targets the platform shows a popup to pick one, drawn with the cell
            // renderer; this stub never uses that renderer and goes to the first element whose
            // navigation element is Navigatable.
            for (T target : targets) {
                for (PsiElement psi : converter.fun(target)) {
                    if (psi.getNavigationElement() instanceof Navigatable) {
                        ((Navigatable) psi.getNavigationElement()).navigate(true);
                        return;
                    }
                }
            }
        }, alignment, () -> tooltip);
    }
}
