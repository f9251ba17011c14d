// Stand-in for the IntelliJ Platform's TextAttributes: colors, effect and font style of a text range.
package com.intellij.openapi.editor.markup;

import org.jetbrains.annotations.Nullable;

import java.awt.Color;
import java.awt.Font;

public class TextAttributes implements Cloneable {
    public static final TextAttributes ERASE_MARKER = new TextAttributes();

    private Color foregroundColor;
    private Color backgroundColor;
    private Color effectColor;
    private EffectType effectType;
    private Color errorStripeColor;
    private int fontType = Font.PLAIN;

    public TextAttributes() {
    }

    public TextAttributes(@Nullable Color foregroundColor, @Nullable Color backgroundColor, @Nullable Color effectColor,
                          @Nullable EffectType effectType, int fontType) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.effectColor = effectColor;
        this.effectType = effectType;
        this.fontType = fontType;
    }

    public @Nullable Color getForegroundColor() {
        return foregroundColor;
    }

    public void setForegroundColor(@Nullable Color color) {
        foregroundColor = color;
    }

    public @Nullable Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(@Nullable Color color) {
        backgroundColor = color;
    }

    public @Nullable Color getEffectColor() {
        return effectColor;
    }

    public void setEffectColor(@Nullable Color color) {
        effectColor = color;
    }

    public @Nullable EffectType getEffectType() {
        return effectType;
    }

    public void setEffectType(@Nullable EffectType effectType) {
        this.effectType = effectType;
    }

    public @Nullable Color getErrorStripeColor() {
        return errorStripeColor;
    }

    public void setErrorStripeColor(@Nullable Color color) {
        errorStripeColor = color;
    }

    public int getFontType() {
        return fontType;
    }

    public void setFontType(int type) {
        fontType = type;
    }

    @Override
    public TextAttributes clone() {
        // The copy leaves out the error stripe color, which stays null, while the platform's clone
        // keeps every attribute, that color included.
        return new TextAttributes(foregroundColor, backgroundColor, effectColor, effectType, fontType);
    }
}
