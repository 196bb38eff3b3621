/*
 * Spec record. convertPropIdArr parses the comma-separated propIds into a list of longs, which
 * callers read through the getter.
 */
package cc.caltevo.major.entity;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * 商品规格：propIds 为以逗号分隔的属性值 ID
 */
@Getter
public class Sku {
    private String propIds;
    private String discountPrice;
    /**
     * Marked transient, so serialization leaves it out. It holds parsed ids only after
     * convertPropIdArr has run.
     */
    private transient List<Long> clientPropIdsZ = new ArrayList<>();

    public void convertPropIdArr() {
        clientPropIdsZ = new ArrayList<>();
        if (propIds != null) {
            // Blank parts are skipped, so "3, 7," gives [3, 7]. A non-numeric part throws
            // NumberFormatException.
            for (String id : propIds.split(",")) {
                if (!id.trim().isEmpty()) {
                    clientPropIdsZ.add(Long.parseLong(id.trim()));
                }
            }
        }
    }
}
