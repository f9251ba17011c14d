// Stand-in for the IntelliJ Platform's CommonCodeStyleSettings: the settings every language shares (margin, indents).
package com.intellij.psi.codeStyle;

public class CommonCodeStyleSettings implements Cloneable {
    public static final int DO_NOT_WRAP = 0x00;
    public static final int WRAP_AS_NEEDED = 0x01;
    public static final int WRAP_ALWAYS = 0x02;

    public int RIGHT_MARGIN = -1;
    private IndentOptions indentOptions = new IndentOptions();

    public IndentOptions getIndentOptions() {
        return indentOptions;
    }

    public static class IndentOptions implements Cloneable {
        public int INDENT_SIZE = 4;
        public int CONTINUATION_INDENT_SIZE = 8;
        public int TAB_SIZE = 4;
        public boolean USE_TAB_CHARACTER = false;

        @Override
        public IndentOptions clone() {
            try {
                return (IndentOptions) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public CommonCodeStyleSettings clone() {
        try {
            CommonCodeStyleSettings copy = (CommonCodeStyleSettings) super.clone();
            copy.indentOptions = indentOptions.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
