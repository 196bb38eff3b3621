package cc.caltevo.major.entity;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 网络请求结果：state 为 HTTP 码或 4097，strA 为响应内容或错误信息
 */
@Getter
@Setter
@ToString
public class RepMsg {
    private int state;
    private String strA;
    private long longA;
}
