package ca.jalrorio.test;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;

class Util {
	public final static char ESC = 0x1B;
	
	private Util() { }
	
	/* ======= CLASSES ======== */
	
	/**
	 * Gets the wrapper class most closely associated with a primitive type.
	 *  
	 * @param type The primitive type.
	 * @return If <code>type</code> is primitive, returns the wrapper class associated with <code>type</code>;
	 * 			otherwise, returns <code>type</code>.
	 */
	public static <T> Class<?> boxedType(Class<T> type) {
		if (!type.isPrimitive())
			return type;
		
		switch (type.getName()) {
		case "byte": return Byte.class;
		case "short": return Short.class;
		case "int": return Integer.class;
		case "long": return Long.class;
		case "float": return Float.class;
		case "double": return Double.class;
		case "boolean": return Boolean.class;
		case "char": return Character.class;
		// void.class counts as primitive and has no wrapper here, so it comes back unchanged.
		default:
			return type;
		}
	}
	
	public static boolean assignable(Class<?> formalParam, Object arg) {
		// A null argument fits any reference parameter but never a primitive one.
		if (arg == null)
			return !formalParam.isPrimitive();
		// Boxing lets an Integer argument match an int parameter, but there is no widening, so an
		// Integer does not match a long parameter.
		return boxedType(formalParam).isInstance(arg);
	}
	
	/**
	 * Finds the first public method of <code>subject</code> with the given name
	 * whose parameters can accept <code>args</code>.
	 */
	public static Method findMethod(Object subject, String name, Object... args) throws NoSuchMethodException {
		Method[] allMethods = subject.getClass().getMethods();
		ArrayList<Method> candidates = new ArrayList<>(allMethods.length);
		
		for (Method m : allMethods) {
			if (!m.getName().equals(name) || m.getParameterCount() != args.length)
				continue;
			
			boolean match = true;
			Class<?>[] params = m.getParameterTypes();
			for (int i = 0; i < params.length; ++i) {
				if (!assignable(params[i], args[i])) {
					match = false;
					break;
				}
			}
			
			if (match)
				candidates.add(m);
		}
		
		if (candidates.size() < 1)
			throw new NoSuchMethodException();
		
		// When several overloads accept the arguments, the first in getMethods() order wins, and
		// the JDK does not specify that order.
		return candidates.get(0);
	}
	
	/**
	 * Converts an object to a string that looks the way it does in source code.
	 * @param o The object to convert.
	 * @return The resulting string.
	 */
	public static String stringify(Object o) {
		if (o instanceof Character)
			return "'" + o + "'";
		else if (o instanceof CharSequence)
			return "\"" + o + "\"";
		else if (o instanceof Boolean || o instanceof Number || o == null)
			return String.valueOf(o);
		else
			return o.getClass().getSimpleName();
	}
	
	public static String methodSignature(String name, Object... args) {
		// joining keeps encounter order even on a parallel stream, so arguments appear in call
		// order.
		String paramList = Arrays.stream(args).parallel()
			.map(Util::stringify)
			.collect(Collectors.joining(", "));
		return name + "(" + paramList + ")";
	} 
	
	public static <T> float castingCost(Class<? extends T> actual, Class<T> target) {
		// FIXME Finish defining method.
		
		throw new UnsupportedOperationException("TODO");
	}
	
	/* ======= NESTED TYPES ======== */
	
	public enum Color {
		RESET("0"), RED("31"), GREEN("32"), YELLOW("33"), MAGENTA("35"), CYAN("36"), WHITE("37"), GRAY("1;30"), BOLD("1");

		private final String code;
		
		private Color(String code) {
			this.code = code;
		}
		
		@Override
		public String toString() {
			// For example, RED yields ESC + "[31m", an ANSI SGR sequence.
			return ESC + "[" + code + "m";
		}
		
		public String apply(String str) {
			// The trailing RESET keeps the colour from spilling into later output.
			return this + str + Color.RESET;
		}
	}
}
