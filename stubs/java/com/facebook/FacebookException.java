/*
 * Stand-in for the Facebook SDK's FacebookException (Facebook's sign-in and servers are an
 * outside service, not rebuilt here): the error a Facebook callback is given.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
