// Stand-in for the IntelliJ Platform's LiteralTextEscaper: maps the text of a host (with escapes) to its decoded content.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

public abstract class LiteralTextEscaper<T extends PsiLanguageInjectionHost> {
    protected final T myHost;

    protected LiteralTextEscaper(T host) {
        myHost = host;
    }

    public abstract boolean decode(TextRange rangeInsideHost, StringBuilder outChars);

    public abstract int getOffsetInHost(int offsetInDecoded, TextRange rangeInsideHost);

    public abstract boolean isOneLine();

    public TextRange getRelevantTextRange() {
        return TextRange.from(0, myHost.getTextLength());
    }

    public static <T extends PsiLanguageInjectionHost> LiteralTextEscaper<T> createSimple(T element) {
        return new LiteralTextEscaper<>(element) {
            @Override
            public boolean decode(TextRange rangeInsideHost, StringBuilder outChars) {
                outChars.append(rangeInsideHost.substring(myHost.getText()));
                return true;
            }

            @Override
            public int getOffsetInHost(int offsetInDecoded, TextRange rangeInsideHost) {
                return rangeInsideHost.getStartOffset() + offsetInDecoded;
            }

            @Override
            public boolean isOneLine() {
                return true;
            }
        };
    }
}
