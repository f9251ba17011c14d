/*
 * Recognises pointcut expressions token by token through an IntelliJ PsiBuilder and builds them
 * into a tree of AspectJTypes nodes. parse and parseLight are the entry points; they hand control
 * to file and pointcut_expression. From there each rule is a static method that tries its
 * alternatives in a fixed order and recurses downward: first through boolean structure (OR, AND,
 * BANG, parentheses), then designator calls such as execution, within, args or bean, then method,
 * parameter, type and name patterns. The rules share only the builder and a level counter that
 * grows by one per nested call; each guarded rule passes that level to
 * AspectJParserUtil.recursion_guard_ before touching the builder. Rules return true on a match,
 * and pinned rules also return true once their leading tokens are consumed, so callers stop trying
 * other alternatives at that point.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.parser;

import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJTypes;
import com.intellij.lang.ASTNode;
import com.intellij.lang.LightPsiParser;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;

/**
 * Serves both as a PsiParser, which returns the finished AST, and as a LightPsiParser, which only
 * drives the builder. The rule methods below are static and keep no instance state, so an instance
 * only dispatches into them.
 */
public class AspectJParser implements PsiParser, LightPsiParser {
    /**
     * Delegates all token consumption to parseLight, then asks the builder for the tree it built,
     * so both entry points run exactly the same rules.
     */
    public ASTNode parse(IElementType t, PsiBuilder b) {
        parseLight(t, b);
        return b.getTreeBuilt();
    }

    public void parseLight(IElementType t, PsiBuilder b) {
        // b is reassigned to whatever adapt_builder_ returns, so every later call, the root rule
        // included, works on that adapted builder rather than on the one passed in.
        b = AspectJParserUtil.adapt_builder_(t, b, this, null);
        // The marker opened here is closed only after parse_root_ returns, with t as its type and
        // r as the outcome, so it brackets the whole run of rules.
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b, 0, 1, null);
        boolean r = parse_root_(t, b);
        AspectJParserUtil.exit_section_(b, 0, m, t, r, true, AspectJParserUtil.TRUE_CONDITION);
    }

    /**
     * Instance hook that starts the static root rule at level 0; the static overload adds one more
     * level before entering file.
     */
    protected boolean parse_root_(IElementType t, PsiBuilder b) {
        return parse_root_(t, b, 0);
    }

    static boolean parse_root_(IElementType t, PsiBuilder b, int l) {
        return file(b, l + 1);
    }

    /**
     * Parses a conjunction: a primary_expr followed by at least one AND primary_expr pair, because
     * and_expr_1 fails unless its first pair matches. A lone primary_expr therefore never becomes
     * an AND_EXPR, which lets pointcut_expression and or_operand fall back to primary_expr for it.
     * Both operands are primary_expr, so AND binds tighter than OR: for the tokens a AND b OR c,
     * this rule covers only a AND b, and or_expr adds the OR c part.
     */
    public static boolean and_expr(PsiBuilder b, int l) {
        // Each rule hands its level to recursion_guard_ first and returns false without consuming
        // anything when the guard refuses.
        if (!AspectJParserUtil.recursion_guard_(b, l, "and_expr")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b, l, 0, AspectJTypes.AND_EXPR, "<and expr>");
        boolean r = primary_expr(b, l + 1);
        r = r && and_expr_1(b, l + 1);
        AspectJParserUtil.exit_section_(b, l, m, r, false, null);
        return r;
    }

    /**
     * Requires one AND pair, then keeps repeating while further pairs match. A failed retry only
     * ends the loop; it does not fail the rule, because r still holds the result of the first
     * pair.
     */
    private static boolean and_expr_1(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "and_expr_1")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = and_expr_1_0(b, l + 1);
        while (r) {
            // The position recorded before each retry lets empty_element_parsed_guard_ compare
            // against the position after it and break the loop when a pass makes no progress.
            int c = AspectJParserUtil.current_position_(b);
            if (!and_expr_1_0(b, l + 1) || !AspectJParserUtil.empty_element_parsed_guard_(b, "and_expr_1", c)) {
                break;
            }
        }
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    /**
     * One AND token together with its right operand; if the operand is missing, the pair as a
     * whole reports false.
     */
    private static boolean and_expr_1_0(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "and_expr_1_0")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = AspectJParserUtil.consumeToken(b, AspectJTypes.AND);
        r = r && primary_expr(b, l + 1);
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    public static boolean annotation_pattern(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "annotation_pattern")) {
            return false;
        }
        if (!AspectJParserUtil.nextTokenIs(b, "<annotation pattern>", AspectJTypes.AT, AspectJTypes.BANG)) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b, l, 0, AspectJTypes.ANNOTATION_PATTERN, "<annotation pattern>");
        boolean r = annotation_pattern_0(b, l + 1);
        r = r && annotation_pattern_1(b, l + 1);
        AspectJParserUtil.exit_section_(b, l, m, r, false, null);
        return r;
    }

    /**
     * The first item must succeed; after that, items are read until one fails or the guard sees no
     * progress.
     */
    private static boolean annotation_pattern_0(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "annotation_pattern_0")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = annotation_pattern_item(b, l + 1);
        while (r) {
            int c = AspectJParserUtil.current_position_(b);
            if (!annotation_pattern_item(b, l + 1) || !AspectJParserUtil.empty_element_parsed_guard_(b, "annotation_pattern_0", c)) {
                break;
            }
        }
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    private static boolean annotation_pattern_1(PsiBuilder b, int l) {
        return true;
    }

    static boolean annotation_pattern_item(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "annotation_pattern_item")) {
            return false;
        }
        if (!AspectJParserUtil.nextTokenIs(b, "", AspectJTypes.AT, AspectJTypes.BANG)) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = annotation_pattern_item_0(b, l + 1);
        r = r && AspectJParserUtil.consumeToken(b, AspectJTypes.AT);
        r = r && annotation_type_pattern(b, l + 1);
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    /**
     * Optional part: BANG is consumed if present and the consume result is ignored, so this step
     * succeeds either way.
     */
    private static boolean annotation_pattern_item_0(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "annotation_pattern_item_0")) {
            return false;
        }
        AspectJParserUtil.consumeToken(b, AspectJTypes.BANG);
        return true;
    }

    /**
     * The annotation type is either a dotted name such as a.b.Ann or a full type_pattern inside
     * parentheses. The name form is tried first, and the prefilter lets only ID or LPAREN start
     * either form.
     */
    static boolean annotation_type_pattern(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "annotation_type_pattern")) {
            return false;
        }
        if (!AspectJParserUtil.nextTokenIs(b, "", AspectJTypes.ID, AspectJTypes.LPAREN)) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = fully_qualified_name(b, l + 1);
        if (!r) {
            r = annotation_type_pattern_1(b, l + 1);
        }
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    /**
     * Parenthesised form: LPAREN, a type_pattern that may chain AND and OR, then RPAREN. All three
     * must match for this alternative to succeed.
     */
    private static boolean annotation_type_pattern_1(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "annotation_type_pattern_1")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = AspectJParserUtil.consumeToken(b, AspectJTypes.LPAREN);
        r = r && type_pattern(b, l + 1);
        r = r && AspectJParserUtil.consumeToken(b, AspectJTypes.RPAREN);
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    /**
     * The args designator. nextTokenIs avoids opening a marker unless ARGS comes next. Once ARGS
     * and LPAREN are both consumed, the rule is pinned: it returns true even if the content or
     * RPAREN is missing, so primary_expr does not go on to try other designators over the same
     * tokens.
     */
    public static boolean args_call(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "args_call")) {
            return false;
        }
        if (!AspectJParserUtil.nextTokenIs(b, AspectJTypes.ARGS)) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b, l, 0, AspectJTypes.ARGS_CALL, null);
        // ARGS and LPAREN are consumed as one sequence; r is true only when both match, and that
        // result becomes the pin.
        boolean r = AspectJParserUtil.consumeTokens(b, 1, AspectJTypes.ARGS, AspectJTypes.LPAREN);
        boolean pinned = r;
        // report_error_ receives the content result. args_call_2 returns true unless its own guard
        // refuses, so r normally survives this step.
        r = r && AspectJParserUtil.report_error_(b, args_call_2(b, l + 1));
        // pinned is tested before r, so RPAREN is still consumed after a failed content step; r
        // comes last, so an earlier failure still leaves r false.
        r = pinned && AspectJParserUtil.consumeToken(b, AspectJTypes.RPAREN) && r;
        AspectJParserUtil.exit_section_(b, l, m, r, pinned, null);
        return r || pinned;
    }

    /**
     * Content is optional because args_content's result is discarded, so args with nothing between
     * the parentheses still succeeds here.
     */
    private static boolean args_call_2(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "args_call_2")) {
            return false;
        }
        args_content(b, l + 1);
        return true;
    }

    /**
     * A flat run of one or more args_token with no nesting. Parentheses are not among the accepted
     * tokens, so the run ends at the first RPAREN and leaves it for args_call. For args(String,
     * ..) it consumes ID, COMMA and DOTDOT, then stops in front of RPAREN.
     */
    static boolean args_content(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "args_content")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = args_token(b, l + 1);
        while (r) {
            int c = AspectJParserUtil.current_position_(b);
            if (!args_token(b, l + 1) || !AspectJParserUtil.empty_element_parsed_guard_(b, "args_content", c)) {
                break;
            }
        }
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    /**
     * Takes exactly one token per call: it tries a type name, then a primitive, then each
     * punctuation token in the order listed. Unlike type_token it has no BANG or AT, so either of
     * those ends an args run.
     */
    static boolean args_token(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "args_token")) {
            return false;
        }
        boolean r = type_name_segment(b, l + 1);
        if (!r) {
            r = primitive_type(b, l + 1);
        }
        if (!r) {
            r = AspectJParserUtil.consumeToken(b, AspectJTypes.STAR);
        }
        if (!r) {
            r = AspectJParserUtil.consumeToken(b, AspectJTypes.DOT);
        }
        if (!r) {
            r = AspectJParserUtil.consumeToken(b, AspectJTypes.DOTDOT);
        }
        if (!r) {
            r = AspectJParserUtil.consumeToken(b, AspectJTypes.PLUS);
        }
        if (!r) {
            r = AspectJParserUtil.consumeToken(b, AspectJTypes.LBRACKET);
        }
        if (!r) {
            r = AspectJParserUtil.consumeToken(b, AspectJTypes.RBRACKET);
        }
        if (!r) {
            r = AspectJParserUtil.consumeToken(b, AspectJTypes.COMMA);
        }
        if (!r) {
            r = AspectJParserUtil.consumeToken(b, AspectJTypes.ELLIPSIS);
        }
        return r;
    }

    public static boolean at_annotation_call(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "at_annotation_call")) {
            return false;
        }
        if (!AspectJParserUtil.nextTokenIs(b, AspectJTypes.AT_ANNOTATION)) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b, l, 0, AspectJTypes.AT_ANNOTATION_CALL, null);
        boolean r = AspectJParserUtil.consumeTokens(b, 1, AspectJTypes.AT_ANNOTATION, AspectJTypes.LPAREN);
        boolean pinned = r;
        r = r && AspectJParserUtil.report_error_(b, at_annotation_call_2(b, l + 1));
        r = pinned && AspectJParserUtil.consumeToken(b, AspectJTypes.RPAREN) && r;
        AspectJParserUtil.exit_section_(b, l, m, r, pinned, null);
        return r || pinned;
    }

    /**
     * type_pattern_content's result is ignored, so empty parentheses still reach the RPAREN step
     * in the caller.
     */
    private static boolean at_annotation_call_2(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "at_annotation_call_2")) {
            return false;
        }
        type_pattern_content(b, l + 1);
        return true;
    }

    public static boolean at_args_call(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "at_args_call")) {
            return false;
        }
        if (!AspectJParserUtil.nextTokenIs(b, AspectJTypes.AT_ARGS)) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b, l, 0, AspectJTypes.AT_ARGS_CALL, null);
        boolean r = AspectJParserUtil.consumeTokens(b, 1, AspectJTypes.AT_ARGS, AspectJTypes.LPAREN);
        boolean pinned = r;
        r = r && AspectJParserUtil.report_error_(b, at_args_call_2(b, l + 1));
        r = pinned && AspectJParserUtil.consumeToken(b, AspectJTypes.RPAREN) && r;
        AspectJParserUtil.exit_section_(b, l, m, r, pinned, null);
        return r || pinned;
    }

    private static boolean at_args_call_2(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "at_args_call_2")) {
            return false;
        }
        args_content(b, l + 1);
        return true;
    }

    public static boolean at_target_call(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "at_target_call")) {
            return false;
        }
        if (!AspectJParserUtil.nextTokenIs(b, AspectJTypes.AT_TARGET)) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b, l, 0, AspectJTypes.AT_TARGET_CALL, null);
        boolean r = AspectJParserUtil.consumeTokens(b, 1, AspectJTypes.AT_TARGET, AspectJTypes.LPAREN);
        boolean pinned = r;
        r = r && AspectJParserUtil.report_error_(b, at_target_call_2(b, l + 1));
        r = pinned && AspectJParserUtil.consumeToken(b, AspectJTypes.RPAREN) && r;
        AspectJParserUtil.exit_section_(b, l, m, r, pinned, null);
        return r || pinned;
    }

    private static boolean at_target_call_2(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "at_target_call_2")) {
            return false;
        }
        type_pattern_content(b, l + 1);
        return true;
    }

    public static boolean at_this_call(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "at_this_call")) {
            return false;
        }
        if (!AspectJParserUtil.nextTokenIs(b, AspectJTypes.AT_THIS)) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b, l, 0, AspectJTypes.AT_THIS_CALL, null);
        boolean r = AspectJParserUtil.consumeTokens(b, 1, AspectJTypes.AT_THIS, AspectJTypes.LPAREN);
        boolean pinned = r;
        r = r && AspectJParserUtil.report_error_(b, at_this_call_2(b, l + 1));
        r = pinned && AspectJParserUtil.consumeToken(b, AspectJTypes.RPAREN) && r;
        AspectJParserUtil.exit_section_(b, l, m, r, pinned, null);
        return r || pinned;
    }

    private static boolean at_this_call_2(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "at_this_call_2")) {
            return false;
        }
        type_pattern_content(b, l + 1);
        return true;
    }

    public static boolean at_within_call(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "at_within_call")) {
            return false;
        }
        if (!AspectJParserUtil.nextTokenIs(b, AspectJTypes.AT_WITHIN)) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b, l, 0, AspectJTypes.AT_WITHIN_CALL, null);
        boolean r = AspectJParserUtil.consumeTokens(b, 1, AspectJTypes.AT_WITHIN, AspectJTypes.LPAREN);
        boolean pinned = r;
        r = r && AspectJParserUtil.report_error_(b, at_within_call_2(b, l + 1));
        r = pinned && AspectJParserUtil.consumeToken(b, AspectJTypes.RPAREN) && r;
        AspectJParserUtil.exit_section_(b, l, m, r, pinned, null);
        return r || pinned;
    }

    private static boolean at_within_call_2(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "at_within_call_2")) {
            return false;
        }
        type_pattern_content(b, l + 1);
        return true;
    }

    /**
     * The bean designator: pinned after BEAN and LPAREN, with content limited to the single token
     * bean_content accepts.
     */
    public static boolean bean_call(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "bean_call")) {
            return false;
        }
        if (!AspectJParserUtil.nextTokenIs(b, AspectJTypes.BEAN)) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b, l, 0, AspectJTypes.BEAN_CALL, null);
        boolean r = AspectJParserUtil.consumeTokens(b, 1, AspectJTypes.BEAN, AspectJTypes.LPAREN);
        boolean pinned = r;
        r = r && AspectJParserUtil.report_error_(b, bean_call_2(b, l + 1));
        r = pinned && AspectJParserUtil.consumeToken(b, AspectJTypes.RPAREN) && r;
        AspectJParserUtil.exit_section_(b, l, m, r, pinned, null);
        return r || pinned;
    }

    private static boolean bean_call_2(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "bean_call_2")) {
            return false;
        }
        bean_content(b, l + 1);
        return true;
    }

    /**
     * Consumes exactly one token, ID or STAR; the prefilter rejects anything else before either
     * consume is tried. Whatever follows that one token is left for bean_call's RPAREN step.
     */
    static boolean bean_content(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "bean_content")) {
            return false;
        }
        if (!AspectJParserUtil.nextTokenIs(b, "", AspectJTypes.ID, AspectJTypes.STAR)) {
            return false;
        }
        boolean r = AspectJParserUtil.consumeToken(b, AspectJTypes.ID);
        if (!r) {
            r = AspectJParserUtil.consumeToken(b, AspectJTypes.STAR);
        }
        return r;
    }

    /**
     * Name pattern built from ID, DOT, DOTDOT and STAR tokens, split into two shapes by its first
     * token: a qualified name with an optional wildcard tail, or a STAR optionally followed by a
     * name that does not start with STAR. Worked example for the tokens com DOTDOT STAR Service:
     * fully_qualified_name takes com, rest_of_name_pattern takes DOTDOT and recurses here, and
     * this call starts with STAR and lets not_star_name_pattern take Service.
     */
    static boolean dotted_name_pattern(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "dotted_name_pattern")) {
            return false;
        }
        if (!AspectJParserUtil.nextTokenIs(b, "", AspectJTypes.ID, AspectJTypes.STAR)) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = dotted_name_pattern_0(b, l + 1);
        if (!r) {
            r = dotted_name_pattern_1(b, l + 1);
        }
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    /**
     * First shape: the qualified name must match, while the wildcard tail is optional.
     */
    private static boolean dotted_name_pattern_0(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "dotted_name_pattern_0")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = fully_qualified_name(b, l + 1);
        r = r && dotted_name_pattern_0_1(b, l + 1);
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    /**
     * rest_of_name_pattern's result is discarded, so a plain name like a.b is complete without any
     * tail.
     */
    private static boolean dotted_name_pattern_0_1(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "dotted_name_pattern_0_1")) {
            return false;
        }
        rest_of_name_pattern(b, l + 1);
        return true;
    }

    /**
     * Second shape: a leading STAR, after which only an ID or DOTDOT may continue the pattern, so
     * a second STAR cannot follow it directly.
     */
    private static boolean dotted_name_pattern_1(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "dotted_name_pattern_1")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = AspectJParserUtil.consumeToken(b, AspectJTypes.STAR);
        r = r && dotted_name_pattern_1_1(b, l + 1);
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    /**
     * Optional tail; if it fails, the lone STAR is the whole pattern.
     */
    private static boolean dotted_name_pattern_1_1(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "dotted_name_pattern_1_1")) {
            return false;
        }
        not_star_name_pattern(b, l + 1);
        return true;
    }

    /**
     * The execution designator wrapping a method_pattern, pinned after EXECUTION and LPAREN.
     * method_pattern reports success once it starts, and pinned is checked before r, so the RPAREN
     * step runs on whatever tokens method_pattern leaves behind.
     */
    public static boolean execution_call(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "execution_call")) {
            return false;
        }
        if (!AspectJParserUtil.nextTokenIs(b, AspectJTypes.EXECUTION)) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b, l, 0, AspectJTypes.EXECUTION_CALL, null);
        boolean r = AspectJParserUtil.consumeTokens(b, 1, AspectJTypes.EXECUTION, AspectJTypes.LPAREN);
        boolean pinned = r;
        r = r && AspectJParserUtil.report_error_(b, method_pattern(b, l + 1));
        r = pinned && AspectJParserUtil.consumeToken(b, AspectJTypes.RPAREN) && r;
        AspectJParserUtil.exit_section_(b, l, m, r, pinned, null);
        return r || pinned;
    }

    /**
     * Root rule: the input is parsed as a single pointcut_expression one level down.
     */
    static boolean file(PsiBuilder b, int l) {
        return pointcut_expression(b, l + 1);
    }

    /**
     * Parameter-list pattern with three alternatives tried in order: DOTDOT with optional trailing
     * types, a type followed by ELLIPSIS, and one type followed by further COMMA-separated
     * formals. The varargs form must come before the plain list. For String ELLIPSIS, the plain
     * form would succeed on String alone and return, leaving ELLIPSIS in front of method_pattern's
     * RPAREN.
     */
    public static boolean formals_pattern(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "formals_pattern")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b, l, 0, AspectJTypes.FORMALS_PATTERN, "<formals pattern>");
        boolean r = formals_pattern_0(b, l + 1);
        if (!r) {
            r = formals_pattern_1(b, l + 1);
        }
        if (!r) {
            r = formals_pattern_2(b, l + 1);
        }
        AspectJParserUtil.exit_section_(b, l, m, r, false, null);
        return r;
    }

    /**
     * Matches .. alone, or .. followed by COMMA and a type list, as in .., T1, T2.
     */
    private static boolean formals_pattern_0(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "formals_pattern_0")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = AspectJParserUtil.consumeToken(b, AspectJTypes.DOTDOT);
        r = r && formals_pattern_0_1(b, l + 1);
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    /**
     * Optional: when no COMMA follows DOTDOT, this still succeeds, which covers a lone (..).
     */
    private static boolean formals_pattern_0_1(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "formals_pattern_0_1")) {
            return false;
        }
        formals_pattern_0_1_0(b, l + 1);
        return true;
    }

    /**
     * A COMMA only counts together with a type list after it, so a trailing COMMA after DOTDOT
     * fails this group.
     */
    private static boolean formals_pattern_0_1_0(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "formals_pattern_0_1_0")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = AspectJParserUtil.consumeToken(b, AspectJTypes.COMMA);
        r = r && formals_pattern_after_dotdot(b, l + 1);
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    /**
     * Varargs form: the whole type_pattern must be followed by ELLIPSIS, or the alternative fails.
     */
    private static boolean formals_pattern_1(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "formals_pattern_1")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = type_pattern(b, l + 1);
        r = r && AspectJParserUtil.consumeToken(b, AspectJTypes.ELLIPSIS);
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    /**
     * List form: one possibly parenthesised type, then zero or more COMMA formals. The tail
     * recurses into formals_pattern, so a later DOTDOT is allowed: for String, .. the tail takes
     * COMMA and then the DOTDOT alternative.
     */
    private static boolean formals_pattern_2(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "formals_pattern_2")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = optional_parens_type_pattern(b, l + 1);
        r = r && formals_pattern_2_1(b, l + 1);
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    /**
     * Zero or more repetitions, so the method returns true whenever its guard passes; each pass is
     * checked for progress against the recorded position.
     */
    private static boolean formals_pattern_2_1(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "formals_pattern_2_1")) {
            return false;
        }
        while (true) {
            int c = AspectJParserUtil.current_position_(b);
            if (!formals_pattern_2_1_0(b, l + 1)) {
                break;
            } else if (!AspectJParserUtil.empty_element_parsed_guard_(b, "formals_pattern_2_1", c)) {
                break;
            }
        }
        return true;
    }

    /**
     * A COMMA is kept only together with the formals that follow it.
     */
    private static boolean formals_pattern_2_1_0(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "formals_pattern_2_1_0")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = AspectJParserUtil.consumeToken(b, AspectJTypes.COMMA);
        r = r && formals_pattern(b, l + 1);
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    /**
     * Types allowed after a DOTDOT. This rule recurses into itself rather than into
     * formals_pattern, so neither a second DOTDOT nor the ELLIPSIS form is reachable here. For
     * example, .., int, String matches, but in .., int, .. the second DOTDOT is not accepted.
     */
    static boolean formals_pattern_after_dotdot(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "formals_pattern_after_dotdot")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = optional_parens_type_pattern(b, l + 1);
        r = r && formals_pattern_after_dotdot_1(b, l + 1);
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    private static boolean formals_pattern_after_dotdot_1(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "formals_pattern_after_dotdot_1")) {
            return false;
        }
        while (true) {
            int c = AspectJParserUtil.current_position_(b);
            if (!formals_pattern_after_dotdot_1_0(b, l + 1)) {
                break;
            } else if (!AspectJParserUtil.empty_element_parsed_guard_(b, "formals_pattern_after_dotdot_1", c)) {
                break;
            }
        }
        return true;
    }

    private static boolean formals_pattern_after_dotdot_1_0(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "formals_pattern_after_dotdot_1_0")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = AspectJParserUtil.consumeToken(b, AspectJTypes.COMMA);
        r = r && formals_pattern_after_dotdot(b, l + 1);
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    /**
     * One ID segment followed by any number of DOT ID pairs, with each segment wrapped as a
     * TYPE_NAME_SEGMENT node by type_name_segment. For a.b.c it takes a, then the pairs .b and .c;
     * a DOT not followed by an ID fails that pair and ends the loop.
     */
    static boolean fully_qualified_name(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "fully_qualified_name")) {
            return false;
        }
        if (!AspectJParserUtil.nextTokenIs(b, AspectJTypes.ID)) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = type_name_segment(b, l + 1);
        r = r && fully_qualified_name_1(b, l + 1);
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    /**
     * Zero or more pairs, so a single identifier is already a full name.
     */
    private static boolean fully_qualified_name_1(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "fully_qualified_name_1")) {
            return false;
        }
        while (true) {
            int c = AspectJParserUtil.current_position_(b);
            if (!fully_qualified_name_1_0(b, l + 1)) {
                break;
            } else if (!AspectJParserUtil.empty_element_parsed_guard_(b, "fully_qualified_name_1", c)) {
                break;
            }
        }
        return true;
    }

    private static boolean fully_qualified_name_1_0(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "fully_qualified_name_1_0")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = AspectJParserUtil.consumeToken(b, AspectJTypes.DOT);
        r = r && type_name_segment(b, l + 1);
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    public static boolean method_fqn_pattern(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "method_fqn_pattern")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b, l, 0, AspectJTypes.METHOD_FQN_PATTERN, "<method fqn pattern>");
        boolean r = method_fqn_pattern_0(b, l + 1);
        r = r && method_fqn_pattern_1(b, l + 1);
        AspectJParserUtil.exit_section_(b, l, m, r, false, null);
        return r;
    }

    private static boolean method_fqn_pattern_0(PsiBuilder b, int l) {
        return true;
    }

    private static boolean method_fqn_pattern_1(PsiBuilder b, int l) {
        return true;
    }

    /**
     * One modifier keyword with an optional leading BANG, such as !static. The keyword is required
     * even when BANG is present.
     */
    static boolean method_modifier_item(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "method_modifier_item")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = method_modifier_item_0(b, l + 1);
        r = r && method_modifier_kw(b, l + 1);
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    private static boolean method_modifier_item_0(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "method_modifier_item_0")) {
            return false;
        }
        AspectJParserUtil.consumeToken(b, AspectJTypes.BANG);
        return true;
    }

    /**
     * Tries each keyword token in turn and consumes the first that matches; only these seven
     * keywords are accepted.
     */
    static boolean method_modifier_kw(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "method_modifier_kw")) {
            return false;
        }
        boolean r = AspectJParserUtil.consumeToken(b, AspectJTypes.PUBLIC);
        if (!r) {
            r = AspectJParserUtil.consumeToken(b, AspectJTypes.PRIVATE);
        }
        if (!r) {
            r = AspectJParserUtil.consumeToken(b, AspectJTypes.PROTECTED);
        }
        if (!r) {
            r = AspectJParserUtil.consumeToken(b, AspectJTypes.STATIC);
        }
        if (!r) {
            r = AspectJParserUtil.consumeToken(b, AspectJTypes.SYNCHRONIZED);
        }
        if (!r) {
            r = AspectJParserUtil.consumeToken(b, AspectJTypes.FINAL);
        }
        if (!r) {
            r = AspectJParserUtil.consumeToken(b, AspectJTypes.ABSTRACT);
        }
        return r;
    }

    /**
     * Wraps one or more modifier items in a METHOD_MODIFIERS_PATTERN node. With no modifier
     * present the rule fails, and method_pattern_1 ignores that result.
     */
    public static boolean method_modifiers_pattern(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "method_modifiers_pattern")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b, l, 0, AspectJTypes.METHOD_MODIFIERS_PATTERN, "<method modifiers pattern>");
        boolean r = method_modifier_item(b, l + 1);
        while (r) {
            int c = AspectJParserUtil.current_position_(b);
            if (!method_modifier_item(b, l + 1) || !AspectJParserUtil.empty_element_parsed_guard_(b, "method_modifiers_pattern", c)) {
                break;
            }
        }
        AspectJParserUtil.exit_section_(b, l, m, r, false, null);
        return r;
    }

    /**
     * Sequence: optional annotation pattern, optional modifiers, the type-and-name part via
     * AspectJParserUtil.parseMethodTypeAndName, LPAREN, optional formals, RPAREN, then optional
     * throws. method_pattern_0 returns true whenever its guard passes, so the rule is pinned from
     * its first step and reports true even when later pieces fail.
     */
    public static boolean method_pattern(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "method_pattern")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b, l, 0, AspectJTypes.METHOD_PATTERN, "<method pattern>");
        boolean r = method_pattern_0(b, l + 1);
        boolean pinned = r;
        r = r && AspectJParserUtil.report_error_(b, method_pattern_1(b, l + 1));
        // pinned is evaluated before r, so each remaining step still runs after an earlier one
        // failed. report_error_ receives each step's own result, while r only records whether
        // every step matched.
        r = pinned && AspectJParserUtil.report_error_(b, AspectJParserUtil.parseMethodTypeAndName(b, l + 1)) && r;
        r = pinned && AspectJParserUtil.report_error_(b, AspectJParserUtil.consumeToken(b, AspectJTypes.LPAREN)) && r;
        r = pinned && AspectJParserUtil.report_error_(b, method_pattern_4(b, l + 1)) && r;
        r = pinned && AspectJParserUtil.report_error_(b, AspectJParserUtil.consumeToken(b, AspectJTypes.RPAREN)) && r;
        // The throws step is not wrapped in report_error_, and its wrapper returns true whether or
        // not a THROWS clause follows.
        r = pinned && method_pattern_6(b, l + 1) && r;
        AspectJParserUtil.exit_section_(b, l, m, r, pinned, null);
        return r || pinned;
    }

    private static boolean method_pattern_0(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "method_pattern_0")) {
            return false;
        }
        annotation_pattern(b, l + 1);
        return true;
    }

    private static boolean method_pattern_1(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "method_pattern_1")) {
            return false;
        }
        method_modifiers_pattern(b, l + 1);
        return true;
    }

    private static boolean method_pattern_4(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "method_pattern_4")) {
            return false;
        }
        formals_pattern(b, l + 1);
        return true;
    }

    private static boolean method_pattern_6(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "method_pattern_6")) {
            return false;
        }
        throws_pattern(b, l + 1);
        return true;
    }

    public static boolean method_type_and_name(PsiBuilder b, int l) {
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        AspectJParserUtil.exit_section_(b, m, AspectJTypes.METHOD_TYPE_AND_NAME, true);
        return true;
    }

    /**
     * BANG followed by a primary_expr, pinned on the BANG. Once BANG is consumed the rule reports
     * true even with no operand, so primary_expr stops here instead of trying its other
     * alternatives. The operand is a primary_expr, so BANG covers only the next designator or
     * parenthesised group: for BANG a AND b, the negation holds a alone.
     */
    public static boolean not_expr(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "not_expr")) {
            return false;
        }
        if (!AspectJParserUtil.nextTokenIs(b, AspectJTypes.BANG)) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b, l, 0, AspectJTypes.NOT_EXPR, null);
        boolean r = AspectJParserUtil.consumeToken(b, AspectJTypes.BANG);
        boolean pinned = r;
        r = r && primary_expr(b, l + 1);
        AspectJParserUtil.exit_section_(b, l, m, r, pinned, null);
        return r || pinned;
    }

    /**
     * Name pattern whose first token must be ID or DOTDOT, never STAR; the prefilter rejects any
     * other start. It is used right after a STAR, so wildcards alternate with names or DOTDOT.
     */
    static boolean not_star_name_pattern(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "not_star_name_pattern")) {
            return false;
        }
        if (!AspectJParserUtil.nextTokenIs(b, "", AspectJTypes.DOTDOT, AspectJTypes.ID)) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = not_star_name_pattern_0(b, l + 1);
        if (!r) {
            r = not_star_name_pattern_1(b, l + 1);
        }
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    /**
     * Qualified name with an optional wildcard tail, the same shape as dotted_name_pattern's first
     * alternative.
     */
    private static boolean not_star_name_pattern_0(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "not_star_name_pattern_0")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = fully_qualified_name(b, l + 1);
        r = r && not_star_name_pattern_0_1(b, l + 1);
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    private static boolean not_star_name_pattern_0_1(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "not_star_name_pattern_0_1")) {
            return false;
        }
        rest_of_name_pattern(b, l + 1);
        return true;
    }

    /**
     * DOTDOT followed by a required dotted_name_pattern, so ..Service or ..* is accepted but a
     * DOTDOT with nothing after it fails.
     */
    private static boolean not_star_name_pattern_1(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "not_star_name_pattern_1")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = AspectJParserUtil.consumeToken(b, AspectJTypes.DOTDOT);
        r = r && dotted_name_pattern(b, l + 1);
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    /**
     * Accepts a type_pattern with or without one surrounding pair of parentheses. The
     * parenthesised form is tried first; if it fails, a bare type_pattern is tried.
     */
    static boolean optional_parens_type_pattern(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "optional_parens_type_pattern")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = optional_parens_type_pattern_0(b, l + 1);
        if (!r) {
            r = type_pattern(b, l + 1);
        }
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    private static boolean optional_parens_type_pattern_0(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "optional_parens_type_pattern_0")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = AspectJParserUtil.consumeToken(b, AspectJTypes.LPAREN);
        r = r && type_pattern(b, l + 1);
        r = r && AspectJParserUtil.consumeToken(b, AspectJTypes.RPAREN);
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    /**
     * Disjunction: an or_operand followed by at least one OR or_operand pair; or_expr_1 fails when
     * no OR follows. Worked example for execution(...) OR within(x): or_operand tries and_expr,
     * which parses the execution call but fails for lack of AND, so it falls back to primary_expr
     * for that call. or_expr_1 then takes OR and the within call.
     */
    public static boolean or_expr(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "or_expr")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b, l, 0, AspectJTypes.OR_EXPR, "<or expr>");
        boolean r = or_operand(b, l + 1);
        r = r && or_expr_1(b, l + 1);
        AspectJParserUtil.exit_section_(b, l, m, r, false, null);
        return r;
    }

    private static boolean or_expr_1(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "or_expr_1")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = or_expr_1_0(b, l + 1);
        while (r) {
            int c = AspectJParserUtil.current_position_(b);
            if (!or_expr_1_0(b, l + 1) || !AspectJParserUtil.empty_element_parsed_guard_(b, "or_expr_1", c)) {
                break;
            }
        }
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    private static boolean or_expr_1_0(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "or_expr_1_0")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = AspectJParserUtil.consumeToken(b, AspectJTypes.OR);
        r = r && or_operand(b, l + 1);
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    /**
     * An AND chain is tried before a bare primary_expr, so a AND b becomes one AND_EXPR operand of
     * the OR.
     */
    static boolean or_operand(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "or_operand")) {
            return false;
        }
        boolean r = and_expr(b, l + 1);
        if (!r) {
            r = primary_expr(b, l + 1);
        }
        return r;
    }

    /**
     * LPAREN, a full nested pointcut_expression, then RPAREN, with PAREN_EXPR given as the node
     * type at exit. Unlike the designator calls this rule is not pinned, so a missing RPAREN makes
     * it return false.
     */
    public static boolean paren_expr(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "paren_expr")) {
            return false;
        }
        if (!AspectJParserUtil.nextTokenIs(b, AspectJTypes.LPAREN)) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = AspectJParserUtil.consumeToken(b, AspectJTypes.LPAREN);
        r = r && pointcut_expression(b, l + 1);
        r = r && AspectJParserUtil.consumeToken(b, AspectJTypes.RPAREN);
        AspectJParserUtil.exit_section_(b, m, AspectJTypes.PAREN_EXPR, r);
        return r;
    }

    /**
     * Tries or_expr, then and_expr, then primary_expr. or_expr and and_expr each demand at least
     * one operator, so this order picks the widest structure that matches: a OR b becomes OR_EXPR,
     * a AND b becomes AND_EXPR, and a single designator is parsed by primary_expr alone, still
     * inside a POINTCUT_EXPRESSION node.
     */
    public static boolean pointcut_expression(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "pointcut_expression")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b, l, 0, AspectJTypes.POINTCUT_EXPRESSION, "<pointcut expression>");
        boolean r = or_expr(b, l + 1);
        if (!r) {
            r = and_expr(b, l + 1);
        }
        if (!r) {
            r = primary_expr(b, l + 1);
        }
        AspectJParserUtil.exit_section_(b, l, m, r, false, null);
        return r;
    }

    /**
     * Returns on the first alternative that succeeds. Each alternative checks its own leading
     * token with nextTokenIs (BANG, LPAREN, a designator keyword, or ID) before consuming
     * anything. reference_pointcut, the only one keyed on ID, is tried last.
     */
    static boolean primary_expr(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "primary_expr")) {
            return false;
        }
        boolean r = not_expr(b, l + 1);
        if (!r) {
            r = paren_expr(b, l + 1);
        }
        if (!r) {
            r = execution_call(b, l + 1);
        }
        if (!r) {
            r = within_call(b, l + 1);
        }
        if (!r) {
            r = this_call(b, l + 1);
        }
        if (!r) {
            r = target_call(b, l + 1);
        }
        if (!r) {
            r = args_call(b, l + 1);
        }
        if (!r) {
            r = bean_call(b, l + 1);
        }
        if (!r) {
            r = at_annotation_call(b, l + 1);
        }
        if (!r) {
            r = at_this_call(b, l + 1);
        }
        if (!r) {
            r = at_target_call(b, l + 1);
        }
        if (!r) {
            r = at_within_call(b, l + 1);
        }
        if (!r) {
            r = at_args_call(b, l + 1);
        }
        if (!r) {
            r = reference_pointcut(b, l + 1);
        }
        return r;
    }

    /**
     * Wraps one of nine primitive keyword tokens, VOID included, in a PRIMITIVE_TYPE node; exactly
     * one token is consumed on success.
     */
    public static boolean primitive_type(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "primitive_type")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b, l, 0, AspectJTypes.PRIMITIVE_TYPE, "<primitive type>");
        boolean r = AspectJParserUtil.consumeToken(b, AspectJTypes.VOID);
        if (!r) {
            r = AspectJParserUtil.consumeToken(b, AspectJTypes.BOOLEAN);
        }
        if (!r) {
            r = AspectJParserUtil.consumeToken(b, AspectJTypes.BYTE);
        }
        if (!r) {
            r = AspectJParserUtil.consumeToken(b, AspectJTypes.SHORT);
        }
        if (!r) {
            r = AspectJParserUtil.consumeToken(b, AspectJTypes.INT);
        }
        if (!r) {
            r = AspectJParserUtil.consumeToken(b, AspectJTypes.LONG);
        }
        if (!r) {
            r = AspectJParserUtil.consumeToken(b, AspectJTypes.CHAR);
        }
        if (!r) {
            r = AspectJParserUtil.consumeToken(b, AspectJTypes.FLOAT);
        }
        if (!r) {
            r = AspectJParserUtil.consumeToken(b, AspectJTypes.DOUBLE);
        }
        AspectJParserUtil.exit_section_(b, l, m, r, false, null);
        return r;
    }

    /**
     * Call to a named pointcut, such as Pointcuts.service(): an ID, any number of DOT ID segments,
     * then an empty LPAREN RPAREN pair. The rule is pinned on the first ID, so once an identifier
     * is consumed it reports true even if the parentheses are missing.
     */
    public static boolean reference_pointcut(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "reference_pointcut")) {
            return false;
        }
        if (!AspectJParserUtil.nextTokenIs(b, AspectJTypes.ID)) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b, l, 0, AspectJTypes.REFERENCE_POINTCUT, null);
        boolean r = type_name_segment(b, l + 1);
        boolean pinned = r;
        r = r && AspectJParserUtil.report_error_(b, reference_pointcut_1(b, l + 1));
        // The pair is consumed as one sequence. No argument rule sits between the two tokens, so
        // any token inside the parentheses leaves this step unmatched.
        r = pinned && AspectJParserUtil.report_error_(b, AspectJParserUtil.consumeTokens(b, -1, AspectJTypes.LPAREN, AspectJTypes.RPAREN)) && r;
        AspectJParserUtil.exit_section_(b, l, m, r, pinned, null);
        return r || pinned;
    }

    /**
     * Zero or more segments; the loop stops when a segment fails or makes no progress.
     */
    private static boolean reference_pointcut_1(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "reference_pointcut_1")) {
            return false;
        }
        while (true) {
            int c = AspectJParserUtil.current_position_(b);
            if (!reference_pointcut_segment(b, l + 1)) {
                break;
            } else if (!AspectJParserUtil.empty_element_parsed_guard_(b, "reference_pointcut_1", c)) {
                break;
            }
        }
        return true;
    }

    /**
     * Pinned on the DOT: a DOT without a following ID still returns true, so that DOT stays inside
     * this reference.
     */
    static boolean reference_pointcut_segment(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "reference_pointcut_segment")) {
            return false;
        }
        if (!AspectJParserUtil.nextTokenIs(b, AspectJTypes.DOT)) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b, l, 0);
        boolean r = AspectJParserUtil.consumeToken(b, AspectJTypes.DOT);
        boolean pinned = r;
        r = r && type_name_segment(b, l + 1);
        AspectJParserUtil.exit_section_(b, l, m, r, pinned, null);
        return r || pinned;
    }

    /**
     * Wildcard tail of a name, starting with DOTDOT or STAR. DOTDOT must be followed by another
     * dotted_name_pattern, while STAR may be followed by a name that starts with ID or DOTDOT. For
     * Foo STAR the tail is the single STAR; for com DOTDOT Bar it is DOTDOT then Bar.
     */
    static boolean rest_of_name_pattern(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "rest_of_name_pattern")) {
            return false;
        }
        if (!AspectJParserUtil.nextTokenIs(b, "", AspectJTypes.DOTDOT, AspectJTypes.STAR)) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = rest_of_name_pattern_0(b, l + 1);
        if (!r) {
            r = rest_of_name_pattern_1(b, l + 1);
        }
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    private static boolean rest_of_name_pattern_0(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "rest_of_name_pattern_0")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = AspectJParserUtil.consumeToken(b, AspectJTypes.DOTDOT);
        r = r && dotted_name_pattern(b, l + 1);
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    private static boolean rest_of_name_pattern_1(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "rest_of_name_pattern_1")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = AspectJParserUtil.consumeToken(b, AspectJTypes.STAR);
        r = r && rest_of_name_pattern_1_1(b, l + 1);
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    private static boolean rest_of_name_pattern_1_1(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "rest_of_name_pattern_1_1")) {
            return false;
        }
        // Optional: a STAR at the end of a name is a complete tail by itself.
        not_star_name_pattern(b, l + 1);
        return true;
    }

    public static boolean return_type_pattern(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "return_type_pattern")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b, l, 0, AspectJTypes.RETURN_TYPE_PATTERN, "<return type pattern>");
        boolean r = return_type_pattern_0(b, l + 1);
        r = r && return_type_pattern_1(b, l + 1);
        AspectJParserUtil.exit_section_(b, l, m, r, false, null);
        return r;
    }

    private static boolean return_type_pattern_0(PsiBuilder b, int l) {
        return true;
    }

    private static boolean return_type_pattern_1(PsiBuilder b, int l) {
        return true;
    }

    /**
     * Either a primitive with array brackets, such as int[][], or a name pattern with an optional
     * PLUS and brackets, such as List+[]. The primitive branch is tried first; the name branch can
     * only start with ID or STAR.
     */
    static boolean simple_type_pattern(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "simple_type_pattern")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = simple_type_pattern_0(b, l + 1);
        if (!r) {
            r = simple_type_pattern_1(b, l + 1);
        }
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    private static boolean simple_type_pattern_0(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "simple_type_pattern_0")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = primitive_type(b, l + 1);
        r = r && simple_type_pattern_0_1(b, l + 1);
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    private static boolean simple_type_pattern_0_1(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "simple_type_pattern_0_1")) {
            return false;
        }
        // Zero or more bracket pairs after the primitive; stops at the first position that is not
        // a complete pair.
        while (true) {
            int c = AspectJParserUtil.current_position_(b);
            if (!simple_type_pattern_0_1_0(b, l + 1)) {
                break;
            } else if (!AspectJParserUtil.empty_element_parsed_guard_(b, "simple_type_pattern_0_1", c)) {
                break;
            }
        }
        return true;
    }

    private static boolean simple_type_pattern_0_1_0(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "simple_type_pattern_0_1_0")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        // Brackets are consumed as an LBRACKET RBRACKET pair in one call, so an LBRACKET alone
        // does not count as an array dimension.
        boolean r = AspectJParserUtil.consumeTokens(b, 0, AspectJTypes.LBRACKET, AspectJTypes.RBRACKET);
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    private static boolean simple_type_pattern_1(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "simple_type_pattern_1")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = dotted_name_pattern(b, l + 1);
        // PLUS is optional and comes before any brackets, so List+[] matches but List[]+ leaves
        // the PLUS unconsumed.
        r = r && simple_type_pattern_1_1(b, l + 1);
        r = r && simple_type_pattern_1_2(b, l + 1);
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    private static boolean simple_type_pattern_1_1(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "simple_type_pattern_1_1")) {
            return false;
        }
        AspectJParserUtil.consumeToken(b, AspectJTypes.PLUS);
        return true;
    }

    private static boolean simple_type_pattern_1_2(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "simple_type_pattern_1_2")) {
            return false;
        }
        while (true) {
            int c = AspectJParserUtil.current_position_(b);
            if (!simple_type_pattern_1_2_0(b, l + 1)) {
                break;
            } else if (!AspectJParserUtil.empty_element_parsed_guard_(b, "simple_type_pattern_1_2", c)) {
                break;
            }
        }
        return true;
    }

    private static boolean simple_type_pattern_1_2_0(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "simple_type_pattern_1_2_0")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = AspectJParserUtil.consumeTokens(b, 0, AspectJTypes.LBRACKET, AspectJTypes.RBRACKET);
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    /**
     * The target designator: TARGET and LPAREN pin the rule, then an optional flat type-token run
     * and RPAREN follow.
     */
    public static boolean target_call(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "target_call")) {
            return false;
        }
        if (!AspectJParserUtil.nextTokenIs(b, AspectJTypes.TARGET)) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b, l, 0, AspectJTypes.TARGET_CALL, null);
        boolean r = AspectJParserUtil.consumeTokens(b, 1, AspectJTypes.TARGET, AspectJTypes.LPAREN);
        boolean pinned = r;
        r = r && AspectJParserUtil.report_error_(b, target_call_2(b, l + 1));
        r = pinned && AspectJParserUtil.consumeToken(b, AspectJTypes.RPAREN) && r;
        AspectJParserUtil.exit_section_(b, l, m, r, pinned, null);
        return r || pinned;
    }

    private static boolean target_call_2(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "target_call_2")) {
            return false;
        }
        type_pattern_content(b, l + 1);
        return true;
    }

    /**
     * The this designator, shaped like target_call and producing a THIS_CALL node.
     */
    public static boolean this_call(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "this_call")) {
            return false;
        }
        if (!AspectJParserUtil.nextTokenIs(b, AspectJTypes.THIS)) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b, l, 0, AspectJTypes.THIS_CALL, null);
        boolean r = AspectJParserUtil.consumeTokens(b, 1, AspectJTypes.THIS, AspectJTypes.LPAREN);
        boolean pinned = r;
        r = r && AspectJParserUtil.report_error_(b, this_call_2(b, l + 1));
        r = pinned && AspectJParserUtil.consumeToken(b, AspectJTypes.RPAREN) && r;
        AspectJParserUtil.exit_section_(b, l, m, r, pinned, null);
        return r || pinned;
    }

    private static boolean this_call_2(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "this_call_2")) {
            return false;
        }
        type_pattern_content(b, l + 1);
        return true;
    }

    /**
     * THROWS followed by a comma-separated list of qualified exception names, wrapped as a
     * THROWS_PATTERN node at exit. The list accepts no wildcard or negation tokens, so throws
     * IOException, a.b.Ex matches while throws followed by STAR fails the ID prefilter.
     */
    public static boolean throws_pattern(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "throws_pattern")) {
            return false;
        }
        if (!AspectJParserUtil.nextTokenIs(b, AspectJTypes.THROWS)) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = AspectJParserUtil.consumeToken(b, AspectJTypes.THROWS);
        r = r && throws_type_list(b, l + 1);
        AspectJParserUtil.exit_section_(b, m, AspectJTypes.THROWS_PATTERN, r);
        return r;
    }

    /**
     * The first name is an ID plus any DOT ID pairs, followed by zero or more COMMA names of the
     * same shape. For a.b.E1, E2 the first loop takes .b and the second takes the COMMA and E2.
     */
    static boolean throws_type_list(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "throws_type_list")) {
            return false;
        }
        if (!AspectJParserUtil.nextTokenIs(b, AspectJTypes.ID)) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = type_name_segment(b, l + 1);
        r = r && throws_type_list_1(b, l + 1);
        r = r && throws_type_list_2(b, l + 1);
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    private static boolean throws_type_list_1(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "throws_type_list_1")) {
            return false;
        }
        while (true) {
            int c = AspectJParserUtil.current_position_(b);
            if (!throws_type_list_1_0(b, l + 1)) {
                break;
            } else if (!AspectJParserUtil.empty_element_parsed_guard_(b, "throws_type_list_1", c)) {
                break;
            }
        }
        return true;
    }

    private static boolean throws_type_list_1_0(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "throws_type_list_1_0")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = AspectJParserUtil.consumeToken(b, AspectJTypes.DOT);
        r = r && type_name_segment(b, l + 1);
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    private static boolean throws_type_list_2(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "throws_type_list_2")) {
            return false;
        }
        while (true) {
            int c = AspectJParserUtil.current_position_(b);
            if (!throws_type_list_2_0(b, l + 1)) {
                break;
            } else if (!AspectJParserUtil.empty_element_parsed_guard_(b, "throws_type_list_2", c)) {
                break;
            }
        }
        return true;
    }

    /**
     * A COMMA counts only together with the ID after it, plus that name's own DOT pairs.
     */
    private static boolean throws_type_list_2_0(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "throws_type_list_2_0")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = AspectJParserUtil.consumeToken(b, AspectJTypes.COMMA);
        r = r && type_name_segment(b, l + 1);
        r = r && throws_type_list_2_0_2(b, l + 1);
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    private static boolean throws_type_list_2_0_2(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "throws_type_list_2_0_2")) {
            return false;
        }
        while (true) {
            int c = AspectJParserUtil.current_position_(b);
            if (!throws_type_list_2_0_2_0(b, l + 1)) {
                break;
            } else if (!AspectJParserUtil.empty_element_parsed_guard_(b, "throws_type_list_2_0_2", c)) {
                break;
            }
        }
        return true;
    }

    private static boolean throws_type_list_2_0_2_0(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "throws_type_list_2_0_2_0")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = AspectJParserUtil.consumeToken(b, AspectJTypes.DOT);
        r = r && type_name_segment(b, l + 1);
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    /**
     * A single ID wrapped in a TYPE_NAME_SEGMENT node; the nextTokenIs check returns false without
     * opening a marker when any other token is next.
     */
    public static boolean type_name_segment(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "type_name_segment")) {
            return false;
        }
        if (!AspectJParserUtil.nextTokenIs(b, AspectJTypes.ID)) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = AspectJParserUtil.consumeToken(b, AspectJTypes.ID);
        AspectJParserUtil.exit_section_(b, m, AspectJTypes.TYPE_NAME_SEGMENT, r);
        return r;
    }

    /**
     * One unary pattern followed by any number of AND or OR unary pairs. AND and OR share one flat
     * loop with no precedence between them, so A AND B OR C yields a single TYPE_PATTERN node
     * holding all three operands in sequence.
     */
    public static boolean type_pattern(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "type_pattern")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b, l, 1, AspectJTypes.TYPE_PATTERN, "<type pattern>");
        boolean r = type_pattern_unary(b, l + 1);
        r = r && type_pattern_1(b, l + 1);
        AspectJParserUtil.exit_section_(b, l, m, r, false, null);
        return r;
    }

    private static boolean type_pattern_1(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "type_pattern_1")) {
            return false;
        }
        // Zero or more operator pairs, so a single unary pattern is a complete type_pattern.
        while (true) {
            int c = AspectJParserUtil.current_position_(b);
            if (!type_pattern_1_0(b, l + 1)) {
                break;
            } else if (!AspectJParserUtil.empty_element_parsed_guard_(b, "type_pattern_1", c)) {
                break;
            }
        }
        return true;
    }

    private static boolean type_pattern_1_0(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "type_pattern_1_0")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = type_pattern_1_0_0(b, l + 1);
        r = r && type_pattern_unary(b, l + 1);
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    /**
     * Consumes one operator token, trying AND first and then OR.
     */
    private static boolean type_pattern_1_0_0(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "type_pattern_1_0_0")) {
            return false;
        }
        boolean r = AspectJParserUtil.consumeToken(b, AspectJTypes.AND);
        if (!r) {
            r = AspectJParserUtil.consumeToken(b, AspectJTypes.OR);
        }
        return r;
    }

    static boolean type_pattern_content(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "type_pattern_content")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = type_token(b, l + 1);
        while (r) {
            int c = AspectJParserUtil.current_position_(b);
            if (!type_token(b, l + 1) || !AspectJParserUtil.empty_element_parsed_guard_(b, "type_pattern_content", c)) {
                break;
            }
        }
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    /**
     * Four alternatives, tried in order: a simple type pattern; BANG applied to another unary
     * pattern, so a double BANG nests; a parenthesised type_pattern that may start with annotation
     * patterns; or a single TYPE_PATTERN_UNARY_3_0 token.
     */
    static boolean type_pattern_unary(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "type_pattern_unary")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = simple_type_pattern(b, l + 1);
        if (!r) {
            r = type_pattern_unary_1(b, l + 1);
        }
        if (!r) {
            r = type_pattern_unary_2(b, l + 1);
        }
        if (!r) {
            r = AspectJParserUtil.consumeToken(b, AspectJTypes.TYPE_PATTERN_UNARY_3_0);
        }
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    private static boolean type_pattern_unary_1(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "type_pattern_unary_1")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = AspectJParserUtil.consumeToken(b, AspectJTypes.BANG);
        r = r && type_pattern_unary(b, l + 1);
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    private static boolean type_pattern_unary_2(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "type_pattern_unary_2")) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b);
        boolean r = AspectJParserUtil.consumeToken(b, AspectJTypes.LPAREN);
        r = r && type_pattern_unary_2_1(b, l + 1);
        r = r && type_pattern(b, l + 1);
        r = r && AspectJParserUtil.consumeToken(b, AspectJTypes.RPAREN);
        AspectJParserUtil.exit_section_(b, m, null, r);
        return r;
    }

    private static boolean type_pattern_unary_2_1(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "type_pattern_unary_2_1")) {
            return false;
        }
        // Annotation patterns are optional here; their result is discarded so (Foo) also matches.
        annotation_pattern(b, l + 1);
        return true;
    }

    /**
     * Takes one token per call from the same candidates as args_token plus BANG and AT, so
     * negation and annotation marks may appear inside these designators.
     */
    static boolean type_token(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "type_token")) {
            return false;
        }
        boolean r = type_name_segment(b, l + 1);
        if (!r) {
            r = primitive_type(b, l + 1);
        }
        if (!r) {
            r = AspectJParserUtil.consumeToken(b, AspectJTypes.STAR);
        }
        if (!r) {
            r = AspectJParserUtil.consumeToken(b, AspectJTypes.DOT);
        }
        if (!r) {
            r = AspectJParserUtil.consumeToken(b, AspectJTypes.DOTDOT);
        }
        if (!r) {
            r = AspectJParserUtil.consumeToken(b, AspectJTypes.PLUS);
        }
        if (!r) {
            r = AspectJParserUtil.consumeToken(b, AspectJTypes.LBRACKET);
        }
        if (!r) {
            r = AspectJParserUtil.consumeToken(b, AspectJTypes.RBRACKET);
        }
        if (!r) {
            r = AspectJParserUtil.consumeToken(b, AspectJTypes.BANG);
        }
        if (!r) {
            r = AspectJParserUtil.consumeToken(b, AspectJTypes.AT);
        }
        if (!r) {
            r = AspectJParserUtil.consumeToken(b, AspectJTypes.ELLIPSIS);
        }
        if (!r) {
            r = AspectJParserUtil.consumeToken(b, AspectJTypes.COMMA);
        }
        return r;
    }

    /**
     * The within designator: pinned after WITHIN and LPAREN, then the flat type-token run and
     * RPAREN, producing a WITHIN_CALL node.
     */
    public static boolean within_call(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "within_call")) {
            return false;
        }
        if (!AspectJParserUtil.nextTokenIs(b, AspectJTypes.WITHIN)) {
            return false;
        }
        PsiBuilder.Marker m = AspectJParserUtil.enter_section_(b, l, 0, AspectJTypes.WITHIN_CALL, null);
        boolean r = AspectJParserUtil.consumeTokens(b, 1, AspectJTypes.WITHIN, AspectJTypes.LPAREN);
        boolean pinned = r;
        r = r && AspectJParserUtil.report_error_(b, within_call_2(b, l + 1));
        r = pinned && AspectJParserUtil.consumeToken(b, AspectJTypes.RPAREN) && r;
        AspectJParserUtil.exit_section_(b, l, m, r, pinned, null);
        return r || pinned;
    }

    private static boolean within_call_2(PsiBuilder b, int l) {
        if (!AspectJParserUtil.recursion_guard_(b, l, "within_call_2")) {
            return false;
        }
        type_pattern_content(b, l + 1);
        return true;
    }
}
