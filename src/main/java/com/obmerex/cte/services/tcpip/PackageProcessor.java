package com.obmerex.cte.services.tcpip;

/**
 * A host's request handler; it can be given to a ListenThread as it is.
 */
public interface PackageProcessor extends ServerPackageProcessor {
}
