/*
 * Declares an empty class with no fields or methods, so instances carry no data.
 */
package com.nortaro.models;

public class PlaceholderModel {
}
