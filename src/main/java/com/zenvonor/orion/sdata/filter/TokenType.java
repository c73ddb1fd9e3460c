package com.zenvonor.orion.sdata.filter;

/**
 * Kinds of token: Identifier, Operator and Literal.
 */
enum TokenType {
    Identifier,

    Operator,

    Literal
}
