/*
 * Project-level service that lists an enum class's constants by finding the language-specific
 * EnumParser for the class and delegating to it, with the work wrapped in EntityUtil.raPsiCached
 * on that class.
 */
package com.telsaria.ampjpb.model;

import com.telsaria.ampintellij.multilanguage.LanguageServiceManager;
import com.telsaria.ampjpb.backend.enumd.EnumParser;
import com.telsaria.ampjpb.util.EntityUtil;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;

import java.util.List;

/**
 * Cached provider for Enum
 */
@Service(Service.Level.PROJECT)
public final class EnumCacheProvider {

    public static EnumCacheProvider getInstance(Project project) {
        return project.getService(EnumCacheProvider.class);
    }

    /**
     * A parser must exist for the class's language; the assert checks this only when assertions
     * are enabled.
     */
    public List<EnumType.Value> getValues(PsiClass enumClass) {
        return EntityUtil.raPsiCached(enumClass, () -> {
            EnumParser enumParser = LanguageServiceManager.getService(enumClass, EnumParser.class);
            assert  enumParser != null;
            return enumParser.getValues(enumClass);
        });
    }
}
