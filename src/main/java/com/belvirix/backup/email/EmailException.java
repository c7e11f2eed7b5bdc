/*
 * Checked exception that SendEmail throws for a null argument or a wrapped log-reading failure,
 * with the four standard Throwable constructors.
 */
package com.belvirix.backup.email;

public class EmailException extends Exception {
    private static final long serialVersionUID = -7550590059397721019L;

    public EmailException() {
        super();
    }

    public EmailException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public EmailException(String detailMessage) {
        super(detailMessage);
    }

    public EmailException(Throwable throwable) {
        super(throwable);
    }
}
