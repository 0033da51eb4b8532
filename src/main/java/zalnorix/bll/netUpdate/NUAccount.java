package zalnorix.bll.netUpdate;

import java.util.Date;

/**
 * Implementation for Account class
 */
public class NUAccount {

	// static class variable
	private static NUAccount account;

	private String phone;
	private String email;
	private String realName;
	private String address1;
	private String address2;
	private String address3;
	private String username;
	private String programName;
	private Date programExpiration;

	/**
	 * Getter method for get NUAccount instance
	 * @return NUAccount
	 */
	public static NUAccount getAccount() {
		// Created on first call, and later calls return the same instance. A setter called
		// anywhere therefore changes the account every caller sees.
		if(account == null) {
			account = new NUAccount();
		}
		return account;
	}

	//Constructor
	private NUAccount() {
		// Every string starts as "" rather than null, so getters return "" until a setter runs.
		// Setters store whatever they are given, null included.
		phone = "";
		email = "";
		realName = "";
		address1 = "";
		address2 = "";
		address3 = "";
		username = "";
		programName = "";
		// Until programExpiration() is called, the expiration is the moment this account was first
		// created.
		programExpiration = new Date();
	}

	// getters
	/**
	 * Getter method 
	 * @return String
	 */
	public String getPhone() {
		return phone;
	}

	/**
	 * Getter method 
	 * @return String
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * Getter method 
	 * @return String
	 */
	public String getRealName() {
		return realName;
	}

	/**
	 * Getter method 
	 * @return String
	 */
	public String getAddress1() {
		return address1;
	}
	/**
	 * Getter method 
	 * @return String
	 */
	public String getAddress2() {
		return address2;
	}
	/**
	 * Getter method 
	 * @return String
	 */
	public String getAddress3() {
		return address3;
	}
	/**
	 * Getter method 
	 * @return String
	 */
	public String getUsername() {
		return username;
	}
	/**
	 * Getter method 
	 * @return String
	 */
	public String getProgramName() {
		return programName;
	}
	/**
	 * Getter method 
	 * @return Date
	 */
	public Date getProgramExpiration() {
		// This returns the stored Date object itself. Mutating it changes the account's
		// expiration.
		return programExpiration;
	}

	// setters
	/**
	 * Setter method
	 * @param phone - new value 
	 */
	public void phone(String phone) {
		// Setters are named after the field with no "set" prefix, matching the other classes in
		// this package.
		this.phone = phone;
	}
	/**
	 * Setter method
	 * @param email - new value  
	 */
	public void email(String email) {
		this.email = email;
	}
	/**
	 * Setter method
	 * @param realName - new value 
	 */
	public void realName(String realName) {
		this.realName = realName;
	}
	/**
	 * Setter method
	 * @param address1 - new value
	 */
	public void address1(String address1) {
		this.address1 = address1;
	}
	/**
	 * Setter method
	 * @param address2 - new value
	 */
	public void address2(String address2) {
		this.address2 = address2;
	}
	/**
	 * Setter method
	 * @param address3 - new value
	 */
	public void address3(String address3) {
		this.address3 = address3;
	}
	/**
	 * Setter method
	 * @param username - new value  
	 */
	public void username(String username) {
		this.username = username;
	}
	/**
	 * Setter method
	 * @param programName - new value 
	 */
	public void programName(String programName) {
		this.programName = programName;
	}
	/**
	 * Setter method
	 * @param programExpiration - new value 
	 */
	public void programExpiration(Date programExpiration) {
		this.programExpiration = programExpiration;
	}

}
