/*
 * Unchecked exception whose three constructors pass the message and cause straight to
 * RuntimeException.
 */
package com.lorratra.supermarket.WebServices;

public class SVGParseException extends RuntimeException {
    public SVGParseException(String message) {
        super(message);
    }

    public SVGParseException(String message, Throwable cause) {
        super(message, cause);
    }

    public SVGParseException(Throwable cause) {
        super(cause);
    }
}
