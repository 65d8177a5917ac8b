package engine;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

/**
 * Stand-in for the native engine (libRushRally3.so), which is not part of this project. The shadows
 * in this folder take the place of the Java layer's native callbacks: each call is recorded here, in
 * order, for the tests and the launcher to read.
 */
public final class Engine
{
	/** One native callback: its name and arguments. */
	public static final class Call
	{
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args)
		{
			this.name = name;
			this.args = args;
		}

		public Object arg(int i)
		{
			return args[i];
		}

		@Override
		public String toString()
		{
			return name + java.util.Arrays.deepToString(args);
		}
	}

	private static final List<Call> ms_calls = new ArrayList<Call>();

	private Engine()
	{
	}

	public static synchronized void record(String name, Object... args)
	{
		ms_calls.add(new Call(name, args));
		Engine.class.notifyAll();
	}

	/** The calls received so far under this name, oldest first. */
	public static synchronized List<Call> calls(String name)
	{
		List<Call> found = new ArrayList<Call>();
		for (Call c : ms_calls)
			if (c.name.equals(name))
				found.add(c);
		return found;
	}

	/** Every call received so far, oldest first. */
	public static synchronized List<Call> calls()
	{
		return new ArrayList<Call>(ms_calls);
	}

	/**
	 * Runs the main looper, where the SDKs deliver their results, until the first call to one of the
	 * names arrives; waits at most 30 seconds.
	 */
	public static Call await(String... names) throws InterruptedException
	{
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
		while (System.nanoTime() < end)
		{
			ShadowLooper.idleMainLooper();
			synchronized (Engine.class)
			{
				for (Call c : ms_calls)
					for (String name : names)
						if (c.name.equals(name))
							return c;
				Engine.class.wait(10);
			}
		}
		throw new AssertionError("the engine got none of " + java.util.Arrays.toString(names) + ", only " + calls());
	}

	public static synchronized void reset()
	{
		ms_calls.clear();
	}
}
