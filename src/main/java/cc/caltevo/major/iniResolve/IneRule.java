/*
 * Holds the parsed sections keyed by their exact bracketed name. IneRuleParser fills the
 * package-private map directly.
 */
package cc.caltevo.major.iniResolve;

import java.util.HashMap;
import java.util.Map;

/**
 * 解析后的规则文件：按段名取段
 */
public class IneRule {
    public static final String DNS = "DNS";

    final Map<String, Leaf> sections = new HashMap<>();

    /**
     * 没有该段时为 null
     */
    public Leaf getLeaf(String section) {
        return sections.get(section);
    }
}
