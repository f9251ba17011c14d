/*
 * Supplies the fully qualified name of java.lang.Enum to the inherited enum search, which is built
 * from the given project.
 */
package com.telsaria.ampjpb.enumd;

import com.telsaria.ampjpb.backend.enumd.indexing.EnumSearch;
import com.intellij.openapi.project.Project;

public class JpaEnumSearch extends EnumSearch {

    public JpaEnumSearch(Project project) {
        super(project);
    }

    @Override
    protected String getEnumClassFqn() {
        return java.lang.Enum.class.getName();
    }
}
