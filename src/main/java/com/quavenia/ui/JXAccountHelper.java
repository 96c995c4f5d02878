package com.quavenia.ui;

/**
 * The customer the service is configured for: JXInitActivity sets the customer id (cid) when it
 * signs a customer in, and clears it for a visitor. Kept in memory for this process.
 */
public class JXAccountHelper {
    private static String customerConfigCid;

    public static String getCustomerConfigCid() {
        return customerConfigCid;
    }

    public static void setCustomerConfigCid(String cid) {
        customerConfigCid = cid;
    }
}
