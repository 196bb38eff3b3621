// Stand-in: the support library's obfuscated annotation `ag`, a marker with no members.
package android.support.annotation;

public @interface ag {
}
