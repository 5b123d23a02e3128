/*
 * Serves the portal routes from stub-data.json, which StubServer reads once, so answers never
 * change while it runs. The permission routes return one string of single-quoted ids joined by
 * commas, such as 'd1','d2', while the lookup-by-ids routes take plain comma-separated ids. User
 * rows are deep-copied without their password, and department rows are returned as read.
 */
package com.callevex.citybg.datacenter.stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stand-in for the certification and portal server: routes of a client by the user's roles, and
 * users and departments from stub-data.json. A user sees the users and departments of its own
 * department and of every department below it. An unknown id gives an empty answer.
 */
@RestController
public class PortalServerStub {

    @GetMapping("/getRouters")
    public List<JsonNode> getRouters(@RequestParam String userId, @RequestParam String clientId) {
        JsonNode user = StubServer.user("userId", userId);
        JsonNode client = StubServer.DATA.get("clients").get(clientId);
        List<JsonNode> routes = new ArrayList<>();
        if (user == null || client == null) {
            return routes;
        }
        List<String> roleKeys = new ArrayList<>();
        user.get("roles").forEach(role -> roleKeys.add(role.get("roleKey").asText()));
        for (JsonNode route : client.get("routes")) {
            for (JsonNode role : route.get("roles")) {
                if (roleKeys.contains(role.asText())) {
                    routes.add(route);
                    break;
                }
            }
        }
        return routes;
    }

    @GetMapping("/portal/getUserPermissions")
    public String getUserPermissions(@RequestParam String userId) {
        List<String> depts = deptTree(userId);
        List<String> users = new ArrayList<>();
        for (JsonNode user : StubServer.DATA.get("users")) {
            if (depts.contains(user.get("deptId").asText())) {
                users.add(user.get("userId").asText());
            }
        }
        return quoted(users);
    }

    @GetMapping("/portal/getDepartmentPermissions")
    public String getDepartmentPermissions(@RequestParam String userId) {
        return quoted(deptTree(userId));
    }

    @GetMapping("/portal/getUsersByUserIds")
    public List<JsonNode> getUsersByUserIds(@RequestParam String userIds) {
        List<JsonNode> users = select("users", "userId", userIds);
        users.replaceAll(user -> ((ObjectNode) user.deepCopy()).without("password"));
        return users;
    }

    @GetMapping("/portal/getDeptsByDeptIds")
    public List<JsonNode> getDeptsByDeptIds(@RequestParam String deptIds) {
        return select("depts", "deptId", deptIds);
    }

    private static List<JsonNode> select(String table, String field, String ids) {
        List<String> wanted = Arrays.asList(ids.split(","));
        List<JsonNode> rows = new ArrayList<>();
        for (JsonNode row : StubServer.DATA.get(table)) {
            if (wanted.contains(row.get(field).asText())) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The user's department and all departments below it. */
    private static List<String> deptTree(String userId) {
        JsonNode user = StubServer.user("userId", userId);
        List<String> tree = new ArrayList<>();
        if (user != null) {
            tree.add(user.get("deptId").asText());
        }
        for (int i = 0; i < tree.size(); i++) {
            for (JsonNode dept : StubServer.DATA.get("depts")) {
                if (dept.get("parentId").asText().equals(tree.get(i))) {
                    tree.add(dept.get("deptId").asText());
                }
            }
        }
        return tree;
    }

    private static String quoted(List<String> ids) {
        return ids.stream().map(id -> "'" + id + "'").collect(Collectors.joining(","));
    }
}
