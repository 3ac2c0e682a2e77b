/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.nortaro.utils;

public final class EmptyHolder {
}
