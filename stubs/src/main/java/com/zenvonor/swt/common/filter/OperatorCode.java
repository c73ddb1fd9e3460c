// Stand-in for the outside library class com.zenvonor.swt.common.filter.OperatorCode (not available to this build).
package com.zenvonor.swt.common.filter;

/**
 * Identity of an operator of the query language, independent of how it is written.
 */
public enum OperatorCode {
    Dot,

    Plus,

    Minus,

    Multiply,

    Divide,

    Modulo,

    Equals,

    NotEquals,

    GreaterThan,

    GreaterOrEqual,

    LessThan,

    LessOrEqual,

    Not,

    And,

    Or,

    In,

    Like,

    Between,

    OpenParen,

    CloseParen,

    Comma
}
