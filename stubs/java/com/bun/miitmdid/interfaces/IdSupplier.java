// Stand-in for the MSA OAID SDK (not served by any registry): what the device answers with.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
