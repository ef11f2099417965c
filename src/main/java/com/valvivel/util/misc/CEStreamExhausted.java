package com.valvivel.util.misc;

import java.io.IOException;

/**
 * Class: CEStreamExhausted
 *
 * @discription 流耗尽的时候抛出的异常
 */
public class CEStreamExhausted
		extends IOException
{
	/**
	 * CE stream exhausted
	 */
	public CEStreamExhausted()
	{
		// Has no message; the exception type alone signals that the stream ran out.
		super();
	}
}
