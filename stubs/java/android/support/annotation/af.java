// Stand-in: the support library's obfuscated annotation `af`, a marker with no members.
package android.support.annotation;

public @interface af {
}
