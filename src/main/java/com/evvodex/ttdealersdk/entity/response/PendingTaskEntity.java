/*
 * Describes one task by id, insert date, SIM number and service type. The service type is a plain
 * string, not a ServiceCategory. Setters return this, so a row can be built in one chained
 * expression.
 */
package com.evvodex.ttdealersdk.entity.response;

public class PendingTaskEntity {
    private long id;
    private String insertDate, simNo, serviceType;

    public long getId() { return id; }
    public PendingTaskEntity setId(long id) { this.id = id; return this; }
    public String getInsertDate() { return insertDate; }
    public PendingTaskEntity setInsertDate(String insertDate) { this.insertDate = insertDate; return this; }
    public String getSimNo() { return simNo; }
    public PendingTaskEntity setSimNo(String simNo) { this.simNo = simNo; return this; }
    public String getServiceType() { return serviceType; }
    public PendingTaskEntity setServiceType(String serviceType) { this.serviceType = serviceType; return this; }
}
