package org.galteza.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Utility class to enable methods to be defined by a string, much like
 * the way methods are defined for Beans.<p>
 *
 * Not overly efficient as a technique, but handy in cases where the method
 * to call is obscure.
 */
public class MethodString {

  /**
   * Return a constructor value given a string representation of a constructor.
   * <p>
   * The "new" is optional, as is the () if zero-argument.
   * </p>
   */
  public static Object parseConstructor(String constructor) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
    return parseConstructor(constructor, (Class[])null);
  }
  
  /**
   * Return a constructor value given a string representation of a constructor.
   * <p>
   * The "new" is optional, as is the () if zero-argument.
   * </p>
   * <p>
   * Arguments are separated by commas. String arguments may be enclosed in
   * single or double quotes, character arguments in single quotes.
   * To force the string "null" (without quotes) to be passed as an argument,
   * enclose it in single or double quotes.
   * </p>
   */
  public static Object parseConstructor(String constructor, Class types[]) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
    if (constructor.startsWith("new ")) {
      constructor = constructor.substring(4);
    }
    int startargs = constructor.indexOf('(');
    String argsstring;
    Class cls;

    try {
      // Parentheses count only when the string ends with ')'. "java.lang.Integer(5)" gives class
      // java.lang.Integer and arguments "5", while a bare class name asks for the zero-argument
      // constructor.
      if (startargs >= 0 && constructor.charAt(constructor.length() - 1) == ')') {
        cls = Class.forName(constructor.substring(0, startargs));
        argsstring = constructor.substring(startargs + 1, constructor.length() - 1);
      } else {
        cls = Class.forName(constructor);
        argsstring = "";
      }
      Constructor cs[] = cls.getConstructors();
      RuntimeException rex = null;
      Object ret = null;
      for (int i = 0; i < cs.length; i++) {
        Class cstypes[] = cs[i].getParameterTypes();
        try {
          List args = new ArrayList();
          // A comma always ends an argument, even inside quotes.
          StringTokenizer st = new StringTokenizer(argsstring, ",");
          int typenumber = 0;
          // The loop stops at whichever runs out first, tokens or parameter types. Too few tokens
          // leaves the argument list short, so newInstance rejects the count with an
          // IllegalArgumentException.
          while (st.hasMoreTokens() && typenumber < cstypes.length) {
            String s = st.nextToken().trim();
            if (cstypes[typenumber] == String.class) {
              // A quote is stripped only when the same quote closes the token, so "'abc" is passed
              // with its quote. An unquoted null becomes a null reference.
              if (s.charAt(0) == '\"' || s.charAt(0) == '\'') {
                if (s.charAt(s.length() - 1) == s.charAt(0)) {
                  s = s.substring(1, s.length() - 1);
                }
              } else if (s.equals("null")) {
                s = null;
              }
              args.add(s);
            } else if (cstypes[typenumber] == Character.TYPE || cstypes[typenumber] == Character.class) {
              // Accepts either x or 'x'.
              if (s.length() == 1 || (s.length() == 3 && s.charAt(0) =='\'' && s.charAt(2) == '\'')) {
                if (s.charAt(0) == '\'') {
                  s = s.substring(1, s.length() - 1);
                }
                args.add(new Character(s.charAt(0)));
              } else {
                // NumberFormatException signals that this constructor doesn't fit, and the loop
                // moves on to the next one.
                throw new NumberFormatException();
              }
            } else if (cstypes[typenumber] == Boolean.TYPE || cstypes[typenumber] == Boolean.class) {
              if (s.equals("true") || s.equals("false")) {
                args.add(new Boolean(s.equals("true")));
              } else {
                throw new NumberFormatException();
              }
            } else if (cstypes[typenumber] == Byte.TYPE || cstypes[typenumber] == Byte.class) {
              args.add(new Byte(Byte.parseByte(s)));
            } else if (cstypes[typenumber] == Short.TYPE || cstypes[typenumber] == Short.class) {
              args.add(new Short(Short.parseShort(s)));
            } else if (cstypes[typenumber] == Integer.TYPE || cstypes[typenumber] == Integer.class) {
              args.add(new Integer(Integer.parseInt(s)));
            } else if (cstypes[typenumber] == Long.TYPE || cstypes[typenumber] == Long.class) {
              args.add(new Long(Long.parseLong(s)));
            } else if (cstypes[typenumber] == Float.TYPE || cstypes[typenumber] == Float.class) {
              args.add(new Float(Float.parseFloat(s)));
            } else if (cstypes[typenumber] == Double.TYPE || cstypes[typenumber] == Double.class) {
              args.add(new Double(Double.parseDouble(s)));
            } else {
              throw new NumberFormatException();
            }
            typenumber++;
          }
          // Leftover tokens mean there are too many arguments for this constructor.
          if (st.hasMoreTokens()) {
            throw new NumberFormatException("");
          }
          try {
            ret = cs[i].newInstance(args.toArray(new Object[0]));
          } catch (InvocationTargetException e) {
            // A failure inside the constructor body is unwrapped. Runtime failures are recorded
            // below and the next constructor is tried, while Errors leave this method.
            Throwable t = e.getTargetException();
            if (t instanceof RuntimeException) {
              throw (RuntimeException)t;
            } else if (t instanceof Error) {
              throw (Error)t;
            } else throw new RuntimeException(e);
          }
          // The first constructor that accepts the arguments wins, in the order getConstructors
          // returns them.
          break;
        } catch (NumberFormatException ex) {
          // arguments don't fit this constructor, try the next one
          continue;
        } catch (RuntimeException ex) {
          rex = ex;
          continue;
        }
      }
      // This returns null when no public constructor matched and none threw.
      if (ret == null && rex != null) {
        throw rex;  // better detail
      }
      return ret;
    } catch (ClassNotFoundException ex) {
      throw ex;
    }
  }
  
  /* Return the Method instance for the specified method.
   */
  public static Method parseMethod(String methodstring, Class argtypes[]) throws NoSuchMethodException {
    try {
      // The last dot splits class from method, so "java.lang.Math.abs" gives class java.lang.Math
      // and method abs.
      int m = methodstring.lastIndexOf(".");
      if (m >= 0) {
        Class c = Class.forName(methodstring.substring(0, m));
        Method mth = c.getMethod(methodstring.substring(m+1), argtypes);
        if (mth == null) {
          throw new NoSuchMethodException("No method \"" + methodstring + "\" with those parameters");
        }
        return mth;
      } else {
        throw new NoSuchMethodException("Method \"" + methodstring + "\" doesn't exist - no class specified");
      }
    } catch (ClassNotFoundException e) {
      // A missing class is reported as NoSuchMethodException, so callers handle one checked type.
      throw new NoSuchMethodException("Method \"" + methodstring + "\" doesn't exist - No such class");
    }
  }
}
