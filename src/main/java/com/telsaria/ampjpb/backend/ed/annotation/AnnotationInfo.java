/*
 * Builds Java annotation source text from a fully qualified name and a list of attribute values.
 * Each AnnotationAttribute subclass prints an optional "name = " prefix followed by its own value
 * format. AnnotationInfo.toString joins them into the annotation, and AnnotationValueAttribute
 * nests another AnnotationInfo recursively.
 */
package com.telsaria.ampjpb.backend.ed.annotation;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AnnotationInfo {

    private String annotationFqn;

    private AnnotationAttribute[] attributes;

    public AnnotationInfo(String annotationFqn, AnnotationAttribute...attributes) {
        this.annotationFqn = annotationFqn;
        this.attributes = attributes;
    }

    public String getAnnotationFqn() {
        return annotationFqn;
    }

    public AnnotationAttribute[] getAttributes() {
        return attributes;
    }

    @Override
    public String toString() {
        // With no attributes it prints "@fqn" without parentheses. Otherwise attributes are joined
        // with a comma and newline inside parentheses. For example, fqn x.Table with a named
        // string attribute name/t renders as @x.Table(name = "t").
        return attributes.length == 0
                ? "@" + annotationFqn
                : StreamEx.of(attributes)
                    .joining(",\n", "@" + annotationFqn + "(", ")");
    }

    public static abstract class AnnotationAttribute {

        protected String name;

        public AnnotationAttribute(@Nullable String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            // A null name gives an empty prefix, producing the positional value form such as
            // @X("v").
            return name == null ? "" : name + " = ";
        }
    }

    public static class StringValueAttribute extends AnnotationAttribute {

        protected final String value;

        public StringValueAttribute(@NotNull String value) {
            super(null);
            this.value = value;
        }

        public StringValueAttribute(@Nullable String name, @NotNull String value) {
            super(name);
            this.value = value;
        }

        @Override
        public String toString() {
            // The value is wrapped in double quotes; quote characters inside it are not escaped.
            return super.toString() + "\"" + value + "\"";
        }
    }

    public static class BooleanValueAttribute extends AnnotationAttribute {

        private boolean value;

        public BooleanValueAttribute(boolean value) {
            super(null);
            this.value = value;
        }

        public BooleanValueAttribute(@Nullable String name, boolean value) {
            super(name);
            this.value = value;
        }

        @Override
        public String toString() {
            return super.toString() + value;
        }
    }

    public static class ClassValueAttribute extends AnnotationAttribute {

        private String value;

        public ClassValueAttribute(@NotNull String classFqn) {
            super(null);
            this.value = classFqn;
        }

        public ClassValueAttribute(@Nullable String name, @NotNull String classFqn) {
            super(name);
            this.value = classFqn;
        }

        @Override
        public String toString() {
            // The class name is printed bare, with no quotes and nothing appended.
            return super.toString() + value;
        }
    }

    public static class AnnotationValueAttribute extends AnnotationAttribute {

        private AnnotationInfo value;

        public AnnotationValueAttribute(@NotNull AnnotationInfo annotation) {
            super(null);
            this.value = annotation;
        }

        public AnnotationValueAttribute(@Nullable String name, @NotNull AnnotationInfo annotation) {
            super(name);
            this.value = annotation;
        }

        @Override
        public String toString() {
            return super.toString() + value.toString();
        }
    }

    public static class ArrayValueAttribute extends AnnotationAttribute {

        private Object[] value;

        public ArrayValueAttribute(@NotNull Object[] values) {
            super(null);
            this.value = values;
        }

        public ArrayValueAttribute(@Nullable String name, @NotNull Object[] values) {
            super(name);
            this.value = values;
        }

        @Override
        public String toString() {
            // Elements use their own toString, one per line inside braces. For example, values a
            // and b render as {, newline, "a,", newline, "b}". Plain String elements are not
            // quoted here.
            return super.toString() +
                    StreamEx.of(value)
                            .joining(",\n", "{\n", "}");
        }
    }
}
