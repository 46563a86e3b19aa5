/*
 * A PrintStream base class whose print and println overloads turn each value into text, pass it
 * through the subclass's intercept and write the result as bytes straight to the wrapped stream.
 * println adds a single \n rather than the platform line separator. An IOException from the
 * wrapped stream becomes an IllegalStateException.
 */
package io.ichor.commons.io;

import java.io.IOException;
import java.io.PrintStream;

public abstract class InterceptingPrintStream extends PrintStream {

    protected InterceptingPrintStream(final PrintStream original) {
        // The original stream becomes the out field that write sends bytes to, and no autoflush is
        // set here.
        super(original);
    }

    @Override
    public void print(final boolean b) {
        write(intercept(Boolean.toString(b)));
    }

    @Override
    public void print(final char c) {
        write(intercept(Character.toString(c)));
    }

    @Override
    public void print(final char[] s) {
        // String.valueOf on a null array throws NullPointerException instead of printing anything.
        write(intercept(String.valueOf(s)));
    }

    @Override
    public void print(final double d) {
        write(intercept(Double.toString(d)));
    }

    @Override
    public void print(final float f) {
        write(intercept(Float.toString(f)));
    }

    @Override
    public void print(final int i) {
        write(intercept(Integer.toString(i)));
    }

    @Override
    public void print(final long l) {
        write(intercept(Long.toString(l)));
    }

    @Override
    public void print(final Object obj) {
        // A null object reaches intercept as the text null.
        write(intercept(String.valueOf(obj)));
    }

    @Override
    public void print(final String s) {
        // intercept receives s unchanged, including null.
        write(intercept(s));
    }

    @Override
    public void println(final boolean b) {
        writeln(intercept(Boolean.toString(b)));
    }

    @Override
    public void println(final char c) {
        writeln(intercept(Character.toString(c)));
    }

    @Override
    public void println(final char[] s) {
        writeln(intercept(String.valueOf(s)));
    }

    @Override
    public void println(final double d) {
        writeln(intercept(Double.toString(d)));
    }

    @Override
    public void println(final float f) {
        writeln(intercept(Float.toString(f)));
    }

    @Override
    public void println(final int i) {
        writeln(intercept(Integer.toString(i)));
    }

    @Override
    public void println(final long l) {
        writeln(intercept(Long.toString(l)));
    }

    @Override
    public void println(final Object obj) {
        writeln(intercept(String.valueOf(obj)));
    }

    @Override
    public void println(final String s) {
        // Here a null string reaches intercept as the text null.
        writeln(intercept(String.valueOf(s)));
    }

    /**
     * The result must not be null, because write calls getBytes on it.
     */
    protected abstract String intercept(String data);

    private void writeln(final String data) {
        // The newline is added after intercept, so subclasses never see it.
        write(data.concat("\n"));
    }

    private void write(final String data) {
        try {
            // Bytes use the default charset and go directly to the wrapped stream, skipping this
            // stream's own write methods.
            super.out.write(data.getBytes());
        } catch (final IOException e) {
            throw new IllegalStateException("Something went horribly wrong...",
                    e);
        }
    }

}
