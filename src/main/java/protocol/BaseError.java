/*
 * Holds an error as a code, subCode and message, with an opCode that can be attached afterwards
 * through a chained setter.
 */
package protocol;

public class BaseError {
    private final int code;
    private final int subCode;
    private final String message;
    private int opCode;

    public BaseError(int code, int subCode, String message) {
        this.code = code;
        this.subCode = subCode;
        this.message = message;
    }

    public BaseError(int code, String message) {
        // The two-argument form copies code into subCode.
        this(code, code, message);
    }

    public String getMessage() {
        return message;
    }

    public BaseError setOpCode(int opCode) {
        this.opCode = opCode;
        return this;
    }

    @Override
    public String toString() {
        return "BaseError{" +
                "code=" + code +
                ", subCode=" + subCode +
                ", opCode=" + opCode +
                ", message='" + message + '\'' +
                '}';
    }
}
