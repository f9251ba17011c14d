// Stand-in for the IntelliJ Platform's SimpleTextAttributes: style and colours of a text fragment.
package com.intellij.ui;

import com.intellij.util.ui.UIUtil;

import java.awt.Color;
import java.awt.Font;

public final class SimpleTextAttributes {
    public static final int STYLE_PLAIN = Font.PLAIN;
    public static final int STYLE_BOLD = Font.BOLD;
    public static final int STYLE_ITALIC = Font.ITALIC;
    public static final int STYLE_STRIKEOUT = 1 << 2;
    public static final int STYLE_WAVED = 1 << 3;
    public static final int STYLE_UNDERLINE = 1 << 4;
    public static final int STYLE_BOLD_DOTTED_LINE = 1 << 5;
    public static final int STYLE_SEARCH_MATCH = 1 << 6;
    public static final int STYLE_SMALLER = 1 << 7;
    public static final int STYLE_OPAQUE = 1 << 8;
    public static final int STYLE_CLICKABLE = 1 << 9;
    public static final int STYLE_HOVERED = 1 << 10;
    public static final int STYLE_NO_BORDER = 1 << 11;

    public static final SimpleTextAttributes REGULAR_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, null);
    public static final SimpleTextAttributes REGULAR_BOLD_ATTRIBUTES = new SimpleTextAttributes(STYLE_BOLD, null);
    public static final SimpleTextAttributes REGULAR_ITALIC_ATTRIBUTES = new SimpleTextAttributes(STYLE_ITALIC, null);
    public static final SimpleTextAttributes ERROR_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, Color.RED);
    public static final SimpleTextAttributes GRAYED_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, UIUtil.getInactiveTextColor());
    public static final SimpleTextAttributes GRAYED_BOLD_ATTRIBUTES = new SimpleTextAttributes(STYLE_BOLD, UIUtil.getInactiveTextColor());
    public static final SimpleTextAttributes GRAYED_ITALIC_ATTRIBUTES = new SimpleTextAttributes(STYLE_ITALIC, UIUtil.getInactiveTextColor());
    public static final SimpleTextAttributes GRAY_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, Color.GRAY);
    public static final SimpleTextAttributes GRAY_ITALIC_ATTRIBUTES = new SimpleTextAttributes(STYLE_ITALIC, Color.GRAY);
    public static final SimpleTextAttributes GRAY_SMALL_ATTRIBUTES = new SimpleTextAttributes(STYLE_SMALLER, Color.GRAY);
    public static final SimpleTextAttributes LINK_ATTRIBUTES = new SimpleTextAttributes(STYLE_UNDERLINE | STYLE_CLICKABLE, JBColor.BLUE);
    public static final SimpleTextAttributes LINK_PLAIN_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN | STYLE_CLICKABLE, JBColor.BLUE);
    public static final SimpleTextAttributes LINK_BOLD_ATTRIBUTES = new SimpleTextAttributes(STYLE_BOLD | STYLE_CLICKABLE, JBColor.BLUE);
    public static final SimpleTextAttributes EXCLUDED_ATTRIBUTES = new SimpleTextAttributes(STYLE_ITALIC, Color.GRAY);
    public static final SimpleTextAttributes SYNTHETIC_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, JBColor.BLUE);

    private final Color bgColor;
    private final Color fgColor;
    private final Color waveColor;
    private final int style;

    public SimpleTextAttributes(int style, Color fgColor) { this(null, fgColor, null, style); }

    public SimpleTextAttributes(int style, Color fgColor, Color waveColor) { this(null, fgColor, waveColor, style); }

    public SimpleTextAttributes(Color bgColor, Color fgColor, Color waveColor, int style) {
        this.bgColor = bgColor;
        this.fgColor = fgColor;
        this.waveColor = waveColor;
        this.style = style;
    }

    public Color getFgColor() { return fgColor; }

    public Color getBgColor() { return bgColor; }

    public Color getWaveColor() { return waveColor; }

    public int getStyle() { return style; }

    public int getFontStyle() { return style & (Font.BOLD | Font.ITALIC); }

    public boolean isBold() { return (style & STYLE_BOLD) != 0; }

    public boolean isItalic() { return (style & STYLE_ITALIC) != 0; }

    public boolean isUnderline() { return (style & STYLE_UNDERLINE) != 0; }

    public boolean isStrikeout() { return (style & STYLE_STRIKEOUT) != 0; }

    /** The same colours, font style and effect as editor text attributes. */
    public com.intellij.openapi.editor.markup.TextAttributes toTextAttributes() {
        com.intellij.openapi.editor.markup.EffectType effect = null;
        if ((style & STYLE_WAVED) != 0) effect = com.intellij.openapi.editor.markup.EffectType.WAVE_UNDERSCORE;
        else if ((style & STYLE_UNDERLINE) != 0) effect = com.intellij.openapi.editor.markup.EffectType.LINE_UNDERSCORE;
        else if ((style & STYLE_STRIKEOUT) != 0) effect = com.intellij.openapi.editor.markup.EffectType.STRIKEOUT;
        else if ((style & STYLE_BOLD_DOTTED_LINE) != 0) effect = com.intellij.openapi.editor.markup.EffectType.BOLD_DOTTED_LINE;
        else if ((style & STYLE_SEARCH_MATCH) != 0) effect = com.intellij.openapi.editor.markup.EffectType.SEARCH_MATCH;
        return new com.intellij.openapi.editor.markup.TextAttributes(fgColor, bgColor, effect == null ? null : waveColor, effect, getFontStyle());
    }

    public boolean isClickable() { return (style & STYLE_CLICKABLE) != 0; }

    public SimpleTextAttributes derive(int style, Color fg, Color bg, Color wave) {
        return new SimpleTextAttributes(bg != null ? bg : bgColor, fg != null ? fg : fgColor,
                wave != null ? wave : waveColor, style == -1 ? this.style : style);
    }

    public static SimpleTextAttributes merge(SimpleTextAttributes weak, SimpleTextAttributes strong) {
        return new SimpleTextAttributes(strong.bgColor != null ? strong.bgColor : weak.bgColor,
                strong.fgColor != null ? strong.fgColor : weak.fgColor,
                strong.waveColor != null ? strong.waveColor : weak.waveColor, weak.style | strong.style);
    }
}
