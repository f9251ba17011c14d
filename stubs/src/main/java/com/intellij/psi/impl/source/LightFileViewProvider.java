// Part of the PSI stand-in: the view provider of a file that lives only in memory (made from text), with its name and text.
package com.intellij.psi.impl.source;

import com.intellij.lang.Language;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;

public class LightFileViewProvider extends SingleRootFileViewProvider {
    private final String name;
    private CharSequence text;
    private final boolean physical;

    public LightFileViewProvider(PsiManager manager, String name, Language language, CharSequence text, boolean physical) {
        super(manager, null, language);
        this.name = name;
        this.text = text;
        this.physical = physical;
    }

    public String getName() {
        return name;
    }

    @Override
    public CharSequence getContents() {
        return text;
    }

    /** A committed edit of this file's document becomes its new text. */
    public void setContents(CharSequence text) {
        this.text = text.toString();
    }

    @Override
    public boolean isPhysical() {
        return physical;
    }
}
