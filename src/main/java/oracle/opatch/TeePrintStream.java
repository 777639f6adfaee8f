/*
 * The log file, opened in append mode with autoflush, is the superclass's own stream. The write
 * and flush overrides send the same bytes on to the primary stream. The helper methods reach a
 * single destination: the console, the error stream or the log alone.
 */
package oracle.opatch;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Writes through to the console and to the session log file at once. The primary and error
 * streams are the console; a null one silences it.
 */
public class TeePrintStream extends PrintStream
{
    private PrintStream primary;
    private PrintStream error;

    public TeePrintStream(PrintStream primary, PrintStream error, String fileName) throws IOException
    {
        // Append mode keeps what earlier sessions wrote to the same log file.
        super(new FileOutputStream(fileName, true), true);
        this.primary = primary;
        this.error = error;
    }

    public void setPrimary(PrintStream primary) { this.primary = primary; }

    public void setError(PrintStream error) { this.error = error; }

    public void write(int b)
    {
        // Bytes go to the log first, then to the console when one is set.
        super.write(b);
        if (primary != null)
            primary.write(b);
    }

    public void write(byte[] buf, int off, int len)
    {
        super.write(buf, off, len);
        if (primary != null)
            primary.write(buf, off, len);
    }

    public void flush()
    {
        super.flush();
        if (primary != null)
            primary.flush();
    }

    /**
     * Prints to the console only, so the log does not get this line.
     */
    public void printlnPrimary(String s)
    {
        if (primary != null)
            primary.println(s);
    }

    public void printPrimary(String s)
    {
        if (primary != null)
        {
            primary.print(s);
            primary.flush();
        }
    }

    /**
     * Prints to the error stream only; the log is not written.
     */
    public void printlnError(String s)
    {
        if (error != null)
            error.println(s);
    }

    /** The log file alone. */
    public void writeSecondary(String s)
    {
        // Uses the platform's default charset. super.write goes straight to the file stream, so
        // the console does not see this text.
        byte[] bytes = s.getBytes();
        super.write(bytes, 0, bytes.length);
    }
}
