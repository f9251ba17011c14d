// Stand-in for the IntelliJ Platform's LookupElementPresentation: how a completion item looks (texts, icon, style).
package com.intellij.codeInsight.lookup;

import javax.swing.Icon;
import java.awt.Color;

public class LookupElementPresentation {
    private String itemText;
    private String tailText;
    private String typeText;
    private Icon icon;
    private Icon typeIcon;
    private boolean itemTextBold;
    private boolean strikeout;
    private boolean itemTextItalic;
    private boolean itemTextUnderlined;
    private boolean typeGrayed;
    private Color itemTextForeground;
    private Color tailForeground;

    public String getItemText() {
        return itemText;
    }

    public void setItemText(String text) {
        itemText = text;
    }

    public String getTailText() {
        return tailText;
    }

    public void setTailText(String text) {
        tailText = text;
    }

    public void setTailText(String text, boolean grayed) {
        // The grayed flag is dropped here, unlike the platform, which records it so that the tail
        // is drawn gray.
        tailText = text;
    }

    /** Tail text in the given colour. */
    public void setTailText(String text, Color foreground) {
        tailText = text;
        tailForeground = foreground;
    }

    public Color getTailForeground() {
        return tailForeground;
    }

    public void appendTailText(String text, boolean grayed) {
        // The grayed flag is dropped here as well, while the platform keeps it for each appended
        // piece.
        tailText = tailText == null ? text : tailText + text;
    }

    public String getTypeText() {
        return typeText;
    }

    public void setTypeText(String text) {
        typeText = text;
    }

    public void setTypeText(String text, Icon icon) {
        typeText = text;
        typeIcon = icon;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public Icon getTypeIcon() {
        return typeIcon;
    }

    public boolean isItemTextBold() {
        return itemTextBold;
    }

    public void setItemTextBold(boolean bold) {
        itemTextBold = bold;
    }

    public boolean isStrikeout() {
        return strikeout;
    }

    public void setStrikeout(boolean strikeout) {
        this.strikeout = strikeout;
    }

    public boolean isItemTextItalic() {
        return itemTextItalic;
    }

    public void setItemTextItalic(boolean italic) {
        itemTextItalic = italic;
    }

    public void setItemTextUnderlined(boolean underlined) {
        itemTextUnderlined = underlined;
    }

    public boolean isItemTextUnderlined() {
        return itemTextUnderlined;
    }

    public void setTypeGrayed(boolean grayed) {
        typeGrayed = grayed;
    }

    public boolean isTypeGrayed() {
        return typeGrayed;
    }

    public Color getItemTextForeground() {
        return itemTextForeground;
    }

    public void setItemTextForeground(Color color) {
        itemTextForeground = color;
    }
}
