/*
 * Read-only pair of a language and a name; toString prints both.
 */
package cc.caltevo.major.entity;

import lombok.Getter;
import lombok.ToString;

/**
 * 线路的一种语言的名称
 */
@Getter
@ToString
public class VpnLineName {
    private String language;
    private String name;
}
