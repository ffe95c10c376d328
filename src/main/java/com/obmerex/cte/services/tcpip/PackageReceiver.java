package com.obmerex.cte.services.tcpip;

/**
 * Receives packages in place of a ServerPackageProcessor; ListenThread prefers it when both are
 * set.
 */
public interface PackageReceiver extends ServerPackageProcessor {
}
