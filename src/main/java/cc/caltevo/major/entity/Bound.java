package cc.caltevo.major.entity;

/**
 * 已绑定的第三方账号
 */
public class Bound {
}
