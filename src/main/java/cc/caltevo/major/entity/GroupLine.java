/*
 * Mutable row model. The server fields describe the group, while the client-prefixed fields hold
 * the row's title flag, its expanded flag and the line it shows.
 */
package cc.caltevo.major.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * 线路分组；在线路列表中也作为一行：分组标题（clientParentZ）或其下的一条线路（clientLineZ）
 */
@Getter
@Setter
public class GroupLine {
    private int groupId;
    private String groupName;
    private String groupDesc;
    private String iconUrl;
    private boolean clientParentZ;
    private boolean clientExpandZ;
    private VpnLine clientLineZ;
}
