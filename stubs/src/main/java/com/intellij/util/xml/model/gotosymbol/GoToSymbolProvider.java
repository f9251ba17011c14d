// Stand-in for the IntelliJ Platform's GoToSymbolProvider: its navigation item for a named PSI element.
package com.intellij.util.xml.model.gotosymbol;

import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.NavigationItem;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public abstract class GoToSymbolProvider {
    public static class BaseNavigationItem implements NavigationItem {
        private final PsiElement psiElement;
        private final String text;
        private final Icon icon;

        public BaseNavigationItem(@NotNull PsiElement psiElement, @NotNull String text, @Nullable Icon icon) {
            this.psiElement = psiElement;
            this.text = text;
            this.icon = icon;
        }

        public @NotNull PsiElement getNavigationElement() {
            return psiElement;
        }

        @Override
        public @Nullable String getName() {
            return text;
        }

        @Override
        public @Nullable ItemPresentation getPresentation() {
            return new ItemPresentation() {
                @Override
                public String getPresentableText() {
                    return text;
                }

                @Override
                public String getLocationString() {
                    return psiElement.getContainingFile() == null ? null : psiElement.getContainingFile().getName();
                }

                @Override
                public Icon getIcon(boolean unused) {
                    return icon;
                }
            };
        }

        @Override
        public void navigate(boolean requestFocus) {
            if (psiElement instanceof Navigatable navigatable) navigatable.navigate(requestFocus);
        }

        @Override
        public boolean canNavigate() {
            return psiElement instanceof Navigatable navigatable && navigatable.canNavigate();
        }

        @Override
        public boolean canNavigateToSource() {
            return canNavigate();
        }
    }
}
