/*
 * Picks a layout from the statement's lowercase prefix and hands the body to splitTopLevel, which
 * cuts it at commas lying outside quotes and parentheses. Each item then goes on its own indented
 * line. Anything unrecognised, or a create table without a well-formed parenthesis pair, comes
 * back trimmed but otherwise unchanged.
 */
package liquibase.ext.intellij.snapshot.formatter

/**
 * Lays out one DDL statement for reading: the column list of "create table" one item a line, the
 * clauses of "alter table" on lines of their own; "comment on" and other statements stay as they are.
 */
object DDLFormatterImpl {
    private const val INDENT = "    "

    @JvmStatic
    fun format(sql: String): String {
        val trimmed = sql.trim()
        val lower = trimmed.lowercase()
        return when {
            lower.startsWith("create table") -> formatCreateTable(trimmed)
            lower.startsWith("alter table") -> formatAlterTable(trimmed)
            else -> trimmed
        }
    }

    private fun formatCreateTable(sql: String): String {
        // The first "(" and the last ")" bound the column list, so nested parentheses such as
        // varchar(10) stay inside their items. Text after the list, like table options, is kept.
        val open = sql.indexOf('(')
        val close = sql.lastIndexOf(')')
        if (open < 0 || close < open) return sql
        val items = splitTopLevel(sql.substring(open + 1, close))
        return buildString {
            append(sql.substring(0, open).trimEnd()).append(" (\n")
            // For example, "create table t (id int, name varchar(10))" becomes "create table t (",
            // "    id int,", "    name varchar(10)" and ")".
            append(items.joinToString(",\n") { INDENT + it.trim() })
            append("\n)").append(sql.substring(close + 1))
        }
    }

    private fun formatAlterTable(sql: String): String {
        // Group 1 is the command and table name, group 2 the clauses. "alter table t add a int,
        // add b int" gives "alter table t" followed by one indented line for each add.
        val match = Regex("(?i)^(alter table\\s+\\S+)\\s+(.*)$", RegexOption.DOT_MATCHES_ALL).find(sql) ?: return sql
        val clauses = splitTopLevel(match.groupValues[2])
        return match.groupValues[1] + "\n" + clauses.joinToString(",\n") { INDENT + it.trim() }
    }

    /** Splits at the commas outside parentheses and quotes. */
    internal fun splitTopLevel(text: String): List<String> {
        val result = mutableListOf<String>()
        var depth = 0
        var quote: Char? = null
        val current = StringBuilder()
        for (c in text) {
            when {
                quote != null -> if (c == quote) quote = null
                c == '\'' || c == '"' || c == '`' -> quote = c
                c == '(' -> depth++
                c == ')' -> depth--
                c == ',' && depth == 0 -> {
                    result.add(current.toString()); current.clear(); continue
                }
            }
            current.append(c)
        }
        // A blank tail, as after a trailing comma, is dropped, while empty items between two
        // commas are kept.
        if (current.isNotBlank()) result.add(current.toString())
        return result
    }
}
