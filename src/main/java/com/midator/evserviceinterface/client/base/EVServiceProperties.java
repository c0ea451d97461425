package com.midator.evserviceinterface.client.base;

/**
 * Class to wrap properties necessary during service creation
 * such as licensing.
 */
public class EVServiceProperties
{
    /**
     * Null after the no-argument constructor until setLicenseCertificate is called, so the getter
     * can return null.
     */
    private String licenseCertificate;

    /**
     * Create a new properties object for the API service.
     */
    public EVServiceProperties()
    {}
    
    /**
     * Create a new properties object for the API service.
     *
     * @param licenseCertificate The license certificate as a string.
     */
    public EVServiceProperties(String licenseCertificate)
    {
        this.licenseCertificate = licenseCertificate;
    }

    /** The license certificate as a string. */
    public String getLicenseCertificate()
    {
        return licenseCertificate;
    }

    /**
     * Set the license certificate string.
     *
     * @param licenseCertificateParameter The licence certificate parameter.
     */
    public void setLicenseCertificate(String licenseCertificateParameter)
    {
        // Stored as given. No parsing or validation happens here.
        this.licenseCertificate = licenseCertificateParameter;
    }
}
