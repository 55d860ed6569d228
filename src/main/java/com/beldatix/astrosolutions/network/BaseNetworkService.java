/*
 * Declares no fields or methods, so subclasses inherit only Object's behaviour.
 */
package com.beldatix.astrosolutions.network;

public class BaseNetworkService {
}
