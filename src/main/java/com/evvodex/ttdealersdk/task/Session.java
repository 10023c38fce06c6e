/*
 * Holds the state gathered during one dealer flow: the chosen document type and service category,
 * the partner dealer code, the herogoValidateIccidReqBody string, the scanned ID document and the
 * attached USB device. It is a plain mutable bean with no validation, so every getter returns null
 * until its setter has run.
 */
package com.evvodex.ttdealersdk.task;

import android.hardware.usb.UsbDevice;

import com.evvodex.ttdealersdk.constant.ServiceCategory;
import com.evvodex.ttdealersdk.scan.DocumentType;
import com.evvodex.ttdealersdk.scan.model.IdDocument;

public class Session {
    private DocumentType documentType;
    private ServiceCategory serviceCategory;
    private String partnerDealerCode, herogoValidateIccidReqBody;
    private IdDocument scanResultItemEntity;
    private UsbDevice usbDevice;

    public DocumentType getDocumentType() { return documentType; }
    public void setDocumentType(DocumentType documentType) { this.documentType = documentType; }
    public ServiceCategory getServiceCategory() { return serviceCategory; }
    public void setServiceCategory(ServiceCategory serviceCategory) { this.serviceCategory = serviceCategory; }
    public String getPartnerDealerCode() { return partnerDealerCode; }
    /**
     * Unlike the other setters it returns this, so calls can be chained.
     */
    public Session setPartnerDealerCode(String partnerDealerCode) { this.partnerDealerCode = partnerDealerCode; return this; }
    public String getHerogoValidateIccidReqBody() { return herogoValidateIccidReqBody; }
    public void setHerogoValidateIccidReqBody(String herogoValidateIccidReqBody) { this.herogoValidateIccidReqBody = herogoValidateIccidReqBody; }
    public IdDocument getScanResultItemEntity() { return scanResultItemEntity; }
    public void setScanResultItemEntity(IdDocument scanResultItemEntity) { this.scanResultItemEntity = scanResultItemEntity; }
    public UsbDevice getUsbDevice() { return usbDevice; }
    public void setUsbDevice(UsbDevice usbDevice) { this.usbDevice = usbDevice; }
}
