package com.obmerex.cte.base;

/**
 * The fields of one operation, read and set by its steps.
 */
public class CTEOperation extends KeyedCollection {
}
