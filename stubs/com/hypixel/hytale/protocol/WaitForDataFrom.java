/* Stand-in for the host's WaitForDataFrom: which side an interaction waits on for its data. */
package com.hypixel.hytale.protocol;

public enum WaitForDataFrom {
    None,
    Client,
    Server
}
