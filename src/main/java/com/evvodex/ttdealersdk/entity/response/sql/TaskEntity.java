/*
 * One stored task: id, SIM number, username, an integer type, a JSON string and its insert date,
 * built with chained setters that return this. getJSON and setJSON only hand the string through;
 * nothing here parses or checks it.
 */
package com.evvodex.ttdealersdk.entity.response.sql;

public class TaskEntity {
    private long id;
    private String simNo, username;
    private int type;
    private String json, insertDate;

    public long getId() { return id; }
    public TaskEntity setId(long id) { this.id = id; return this; }
    public String getSimNo() { return simNo; }
    public TaskEntity setSimNo(String simNo) { this.simNo = simNo; return this; }
    public String getUsername() { return username; }
    public TaskEntity setUsername(String username) { this.username = username; return this; }
    public int getType() { return type; }
    public TaskEntity setType(int type) { this.type = type; return this; }
    public String getJSON() { return json; }
    public TaskEntity setJSON(String json) { this.json = json; return this; }
    public String getInsertDate() { return insertDate; }
    public TaskEntity setInsertDate(String insertDate) { this.insertDate = insertDate; return this; }
}
