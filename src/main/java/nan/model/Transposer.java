package nan.model;

/**
 * Interface for class that are able to transpose the values of another object of the same
 * type as a kind of "copy constructor".
 */
public interface Transposer {
    /**
     * Transposes the values from <code>o</code> to the current instance.
     * @param o the object to transpose.
     */
    void transpose(Object o);
}
