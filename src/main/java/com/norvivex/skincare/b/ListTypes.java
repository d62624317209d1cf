/*
 * Enumerates the kinds of post lists; favorites is the only kind.
 */
package com.norvivex.skincare.b;

public class ListTypes {
    public enum ListType {
        FAVORITES
    }
}
