/*
 * Formats prices to two decimals with half-up rounding, and extracts a number from display text.
 */
package cc.caltevo.major.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 价格：两位小数，四舍五入到分
 */
public class PriceFormatter {

    public static String formatPrice(double price) {
        // valueOf uses the double's shortest decimal string, so 2.675 rounds to 2.68 instead of
        // the 2.67 its binary value would give.
        return BigDecimal.valueOf(price).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 取文本中的数字部分（如 "$59.94" 为 59.94），无数字时为 0
     */
    public static double parsePrice(String text) {
        // Everything except digits and dots is removed; text with two dots, such as "1.2.3", fails
        // to parse and also returns 0.
        String number = text == null ? "" : text.replaceAll("[^0-9.]", "");
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
