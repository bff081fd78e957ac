/*
 * Plain bean holding application-wide settings filled through setters: the application name,
 * whether broker mail is sent, a PDF logo URL and a no-reply address.
 */
package be.fenridex.spring.util;

/**
 * Application-wide settings bound from configuration.
 *
 */
public class PropertyMappings {

    public static final String APPLICATION_NAME_VCONNECT = "vconnect";
    public static final String APPLICATION_NAME_TANGO = "tango";

    // Compared against APPLICATION_NAME_VCONNECT and APPLICATION_NAME_TANGO
    private String applicationName;
    // Whether broker mail is sent
    private boolean sendBrokerMail;
    private String pdfS2PackLogoUrl;
    private String noReplyAddress;

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public boolean isSendBrokerMail() {
        return sendBrokerMail;
    }

    public void setSendBrokerMail(boolean sendBrokerMail) {
        this.sendBrokerMail = sendBrokerMail;
    }

    public boolean isApplicationNameVConnect() {
        // Calling equals on the constant keeps this null-safe, so an unset name gives false. The
        // match is case-sensitive, so "VConnect" also gives false.
        return (APPLICATION_NAME_VCONNECT.equals(applicationName));
    }

    public boolean isApplicationNameTango() {
        // Uses the same null-safe, case-sensitive test against "tango". Both checks are false for
        // any other name.
        return (APPLICATION_NAME_TANGO.equals(applicationName));
    }

    public String getPdfS2PackLogoUrl() {
        return pdfS2PackLogoUrl;
    }

    public void setPdfS2PackLogoUrl(String pdfS2PackLogoUrl) {
        this.pdfS2PackLogoUrl = pdfS2PackLogoUrl;
    }

    public String getNoReplyAddress() {
        return noReplyAddress;
    }

    public void setNoReplyAddress(String noReplyAddress) {
        this.noReplyAddress = noReplyAddress;
    }


}
