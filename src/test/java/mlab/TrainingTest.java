/*
 * Runs Training.main end to end against the stubs and checks what it prints and leaves in BRAM.
 * The run method writes a params file into a temporary folder, points xchg.dir at it, feeds the
 * PC's words on standard input and captures standard output. Tests count printed lines by prefix
 * and check that every input word was read. BRAM lives in static maps, so words carry over between
 * runs in the same JVM.
 */
package mlab;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TrainingTest
{
   @Rule
   public TemporaryFolder dir = new TemporaryFolder();

   /**
    * Kept after run so a test can check that Training read every word the PC sent, i.e.
    * available() is 0.
    */
   ByteArrayInputStream pc;

   /** Runs Training.main on a params file of the given rows and OneLine, with the PC's words on standard input. */
   String run(int rows, int oneLine, String words) throws IOException
   {
      ByteBuffer params = ByteBuffer.allocate(40);
      // The offsets count bytes, and Simple.xchgGet reads big-endian ints, so 16, 20, 28, 32 and
      // 36 land in ints 4, 5, 7, 8 and 9; the other ints stay 0.
      params.putInt(16, rows).putInt(20, 50).putInt(28, oneLine).putInt(32, 400).putInt(36, 800);
      Files.write(dir.getRoot().toPath().resolve("algoritmparams.bin"), params.array());
      System.setProperty("xchg.dir", dir.getRoot().getPath());
      InputStream in = System.in;
      PrintStream out = System.out;
      ByteArrayOutputStream printed = new ByteArrayOutputStream();
      pc = new ByteArrayInputStream(words.getBytes());
      System.setIn(pc);
      System.setOut(new PrintStream(printed, true));
      // The finally block restores the real streams even if main throws, so later tests do not
      // read the spent byte array.
      try
      {
         Training.main(new String[0]);
      }
      finally
      {
         System.setIn(in);
         System.setOut(out);
      }
      return printed.toString();
   }

   static long lines(String printed, String start)
   {
      // Splitting on "\n" still works with "\r\n" line ends, because only the start of each line
      // is matched.
      return Arrays.stream(printed.split("\n")).filter(l -> l.startsWith(start)).count();
   }

   @Test(timeout = 10000)
   public void scansOneRowPerWordAndEndsOnStop() throws IOException
   {
      String printed = run(2, 0, "0 0 100");
      assertEquals(2, lines(printed, "port 2: 12"));
      assertEquals(2, lines(printed, "port 2:"));
      assertEquals(0, pc.available());
   }

   @Test(timeout = 10000)
   public void makeStopEndsScanButReturnAndStopHandshakeRun() throws IOException
   {
      String printed = run(2, 0, "0 1 7 100");
      assertEquals(1, lines(printed, "port 2:"));
      assertEquals(12 + 1, lines(printed, "move "));
      assertEquals(1, lines(printed, "port 1: 60"));
      assertEquals(0, pc.available());
   }

   static int word(String name)
   {
      return Simple.bramRead(Simple.bramID(name));
   }

   @Test(timeout = 10000)
   public void returnsToStartRestoresSpeedsAndSetsPid() throws IOException
   {
      // Both OneLine values run in one test, and the words are rewritten each pass so the second
      // pass cannot succeed on values the first pass restored.
      for (int oneLine : new int[] {1, 0})
      {
         Simple.bramWrite(Simple.bramID("m_ustep"), 111);
         Simple.bramWrite(Simple.bramID("m_Z_ustep"), 222);
         Simple.bramWrite(Simple.bramID("dxchg_X"), 333);
         Simple.bramWrite(Simple.bramID("dxchg_Y"), 444);
         run(1, oneLine, "0 100");
         assertEquals(111, word("m_ustep"));
         assertEquals(222, word("m_Z_ustep"));
         assertEquals(333, word("dxchg_X"));
         assertEquals(444, word("dxchg_Y"));
         // 0x80000000 is the int Integer.MIN_VALUE, which compares equal to the int that bramRead
         // returns.
         assertEquals(oneLine == 1 ? 0x40000000 : 0x80000000, word("m_pid_on"));
      }
   }
}
