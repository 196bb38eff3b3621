/*
 * Checks the names b.a returns: two parts give "req.seq" plus a counter that rises by one per
 * call, a null first part drops the prefix, and a null second part gives "req.".
 */
package anetwork.channel.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class bTest {
    @Test
    public void namesCountUpAndLeaveOutNullParts() {
        String first = b.a("req", "seq");
        assertTrue(first.startsWith("req.seq"));
        int n = Integer.parseInt(first.substring("req.seq".length()));
        assertEquals("req.seq" + (n + 1), b.a("req", "seq"));
        assertEquals("seq" + (n + 2), b.a(null, "seq"));
        assertEquals("req.", b.a("req", null));
    }
}
