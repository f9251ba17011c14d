// Stand-in for the IntelliJ Platform's SearchEverywherePsiRenderer: shows search results (PSI elements or
// navigation items) in the search list.
package com.intellij.ide.actions;

import com.intellij.ide.util.PsiElementListCellRenderer;
import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.Disposable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JList;
import javax.swing.JLabel;
import java.awt.Component;

public class SearchEverywherePsiRenderer extends PsiElementListCellRenderer<PsiElement> {
    private final JLabel item = new JLabel();

    public SearchEverywherePsiRenderer(@NotNull Disposable parent) {
    }

    @Override
    public String getElementText(PsiElement element) {
        return element instanceof PsiNamedElement named ? named.getName() : element.getText();
    }

    @Override
    protected @Nullable String getContainerText(PsiElement element, String name) {
        // Only the containing file's name is given here. The IntelliJ Platform renderer shows the
        // element's location there, such as its package or folder path.
        return element.getContainingFile() == null ? null : element.getContainingFile().getName();
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        if (value instanceof PsiElement) return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        ItemPresentation presentation = value instanceof NavigationItem navigationItem ? navigationItem.getPresentation() : null;
        item.setOpaque(true);
        item.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        item.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        item.setText(presentation == null ? String.valueOf(value)
                : presentation.getPresentableText() + (presentation.getLocationString() == null ? "" : "  " + presentation.getLocationString()));
        item.setIcon(presentation == null ? null : presentation.getIcon(false));
        return item;
    }
}
