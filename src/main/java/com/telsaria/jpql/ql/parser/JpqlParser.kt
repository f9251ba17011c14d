/*
 * A recursive-descent parser over the PsiBuilder token stream: JpqlParser wraps the whole input in
 * one root marker and JpqlParsing does the rest. It tests the current token (at, atName), peeks
 * one token ahead (next), and consumes tokens or reports errors. Each construct opens a marker
 * before its first token and completes it with its node type, or drops it when only a bare operand
 * was found. Expressions descend by precedence from OR to primary, and statements, clauses and
 * subqueries share the same expression and name methods.
 */
package com.telsaria.jpql.ql.parser

import com.telsaria.jpql.ql.psi.JpqlTypes.*
import com.intellij.lang.ASTNode
import com.intellij.lang.PsiBuilder
import com.intellij.lang.PsiParser
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet

/**
 * Parses JPQL (with the common Hibernate additions: FROM without SELECT, INSERT, LIMIT/OFFSET/FETCH,
 * entity joins, any function call) into the node types of [com.telsaria.jpql.ql.psi.JpqlTypes].
 * Statements may follow each other, separated by semicolons. Errors are marked and parsing goes
 * on, so every token ends up in the tree.
 */
class JpqlParser : PsiParser {
    /**
     * statements() runs to the end of input, so every token lies inside the root node when
     * treeBuilt builds the tree.
     */
    override fun parse(root: IElementType, builder: PsiBuilder): ASTNode {
        val file = builder.mark()
        JpqlParsing(builder).statements()
        file.done(root)
        return builder.treeBuilt
    }
}

private class JpqlParsing(private val b: PsiBuilder) {
    private val type: IElementType? get() = b.tokenType

    private fun at(vararg types: IElementType): Boolean = type in types

    private fun at(set: TokenSet): Boolean = type != null && set.contains(type)

    /**
     * The token after the current one; it tells a call (a name then a parenthesis) or a path (a
     * name then a dot) from a plain name.
     */
    private fun next(): IElementType? = b.lookAhead(1)

    private fun advance() = b.advanceLexer()

    /**
     * On a mismatch nothing is consumed, so the caller can try another token; expect only adds an
     * error and leaves the token for the next rule.
     */
    private fun consume(t: IElementType): Boolean {
        if (!at(t)) return false
        advance()
        return true
    }

    private fun expect(t: IElementType, what: String) {
        if (!consume(t)) b.error("$what expected")
    }

    /** One unexpected token wrapped in an error, so parsing always moves on. */
    private fun skipWithError(message: String) {
        val m = b.mark()
        advance()
        m.error(message)
    }

    /**
     * Each statement is chosen by its first keyword, and FROM also starts a select, for the form
     * without SELECT. Stray semicolons are skipped, and a token that starts no statement becomes
     * one error element before the loop tries the next token.
     */
    fun statements() {
        while (!b.eof()) {
            if (consume(SEMICOLON)) continue
            val start = b.currentOffset
            when (type) {
                SELECT, FROM -> selectStatement()
                UPDATE -> updateStatement()
                DELETE -> deleteStatement()
                INSERT -> insertStatement()
                else -> skipWithError("SELECT, UPDATE, DELETE or INSERT expected")
            }
            // Tokens the statement left before the next semicolon are reported and each wrapped in
            // an error node, so the next statement starts after the semicolon; SELECT p FROM
            // Person p x y reports at x and skips x and y.
            if (!b.eof() && !at(SEMICOLON)) {
                if (b.currentOffset == start) skipWithError("unexpected token")
                else b.error("end of statement expected")
                while (!b.eof() && !at(SEMICOLON)) skipWithError("unexpected token")
            }
        }
    }

    // statements

    private fun selectStatement() {
        val m = b.mark()
        if (at(SELECT)) selectClause()
        if (at(FROM)) fromClause(subquery = false)
        queryTail()
        m.done(SELECT_STATEMENT)
    }

    /**
     * Each optional clause is tried once, in this order; one out of order, such as WHERE after
     * ORDER BY, is not taken and is left for the caller to report.
     */
    private fun queryTail() {
        if (at(WHERE)) whereClause()
        if (at(GROUP)) groupByClause()
        if (at(HAVING)) clause(HAVING_CLAUSE)
        if (at(ORDER)) orderByClause()
        if (at(LIMIT)) clause(LIMIT_CLAUSE)
        if (at(OFFSET)) offsetClause()
        if (at(FETCH)) fetchClause()
    }

    /**
     * E.g. UPDATE Person p SET p.age = p.age + 1, p.name = :n WHERE p.id = 1 gives two UPDATE_ITEM
     * nodes; a missing SET or = is reported and parsing goes on.
     */
    private fun updateStatement() {
        val m = b.mark()
        advance()
        entityAccess()
        expect(SET, "SET")
        do {
            val item = b.mark()
            pathReference()
            expect(EQ, "=")
            expression()
            item.done(UPDATE_ITEM)
        } while (consume(COMMA))
        if (at(WHERE)) whereClause()
        m.done(UPDATE_STATEMENT)
    }

    private fun deleteStatement() {
        val m = b.mark()
        val clause = b.mark()
        advance()
        consume(FROM)
        entityAccess()
        clause.done(DELETE_CLAUSE)
        if (at(WHERE)) whereClause()
        m.done(DELETE_STATEMENT)
    }

    private fun insertStatement() {
        val m = b.mark()
        advance()
        consume(INTO)
        // The target takes no alias, so INSERT INTO Person p (name) reports VALUES or SELECT
        // expected at p.
        entityAccess(withAlias = false)
        if (at(LPAREN)) {
            val fields = b.mark()
            advance()
            do {
                identifier()
            } while (consume(COMMA))
            expect(RPAREN, ")")
            fields.done(INSERT_FIELDS)
        }
        if (consume(VALUES)) {
            // Each parenthesised tuple is an INSERT_TUPLE, so VALUES (1, 'a'), (2, 'b') gives two
            // tuples, each holding two INSERT_VALUE nodes.
            do {
                val tuple = b.mark()
                expect(LPAREN, "(")
                do {
                    val value = b.mark()
                    expression()
                    value.done(INSERT_VALUE)
                } while (consume(COMMA))
                expect(RPAREN, ")")
                tuple.done(INSERT_TUPLE)
            } while (consume(COMMA))
        } else if (at(SELECT, FROM)) {
            selectStatement()
        } else {
            b.error("VALUES or SELECT expected")
        }
        m.done(INSERT_STATEMENT)
    }

    // clauses

    private fun selectClause() {
        val m = b.mark()
        advance()
        consume(DISTINCT)
        do {
            val item = b.mark()
            expression()
            optionalAlias()
            item.done(SELECT_ITEM)
        } while (consume(COMMA))
        m.done(SELECT_CLAUSE)
    }

    private fun fromClause(subquery: Boolean) {
        val m = b.mark()
        advance()
        do {
            fromItem(subquery)
        } while (consume(COMMA))
        m.done(FROM_CLAUSE)
    }

    private fun fromItem(subquery: Boolean) {
        val m = b.mark()
        when {
            at(IN) -> {
                advance()
                expect(LPAREN, "(")
                pathReference()
                expect(RPAREN, ")")
                optionalAlias()
                m.done(COLLECTION_MEMBER_DECLARATION)
            }
            // In a subquery, FROM e.children c ranges over the outer query's collection.
            subquery && atName() && next() == DOT -> {
                pathReference()
                optionalAlias()
                m.done(DERIVED_COLLECTION_MEMBER_DECLARATION)
            }
            else -> {
                // The default item, e.g. Person p LEFT JOIN p.address a: the entity with its alias
                // and every join after it, all in one IDENTIFICATION_VARIABLE_DECLARATION.
                entityAccess()
                while (at(JOIN_START)) join()
                m.done(IDENTIFICATION_VARIABLE_DECLARATION)
            }
        }
    }

    private fun entityAccess(withAlias: Boolean = true) {
        val m = b.mark()
        // Entity names may be keywords (Order, Value).
        identifier(afterDot = true)
        if (withAlias) optionalAlias()
        m.done(ENTITY_ACCESS)
    }

    private fun join() {
        val m = b.mark()
        val spec = b.mark()
        // LEFT, RIGHT or FULL with an optional OUTER, else INNER or CROSS, else nothing for a bare
        // JOIN; the Boolean results only steer what is consumed.
        if (consume(LEFT) || consume(RIGHT) || consume(FULL)) consume(OUTER) else consume(INNER) || consume(CROSS)
        expect(JOIN, "JOIN")
        consume(FETCH)
        spec.done(JOIN_SPEC)
        // A name with neither a dot nor a parenthesis after it names an entity, as in JOIN Address
        // a ON a.id = p.addressId, while p.address a takes the expression branch.
        if (atName() && next() != DOT && next() != LPAREN) {
            // An entity join: JOIN Entity alias ON ...
            entityAccess()
        } else {
            expression()
            optionalAlias()
        }
        if (at(ON, WITH)) {
            val condition = b.mark()
            advance()
            expression()
            condition.done(JOIN_CONDITION)
        }
        m.done(JOIN_EXPRESSION)
    }

    private fun whereClause() = clause(WHERE_CLAUSE)

    /** A keyword followed by one expression. */
    private fun clause(nodeType: IElementType) {
        val m = b.mark()
        advance()
        expression()
        m.done(nodeType)
    }

    private fun groupByClause() {
        val m = b.mark()
        advance()
        expect(BY, "BY")
        do {
            val item = b.mark()
            // A bare name, such as an alias in GROUP BY n, becomes a plain IDENTIFIER node; dotted
            // names and calls go through expression.
            if (atName() && next() != DOT && next() != LPAREN) identifier() else expression()
            item.done(GROUPBY_ITEM)
        } while (consume(COMMA))
        m.done(GROUPBY_CLAUSE)
    }

    private fun orderByClause() {
        val m = b.mark()
        advance()
        expect(BY, "BY")
        do {
            val item = b.mark()
            expression()
            consume(ASC) || consume(DESC)
            if (consume(NULLS)) {
                if (!consume(FIRST) && !consume(LAST)) b.error("FIRST or LAST expected")
            }
            item.done(ORDERBY_ITEM)
        } while (consume(COMMA))
        m.done(ORDERBY_CLAUSE)
    }

    private fun offsetClause() {
        val m = b.mark()
        advance()
        expression()
        consume(ROW) || consume(ROWS)
        m.done(OFFSET_CLAUSE)
    }

    private fun fetchClause() {
        val m = b.mark()
        advance()
        if (!consume(FIRST) && !consume(NEXT)) b.error("FIRST or NEXT expected")
        val count = b.mark()
        expression()
        count.done(FETCH_COUNT_OR_PERCENT)
        consume(PERCENT)
        consume(ROW) || consume(ROWS)
        if (consume(WITH)) expect(TIES, "TIES") else expect(ONLY, "ONLY")
        m.done(FETCH_CLAUSE)
    }

    private fun optionalAlias() {
        // After AS any name may follow, non-reserved keywords included; without AS only a plain
        // identifier token counts, so a keyword after an item is never taken as its alias.
        if (consume(AS)) {
            aliasDeclaration()
        } else if (at(ID)) {
            aliasDeclaration()
        }
    }

    private fun aliasDeclaration() {
        val m = b.mark()
        identifier()
        m.done(ALIAS_DECLARATION)
    }

    // names

    /** A name: an identifier, or a keyword that can also be a name (value, key, size, ...). */
    private fun atName(afterDot: Boolean = false): Boolean =
        at(ID) || (type != null && KEYWORDS.contains(type) && (afterDot || !RESERVED.contains(type)))

    /**
     * On failure only an error is reported and nothing is consumed, so the caller goes on at the
     * same token. A keyword accepted as a name is remapped to ID, so the leaf under IDENTIFIER has
     * the same token type whether the source held an identifier or a keyword.
     */
    private fun identifier(afterDot: Boolean = false) {
        if (!atName(afterDot)) {
            b.error("name expected")
            return
        }
        val m = b.mark()
        b.remapCurrentToken(ID)
        advance()
        m.done(IDENTIFIER)
    }

    private fun pathReference() {
        // Only the first segment must be a non-reserved name, and after each dot any KEYWORDS
        // token is accepted; p.address.city gives one PATH_REFERENCE_EXPRESSION with three
        // IDENTIFIER nodes and the dots between them.
        val m = b.mark()
        identifier()
        while (at(DOT)) {
            advance()
            identifier(afterDot = true)
        }
        m.done(PATH_REFERENCE_EXPRESSION)
    }

    // expressions

    fun expression() = orExpression()

    /**
     * Precedence from lowest to highest: OR, AND, NOT, predicates, + - and concatenation, * and /,
     * unary sign, primary; each level reads its operands with the next one.
     */
    private fun orExpression() = binary(OR) { andExpression() }

    private fun andExpression() = binary(AND) { notExpression() }

    /** Left-associative chain of operands joined by the operators. */
    private fun binary(vararg operators: IElementType, operand: () -> Unit) {
        // E.g. a - b + c: the marker before a is completed as BINARY_EXPRESSION(a - b), precede()
        // opens a marker before that node, and it becomes BINARY_EXPRESSION((a - b) + c). The last
        // marker opened is always dropped, so a lone operand gets no wrapper.
        var left = b.mark()
        operand()
        while (at(*operators)) {
            advance()
            operand()
            left.done(BINARY_EXPRESSION)
            left = left.precede()
        }
        left.drop()
    }

    private fun notExpression() {
        // The operand of NOT is another not-level expression, so NOT a AND b negates only a, and
        // NOT NOT x nests two nodes.
        if (at(NOT)) {
            val m = b.mark()
            advance()
            notExpression()
            m.done(CONDITIONAL_NOT_EXPRESSION)
        } else {
            predicate()
        }
    }

    private fun predicate() {
        if (at(EXISTS)) {
            val m = b.mark()
            advance()
            subquery()
            m.done(EXISTS_EXPRESSION)
            return
        }
        // This marker becomes the predicate node once an operator follows the left operand; with
        // no operator it is dropped and the operand stands alone.
        val m = b.mark()
        additive()
        // NOT is taken here only before BETWEEN, LIKE, IN or MEMBER, as in p.age NOT BETWEEN 1 AND
        // 9, and it stays inside that predicate's node.
        if (at(NOT) && NEGATABLE.contains(next())) advance()
        when (type) {
            IS -> {
                advance()
                consume(NOT)
                when {
                    consume(NULL) -> m.done(NULL_COMPARISON_EXPRESSION)
                    consume(EMPTY) -> m.done(EMPTY_COLLECTION_COMPARISON_EXPRESSION)
                    else -> {
                        b.error("NULL or EMPTY expected")
                        m.drop()
                    }
                }
            }
            BETWEEN -> {
                advance()
                // The bounds are additive expressions, so the AND between them is not a logical
                // AND: in a BETWEEN 1 AND 2 AND b, b stays outside the BETWEEN.
                additive()
                expect(AND, "AND")
                additive()
                m.done(BETWEEN_EXPRESSION)
            }
            LIKE -> {
                advance()
                additive()
                if (consume(ESCAPE)) additive()
                m.done(LIKE_EXPRESSION)
            }
            IN -> {
                advance()
                inList()
                m.done(IN_EXPRESSION)
            }
            MEMBER -> {
                advance()
                consume(OF)
                pathReference()
                m.done(COLLECTION_MEMBER_EXPRESSION)
            }
            EQ, NE, LT, LE, GT, GE -> {
                advance()
                // ALL, ANY or SOME takes a subquery, as in p.age > ALL (SELECT ...), wrapped in
                // ALL_OR_ANY_EXPRESSION.
                if (at(ALL, ANY, SOME)) {
                    val quantified = b.mark()
                    advance()
                    subquery()
                    quantified.done(ALL_OR_ANY_EXPRESSION)
                } else {
                    additive()
                }
                m.done(COMPARISON_EXPRESSION)
            }
            else -> m.drop()
        }
    }

    private fun inList() {
        when {
            // A parenthesis that opens a SELECT is a subquery; any other parenthesis is a list,
            // which may be empty, so IN () gives no IN_ITEM.
            at(LPAREN) && next() == SELECT -> subquery()
            at(LPAREN) -> {
                advance()
                if (!at(RPAREN)) {
                    do {
                        val item = b.mark()
                        expression()
                        item.done(IN_ITEM)
                    } while (consume(COMMA))
                }
                expect(RPAREN, ")")
            }
            // IN :ids, IN ?1: a collection-valued parameter.
            else -> primary()
        }
    }

    private fun additive() = binary(PLUS, MINUS, CONCAT) { multiplicative() }

    private fun multiplicative() = binary(MUL, DIV) { unary() }

    private fun unary() {
        if (at(PLUS, MINUS)) {
            val m = b.mark()
            advance()
            unary()
            m.done(UNARY_EXPRESSION)
        } else {
            primary()
        }
    }

    private fun primary() {
        // Read before anything is consumed: true when the token after the current one is a left
        // parenthesis, which tells a function call from a plain name or keyword.
        val call = next() == LPAREN
        when {
            at(LPAREN) && next() == SELECT -> subquery()
            at(LPAREN) -> {
                val m = b.mark()
                advance()
                expression()
                expect(RPAREN, ")")
                m.done(PAREN_EXPRESSION)
            }
            at(NUMERIC) -> token(NUMERIC_LITERAL)
            at(STRING) -> token(STRING_LITERAL)
            at(TRUE, FALSE) -> token(BOOLEAN_LITERAL)
            at(NULL) -> token(NULL_LITERAL)
            at(DATETIME_TOKENS) -> token(DATETIME_LITERAL)
            at(NAMED_INPUT_PARAMETER, NUMERIC_INPUT_PARAMETER) -> token(INPUT_PARAMETER_EXPRESSION)
            at(NEW) -> constructor()
            at(CASE) -> caseExpression()
            at(OBJECT) && call -> {
                val m = b.mark()
                advance()
                advance()
                identifier()
                expect(RPAREN, ")")
                m.done(OBJECT_EXPRESSION)
            }
            at(AVG, MAX, MIN, SUM, COUNT) && call -> {
                val m = b.mark()
                advance()
                advance()
                consume(DISTINCT)
                // COUNT(*) takes the star in place of an expression, and DISTINCT may come first,
                // as in COUNT(DISTINCT p).
                if (!consume(MUL)) expression()
                expect(RPAREN, ")")
                m.done(AGGREGATE_EXPRESSION)
            }
            at(COALESCE, NULLIF) && call -> {
                val nodeType = if (at(COALESCE)) COALESCE_EXPRESSION else NULLIF_EXPRESSION
                val m = b.mark()
                advance()
                advance()
                do {
                    expression()
                } while (consume(COMMA))
                expect(RPAREN, ")")
                m.done(nodeType)
            }
            at(LENGTH, LOCATE, ABS, SQRT, MOD, SIZE, INDEX) && call -> {
                // INDEX takes a name, as in INDEX(c); the others take an expression list, and all
                // of them give the same node type.
                val index = at(INDEX)
                val m = b.mark()
                advance()
                advance()
                if (index) {
                    identifier()
                } else {
                    do {
                        expression()
                    } while (consume(COMMA))
                }
                expect(RPAREN, ")")
                m.done(FUNCTIONS_RETURNING_NUMERICS_EXPRESSION)
            }
            at(KEY, VALUE, ENTRY) && call -> mapBasedReference()
            at(FUNCTION) && call -> {
                // FUNCTION('name', args...): the database function by its name.
                val m = b.mark()
                advance()
                advance()
                if (at(STRING)) token(STRING_LITERAL) else b.error("function name expected")
                while (consume(COMMA)) functionArg()
                expect(RPAREN, ")")
                m.done(FUNCTION_INVOCATION_EXPRESSION)
            }
            atName() && call -> {
                // Any other function: UPPER(x), SUBSTRING(s, 1, 2), CAST(x AS String), TREAT(e AS Sub), ...
                val m = b.mark()
                advance()
                advance()
                if (!at(RPAREN)) {
                    do {
                        functionArg()
                    } while (consume(COMMA))
                }
                expect(RPAREN, ")")
                m.done(FUNCTION_INVOCATION_EXPRESSION)
                pathContinuation(m)
            }
            atName() -> pathReference()
            else -> b.error("expression expected")
        }
    }

    /** A function argument, with the keyword forms some functions take (x AS Type, LEADING 'a' FROM s). */
    private fun functionArg() {
        val m = b.mark()
        expression()
        // Keyword forms go on until a comma or the closing parenthesis: CAST(x AS String) reads x,
        // skips AS and reads String as a second expression in the same FUNCTION_ARG.
        while (!b.eof() && !at(COMMA, RPAREN)) {
            val start = b.currentOffset
            if (at(AS, FROM)) advance()
            if (!at(COMMA, RPAREN)) expression()
            // A round that consumed nothing, e.g. at a reserved keyword that no expression starts
            // with, wraps that token in an error so the loop cannot stall.
            if (b.currentOffset == start) skipWithError("unexpected token")
        }
        m.done(FUNCTION_ARG)
    }

    private fun mapBasedReference() {
        val m = b.mark()
        val operation = b.mark()
        val operationType = when (type) {
            KEY -> KEY_OPERATION
            VALUE -> VALUE_OPERATION
            else -> ENTRY_OPERATION
        }
        advance()
        operation.done(operationType)
        advance()
        pathReference()
        expect(RPAREN, ")")
        m.done(MAP_BASED_REFERENCE_EXPRESSION)
        pathContinuation(m)
    }

    /** KEY(m).name, TREAT(e AS Sub).field: a path that goes on from a done node. */
    private fun pathContinuation(done: PsiBuilder.Marker) {
        if (!at(DOT)) return
        // precede() opens a marker before the finished node, so KEY(m).name gives a
        // PATH_REFERENCE_EXPRESSION whose first child is the MAP_BASED_REFERENCE_EXPRESSION,
        // followed by the dot and name.
        val path = done.precede()
        while (at(DOT)) {
            advance()
            identifier(afterDot = true)
        }
        path.done(PATH_REFERENCE_EXPRESSION)
    }

    private fun constructor() {
        val m = b.mark()
        advance()
        pathReference()
        expect(LPAREN, "(")
        val arguments = b.mark()
        if (!at(RPAREN)) {
            do {
                val argument = b.mark()
                expression()
                optionalAlias()
                argument.done(CONSTRUCTOR_ARGUMENT)
            } while (consume(COMMA))
        }
        arguments.done(CONSTRUCTOR_ARGUMENTS_LIST)
        expect(RPAREN, ")")
        m.done(CONSTRUCTOR_EXPRESSION)
    }

    private fun caseExpression() {
        val m = b.mark()
        advance()
        // CASE directly followed by WHEN is the general form; anything else is the operand of the
        // simple form, as in CASE p.kind WHEN 1 THEN 'a' ELSE 'b' END, and every WHEN clause takes
        // that form's node type.
        val simple = !at(WHEN)
        if (simple) {
            val operand = b.mark()
            expression()
            operand.done(CASE_OPERAND)
        }
        if (!at(WHEN)) b.error("WHEN expected")
        while (at(WHEN)) {
            val clause = b.mark()
            advance()
            expression()
            expect(THEN, "THEN")
            expression()
            clause.done(if (simple) SIMPLE_WHEN_CLAUSE else WHEN_CLAUSE)
        }
        if (consume(ELSE)) expression()
        expect(END, "END")
        m.done(if (simple) SIMPLE_CASE_EXPRESSION else GENERAL_CASE_EXPRESSION)
    }

    /** ( SELECT expression FROM ... [WHERE ...] [GROUP BY ...] [HAVING ...] ... ) */
    private fun subquery() {
        val m = b.mark()
        expect(LPAREN, "(")
        val select = b.mark()
        expect(SELECT, "SELECT")
        consume(DISTINCT)
        expression()
        select.done(SIMPLE_SELECT_CLAUSE)
        if (at(FROM)) fromClause(subquery = true) else b.error("FROM expected")
        queryTail()
        expect(RPAREN, ")")
        m.done(SUBQUERY)
    }

    private fun token(nodeType: IElementType) {
        val m = b.mark()
        advance()
        m.done(nodeType)
    }

    /**
     * A RESERVED keyword never starts a name outside a path, which keeps clause words such as
     * WHERE from being read as names.
     */
    private companion object {
        /**
         * FETCH is not among the join starts, so a FETCH after a from item is left to the fetch
         * clause; it is read only right after JOIN.
         */
        val JOIN_START = TokenSet.create(JOIN, LEFT, RIGHT, FULL, INNER, CROSS)
        val NEGATABLE = TokenSet.create(BETWEEN, LIKE, IN, MEMBER)
        val DATETIME_TOKENS = TokenSet.create(DATETIME, CURRENT_DATE, CURRENT_TIME, CURRENT_TIMESTAMP, LOCAL_DATE, LOCAL_TIME, LOCAL_DATETIME)

        /** Keywords that never stand for a name (outside a path after a dot). */
        val RESERVED = TokenSet.create(
            SELECT, FROM, WHERE, GROUP, BY, HAVING, ORDER, AND, OR, NOT, IS, IN, BETWEEN, LIKE, ESCAPE, MEMBER, OF, AS,
            JOIN, LEFT, RIGHT, FULL, INNER, OUTER, CROSS, ON, WITH, WHEN, THEN, ELSE, END, SET, UPDATE, DELETE, INSERT,
            INTO, VALUES, ASC, DESC, LIMIT, OFFSET, FETCH, DISTINCT, NEW, CASE, EXISTS, ALL, ANY, SOME, NULL, TRUE, FALSE,
            EMPTY, NULLS,
        )
    }
}
