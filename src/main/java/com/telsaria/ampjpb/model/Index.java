/*
 * Describes one table index or unique constraint: an optional name, an insertion-ordered set of
 * column names, a unique flag and a constraint flag. Through the setters, turning the constraint
 * on also turns unique on, and turning unique off also turns the constraint off. getNameNN derives
 * a repeatable name when none is set, and toAnnotation renders the index as Java or Kotlin
 * annotation text.
 */
package com.telsaria.ampjpb.model;

import com.telsaria.ampjpb.backend.ed.annotation.Annotation;
import com.telsaria.ampjpb.backend.ed.annotation.FqnResolverManager;
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEntityAnnotation;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Objects;

import one.util.streamex.StreamEx;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Index implements Serializable {

    public final static String NAME = "name";
    public final static String COLUMN_LIST = "columnList";
    public final static String UNIQUE = "unique";

    @Nullable
    private String name;
    private LinkedHashSet<String> attributes;
    private boolean unique;

    private boolean isConstraint;

    /**
     * Copies the column set, so the new index can be edited without changing the source.
     */
    public Index(@NotNull Index index) {
        this(index.getName(), new LinkedHashSet<>(index.getAttributes()), index.isUnique(), index.isConstraint());
    }

    public Index(@Nullable String name, boolean unique, boolean isConstraint) {
        this(name, new LinkedHashSet<>(), unique, isConstraint);
    }

    /**
     * Stores the given set itself, not a copy, and takes both flags as passed, without the
     * adjustment the setters make.
     */
    public Index(@Nullable String name, @NotNull LinkedHashSet<String> attributes, boolean unique, boolean isConstraint) {
        this.name = name;
        this.attributes = attributes;
        this.unique = unique;
        this.isConstraint = isConstraint;
    }

    public boolean isConstraint() {
        return isConstraint;
    }

    /**
     * Turning the constraint off leaves unique as it was.
     */
    public void setConstraint(boolean constraint) {
        isConstraint = constraint;
        unique = constraint || unique;
    }

    @Nullable
    public String getName() {
        return name;
    }

    /**
     * Returns the explicit name if non-empty; otherwise SHA-1 hashes the table name followed
     * directly by the underscore-joined columns and keeps 25 hex characters. For table orders and
     * columns [customer_id, status] the hashed text is orderscustomer_id_status, giving idx_ plus
     * 25 hex digits, or uc_ for a constraint. A null entity or empty table adds nothing to the
     * hashed text.
     */
    public @NotNull String getNameNN(@Nullable Entity entity) {
        if (StringUtil.isNotEmpty(name)) {
            return name;
        }

        String namePrefix = entity == null ? null : entity.getTable();
        namePrefix = StringUtil.isNotEmpty(namePrefix) ? namePrefix : "";
        namePrefix += StreamEx.of(attributes).joining("_");

        String hash = DigestUtils.sha1Hex(namePrefix);
        String prefix = isConstraint ? "uc" : "idx";

        return prefix + "_" + hash.substring(0, Math.min(hash.length(), 25))
                .toLowerCase(Locale.ROOT);
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    public LinkedHashSet<String> getAttributes() {
        return attributes;
    }

    /**
     * Copies into a new LinkedHashSet, dropping duplicates and keeping first-seen order; a
     * LinkedHashSet argument resolves to the overload below, which stores it without copying.
     */
    public void setAttributes(Collection<String> attributes) {
        this.attributes = new LinkedHashSet<>(attributes);
    }

    public void setAttributes(LinkedHashSet<String> attributes) {
        this.attributes = attributes;
    }

    public boolean isUnique() {
        return unique;
    }

    /**
     * Clearing unique also clears the constraint flag; setting it leaves the constraint flag
     * unchanged.
     */
    public void setUnique(boolean unique) {
        this.unique = unique;
        this.isConstraint = unique && this.isConstraint;
    }

    /**
     * For an index returns the whole annotation, e.g. name idx_a, columns [a, b] and unique give
     * @<Index FQN>(name = "idx_a", columnList = "a, b", unique = true) after four spaces. For a
     * constraint it returns only the opening through columnNames = { (Java) or [ (Kotlin), so the
     * caller must append the columns and close it. Kotlin output omits the @, an empty name omits
     * the name element, and any other strategy throws IllegalArgumentException.
     */
    public String toAnnotation(Annotation.GenerationStrategy strategy, Project project) {
        String idxName = getName();
        String nameElement = StringUtil.isEmpty(idxName) ? "" : "name = \"" + idxName + "\", ";

        FqnResolverManager fqnResolverManager = FqnResolverManager.getInstance(project);
        String constraintFqn = fqnResolverManager.resolveAnnotationFqn(null, JpaEntityAnnotation.UniqueConstraint);
        String indexFqn = fqnResolverManager.resolveAnnotationFqn(null, JpaEntityAnnotation.Index);

        if (strategy == Annotation.GenerationStrategy.JAVA) {
            if (isConstraint) {
                return "    @" + constraintFqn + "(" + nameElement + "columnNames = {";
            }

            String fields = StringUtils.join(getAttributes(), ", ");

            if (isUnique()) {
                return String.format("    @" + indexFqn + "(" + nameElement + "columnList = \"%s\", unique = %s)", fields, true);
            }

            return String.format("    @" + indexFqn + "(" + nameElement + "columnList = \"%s\")", fields);
        } else if (strategy == Annotation.GenerationStrategy.KOTLIN) {
            if (isConstraint) {
                return "    " + constraintFqn + "(" + nameElement + "columnNames = [";
            }

            String fields = StringUtils.join(getAttributes(), ", ");

            if (isUnique()) {
                return String.format("    " + indexFqn + "(" + nameElement + "columnList = \"%s\", unique = %s)", fields, true);
            }

            return String.format("    " + indexFqn + "(" + nameElement + "columnList = \"%s\")", fields);
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * isConstraint takes no part in equality, so an index and a constraint with equal name,
     * columns and unique flag are equal; hashCode uses the same three fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Index index = (Index) o;
        return unique == index.unique
                && Objects.equals(name, index.name)
                && attributes.equals(index.attributes);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, attributes, unique);
    }
}
