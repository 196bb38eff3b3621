/*
 * Mutable region name holder; Serializable, so it can be put in an Intent or Bundle extra.
 */
package cc.caltevo.major.entity;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Region implements Serializable {
    private String regionName;
}
