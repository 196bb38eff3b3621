/*
 * Read-only holder of a category id, exposed through a Lombok getter.
 */
package cc.caltevo.major.entity;

import lombok.Getter;

@Getter
public class Category {
    private long categoryId;
}
