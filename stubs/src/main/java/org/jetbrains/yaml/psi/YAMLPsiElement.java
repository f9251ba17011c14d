// Stand-in for the YAML plug-in's YAMLPsiElement: an element of a YAML file's tree.
package org.jetbrains.yaml.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

public interface YAMLPsiElement extends PsiElement, com.intellij.navigation.NavigationItem {
    /** The YAML elements directly below this one, in order. */
    default List<YAMLPsiElement> getYAMLElements() {
        List<YAMLPsiElement> result = new java.util.ArrayList<>();
        for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof YAMLPsiElement element) result.add(element);
        }
        return result;
    }

    /** Only a named element (a key-value pair, a file) has a name. */
    @Override
    default String getName() {
        return null;
    }

    /** Shown in lists and trees: a key-value pair by its key; other elements have none. */
    default com.intellij.navigation.ItemPresentation getPresentation() {
        if (!(this instanceof YAMLKeyValue keyValue)) return null;
        String key = keyValue.getKeyText();
        return new com.intellij.navigation.ItemPresentation() {
            @Override
            public String getPresentableText() {
                return key;
            }

            @Override
            public javax.swing.Icon getIcon(boolean unused) {
                return null;
            }
        };
    }
}
