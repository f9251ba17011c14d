// Stand-in for the IntelliJ Platform's TextTransferable: plain text for the clipboard.
package com.intellij.util.ui;

import java.awt.datatransfer.StringSelection;

public class TextTransferable extends StringSelection {
    public TextTransferable(CharSequence data) { super(data.toString()); }
}
