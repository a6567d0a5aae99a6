/*
 * Outcome of a DrtMain operation: error flag, message and untyped payload.
 */
package com.dordarel;

public class DrtMainResult {
    public boolean hasError = false;
    public String errorMessage;
    public Object result;
}
