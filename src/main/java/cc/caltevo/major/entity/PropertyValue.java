/*
 * Declares PropertyValue with no fields or methods of its own.
 */
package cc.caltevo.major.entity;

public class PropertyValue {
}
