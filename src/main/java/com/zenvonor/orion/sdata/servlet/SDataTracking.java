/*
 * Declares an empty public class with no fields or methods.
 */
package com.zenvonor.orion.sdata.servlet;

public class SDataTracking
{
}
