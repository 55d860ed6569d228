/*
 * Declares an empty class: no fields or methods of its own.
 */
package com.beldatix.astrosolutions.network.model;

public class BaseResponse {
}
