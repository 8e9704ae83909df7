/*
 * Shared page links for previous and next menu navigation; an empty string means there is no link.
 */
package com.belbefen.video.recap;

public class AppConstants {
    public static String PREVIOUS = "";
    public static String NEXT = "";
}
