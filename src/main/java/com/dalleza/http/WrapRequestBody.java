/*
 * Declares an empty class with no fields or methods.
 */
package com.dalleza.http;

public class WrapRequestBody {
}
