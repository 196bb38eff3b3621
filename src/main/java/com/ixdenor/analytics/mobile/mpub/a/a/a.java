/*
 * Static method a accepts any object, null included, and its body performs no work.
 */
package com.ixdenor.analytics.mobile.mpub.a.a;

import android.support.annotation.Nullable;

public final class a {
    public static void a(@Nullable Object value) {
    }
}
