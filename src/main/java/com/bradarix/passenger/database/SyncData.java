/*
 * Simple holder for one SYNC row: a vehicle version and a content version, both stored as text
 * exactly as given with no checks.
 */
package com.bradarix.passenger.database;

public class SyncData {
	private String vehicleVersion, contentVersion;

	public SyncData() {

	}

	public SyncData(String vehicleVersion, String contentVersion) {
		setVehicleVersion(vehicleVersion);
		setContentVersion(contentVersion);
	}

	public String getVehicleVersion() {
		return vehicleVersion;
	}

	public void setVehicleVersion(String vehicleVersion) {
		this.vehicleVersion = vehicleVersion;
	}

	public String getContentVersion() {
		return contentVersion;
	}

	public void setContentVersion(String contentVersion) {
		this.contentVersion = contentVersion;
	}
}
