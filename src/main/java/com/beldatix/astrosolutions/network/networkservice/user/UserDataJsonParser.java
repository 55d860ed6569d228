/*
 * Declares a class in the user networking package with no fields or methods.
 */
package com.beldatix.astrosolutions.network.networkservice.user;

public class UserDataJsonParser {


}
