// Stand-in for the Go plug-in's GoTemplateTypes: the token kinds of Go templates that callers look for.
package com.goide.template;

import com.intellij.psi.tree.IElementType;

public interface GoTemplateTypes {
    IElementType TEXT = new IElementType("TEXT", GoTemplateLanguage.INSTANCE);
    IElementType IDENTIFIER = new IElementType("IDENTIFIER", GoTemplateLanguage.INSTANCE);
    IElementType STRING = new IElementType("STRING", GoTemplateLanguage.INSTANCE);
}
