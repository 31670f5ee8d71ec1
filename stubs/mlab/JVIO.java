package mlab;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 *  Stand-in for the board's channel to the PC: the PC's words come from standard input,
 *  the words sent to the PC are printed one line a write, e.g. "port 2: 12".
 */
public class JVIO
{
   final int port;

   public JVIO(int port, int a, int b, int c, int d, int e)
   {
      this.port = port;
   }

   /** Reads up to n whitespace-separated ints; when none is there, waits the timeout and returns 0. */
   public int Read(int[] buf, int n, int timeout, boolean flag)
   {
      int got = 0;
      String word;
      while (got < n && (word = nextWord()) != null)
         buf[got++] = Integer.parseInt(word);
      if (got == 0)
         Simple.Sleep(timeout);
      return got;
   }

   public int Write(int[] buf, int n, int timeout)
   {
      StringBuilder line = new StringBuilder("port " + port + ":");
      for (int i = 0; i < n; i++)
         line.append(' ').append(buf[i]);
      System.out.println(line);
      return n;
   }

   public void Invalidate()
   {
      System.out.flush();
   }

   public void Close()
   {
      System.out.flush();
   }

   /** Next word on standard input, read byte by byte so that nothing past it is taken; null at its end. */
   static String nextWord()
   {
      try
      {
         StringBuilder word = new StringBuilder();
         int c;
         while ((c = System.in.read()) != -1)
         {
            if (!Character.isWhitespace(c))
               word.append((char) c);
            else if (word.length() > 0)
               break;
         }
         return word.length() > 0 ? word.toString() : null;
      }
      catch (IOException e)
      {
         throw new UncheckedIOException(e);
      }
   }
}
