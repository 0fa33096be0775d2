// Stand-in for CloudRail's ParseException (com.cloudrail.si, the cloud-storage SDK; not served here):
// thrown by loadAsString for a saved sign-in it can't read.
package com.cloudrail.si.exceptions;

public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }
}
