/*
 * Button callbacks for the VIP purchase dialog: yearly, monthly, or open the VIP page.
 */
package cc.caltevo.major.callback;

/**
 * 购买VIP弹窗的按钮回调
 */
public interface DialogBuyVipListener {
    void buyYearVip();

    void buyMonthVip();

    void toVipPage();
}
