/*
 * Defines the node kinds of the AspectJ pointcut syntax tree and builds the PSI object for each
 * parsed node. There are two groups of kinds: composite element types for grammar constructs such
 * as the designator calls and the &&, || and ! expressions, and leaf token types for keywords,
 * operators, punctuation and primitive type names. Interface fields are implicitly public static
 * final, so each kind is one shared instance that code can compare by reference.
 * Factory.createElement reads a node's kind and returns the matching Impl wrapper. Passing any
 * kind it does not list, including every token kind, ends in an AssertionError.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi;

import com.telsaria.ampsbb.aop.aspectj.lang.psi.impl.AspectJAndExprImpl;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.impl.AspectJAnnotationPatternImpl;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.impl.AspectJArgsCallImpl;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.impl.AspectJAtAnnotationCallImpl;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.impl.AspectJAtArgsCallImpl;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.impl.AspectJAtTargetCallImpl;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.impl.AspectJAtThisCallImpl;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.impl.AspectJAtWithinCallImpl;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.impl.AspectJBeanCallImpl;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.impl.AspectJExecutionCallImpl;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.impl.AspectJFormalsPatternImpl;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.impl.AspectJMethodFqnPatternImpl;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.impl.AspectJMethodModifiersPatternImpl;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.impl.AspectJMethodPatternImpl;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.impl.AspectJMethodTypeAndNameImpl;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.impl.AspectJNotExprImpl;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.impl.AspectJOrExprImpl;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.impl.AspectJParenExprImpl;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.impl.AspectJPointcutExpressionImpl;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.impl.AspectJPrimitiveTypeImpl;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.impl.AspectJReferencePointcutImpl;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.impl.AspectJReturnTypePatternImpl;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.impl.AspectJTargetCallImpl;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.impl.AspectJThisCallImpl;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.impl.AspectJThrowsPatternImpl;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.impl.AspectJTypeNameSegmentImpl;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.impl.AspectJTypePatternImpl;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.impl.AspectJWithinCallImpl;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

/**
 * Implementing this interface brings every constant into scope unqualified, which lets code write
 * AND_EXPR instead of AspectJTypes.AND_EXPR.
 */
public interface AspectJTypes {

  /**
   * Composite kinds: each of these 28 constants has exactly one branch in Factory.createElement
   * that wraps the node in its Impl class.
   */
  IElementType AND_EXPR = new AspectJElementType("AND_EXPR");
  IElementType ANNOTATION_PATTERN = new AspectJElementType("ANNOTATION_PATTERN");
  IElementType ARGS_CALL = new AspectJElementType("ARGS_CALL");
  IElementType AT_ANNOTATION_CALL = new AspectJElementType("AT_ANNOTATION_CALL");
  IElementType AT_ARGS_CALL = new AspectJElementType("AT_ARGS_CALL");
  IElementType AT_TARGET_CALL = new AspectJElementType("AT_TARGET_CALL");
  IElementType AT_THIS_CALL = new AspectJElementType("AT_THIS_CALL");
  IElementType AT_WITHIN_CALL = new AspectJElementType("AT_WITHIN_CALL");
  IElementType BEAN_CALL = new AspectJElementType("BEAN_CALL");
  IElementType EXECUTION_CALL = new AspectJElementType("EXECUTION_CALL");
  IElementType FORMALS_PATTERN = new AspectJElementType("FORMALS_PATTERN");
  IElementType METHOD_FQN_PATTERN = new AspectJElementType("METHOD_FQN_PATTERN");
  IElementType METHOD_MODIFIERS_PATTERN = new AspectJElementType("METHOD_MODIFIERS_PATTERN");
  IElementType METHOD_PATTERN = new AspectJElementType("METHOD_PATTERN");
  IElementType METHOD_TYPE_AND_NAME = new AspectJElementType("METHOD_TYPE_AND_NAME");
  IElementType NOT_EXPR = new AspectJElementType("NOT_EXPR");
  IElementType OR_EXPR = new AspectJElementType("OR_EXPR");
  IElementType PAREN_EXPR = new AspectJElementType("PAREN_EXPR");
  IElementType POINTCUT_EXPRESSION = new AspectJElementType("POINTCUT_EXPRESSION");
  IElementType PRIMITIVE_TYPE = new AspectJElementType("PRIMITIVE_TYPE");
  IElementType REFERENCE_POINTCUT = new AspectJElementType("REFERENCE_POINTCUT");
  IElementType RETURN_TYPE_PATTERN = new AspectJElementType("RETURN_TYPE_PATTERN");
  IElementType TARGET_CALL = new AspectJElementType("TARGET_CALL");
  IElementType THIS_CALL = new AspectJElementType("THIS_CALL");
  IElementType THROWS_PATTERN = new AspectJElementType("THROWS_PATTERN");
  IElementType TYPE_NAME_SEGMENT = new AspectJElementType("TYPE_NAME_SEGMENT");
  IElementType TYPE_PATTERN = new AspectJElementType("TYPE_PATTERN");
  /**
   * A new composite kind added to this list also needs a branch in Factory, or building a tree
   * that contains it fails at the final throw.
   */
  IElementType WITHIN_CALL = new AspectJElementType("WITHIN_CALL");

  /**
   * Leaf token kinds: each is built from the text it stands for, for example AND from "&&" and
   * DOTDOT from "..". ID is the exception, since it names a class of tokens rather than one fixed
   * spelling.
   */
  IElementType ABSTRACT = new AspectJTokenType("abstract");
  IElementType AND = new AspectJTokenType("&&");
  IElementType ARGS = new AspectJTokenType("args");
  IElementType AT = new AspectJTokenType("@");
  IElementType AT_ANNOTATION = new AspectJTokenType("@annotation");
  IElementType AT_ARGS = new AspectJTokenType("@args");
  IElementType AT_TARGET = new AspectJTokenType("@target");
  IElementType AT_THIS = new AspectJTokenType("@this");
  IElementType AT_WITHIN = new AspectJTokenType("@within");
  IElementType BANG = new AspectJTokenType("!");
  IElementType BEAN = new AspectJTokenType("bean");
  IElementType BOOLEAN = new AspectJTokenType("boolean");
  IElementType BYTE = new AspectJTokenType("byte");
  IElementType CHAR = new AspectJTokenType("char");
  IElementType COMMA = new AspectJTokenType(",");
  IElementType DOT = new AspectJTokenType(".");
  /**
   * DOT, DOTDOT and ELLIPSIS are three distinct kinds, so a check against one of them never
   * matches the other two.
   */
  IElementType DOTDOT = new AspectJTokenType("..");
  IElementType DOUBLE = new AspectJTokenType("double");
  IElementType ELLIPSIS = new AspectJTokenType("...");
  IElementType EXECUTION = new AspectJTokenType("execution");
  IElementType FINAL = new AspectJTokenType("final");
  IElementType FLOAT = new AspectJTokenType("float");
  /**
   * Identifiers share one kind, so the text of an ID token has to be read from the node itself and
   * not from its type.
   */
  IElementType ID = new AspectJTokenType("ID");
  IElementType INT = new AspectJTokenType("int");
  IElementType LBRACKET = new AspectJTokenType("[");
  IElementType LONG = new AspectJTokenType("long");
  IElementType LPAREN = new AspectJTokenType("(");
  IElementType NEW = new AspectJTokenType("new");
  IElementType OR = new AspectJTokenType("||");
  IElementType PLUS = new AspectJTokenType("+");
  IElementType PRIVATE = new AspectJTokenType("private");
  IElementType PROTECTED = new AspectJTokenType("protected");
  IElementType PUBLIC = new AspectJTokenType("public");
  IElementType RBRACKET = new AspectJTokenType("]");
  IElementType RPAREN = new AspectJTokenType(")");
  IElementType SHORT = new AspectJTokenType("short");
  IElementType STAR = new AspectJTokenType("*");
  IElementType STATIC = new AspectJTokenType("static");
  IElementType SYNCHRONIZED = new AspectJTokenType("synchronized");
  IElementType TARGET = new AspectJTokenType("target");
  IElementType THIS = new AspectJTokenType("this");
  IElementType THROWS = new AspectJTokenType("throws");
  IElementType TYPE_PATTERN_UNARY_3_0 = new AspectJTokenType("type_pattern_unary_3_0");
  IElementType VOID = new AspectJTokenType("void");
  IElementType WITHIN = new AspectJTokenType("within");


  /**
   * A class nested in an interface is implicitly public and static, so callers reach the method as
   * AspectJTypes.Factory.createElement without creating any instance.
   */
  class Factory {
    /**
     * Gets its result by testing the node's kind against each composite constant in turn and
     * constructing the Impl of the first match around the same node.
     */
    public static PsiElement createElement(ASTNode node) {
      // The kind is read once, and every test below compares it with == by identity. A separately
      // constructed type with the same name as a constant would therefore match nothing.
      IElementType type = node.getElementType();
      // The branches test distinct objects, so their order does not change the result; only the
      // number of tests made before a match differs.
      if (type == AND_EXPR) {
        return new AspectJAndExprImpl(node);
      }
      else if (type == ANNOTATION_PATTERN) {
        return new AspectJAnnotationPatternImpl(node);
      }
      else if (type == ARGS_CALL) {
        return new AspectJArgsCallImpl(node);
      }
      else if (type == AT_ANNOTATION_CALL) {
        return new AspectJAtAnnotationCallImpl(node);
      }
      else if (type == AT_ARGS_CALL) {
        return new AspectJAtArgsCallImpl(node);
      }
      else if (type == AT_TARGET_CALL) {
        return new AspectJAtTargetCallImpl(node);
      }
      else if (type == AT_THIS_CALL) {
        return new AspectJAtThisCallImpl(node);
      }
      else if (type == AT_WITHIN_CALL) {
        return new AspectJAtWithinCallImpl(node);
      }
      else if (type == BEAN_CALL) {
        return new AspectJBeanCallImpl(node);
      }
      else if (type == EXECUTION_CALL) {
        // For example, a node whose kind is EXECUTION_CALL fails the nine tests above this one and
        // comes back as an AspectJExecutionCallImpl.
        return new AspectJExecutionCallImpl(node);
      }
      else if (type == FORMALS_PATTERN) {
        return new AspectJFormalsPatternImpl(node);
      }
      else if (type == METHOD_FQN_PATTERN) {
        return new AspectJMethodFqnPatternImpl(node);
      }
      else if (type == METHOD_MODIFIERS_PATTERN) {
        return new AspectJMethodModifiersPatternImpl(node);
      }
      else if (type == METHOD_PATTERN) {
        return new AspectJMethodPatternImpl(node);
      }
      else if (type == METHOD_TYPE_AND_NAME) {
        return new AspectJMethodTypeAndNameImpl(node);
      }
      else if (type == NOT_EXPR) {
        return new AspectJNotExprImpl(node);
      }
      else if (type == OR_EXPR) {
        return new AspectJOrExprImpl(node);
      }
      else if (type == PAREN_EXPR) {
        return new AspectJParenExprImpl(node);
      }
      else if (type == POINTCUT_EXPRESSION) {
        return new AspectJPointcutExpressionImpl(node);
      }
      else if (type == PRIMITIVE_TYPE) {
        return new AspectJPrimitiveTypeImpl(node);
      }
      else if (type == REFERENCE_POINTCUT) {
        return new AspectJReferencePointcutImpl(node);
      }
      else if (type == RETURN_TYPE_PATTERN) {
        return new AspectJReturnTypePatternImpl(node);
      }
      else if (type == TARGET_CALL) {
        return new AspectJTargetCallImpl(node);
      }
      else if (type == THIS_CALL) {
        return new AspectJThisCallImpl(node);
      }
      else if (type == THROWS_PATTERN) {
        return new AspectJThrowsPatternImpl(node);
      }
      else if (type == TYPE_NAME_SEGMENT) {
        return new AspectJTypeNameSegmentImpl(node);
      }
      else if (type == TYPE_PATTERN) {
        return new AspectJTypePatternImpl(node);
      }
      else if (type == WITHIN_CALL) {
        // This is the last composite kind tested; a WITHIN_CALL node gets through all 27 earlier
        // comparisons before it matches here.
        return new AspectJWithinCallImpl(node);
      }
      // Reached for any kind not listed above. For example, a COMMA token node fails all 28 tests
      // and raises "Unknown element type: " followed by the kind's string form.
      throw new AssertionError("Unknown element type: " + type);
    }
  }
}
