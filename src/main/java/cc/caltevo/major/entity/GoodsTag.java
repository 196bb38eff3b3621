/*
 * Read-only holder of a tag's title image URL.
 */
package cc.caltevo.major.entity;

import lombok.Getter;

@Getter
public class GoodsTag {
    private String titleImageUrl;
}
