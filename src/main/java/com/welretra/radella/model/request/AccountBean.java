/*
 * Holds the fields sent to register an account: platform, push token, device id and a nested
 * Credential. Of the outer fields, only the credential can be read back; the other three have
 * setters only. Credential carries a field for each way of signing in, and this code does not fix
 * which of them must be filled.
 */
package com.welretra.radella.model.request;

/** An account to register, with the credential it signs in with. */
public class AccountBean {
    private String platform;
    private String gcmToken;
    private String facilityId;
    /**
     * Null until setCredential is called. getCredential returns that same object, so changes made
     * through it show in this account.
     */
    private Credential credential;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setGcmToken(String gcmToken) {
        this.gcmToken = gcmToken;
    }

    public void setFacilityId(String facilityId) {
        this.facilityId = facilityId;
    }

    public Credential getCredential() {
        return credential;
    }

    public void setCredential(Credential credential) {
        this.credential = credential;
    }

    /** How the account signs in: a phone number with an SMS code, a device id, or a kit token. */
    public static class Credential {
        private String credentialType;
        private String credentialId;
        /**
         * A plain string separate from credentialType and credentialId. The inner
         * setCredential(String) writes only this field, while the outer setCredential(Credential)
         * replaces the whole nested object.
         */
        private String credential;
        private String username;
        private String smsCode;
        private String deviceNumber;

        public String getCredentialType() {
            return credentialType;
        }

        public void setCredentialType(String credentialType) {
            this.credentialType = credentialType;
        }

        public String getCredentialId() {
            return credentialId;
        }

        public void setCredentialId(String credentialId) {
            this.credentialId = credentialId;
        }

        public void setCredential(String credential) {
            this.credential = credential;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getSmsCode() {
            return smsCode;
        }

        public void setSmsCode(String smsCode) {
            this.smsCode = smsCode;
        }

        public void setDeviceNumber(String deviceNumber) {
            this.deviceNumber = deviceNumber;
        }
    }
}
