/*
 * Stand-in for the phone's JSR-120 messaging API (javax.wireless.messaging), which no package
 * serves: only the members this application calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    String getPayloadText();
}
