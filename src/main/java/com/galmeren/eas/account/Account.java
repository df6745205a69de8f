package com.galmeren.eas.account;

/**
 * One Exchange ActiveSync account: the login and server settings, the protocol version, the
 * policy key and the security policy values that PolicyManager reads from a Provision answer.
 * The fields mirror the columns of the account table (DB_EAS_ACCOUNT + hash of the email).
 */
public class Account {

	private String email;
	private String userName;
	private String password;
	private String domain;
	private String serverName;
	private int ssl;
	private int ignoreSsl;
	private String protocolVersion;
	private String policy;
	private short accountType;
	private String pin;
	private String confirmPin;
	private String signature;
	private int contactNative;

	private int aeFrequencyType;
	private int aeFrequencyValue;
	private int minPassLength;
	private int passwordComplexity;
	private int deviceWipe;
	private int hasNewPolicy;
	private int devPassEnabled;
	private int devEncrypt;
	private int attachmentsEnabled;
	private long maxAttSize;
	private int allowSimplePass;
	private int rememberPin;
	private int devicePasswordExpiration;
	private int wipeState;

	/** The email address; it is also the key of the account in every table and map. */
	public String getEmail() {
		return email;
	}

	/** Same as {@link #getEmail()}: the account is identified by its email. */
	public String getId() {
		return email;
	}

	/** Same as {@link #getEmail()}: the account is identified by its email. */
	public String getAccountId() {
		return email;
	}

	public void setEmail(final String email) {
		this.email = email;
	}

	public String getUsername() {
		return userName;
	}

	public void setUsername(final String userName) {
		this.userName = userName;
	}

	/** The password as stored (encrypted in the table, plain while the setup screens edit it). */
	public String getPassword() {
		return password;
	}

	public void setPassword(final String password) {
		this.password = password;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(final String domain) {
		this.domain = domain;
	}

	/** Host name of the Exchange server. */
	public String getServerName() {
		return serverName;
	}

	public void setServerName(final String serverName) {
		this.serverName = serverName;
	}

	/** 1 when the server is reached over https. */
	public int getSsl() {
		return ssl;
	}

	public void setSsl(final int ssl) {
		this.ssl = ssl;
	}

	/** 1 when server certificates are not checked. */
	public int getIgnoreSsl() {
		return ignoreSsl;
	}

	public void setIgnoreSsl(final int ignoreSsl) {
		this.ignoreSsl = ignoreSsl;
	}

	/** The ActiveSync protocol version, "2.5", "12.0" or "12.1" (column SERVER_TYPE). */
	public String getProtocolVersion() {
		return protocolVersion;
	}

	public void setProtocolVersion(final String protocolVersion) {
		this.protocolVersion = protocolVersion;
	}

	/** Same as {@link #setProtocolVersion(String)}, named after the column SERVER_TYPE. */
	public void setServerType(final String serverType) {
		this.protocolVersion = serverType;
	}

	/** The policy key sent with every request; empty until the device is provisioned. */
	public String getPolicy() {
		return policy;
	}

	public void setPolicy(final String policy) {
		this.policy = policy;
	}

	/** Same as {@link #setPolicy(String)}. */
	public void setPolicyKey(final String policyKey) {
		this.policy = policyKey;
	}

	/** 13 Exchange, 14/16 Exchange variants, 15 Gmail, 17 Hotmail, 18 POP/IMAP. */
	public short getAccountType() {
		return accountType;
	}

	public void setAccountType(final short accountType) {
		this.accountType = accountType;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(final String pin) {
		this.pin = pin;
	}

	public String getConfirmPin() {
		return confirmPin;
	}

	public void setConfirmPin(final String confirmPin) {
		this.confirmPin = confirmPin;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(final String signature) {
		this.signature = signature;
	}

	/** 1 when the contacts are also copied to the phone's contacts. */
	public int getContactNative() {
		return contactNative;
	}

	public void setContactNative(final int contactNative) {
		this.contactNative = contactNative;
	}

	public int getAeFrequencyType() {
		return aeFrequencyType;
	}

	public void setAeFrequencyType(final int aeFrequencyType) {
		this.aeFrequencyType = aeFrequencyType;
	}

	/** Inactivity time before the device locks (stored as INACTIVE_TIME). */
	public int getAeFrequencyValue() {
		return aeFrequencyValue;
	}

	public void setAeFrequencyValue(final int aeFrequencyValue) {
		this.aeFrequencyValue = aeFrequencyValue;
	}

	public int getMinPassLength() {
		return minPassLength;
	}

	public void setMinPassLength(final int minPassLength) {
		this.minPassLength = minPassLength;
	}

	public int getPasswordComplexity() {
		return passwordComplexity;
	}

	public void setPasswordComplexity(final int passwordComplexity) {
		this.passwordComplexity = passwordComplexity;
	}

	/** Failed unlock attempts before the device is wiped. */
	public int getDeviceWipe() {
		return deviceWipe;
	}

	public void setDeviceWipe(final int deviceWipe) {
		this.deviceWipe = deviceWipe;
	}

	/** 1 when the last Provision changed the password rules. */
	public int getHasNewPolicy() {
		return hasNewPolicy;
	}

	public void setHasNewPolicy(final int hasNewPolicy) {
		this.hasNewPolicy = hasNewPolicy;
	}

	public int getDevPassEnabled() {
		return devPassEnabled;
	}

	public void setDevPassEnabled(final int devPassEnabled) {
		this.devPassEnabled = devPassEnabled;
	}

	public int getDevEncrypt() {
		return devEncrypt;
	}

	public void setDevEncrypt(final int devEncrypt) {
		this.devEncrypt = devEncrypt;
	}

	public int getAttachmentsEnabled() {
		return attachmentsEnabled;
	}

	public void setAttachmentsEnabled(final int attachmentsEnabled) {
		this.attachmentsEnabled = attachmentsEnabled;
	}

	/** Largest attachment size allowed by the policy, -1 for no limit. */
	public long getMaxAttSize() {
		return maxAttSize;
	}

	public void setMaxAttSize(final long maxAttSize) {
		this.maxAttSize = maxAttSize;
	}

	public int getAllowSimplePass() {
		return allowSimplePass;
	}

	public void setAllowSimplePass(final int allowSimplePass) {
		this.allowSimplePass = allowSimplePass;
	}

	/** How long an entered PIN is remembered: 0 always asks, 24 asks again on a new day. */
	public int getRememberPin() {
		return rememberPin;
	}

	public void setRememberPin(final int rememberPin) {
		this.rememberPin = rememberPin;
	}

	public int getDevicePasswordExpiration() {
		return devicePasswordExpiration;
	}

	public void setDevicePasswordExpiration(final int devicePasswordExpiration) {
		this.devicePasswordExpiration = devicePasswordExpiration;
	}

	public void setWipeState(final int wipeState) {
		this.wipeState = wipeState;
	}
}
