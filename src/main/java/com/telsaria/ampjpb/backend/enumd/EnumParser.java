/*
 * Declares a language service that reads enum classes from PSI, returning either each constant
 * paired with its literal argument or the resulting name and value records.
 */
package com.telsaria.ampjpb.backend.enumd;

import com.telsaria.ampintellij.multilanguage.HLanguageService;
import com.telsaria.ampjpb.model.EnumType;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiLiteralExpression;

import java.util.List;

public interface EnumParser extends HLanguageService {

    //<editor-fold desc="Getters">
    List<Pair<PsiField, PsiLiteralExpression>> getValueFields(PsiClass aEnum);

    List<EnumType.Value> getValues(PsiClass aEnum);
    //</editor-fold>

}
