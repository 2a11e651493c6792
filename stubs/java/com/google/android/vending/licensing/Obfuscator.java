package com.google.android.vending.licensing;

/**
 * Stand-in for the licensing library's Obfuscator, the type ServerManagedPolicy takes.
 */
public interface Obfuscator {
}
