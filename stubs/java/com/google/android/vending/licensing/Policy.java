package com.google.android.vending.licensing;

/**
 * Stand-in for the licensing library's Policy (the library is not served by Maven Central).
 * A policy turns a server response into an allow/deny decision.
 */
public interface Policy {

    /** The server said the user holds a licence. */
    public static final int LICENSED = 0x0100;

    /** The server said the user holds no licence. */
    public static final int NOT_LICENSED = 0x0231;

    /** The server could not be asked; try again later. */
    public static final int RETRY = 0x0123;

    void processServerResponse(int response);

    boolean allowAccess();
}
