// Stand-in for the Kotlin plug-in's KtClass: a class, interface or enum class declaration.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;
import java.util.List;
import org.jetbrains.kotlin.lexer.KtTokens;

public class KtClass extends KtClassOrObject {
    public KtClass(com.intellij.lang.ASTNode node) { super(node); }

    public boolean isInterface() {
        for (PsiElement child : childList()) if (KtElementImpl.isToken(child, KtTokens.INTERFACE_KEYWORD)) return true;
        return false;
    }

    public boolean isEnum() { return hasModifier(KtTokens.ENUM_KEYWORD); }

    public List<KtProperty> getProperties() { KtClassBody body = getBody(); return body == null ? List.of() : body.getProperties(); }
}
