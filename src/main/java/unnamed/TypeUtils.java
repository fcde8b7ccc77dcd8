/*
 * Reflection helpers that reduce a Type to its raw Class and decide whether a class is a
 * primitive, String or boxed type.
 */
package unnamed;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class TypeUtils {

  /**
   * Unwraps parameterized types until a Class remains, so List<String> gives List; wildcards, type
   * variables and generic arrays give null.
   */
  public static Class getRawClass(Type type) {
    while (true) {
      if (type instanceof Class) {
        return (Class) type;
      } else if (type instanceof ParameterizedType) {
        type = ((ParameterizedType) type).getRawType();
      } else {
        return null;
      }
    }
  }

  /**
   * Includes void.class, since isPrimitive is true for it, and also Void; a null cls throws.
   */
  public static boolean isSimpleType(Class cls){
    if (cls.isPrimitive()) {
      return true;
    } else if (cls.equals(String.class)) {
      return true;
    } else if (cls.equals(Integer.class)) {
      return true;
    } else if (cls.equals(Long.class)) {
      return true;
    } else if (cls.equals(Double.class)) {
      return true;
    } else if (cls.equals(Float.class)) {
      return true;
    } else if (cls.equals(Boolean.class)) {
      return true;
    } else if (cls.equals(Short.class)) {
      return true;
    } else if (cls.equals(Character.class)) {
      return true;
    } else if (cls.equals(Byte.class)) {
      return true;
    } else {
      return cls.equals(Void.class);
    }
  }
}
