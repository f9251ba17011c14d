// Stand-in for the JSON plug-in's literal implementations: a string, number, boolean or null literal.
package com.intellij.json.psi.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.intellij.json.psi.JsonLiteral;
import com.intellij.json.psi.JsonNumberLiteral;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.lang.ASTNode;

public class JsonLiteralImpl extends JsonElementImpl implements JsonLiteral {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public JsonLiteralImpl(ASTNode node) {
        super(node);
    }

    /** A string: its value is what Jackson reads from its text. */
    public static class StringLiteral extends JsonLiteralImpl implements JsonStringLiteral {
        public StringLiteral(ASTNode node) {
            super(node);
        }

        @Override
        public String getValue() {
            try {
                return MAPPER.readValue(getText(), String.class);
            } catch (JsonProcessingException e) {
                String text = getText();
                return text.length() >= 2 ? text.substring(1, text.length() - 1) : text;
            }
        }
    }

    public static class NumberLiteral extends JsonLiteralImpl implements JsonNumberLiteral {
        public NumberLiteral(ASTNode node) {
            super(node);
        }

        @Override
        public double getValue() {
            return Double.parseDouble(getText());
        }
    }
}
