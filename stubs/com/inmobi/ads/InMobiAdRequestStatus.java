// Stand-in for the InMobi Android SDK 7.x (not served here): the status a failed load reports.
package com.inmobi.ads;

public final class InMobiAdRequestStatus {
    private final String message;

    public InMobiAdRequestStatus(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
