/*
 * Reads a Java enum's PSI in two steps: getValueFields scans the class's fields for enum constants
 * built with exactly one literal argument, and getValues turns each such pair into an
 * EnumType.Value holding the constant's name and the literal's value as text. Constants that don't
 * fit the pattern are skipped, so both lists can be empty.
 */
package com.telsaria.ampjpb.backend.enumd;

import com.telsaria.ampjpb.model.EnumType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiEnumConstant;
import com.intellij.psi.PsiExpression;
import com.intellij.psi.PsiExpressionList;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiLiteralExpression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JavaEnumParser implements EnumParser {

    //<editor-fold desc="Instance">
    public static EnumParser getInstance(Project project) {
        // The parser is resolved as a project component rather than constructed by the caller.
        return project.getComponent(JavaEnumParser.class);
    }
    //</editor-fold>

    //<editor-fold desc="Getters">
    @Override
    public List<Pair<PsiField, PsiLiteralExpression>> getValueFields(PsiClass enumClass) {
        final List<Pair<PsiField, PsiLiteralExpression>> fields = new ArrayList<>();

        for (PsiField field : enumClass.getFields()) {
            if (field instanceof PsiEnumConstant) {
                PsiEnumConstant enumConstant = (PsiEnumConstant) field;
                PsiExpressionList argumentList = enumConstant.getArgumentList();
                if (argumentList != null) {
                    PsiExpression[] expressions = argumentList.getExpressions();
                    // Only a single literal argument counts: for A("x"), B, C(1, 2) and
                    // D(SOME_CONST), only A is kept.
                    if (expressions.length == 1 && expressions[0] instanceof PsiLiteralExpression) {
                        PsiLiteralExpression expression = (PsiLiteralExpression) expressions[0];
                        fields.add(new Pair<>(field, expression));
                    }
                }
            }
        }

        return fields;
    }
    //</editor-fold>

    @Override
    public List<EnumType.Value> getValues(PsiClass enumClass) {
        List<EnumType.Value> result = new ArrayList<>();

        for (Pair<PsiField, PsiLiteralExpression> field : getValueFields(enumClass)) {
            EnumType.Value value = new EnumType.Value();
            value.setName(field.first.getName());
            // String.valueOf renders the literal's value, so RED(1) yields the value "1" and a
            // null literal yields "null".
            value.setValue(String.valueOf(field.second.getValue()));
            result.add(value);
        }

        // Callers get a read-only list, and adding to it throws.
        return Collections.unmodifiableList(result);
    }

}
