/*
 * Holds the license certificate, the service URL and a flag that skips web settings updates in
 * enrollUser; MidaTor reads them at construction and enrollment.
 */
package com.midator;

/**
 * Configuration for the MidaTor constructor. Web settings updates are enabled unless
 * setDisableWebSettings(true) is called.
 */
public class MidaTorProperties {

    /**
     * A null URL reaches the authenticator as an empty string.
     */
    private String serviceUrl;

    private String licenseCertificate;
    private boolean disableWebSettings;

    public MidaTorProperties(){
        // Leaves both the certificate and the URL null.
        this(null);
    }

    public MidaTorProperties(String licenseCertificate, String serviceUrl){
        // disableWebSettings keeps its default of false.
        this.licenseCertificate = licenseCertificate;
        this.serviceUrl = serviceUrl;
    }

    public MidaTorProperties(String licenseCertificate){
        this(licenseCertificate,null);
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public String getLicenseCertificate() {
        return licenseCertificate;
    }

    public void setLicenseCertificate(String licenseCertificate) {
        this.licenseCertificate = licenseCertificate;
    }

    public boolean isDisableWebSettings() {
        return disableWebSettings;
    }

    public void setDisableWebSettings(boolean disableWebSettings) {
        this.disableWebSettings = disableWebSettings;
    }
}
