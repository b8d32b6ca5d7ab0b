/*
 * Stand-in for the phone's JSR-179 location API (javax.microedition.location), which no
 * package serves: only the members this application calls.
 */
package javax.microedition.location;

/** What a provider must offer; the stand-in's one provider takes every criteria. */
public class Criteria {
}
