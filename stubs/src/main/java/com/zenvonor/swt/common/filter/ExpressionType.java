// Stand-in for the outside library class com.zenvonor.swt.common.filter.ExpressionType (not available to this build).
package com.zenvonor.swt.common.filter;

/**
 * Kind of a query expression node. Identifier and Literal are leaves; an Operator node holds its
 * Operator as value and its operands as children; a Function node holds its name as value and its
 * arguments as children.
 */
public enum ExpressionType {
    Identifier,

    Literal,

    Operator,

    Function
}
