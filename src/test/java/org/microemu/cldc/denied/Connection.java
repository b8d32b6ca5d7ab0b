package org.microemu.cldc.denied;

import org.microemu.microedition.io.ConnectionImplementation;

/** A phone that refuses the application the network: "denied://" connections throw. */
public class Connection implements ConnectionImplementation {
    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        throw new SecurityException(name);
    }
}
