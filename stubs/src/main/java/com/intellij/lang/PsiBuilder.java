// Stand-in for the IntelliJ Platform's PsiBuilder: the token stream and markers a parser builds a syntax tree with.
package com.intellij.lang;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.tree.IElementType;

public interface PsiBuilder extends UserDataHolder {
    Project getProject();

    CharSequence getOriginalText();

    IElementType getTokenType();

    String getTokenText();

    int getCurrentOffset();

    void advanceLexer();

    IElementType lookAhead(int steps);

    IElementType rawLookup(int steps);

    int rawTokenTypeStart(int steps);

    int rawTokenIndex();

    void rawAdvanceLexer(int steps);

    void remapCurrentToken(IElementType type);

    Marker mark();

    void error(String messageText);

    boolean eof();

    ASTNode getTreeBuilt();

    Marker getLatestDoneMarker();

    void setDebugMode(boolean dbgMode);

    interface Marker {
        Marker precede();

        void drop();

        void rollbackTo();

        void done(IElementType type);

        void collapse(IElementType type);

        void doneBefore(IElementType type, Marker before);

        void doneBefore(IElementType type, Marker before, String errorMessage);

        void error(String message);

        void errorBefore(String message, Marker before);

        IElementType getTokenType();
    }
}
