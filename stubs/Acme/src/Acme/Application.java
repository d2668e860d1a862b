package Acme;

import java.io.PrintStream;

/**
 * Stand-in for the Acme utility class that WebList uses: the base of a command-line program.
 * The subclass does its work in newMain, writing to out and err, and returns an exit status.
 */
public abstract class Application
{
	protected PrintStream out;
	protected PrintStream err;

	/**
	 * Runs newMain with out and err set to System.out and System.err. A non-zero status ends
	 * the program with that exit status; zero is returned to the caller.
	 */
	public int compat(String[] args)
	{
		out = System.out;
		err = System.err;
		int status = newMain(args);
		out.flush();
		err.flush();
		if (status != 0)
		{
			System.exit(status);
		}
		return status;
	}

	/**
	 * The program itself; returns 0 on success, else a non-zero exit status.
	 */
	public abstract int newMain(String[] args);
}
