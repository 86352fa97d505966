/*
 * The outcome of a support-library operation: a code, whether it succeeded, a message (given as
 * text or as a string resource, resolved when read) and, on success, the data.
 */
package cn.m4399.support;

public class Result<T> {
    public static final Result OK = new Result<>(0, true, "");

    private final int code;
    private final boolean success;
    private final String message;
    private final int messageResId;
    private final T data;

    public Result(int code, boolean success, String message) {
        this(code, success, message, null);
    }

    public Result(int code, boolean success, int messageResId) {
        this.code = code;
        this.success = success;
        this.message = null;
        this.messageResId = messageResId;
        this.data = null;
    }

    public Result(int code, boolean success, String message, T data) {
        this.code = code;
        this.success = success;
        this.message = message;
        this.messageResId = 0;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return messageResId != 0 ? SupportSdk.getContext().getString(messageResId) : message;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Result{code=" + code + ", success=" + success + ", message=" + getMessage() + '}';
    }
}
