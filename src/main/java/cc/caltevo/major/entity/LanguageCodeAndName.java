/*
 * Immutable pair; the generated constructor takes the name first and the code second.
 */
package cc.caltevo.major.entity;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class LanguageCodeAndName {
    private String name;
    private String code;
}
