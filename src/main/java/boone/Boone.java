package boone;

/**
 * Creates the library's objects by class name, as stored objects are read
 * back.
 */
public class Boone {

    /**
     * Returns a new object of the named class, made by its no-argument
     * constructor.
     *
     * @param className the binary name of the class, such as
     * {@code boone.map.Function$Sigmoid}.
     *
     * @return the new object.
     *
     * @throws IllegalArgumentException if the class can't be found or made.
     */
    public static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't create " + className, e);
        }
    }

}
