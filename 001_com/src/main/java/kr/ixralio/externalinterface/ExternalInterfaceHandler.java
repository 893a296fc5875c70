/*
 * A single-method callback, so a lambda can act as a handler for a ticket, name and argument.
 */
package kr.ixralio.externalinterface;

@FunctionalInterface
public interface ExternalInterfaceHandler {
    void run(long invocationTicket, String name, String argument);
}
