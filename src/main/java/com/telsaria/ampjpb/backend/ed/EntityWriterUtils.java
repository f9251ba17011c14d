/*
 * Builds source text for array-valued annotation arguments in Java or Kotlin syntax, taking
 * delimiters from the GenerationStrategy passed in, and resolves the fully qualified type name of
 * an entity attribute. Each convert method opens with the strategy's start token and a newline,
 * joins per-element text with ",\n", and ends with a newline and the closing bracket. Element text
 * comes from toAnnotation on Index or NamedQuery.
 */
package com.telsaria.ampjpb.backend.ed;

import com.telsaria.ampjpb.backend.ed.annotation.Annotation;
import com.telsaria.ampjpb.model.Datatypes;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.model.Index;
import com.telsaria.ampjpb.model.NamedQuery;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

import java.util.Iterator;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public class EntityWriterUtils {
    public static String convertUniqueConstraint(List<Index> constraints,
                                                 Annotation.GenerationStrategy generationStrategy,
                                                 Project project) {
        StringBuilder result = new StringBuilder(generationStrategy.getStartArrayToken() + "\n");
        Iterator<Index> uniqueConstraintIterator = constraints.iterator();
        while (uniqueConstraintIterator.hasNext()) {
            Index uc = uniqueConstraintIterator.next();
            // Each constraint's annotation text is followed by its quoted column list, the end
            // array token and a closing parenthesis, so in JAVA the constraints (a, b) and (c) end
            // as ...\"a\", \"b\"}),\n...\"c\"}).
            result.append(uc.toAnnotation(generationStrategy, project));
            Iterator<String> attrIterator = uc.getAttributes().iterator();
            while (attrIterator.hasNext()) {
                String columnName = attrIterator.next();
                result.append("\"").append(columnName).append("\"");
                if (attrIterator.hasNext()) {
                    result.append(", ");
                }
            }
            result.append(generationStrategy.getEndArrayToken()).append(")");
            if (uniqueConstraintIterator.hasNext()) {
                result.append(",\n");
            }
        }
        // The closing bracket is picked by comparing strategies rather than through
        // getEndArrayToken, giving the same } or ] for both. An empty list yields {\n\n} in JAVA.
        if (generationStrategy == Annotation.GenerationStrategy.JAVA) {
            result.append("\n}");
        } else {
            result.append("\n]");
        }
        return result.toString();
    }

    public static String convertIndex(List<Index> indexes, Annotation.GenerationStrategy generationStrategy, Project project) {
        StringBuilder result = new StringBuilder(generationStrategy.getStartArrayToken() + "\n");
        Iterator<Index> indexIterator = indexes.iterator();
        while (indexIterator.hasNext()) {
            Index idx = indexIterator.next();
            // Unlike unique constraints, nothing is appended after each index's toAnnotation text.
            result.append(idx.toAnnotation(generationStrategy, project));
            if (indexIterator.hasNext()) {
                result.append(",\n");
            }
        }
        result.append("\n").append(generationStrategy.getEndArrayToken());
        return result.toString();
    }

    public static String convertNamedQueries(@NotNull Project project,
                                             Module module,
                                             List<NamedQuery> namedQueries,
                                             List<String> existNamedQueries,
                                             Annotation.GenerationStrategy generationStrategy) {
        String result = generationStrategy.getStartArrayToken() + "\n" +
                StreamEx.of(existNamedQueries).map(s -> s.startsWith(" ") ? s : "    " + s).joining(",\n");
        // The separator between existing and new queries is added only when existing queries are
        // present, so no leading comma appears.
        if (!existNamedQueries.isEmpty()) {
            result += ",\n";
        }
        return result + StreamEx.of(namedQueries).map(namedQuery -> namedQuery.toAnnotation(project, module, generationStrategy)).joining(",\n") +
                "\n" + generationStrategy.getEndArrayToken();
    }

    public static String getTypeFqn(EntityAttribute attribute) {
        return getTypeFqn(attribute, false);
    }

    public static String getTypeFqn(EntityAttribute attribute, boolean allowCached) {
        // Only SQL-typed attributes with TIME or DATE temporal type map to the SQL time or date
        // datatype; any other attribute returns its own type's fully qualified name.
        if (attribute.isSqlType()) {
            if (attribute.getTemporalType() == EntityAttribute.TemporalType.TIME) {
                return Datatypes.BasicDatatype.SqlTime.getFqn();
            }

            if (attribute.getTemporalType() == EntityAttribute.TemporalType.DATE) {
                return Datatypes.BasicDatatype.SqlDate.getFqn();
            }
        }
        return attribute.getType().getFqn();
    }
}
