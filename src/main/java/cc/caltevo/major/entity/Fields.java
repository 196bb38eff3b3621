package cc.caltevo.major.entity;

import lombok.Getter;
import lombok.ToString;

/**
 * 响应中的 fields，各接口共用
 */
@Getter
@ToString
public class Fields {
    private boolean vip;
}
