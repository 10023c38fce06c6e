/*
 * Records the outcome of submitting one stored task: SIM number, creation date, result code and
 * error description, set through chained setters that return this. Unlike the boolean flags in the
 * other responses, resultCode here is an int and reads 0 until set. createdDate can be set but has
 * no getter.
 */
package com.evvodex.ttdealersdk.entity.response;

public class OfflineTaskSubmissionEntity {
    private String simNo, createdDate;
    private int resultCode;
    private String errorDescription;

    public String getSimNo() { return simNo; }
    public OfflineTaskSubmissionEntity setSimNo(String simNo) { this.simNo = simNo; return this; }
    public OfflineTaskSubmissionEntity setCreatedDate(String createdDate) { this.createdDate = createdDate; return this; }
    public int getResultCode() { return resultCode; }
    public OfflineTaskSubmissionEntity setResultCode(int resultCode) { this.resultCode = resultCode; return this; }
    public String getErrorDescription() { return errorDescription; }
    public OfflineTaskSubmissionEntity setErrorDescription(String errorDescription) { this.errorDescription = errorDescription; return this; }
}
