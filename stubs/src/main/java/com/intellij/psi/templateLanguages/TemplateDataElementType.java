// Stand-in for the IntelliJ Platform's TemplateDataElementType: the content type of a data-language file inside a template file.
package com.intellij.psi.templateLanguages;

import com.intellij.lang.Language;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;

/**
 * Only holds the two types: unlike the platform's class, it parses nothing.
 */
public class TemplateDataElementType extends IFileElementType {
    private final IElementType templateElementType;
    private final IElementType outerElementType;

    public TemplateDataElementType(String debugName, Language language, IElementType templateElementType, IElementType outerElementType) {
        super(debugName, language);
        this.templateElementType = templateElementType;
        this.outerElementType = outerElementType;
    }

    /** The template-language token that holds data-language text. */
    public IElementType getTemplateElementType() {
        return templateElementType;
    }

    /** The type of the spans that belong to the template language. */
    public IElementType getOuterElementType() {
        return outerElementType;
    }
}
