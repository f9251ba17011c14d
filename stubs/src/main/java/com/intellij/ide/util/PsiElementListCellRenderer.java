// Stand-in for the IntelliJ Platform's PsiElementListCellRenderer: a list row showing a PSI element's icon, text
// and container text.
package com.intellij.ide.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import org.jetbrains.annotations.Nullable;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

/**
 * Shows only the name and container text; the platform's renderer also shows the element's module
 * on the right and highlights the matched part of the name.
 */
public abstract class PsiElementListCellRenderer<T extends PsiElement> extends JPanel implements ListCellRenderer<Object> {
    private final JLabel text = new JLabel();
    private final JLabel container = new JLabel();

    protected PsiElementListCellRenderer() {
        super(new BorderLayout(8, 0));
        add(text, BorderLayout.WEST);
        add(container, BorderLayout.CENTER);
        container.setForeground(Color.GRAY);
    }

    public abstract String getElementText(T element);

    protected abstract @Nullable String getContainerText(T element, String name);

    protected int getIconFlags() {
        return 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        text.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        if (value instanceof PsiElement element && element.isValid()) {
            T typed = (T) element;
            String name = getElementText(typed);
            text.setText(name != null ? name : element instanceof PsiNamedElement named ? named.getName() : element.toString());
            text.setIcon(element.getIcon(getIconFlags()));
            String containerText = getContainerText(typed, name);
            container.setText(containerText == null ? "" : containerText);
        } else {
            text.setText(String.valueOf(value));
            text.setIcon(null);
            container.setText("");
        }
        return this;
    }
}
