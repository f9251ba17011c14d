/*
 * Accepts a non-empty length entry that is either a positive whole number or the name of a field,
 * declared or inherited, in the entity's class whose initializer is a numeric literal. For example
 * "255" passes, "0" and "-1" fail, and "MAX_LEN" passes when declared as MAX_LEN = 100.
 */
package com.telsaria.ampjpb.ui.entity;

import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampintellij.ui.validation.AbstractNotEmptyStringValidator;
import com.intellij.openapi.application.ReadAction;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiExpression;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiLiteralExpression;

import javax.swing.JComponent;

public class LengthValidator extends AbstractNotEmptyStringValidator {

    private final EntitySearch entitySearch;
    private final Entity entity;

    public LengthValidator(JComponent component, EntitySearch entitySearch, Entity entity) {
        super("This is not valid length", component);
        this.entitySearch = entitySearch;
        this.entity = entity;
    }

    @Override
    protected boolean isValidNotEmptyValue(String value) {

        try {
            long length = Long.parseLong(value);
            // Zero and negative numbers are rejected; text that is not a long falls through to the
            // field lookup.
            return length > 0;
        } catch (NumberFormatException e) {

            PsiClass entityClass = entitySearch.findEntityPsiClass(entity);
            // Without the entity's class a field name cannot be checked, so it is rejected.
            if (entityClass == null)
                return false;
            return ReadAction.compute(() -> {
                PsiField lengthField = entityClass.findFieldByName(value, true);
                if (lengthField != null) {
                    PsiExpression constantInitializer = lengthField.getInitializer();
                    // A field initialised by an expression, such as another constant, is rejected;
                    // only a literal number passes.
                    return constantInitializer instanceof PsiLiteralExpression &&
                            ((PsiLiteralExpression) constantInitializer).getValue() instanceof Number;
                }
                return false;
            });
        }
    }
}
