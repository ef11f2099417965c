package com.valvivel.util.misc;

import java.io.IOException;

/**
 * CE format error
 *
 */
public class CEFormatException
		extends IOException
{
	/**
	 * CE Format error
	 *
	 * @param s String
	 */
	public CEFormatException(String s)
	{
		// Subclass of IOException, so handlers for IOException also catch this.
		super(s);
	}
}
