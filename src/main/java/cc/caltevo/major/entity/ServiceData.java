/*
 * Read-only response envelope, except msg, which has a setter so callers can replace the text.
 */
package cc.caltevo.major.entity;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 服务器响应：{status, msg, fields}
 */
@Getter
@ToString
public class ServiceData {
    private int status;
    @Setter
    private String msg;
    private Fields fields;
}
