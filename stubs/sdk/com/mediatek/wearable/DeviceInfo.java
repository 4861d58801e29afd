// Stand-in for MediaTek's wearable SDK (com.mediatek.wearable, a device SDK not rebuilt): what the watch reports about itself.
package com.mediatek.wearable;

public class DeviceInfo {
    public static final int GPS = 1, GSM = 2, TEMPERATURE_SENSOR = 4, MAGNETIC_SENSOR = 8,
            HUMIDITY_SENSOR = 16, HR_SENSOR = 32, GYRO_SENSOR = 64, G_SENSOR = 128;

    private final String brand, model, version;
    private final int lcdWidth, lcdHeight, maxMemory, features;

    /** features: an OR of the flags above. */
    public DeviceInfo(String brand, String model, String version, int lcdWidth, int lcdHeight, int maxMemory, int features) {
        this.brand = brand;
        this.model = model;
        this.version = version;
        this.lcdWidth = lcdWidth;
        this.lcdHeight = lcdHeight;
        this.maxMemory = maxMemory;
        this.features = features;
    }

    public String getBrand() { return brand; }
    public String getModel() { return model; }
    public String getVersion() { return version; }
    public int getLcdWidth() { return lcdWidth; }
    public int getLcdHeight() { return lcdHeight; }
    public int getMaxMemory() { return maxMemory; }
    public boolean isSupportGPS() { return (features & GPS) != 0; }
    public boolean isSupportGSM() { return (features & GSM) != 0; }
    public boolean getTemperatureSensor() { return (features & TEMPERATURE_SENSOR) != 0; }
    public boolean getMagneticSensor() { return (features & MAGNETIC_SENSOR) != 0; }
    public boolean getHumiditySensor() { return (features & HUMIDITY_SENSOR) != 0; }
    public boolean getHRSensor() { return (features & HR_SENSOR) != 0; }
    public boolean getGyroSensor() { return (features & GYRO_SENSOR) != 0; }
    public boolean getGSensor() { return (features & G_SENSOR) != 0; }
}
