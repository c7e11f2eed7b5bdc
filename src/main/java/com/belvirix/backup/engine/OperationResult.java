/*
 * Holds the outcome of one operation run: a status, the throwable behind a failure, and optionally
 * the image file info. The constructor leaves the image file info null until setImageFileInfo is
 * called.
 */
package com.belvirix.backup.engine;

import com.belvirix.backup.location.ImageFileInfo;

public class OperationResult {
    private Status status;
    private Throwable throwable;
    private ImageFileInfo ImageFileInfo;

    public enum Status {
        Success,
        Failed,
        Cancelled
    }

    public OperationResult(Status status, Throwable throwable) {
        this.status = status;
        this.throwable = throwable;
    }

    /**
     * True only for Success; Cancelled and Failed both count as unsuccessful.
     */
    public boolean isSuccessfull()
    {
        return status == Status.Success;
    }

    public void setException(Throwable exception)
    {
        throwable = exception;
    }

    public Throwable getException()
    {
        return throwable;
    }

    public Status getStatus() {
        return status;
    }

    public void setImageFileInfo(ImageFileInfo imageFileInfo) {
        this.ImageFileInfo = imageFileInfo;
    }

    public ImageFileInfo getImageFileInfo() {
        return ImageFileInfo;
    }

    @Override
    public String toString()
    {
        // Includes the throwable's own toString, or null when none was given.
        return "OperationResult{" +
                "status=" + status +
                ", throwable=" + throwable +
                ", ImageFileInfo=" + ImageFileInfo +
                '}';
    }
}
