package com.garvevo.mobilesdk.analytics.net;

/**
 * Utility wrapper for exceptions thrown by {@link HttpRequestResolver}.
 */
public class HttpRequestResolverException extends Exception {

    /* Serial UID for serialization */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs an {@link HttpRequestResolverException} without any detail message.
     */
    public HttpRequestResolverException() {
        super();
    }

    /**
     * Constructs an {@link HttpRequestResolverException} with a given error message and the exception which was thrown
     * during execution.
     *
     * @param message        The exception error message.
     * @param originalThrowable The original {@link Throwable} instance thrown during execution.
     */
    public HttpRequestResolverException(String message, Throwable originalThrowable) {
        // originalThrowable becomes the cause, so getCause() returns it.
        super(message, originalThrowable);
    }

    /**
     * Constructs an {@link HttpRequestResolverException} with a given error message.
     *
     * @param message The exception error message.
     */
    public HttpRequestResolverException(String message) {
        // This form is used for non-200 responses, which have no underlying throwable.
        super(message);
    }

    /**
     * Constructs an {@link HttpRequestResolverException} with a given original throwable.
     *
     * @param originalThrowable The original {@link Throwable} instance thrown during execution.
     */
    public HttpRequestResolverException(Throwable originalThrowable) {
        // With no message given, the message becomes the cause's toString(), as
        // Throwable(Throwable) does.
        super(originalThrowable);
    }
}
