/*
 * Mutable bean for one recent address: id, name, subContent and address, each with a plain getter
 * and setter. Unset fields read as 0 or null.
 */
package com.bradarix.passenger.database;

/**
 * One row of the RECENT_ADDRESS table.
 */
public class RecentAddress {
	private int id;
	private String name, subContent, address;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSubContent() {
		return subContent;
	}

	public void setSubContent(String subContent) {
		this.subContent = subContent;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
