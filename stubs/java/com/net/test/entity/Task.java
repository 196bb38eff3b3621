// Replacement for the network-test SDK: a probe task as the server sends it (type: ping, trace,
// nslookup, download, web or video; target: a domain or URL; ISOCountryCode: where it runs, empty = anywhere).
package com.net.test.entity;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

@Getter
public class Task {
    private int id;
    private String type;
    private String target;
    private List<String> ISOCountryCode = new ArrayList<>();
}
