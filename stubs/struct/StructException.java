// Stand-in for JavaStruct's checked error: a class or byte array that cannot be packed or unpacked.
package struct;

public class StructException extends Exception {

    public StructException(String message) {
        super(message);
    }

    public StructException(String message, Throwable cause) {
        super(message, cause);
    }
}
