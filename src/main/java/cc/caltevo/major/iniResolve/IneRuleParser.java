/*
 * Turns INI-style rule text into an IneRule in one pass. Each header opens a new section, which
 * receives the settings lines that follow it.
 */
package cc.caltevo.major.iniResolve;

/**
 * 规则文件（INI）解析：[段名] 开始一段，段内 key = value 为设置；空行与 # ; 开头的注释行跳过，
 * 其它行（如 [Rule] 中的 FINAL,PROXY）为规则，不作为设置
 */
public class IneRuleParser {

    /**
     * text 为 null 时返回 null
     */
    public static IneRule parse(String text) {
        if (text == null) {
            return null;
        }
        IneRule rule = new IneRule();
        Leaf leaf = null;
        // Splits on both Unix and Windows line endings.
        for (String raw : text.split("\r?\n")) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                leaf = new Leaf();
                // Section names keep their case, so [DNS] matches IneRule.DNS. A repeated name
                // replaces the earlier section.
                rule.sections.put(line.substring(1, line.length() - 1).trim(), leaf);
            } else if (leaf != null && line.contains("=")) {
                int eq = line.indexOf('=');
                // Only the first = splits the line, and keys are lowercased. For example,
                // "Over-TCP = a=b" stores over-tcp mapped to a=b.
                leaf.put(line.substring(0, eq).trim().toLowerCase(), line.substring(eq + 1).trim());
            }
        }
        return rule;
    }
}
