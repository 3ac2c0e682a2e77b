/*
 * Holds two single-element arrays of attribute resource identifiers as constants.
 */
package app.remote;

public final class ResourceIds {
    public static final int[] attrIds = new int[] {
            2130968942,
    };
    public static final int[] altAttrIds = new int[] {
            2130969318,
    };
}
