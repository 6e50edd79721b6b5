// Stand-in for the Facebook SDK 3.x Response (com.facebook). Part of a plain sign-in stand-in that
// never reaches a network; it carries nothing.
package com.facebook;

/**
 * The response that comes with a stand-in request's result; it holds nothing.
 */
public class Response {
}
