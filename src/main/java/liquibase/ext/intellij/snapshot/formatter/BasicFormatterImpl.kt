/*
 * Reflows a single DML statement in one pass. Whitespace is first collapsed to single spaces. A
 * scanner then copies characters while tracking quotes and parenthesis depth, and breaks the line
 * before each CLAUSES keyword found at top level after a space. Quoted text and parenthesised
 * subqueries are copied without breaks.
 */
package liquibase.ext.intellij.snapshot.formatter

/**
 * Lays out one DML statement for reading: each main clause (from, where, group by, order by, joins,
 * set operators...) starts a line of its own, its content indented below the statement.
 */
object BasicFormatterImpl {
    private const val INDENT = "    "

    /**
     * The first match wins, so longer phrases must come first: "left outer join" before "join",
     * and "union all" before "union".
     */
    private val CLAUSES = listOf(
        "left outer join", "right outer join", "full outer join", "inner join", "left join", "right join",
        "full join", "cross join", "join", "group by", "order by", "union all", "union", "intersect", "except",
        "from", "where", "having", "values", "set", "limit", "offset", "on", "and", "or"
    )

    @JvmStatic
    fun format(sql: String): String {
        val text = sql.trim().replace(Regex("\\s+"), " ")
        val result = StringBuilder()
        var depth = 0
        var quote: Char? = null
        var i = 0
        while (i < text.length) {
            val c = text[i]
            if (quote != null) {
                result.append(c)
                if (c == quote) quote = null
                i++
                continue
            }
            when (c) {
                '\'', '"', '`' -> quote = c
                '(' -> depth++
                ')' -> depth--
            }
            // A keyword counts only at depth 0 and at the start or after a space, so "x.from" is
            // not split.
            val clause = if (depth == 0 && (i == 0 || text[i - 1] == ' ')) CLAUSES.firstOrNull { startsWithWord(text, i, it) } else null
            if (clause != null && i > 0) {
                while (result.endsWith(" ")) result.setLength(result.length - 1)
                // For example, "select a from t where x = 1 and y = 2" becomes four lines: "select
                // a", "    from t", "    where x = 1" and "        and y = 2".
                val indent = if (clause == "and" || clause == "or" || clause == "on") INDENT + INDENT else INDENT
                result.append('\n').append(indent).append(text, i, i + clause.length)
                i += clause.length
                continue
            }
            result.append(c)
            i++
        }
        return result.toString()
    }

    private fun startsWithWord(text: String, index: Int, word: String): Boolean {
        if (!text.regionMatches(index, word, 0, word.length, ignoreCase = true)) return false
        val end = index + word.length
        // The keyword must end at a non-word character, so "or" does not match "order" and "on"
        // does not match "one".
        return end == text.length || !text[end].isLetterOrDigit() && text[end] != '_'
    }
}
