package com.meizu.flyme.policy.sdk;

/**
 * A server answer whose code is not 200: the code and the server's message.
 */
public class FamilyGuardException extends Exception {
    public final int code;

    public FamilyGuardException(int code, String message) {
        super(message);
        this.code = code;
    }
}
