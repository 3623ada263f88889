package standin.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the game's native library, the engine's C++ side (not in this repository): the
 * shadows beside this class take the project's `native` callbacks and record each one here, with
 * its arguments, in the order they came.
 */
public final class Engine
{
	public static final class Call
	{
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args)
		{
			this.name = name;
			this.args = args;
		}

		@Override
		public String toString()
		{
			StringBuilder text = new StringBuilder(name).append('(');
			for (int i = 0; i < args.length; ++i)
			{
				Object arg = args[i];
				text.append(i > 0 ? ", " : "");
				// Pixel arrays are shown by their length.
				text.append(arg instanceof int[] ? "int[" + ((int[])arg).length + "]"
						: arg instanceof Object[] ? Arrays.toString((Object[])arg) : String.valueOf(arg));
			}
			return text.append(')').toString();
		}
	}

	private static final List<Call> s_calls = new ArrayList<Call>();

	static synchronized void record(String name, Object... args)
	{
		s_calls.add(new Call(name, args));
	}

	public static synchronized List<Call> calls()
	{
		return new ArrayList<Call>(s_calls);
	}

	// The arguments of each call of that name.
	public static synchronized List<Object[]> calls(String name)
	{
		List<Object[]> found = new ArrayList<Object[]>();
		for (Call call : s_calls)
		{
			if (call.name.equals(name)) found.add(call.args);
		}
		return found;
	}

	public static synchronized void clear()
	{
		s_calls.clear();
	}
}
