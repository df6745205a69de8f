package com.galmeren.eas.cache;

/**
 * One contact of the DB_EAS_CONTACT_REFERENCE table. Phone slots are 1 fax, 2 home, 3 mobile,
 * 4 other, 5 work; address slots 1 home, 2 work, 3 other, each street, city, state, country and
 * postal code. Getters never return null.
 */
public final class Contact
{
	private String id = "";
	private String serverId = "";
	private String firstName = "";
	private String middleName = "";
	private String lastName = "";
	private String jobTitle = "";
	private String officeLocation = "";
	private String companyName = "";
	private String email1 = "";
	private String email2 = "";
	private String email3 = "";
	private String imAddress = "";
	private String webPage = "";
	private String notes = "";
	/** Account the contact was loaded from (UniversalContacts). */
	private String primaryEmail = "";
	private final String[] phones = { "", "", "", "", "" };
	private final String[] addresses = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
	private int status;
	private int type;

	private static String text(final String value)
	{
		return value == null ? "" : value;
	}

	public String getId() { return id; }

	/** Same value as getId: the local _id. */
	public String getClientId() { return id; }
	public void setId(final String id) { this.id = text(id); }

	public String getServerId() { return serverId; }

	/** Same value as getServerId: a contact without it exists only locally. */
	public String getName() { return serverId; }
	public void setServerId(final String serverId) { this.serverId = text(serverId); }

	public String getFirstName() { return firstName; }
	public void setFirstName(final String firstName) { this.firstName = text(firstName); }

	/** A name saved from a mail address goes to the first name. */
	public void setDisplayName(final String name) { setFirstName(name); }

	public String getMiddleName() { return middleName; }
	public void setMiddleName(final String middleName) { this.middleName = text(middleName); }

	public String getLastName() { return lastName; }
	public void setLastName(final String lastName) { this.lastName = text(lastName); }

	public String getJobTitle() { return jobTitle; }
	public void setJobTitle(final String jobTitle) { this.jobTitle = text(jobTitle); }

	public String getOfficeLocation() { return officeLocation; }
	public void setOfficeLocation(final String officeLocation) { this.officeLocation = text(officeLocation); }

	public String getCompanyName() { return companyName; }
	public String getCompany() { return companyName; }
	public String getAlternateName() { return companyName; }
	public void setCompanyName(final String companyName) { this.companyName = text(companyName); }
	public void setCompany(final String company) { setCompanyName(company); }

	public String getEmail1() { return email1; }
	public String getHomeEmail() { return email1; }
	public String getEmailAddress() { return email1; }
	public void setEmail1(final String email) { email1 = text(email); }

	/** A single mail address goes to the first e-mail slot. */
	public void setAddress(final String address) { setEmail1(address); }

	public String getEmail2() { return email2; }
	public String getEmailAddress2() { return email2; }
	public String getWorkEmail() { return email2; }
	public void setEmail2(final String email) { email2 = text(email); }

	public String getEmail3() { return email3; }
	public String getEmailAddress3() { return email3; }
	public String getOtherEmail() { return email3; }
	public void setEmail3(final String email) { email3 = text(email); }

	public String getImAddress() { return imAddress; }
	public void setImAddress(final String imAddress) { this.imAddress = text(imAddress); }
	public void setIm(final String im) { setImAddress(im); }

	public String getWebpage() { return webPage; }
	public String getWebsite() { return webPage; }
	public void setWebPage(final String webPage) { this.webPage = text(webPage); }
	public void setWebpage(final String webPage) { setWebPage(webPage); }
	public void setWebsite(final String webSite) { setWebPage(webSite); }

	public String getNotes() { return notes; }
	public void setNotes(final String notes) { this.notes = text(notes); }

	public String getPrimaryEmail() { return primaryEmail; }
	public String getEmail() { return primaryEmail; }
	public void setPrimaryEmail(final String primaryEmail) { this.primaryEmail = text(primaryEmail); }

	/** @return the five phones, index = slot - 1 (0 fax, 1 home, 2 mobile, 3 other, 4 work). */
	public String[] getPhones() { return phones; }
	public String[] getPhoneNumbers() { return phones; }

	/** @return the work phone (GAL entries). */
	public String getPhone() { return phones[4]; }

	/** @param slot 1 fax, 2 home, 3 mobile, 4 other, 5 work */
	public void setPhone(final int slot, final String number) { phones[slot - 1] = text(number); }
	public void setPhoneNumber(final int slot, final String number) { setPhone(slot, number); }

	/** @return 15 entries: home, work, other; each street, city, state, country, postal code. */
	public String[] getAddresses() { return addresses; }
	public String[] getAddressParts() { return addresses; }

	/** @param slot 1 home, 2 work, 3 other */
	public void setAddress(final int slot, final String street, final String city,
			final String state, final String country, final String postalCode)
	{
		int base = (slot - 1) * 5;
		addresses[base] = text(street);
		addresses[base + 1] = text(city);
		addresses[base + 2] = text(state);
		addresses[base + 3] = text(country);
		addresses[base + 4] = text(postalCode);
	}

	/** @return 2 when the contact waits for its delete on the server */
	public int getStatus() { return status; }
	public void setStatus(final int status) { this.status = status; }

	public void setType(final int type) { this.type = type; }
}
