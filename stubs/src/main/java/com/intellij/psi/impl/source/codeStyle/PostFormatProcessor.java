// Stand-in for the IntelliJ Platform's PostFormatProcessor: runs after formatting an element or a range.
package com.intellij.psi.impl.source.codeStyle;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;

import java.util.List;

public interface PostFormatProcessor {
    ExtensionPointName<PostFormatProcessor> EP_NAME = new ExtensionPointName<>("com.intellij.postFormatProcessor");

    PsiElement processElement(PsiElement source, CodeStyleSettings settings);

    TextRange processText(PsiFile source, TextRange rangeToReformat, CodeStyleSettings settings);

    static List<PostFormatProcessor> all() {
        try {
            return EP_NAME.getExtensionList();
        } catch (RuntimeException noApplication) {
            return List.of();
        }
    }
}
