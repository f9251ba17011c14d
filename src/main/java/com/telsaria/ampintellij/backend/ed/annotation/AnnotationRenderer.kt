/*
 * Turns an AnnotationModel into Java or Kotlin source text. The base class walks the model:
 * renderAnnotation writes the name and attributes, and renderParameter dispatches on the value's
 * class. renderAnnotationArray writes arrays, recursing into nested values and annotations.
 * Subclasses supply only the syntax that differs: the leading @, class literals, string quoting
 * and array brackets. RenderOptions decides whether names are cut down to the part starting at the
 * first capitalized segment.
 */
package com.telsaria.ampintellij.backend.ed.annotation

/** [shortNames]: classes by their simple names (for code that imports them), else by qualified names. */
class RenderOptions @JvmOverloads constructor(val shortNames: Boolean = false)

/** Writes an [AnnotationModel] as source text of one language. */
abstract class AnnotationRenderer(protected val options: RenderOptions) {

    /** The annotation as it stands before a declaration. */
    fun render(model: AnnotationModel): String = StringBuilder().also { renderAnnotation(it, model, false) }.toString()

    /** One attribute value; [single]: it is the annotation's only attribute. */
    @JvmOverloads
    open fun renderParameter(builder: StringBuilder, parameter: AnnotationParameter, single: Boolean = false) {
        // Any other AnnotationParameter subclass falls to the else branch and is written by its
        // toString.
        when (parameter) {
            is StringParameter -> builder.append(if (parameter.needWrap) quote(parameter.value) else parameter.value)
            is IntParameter -> builder.append(parameter.value)
            is LongParameter -> builder.append(parameter.value)
            is BooleanParameter -> builder.append(parameter.value)
            is ClassParameter -> builder.append(classLiteral(name(parameter.fqn)))
            is ReferenceParameter -> builder.append(reference(parameter.text))
            is ArrayParameter -> renderAnnotationArray(builder, parameter, single)
            is AnnotationModel -> renderAnnotation(builder, parameter, true)
            else -> builder.append(parameter)
        }
    }

    /** An array value; [single]: the only attribute of its annotation. */
    open fun renderAnnotationArray(builder: StringBuilder, parameter: ArrayParameter, single: Boolean) {
        // single is true only for a lone value attribute. The elements below are rendered with
        // single false, so a nested array always gets brackets in Kotlin.
        val (open, close) = arrayBrackets(parameter, single)
        builder.append(open)
        parameter.value.forEachIndexed { index, element ->
            if (index > 0) builder.append(",")
            // Elements are joined by ", " on one line. When multiline, each element is preceded by
            // a newline instead, so values x and y give "{\nx,\ny\n}" in Java.
            if (parameter.isMultiline) builder.append("\n") else if (index > 0) builder.append(" ")
            renderParameter(builder, element)
        }
        // An empty multiline array gets no newline, so it stays "{}" or "[]".
        if (parameter.isMultiline && parameter.value.isNotEmpty()) builder.append("\n")
        builder.append(close)
    }

    protected fun renderAnnotation(builder: StringBuilder, model: AnnotationModel, nested: Boolean) {
        builder.append(annotationStart(nested)).append(name(model.fqn))
        val parameters = model.parameters
        // An annotation without attributes is written without parentheses, for example "@a.B".
        if (parameters.isEmpty()) return
        builder.append("(")
        // Only a lone attribute named value drops its name. {value: "x"} gives "@a.B("x")", while
        // {name: "x"} gives "@a.B(name = "x")".
        val single = parameters.size == 1 && parameters.keys.first() == "value"
        if (single) {
            renderParameter(builder, parameters.values.first(), true)
        } else {
            var first = true
            for ((name, value) in parameters) {
                if (!first) builder.append(",")
                // A value marked isOnNewLine is preceded by a newline instead of a space. This
                // holds even for the first value, which then follows "(" directly.
                if (value.isOnNewLine) builder.append("\n") else if (!first) builder.append(" ")
                builder.append(name).append(" = ")
                renderParameter(builder, value)
                first = false
            }
        }
        builder.append(")")
    }

    /** A qualified name as the options want it: from its first segment that starts in upper case. */
    protected fun name(fqn: String): String {
        if (!options.shortNames) return fqn
        val segments = fqn.split('.')
        val start = segments.indexOfFirst { it.firstOrNull()?.isUpperCase() == true }
        // With short names, "a.b.Outer.Inner" gives "Outer.Inner". A name with no capitalized
        // segment, or one whose first segment is capitalized, is returned whole.
        return if (start <= 0) fqn else segments.drop(start).joinToString(".")
    }

    /**
     * Only dotted identifiers are shortened. With short names, "a.b.Color.RED" becomes
     * "Color.RED", while an expression such as "x + 1" is left as it is.
     */
    private fun reference(text: String): String = if (QUALIFIED_NAME.matches(text)) name(text) else text

    protected abstract fun annotationStart(nested: Boolean): String

    protected abstract fun classLiteral(name: String): String

    protected abstract fun quote(value: String): String

    protected abstract fun arrayBrackets(parameter: ArrayParameter, single: Boolean): Pair<String, String>

    companion object {
        private val QUALIFIED_NAME = Regex("[\\w$]+(\\.[\\w$]+)+")

        // Backslashes are doubled first. If this were done later, it would also double the
        // backslashes added before quotes, newlines and tabs.
        @JvmStatic
        protected fun escape(value: String): String =
            value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\t", "\\t")
    }
}

/** Java: `@a.B(x = "y", c = {@a.C})`; a one-element array without braces. */
class JavaAnnotationRenderer @JvmOverloads constructor(options: RenderOptions = RenderOptions()) : AnnotationRenderer(options) {
    override fun annotationStart(nested: Boolean) = "@"
    override fun classLiteral(name: String) = "$name.class"
    override fun quote(value: String) = "\"" + escape(value) + "\""
    /**
     * Java ignores single: a one-element, single-line array loses its braces wherever it appears,
     * and any other array gets "{" and "}".
     */
    override fun arrayBrackets(parameter: ArrayParameter, single: Boolean) =
        if (parameter.value.size == 1 && !parameter.isMultiline) "" to "" else "{" to "}"
}

/** Kotlin: `@a.B(x = "y", c = [a.C()])`; nested annotations without `@`, the only `value` array as varargs. */
class KotlinAnnotationRenderer @JvmOverloads constructor(options: RenderOptions = RenderOptions()) : AnnotationRenderer(options) {
    /**
     * Annotations nested as values are written as constructor calls, without "@".
     */
    override fun annotationStart(nested: Boolean) = if (nested) "" else "@"
    override fun classLiteral(name: String) = "$name::class"
    /**
     * After the shared escaping, "$" is escaped as well, so it isn't read as a string template.
     */
    override fun quote(value: String) = "\"" + escape(value).replace("$", "\\$") + "\""
    override fun arrayBrackets(parameter: ArrayParameter, single: Boolean) = if (single) "" to "" else "[" to "]"
}
