package trimmer;

/**
 * Asks the trimmer's screen to close it.
 */
public interface OnK4LVideoListener {

    void closeTrimmer();
}
