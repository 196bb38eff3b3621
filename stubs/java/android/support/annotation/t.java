// Stand-in: the support library's obfuscated annotation `t` (the lock that guards a field).
package android.support.annotation;

public @interface t {
    String a();
}
