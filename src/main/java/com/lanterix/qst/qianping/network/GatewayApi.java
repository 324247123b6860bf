/*
 * Declares an empty network-layer interface that has no methods.
 */
package com.lanterix.qst.qianping.network;

public interface GatewayApi {

}
