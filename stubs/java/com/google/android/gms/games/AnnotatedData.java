/*
 * Stand-in for data loaded from the games service (game service stand-in; see GamesService).
 */
package com.google.android.gms.games;

public class AnnotatedData<T>
{
	private final T m_data;

	AnnotatedData(T data)
	{
		m_data = data;
	}

	public T get()
	{
		return m_data;
	}
}
