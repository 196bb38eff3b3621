/*
 * Checks that IneRuleParser turns INI-style text into an IneRule with a DNS Leaf. Comment lines
 * starting with "#" or ";", blank lines and CRLF endings are skipped, and null input gives null.
 */
package cc.caltevo.major.iniResolve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IneRuleParserTest {
    @Test
    public void sectionsAndTheDnsLeaf() {
        assertNull(IneRuleParser.parse(null));
        IneRule rule = IneRuleParser.parse("# comment\n[General]\nloglevel = info\n\n[DNS]\r\n; note\nDNS = 1.1.1.1\ntype = normaldns\nover-tcp = true\n[Rule]\nFINAL,PROXY\n");
        Leaf dns = rule.getLeaf(IneRule.DNS);
        assertEquals("1.1.1.1", dns.getDns());
        assertEquals("normaldns", dns.getDnsType());
        assertTrue(dns.isOverTcp());
        // When there is no "over-tcp" line, isOverTcp reads false.
        assertFalse(IneRuleParser.parse("[DNS]\ndns = 8.8.8.8").getLeaf(IneRule.DNS).isOverTcp());
        // Text without a [DNS] section yields no DNS leaf at all.
        assertNull(IneRuleParser.parse("[Rule]\nFINAL,PROXY").getLeaf(IneRule.DNS));
    }
}
