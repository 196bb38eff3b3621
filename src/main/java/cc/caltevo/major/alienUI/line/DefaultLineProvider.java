/*
 * Supplies two built-in groups and two built-in lines, parsed from embedded JSON strings, for use
 * before lines are fetched. Each call parses its string again and wraps the array in a fixed-size
 * list.
 */
package cc.caltevo.major.alienUI.line;

import cc.caltevo.major.common.util.JsonUtils;
import cc.caltevo.major.entity.GroupLine;
import cc.caltevo.major.entity.VpnLine;

import java.util.Arrays;
import java.util.List;

/**
 * 内置线路：首次获取线路成功之前，国外用户使用的分组与线路
 */
class DefaultLineProvider {
    private static final String GROUPS = "[{\"groupId\":1,\"groupName\":\"United States\",\"groupDesc\":\"\",\"clientParentZ\":true},"
            + "{\"groupId\":2,\"groupName\":\"Japan\",\"groupDesc\":\"\",\"clientParentZ\":true}]";
    /**
     * Each line's groupId links it to a group in GROUPS: the first line belongs to group 1 and the
     * second to group 2. The main screen groups its rows by matching this id.
     */
    private static final String LINES = "[{\"os\":\"android\",\"abroad\":1,\"groupId\":1,\"mode\":0,\"auto\":1,\"nation\":\"us\","
            + "\"host\":\"us1.lines.example\",\"port\":443,\"defaultOrder\":1,"
            + "\"lineName\":[{\"language\":\"zh\",\"name\":\"美国 1\"},{\"language\":\"en\",\"name\":\"US 1\"}]},"
            + "{\"os\":\"android\",\"abroad\":1,\"groupId\":2,\"mode\":0,\"auto\":1,\"nation\":\"jp\","
            + "\"host\":\"jp1.lines.example\",\"port\":443,\"defaultOrder\":2,"
            + "\"lineName\":[{\"language\":\"zh\",\"name\":\"日本 1\"},{\"language\":\"en\",\"name\":\"Japan 1\"}]}]";

    List<GroupLine> getGroups() {
        // Arrays.asList returns a fixed-size view of the parsed array, so callers cannot add or
        // remove groups.
        return Arrays.asList(JsonUtils.fromJson2(GROUPS, GroupLine[].class));
    }

    List<VpnLine> getLines() {
        return Arrays.asList(JsonUtils.fromJson2(LINES, VpnLine[].class));
    }
}
