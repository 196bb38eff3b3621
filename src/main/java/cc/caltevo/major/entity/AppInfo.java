/*
 * Mutable holder for a package name, with Lombok getter and setter.
 */
package cc.caltevo.major.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * 已安装应用（分应用规则）
 */
@Getter
@Setter
public class AppInfo {
    private String packageName;
}
