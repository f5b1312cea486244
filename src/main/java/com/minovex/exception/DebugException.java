/*
 * Unchecked exception that only carries a message.
 */
package com.minovex.exception;

public class DebugException extends RuntimeException {
    public DebugException(String message) {
        super(message);
    }
}
