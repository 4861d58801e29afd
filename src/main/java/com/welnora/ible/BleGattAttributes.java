/*
 * Maps a GATT service UUID string to a readable service name through LookupService, which compares
 * the upper-cased input against a fixed table of full 128-bit UUID constants and falls back to
 * Unknown Service.
 */
package com.welnora.ible;

import java.util.Locale;

/**
 * This class includes a small subset of standard GATT attributes.
 */
public class BleGattAttributes {
	//Standard Attribute
    // GATT Services
    public static final String BLE_UUID_ALERT_NOTIFICATION_SERVICE = "00001811-0000-1000-8000-00805F9B34FB";					// org.bluetooth.service.alert_notification 
    public static final String BLE_UUID_BATTERY_SERVICE = "0000180F-0000-1000-8000-00805F9B34FB";								// org.bluetooth.service.battery_service 
    public static final String BLE_UUID_BLOOD_PRESSURE_SERVICE = "00001810-0000-1000-8000-00805F9B34FB";						// org.bluetooth.service.blood_pressure 
    public static final String BLE_UUID_CURRENT_TIME_SERVICE = "00001805-0000-1000-8000-00805F9B34FB";							// org.bluetooth.service.current_time 
    public static final String BLE_UUID_CYCLING_SPEED_AND_CADENCE = "00001816-0000-1000-8000-00805F9B34FB";					// org.bluetooth.service.cycling_speed_and_cadence 
    public static final String BLE_UUID_DEVICE_INFORMATION_SERVICE = "0000180A-0000-1000-8000-00805F9B34FB";					// org.bluetooth.service.device_information 
    public static final String BLE_UUID_GLUCOSE_SERVICE = "00001808-0000-1000-8000-00805F9B34FB";								// org.bluetooth.service.glucose 
    public static final String BLE_UUID_HEALTH_THERMOMETER_SERVICE = "00001809-0000-1000-8000-00805F9B34FB";					// org.bluetooth.service.health_thermometer 
    public static final String BLE_UUID_HEART_RATE_SERVICE = "0000180D-0000-1000-8000-00805F9B34FB";							// org.bluetooth.service.heart_rate 
    public static final String BLE_UUID_HUMAN_INTERFACE_DEVICE_SERVICE = "00001812-0000-1000-8000-00805F9B34FB";				// org.bluetooth.service.human_interface_device 
    public static final String BLE_UUID_IMMEDIATE_ALERT_SERVICE = "00001802-0000-1000-8000-00805F9B34FB";						// org.bluetooth.service.immediate_alert 
    public static final String BLE_UUID_LINK_LOSS_SERVICE = "00001803-0000-1000-8000-00805F9B34FB";							// org.bluetooth.service.link_loss 
    public static final String BLE_UUID_NEXT_DST_CHANGE_SERVICE = "00001807-0000-1000-8000-00805F9B34FB";						// org.bluetooth.service.next_dst_change 
    public static final String BLE_UUID_PHONE_ALERT_STATUS_SERVICE = "0000180E-0000-1000-8000-00805F9B34FB";					// org.bluetooth.service.phone_alert_status 
    public static final String BLE_UUID_REFERENCE_TIME_UPDATE_SERVICE = "00001806-0000-1000-8000-00805F9B34FB";				// org.bluetooth.service.reference_time_update 
    public static final String BLE_UUID_RUNNING_SPEED_AND_CADENCE = "00001814-0000-1000-8000-00805F9B34FB";					// org.bluetooth.service.running_speed_and_cadence 
    public static final String BLE_UUID_SCAN_PARAMETERS_SERVICE = "00001813-0000-1000-8000-00805F9B34FB";						// org.bluetooth.service.scan_parameters 
    public static final String BLE_UUID_TX_POWER_SERVICE = "00001804-0000-1000-8000-00805F9B34FB";								// org.bluetooth.service.tx_power 
    /**
     * Unlike the constants above, this one has no attribute comment; LookupService still names it,
     * as CGM Service.
     */
    public static final String BLE_UUID_CGM_SERVICE = "0000181A-0000-1000-8000-00805F9B34FB";

    /**
     * Tests each constant in turn and returns the name of the first one the input starts with;
     * since every constant is a distinct 36-character string, at most one can match, so the order
     * of the tests does not change the result. A null uuid throws a NullPointerException at the
     * upper-casing, before any test.
     */
    public static String LookupService(String uuid) { 
        // Placeholder only; every branch below assigns a name, so the empty string is never
        // returned.
        String name = ""; 
        // The constants hold upper-case hex, so lower-case input such as
        // 0000180f-0000-1000-8000-00805f9b34fb must be upper-cased to match
        // BLE_UUID_BATTERY_SERVICE; Locale.US keeps the mapping independent of the device's
        // default locale.
        String myUuid = uuid.toUpperCase(Locale.US); 
         
        // indexOf(...) == 0 is a prefix test: the input must begin with the whole constant. A full
        // UUID, or one with text after it, matches; a short form such as 180F does not, since a
        // longer string cannot occur in a shorter one, and ends in Unknown Service.
        if (myUuid.indexOf(BLE_UUID_ALERT_NOTIFICATION_SERVICE) == 0) {
    		name = "Alert Notification Service";
    	}
        else if (myUuid.indexOf(BLE_UUID_BATTERY_SERVICE) == 0) {
    		// Example: 0000180F-0000-1000-8000-00805F9B34FB fails the first test, reaches this
    		// branch and returns Battery Service.
    		name = "Battery Service";
    	}
        else if (myUuid.indexOf(BLE_UUID_BLOOD_PRESSURE_SERVICE) == 0) {
    		name = "Blood Pressure Service";
    	}
        else if (myUuid.indexOf(BLE_UUID_CURRENT_TIME_SERVICE) == 0) {
    		name = "Current Time Service";
    	}
        else if (myUuid.indexOf(BLE_UUID_CYCLING_SPEED_AND_CADENCE) == 0) {
    		name = "Cycling Speed and Cadence";
    	}
        else if (myUuid.indexOf(BLE_UUID_DEVICE_INFORMATION_SERVICE) == 0) {
    		name = "Device Information Service";
    	}
        else if (myUuid.indexOf(BLE_UUID_GLUCOSE_SERVICE) == 0) {
    		name = "Glucose Service";
    	}
        else if (myUuid.indexOf(BLE_UUID_HEALTH_THERMOMETER_SERVICE) == 0) {
    		name = "Health Thermometer Service";
    	}
        else if (myUuid.indexOf(BLE_UUID_HEART_RATE_SERVICE) == 0) {
    		name = "Heart Rate Service";
    	}
        else if (myUuid.indexOf(BLE_UUID_HUMAN_INTERFACE_DEVICE_SERVICE) == 0) {
    		name = "Human Interface Device Service";
    	}
        else if (myUuid.indexOf(BLE_UUID_IMMEDIATE_ALERT_SERVICE) == 0) {
    		name = "Immediate Alert Service";
    	}
        else if (myUuid.indexOf(BLE_UUID_LINK_LOSS_SERVICE) == 0) {
    		name = "Link Loss Service";
    	}
        else if (myUuid.indexOf(BLE_UUID_NEXT_DST_CHANGE_SERVICE) == 0) {
    		name = "Next DST Change Service";
    	}
        else if (myUuid.indexOf(BLE_UUID_PHONE_ALERT_STATUS_SERVICE) == 0) {
    		name = "Phone Alert Status Service";
    	}
        else if (myUuid.indexOf(BLE_UUID_REFERENCE_TIME_UPDATE_SERVICE) == 0) {
    		name = "Reference Time Update Service";
    	}
        else if (myUuid.indexOf(BLE_UUID_RUNNING_SPEED_AND_CADENCE) == 0) {
    		name = "Running Speed and Cadence Service";
    	}
        else if (myUuid.indexOf(BLE_UUID_SCAN_PARAMETERS_SERVICE) == 0) {
    		name = "Scan Parameters Service";
    	}
        else if (myUuid.indexOf(BLE_UUID_TX_POWER_SERVICE) == 0) {
    		name = "TX Power Service";
    	}
        else if (myUuid.indexOf(BLE_UUID_CGM_SERVICE) == 0) {
    		name = "CGM Service";
    	}
        else {
        	// Reached for an empty string, a short-form UUID, or any UUID outside the table, such
        	// as a vendor service.
        	name = "Unknown Service";
        }

         return name; 
    } 
}
