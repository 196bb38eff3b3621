/*
 * Declares an empty class with no fields or methods.
 */
package cc.caltevo.major.common.util;

public class PlaceholderUtil {
}
