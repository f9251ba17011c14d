// Stand-in for the dotenv plug-in's DotEnvProperty: one KEY=VALUE line of a .env file.
package ru.adelf.idea.dotenv.psi;

import com.intellij.psi.PsiElement;

public interface DotEnvProperty extends PsiElement {
    String getKeyText();

    /** The value without the quotes around it. */
    String getValueText();
}
