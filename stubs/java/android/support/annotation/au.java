// Stand-in: the support library's obfuscated annotation `au`, a marker with no members.
package android.support.annotation;

public @interface au {
}
