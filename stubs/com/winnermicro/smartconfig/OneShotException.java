// Stand-in for WinnerMicro OneShot's OneShotException: a failed round, with an error id.
package com.winnermicro.smartconfig;

public class OneShotException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorId;

    public OneShotException(int errorId, String message, Throwable cause) {
        super(message, cause);
        this.errorId = errorId;
    }

    public int getErrorID() {
        return errorId;
    }
}
