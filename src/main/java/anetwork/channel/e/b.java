/*
 * Builds names shaped like prefix.suffixN, where N comes from one shared atomic counter masked to
 * stay non-negative. A null prefix drops its dot, and a null suffix drops itself and N without
 * advancing the counter.
 */
package anetwork.channel.e;

import java.util.concurrent.atomic.AtomicInteger;

public class b {
    private static AtomicInteger sequence = new AtomicInteger(0);

    public static String a(final String prefix, final String suffix) {
        StringBuilder nameBuilder = new StringBuilder(16);
        if (prefix != null) {
            nameBuilder.append(prefix).append('.');
        }
        if (suffix != null) {
            nameBuilder.append(suffix).append(sequence.incrementAndGet() & Integer.MAX_VALUE);
        }
        return nameBuilder.toString();
    }
}
