package com.valvivia.gota;

/**
 * Marks the service implementation; its server type (0 gota, 1 iot, 2 gota with fewer device fields)
 * picks the server and the device fields sent.
 */
public interface IRockServiceType {
}
