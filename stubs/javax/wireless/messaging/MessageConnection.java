/*
 * Stand-in for the phone's JSR-120 messaging API (javax.wireless.messaging), which no package
 * serves: only the members this application calls.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    Message receive() throws IOException;
}
