/*
 * Mutable holder for a rule URL, the rule file string and a lastTime value.
 */
package cc.caltevo.major.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * 线路规则文件的本地缓存
 */
@Getter
@Setter
public class LineRuleFileState {
    private String ruleUrl;
    private String ruleFile;
    private long lastTime;
}
