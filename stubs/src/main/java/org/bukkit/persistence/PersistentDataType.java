/* Stand-in for Paper's PersistentDataType: the primitive types the plug-in stores and reads. */
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    Class<C> getComplexType();

    PersistentDataType<Byte, Byte> BYTE = new PrimitivePersistentDataType<>(Byte.class);
    PersistentDataType<Short, Short> SHORT = new PrimitivePersistentDataType<>(Short.class);
    PersistentDataType<Integer, Integer> INTEGER = new PrimitivePersistentDataType<>(Integer.class);
    PersistentDataType<Long, Long> LONG = new PrimitivePersistentDataType<>(Long.class);
    PersistentDataType<Float, Float> FLOAT = new PrimitivePersistentDataType<>(Float.class);
    PersistentDataType<Double, Double> DOUBLE = new PrimitivePersistentDataType<>(Double.class);
    PersistentDataType<String, String> STRING = new PrimitivePersistentDataType<>(String.class);

    /**
     * These types have no getPrimitiveType, toPrimitive or fromPrimitive, which Paper's
     * PersistentDataType declares.
     */
    record PrimitivePersistentDataType<T>(Class<T> getComplexType) implements PersistentDataType<T, T> {
    }
}
